/*
 * Lists paired and nearby Bluetooth printers whose names pass a fixed filter, keeps a connection
 * through BluetoothService, and prints the one note handed in by the starting intent. getBundle
 * reads the note kind (tag) and its header object. The print button either reprints from rows
 * already loaded or starts a chain of background tasks: GetParameterTask loads print settings,
 * PrintTask pages the note's rows into printList, and for tags 1201, 1302 and 1303
 * GetWareSalePayTask adds payment lines and then prints. At each print, the name of the current
 * device picks the printer utility. The service reports back through mHandler, and a reported read
 * saves the device address so the next launch binds to it again.
 */
package com.pelvarel.kaidanbao.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.adapter.DeviceAdapter;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.Custorderh;
import com.pelvarel.kaidanbao.bean.Jxchz;
import com.pelvarel.kaidanbao.bean.PayWay;
import com.pelvarel.kaidanbao.bean.Wareouth;
import com.pelvarel.kaidanbao.bean.Wareoutm;
import com.pelvarel.kaidanbao.util.ArithUtils;
import com.pelvarel.kaidanbao.util.LoadingDialog;
import com.pelvarel.kaidanbao.util.PrinterUtil;
import com.pelvarel.kaidanbao.util.ShowDialog;
import com.pelvarel.kaidanbao.util.WoosimPrinterUtil;
import com.pelvarel.kaidanbao.util.ZQPrinterUtil;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state lives in fields shared by the inner tasks, the receiver and the handler. The
 * doInBackground methods write page, total, printList, listPayWay, incomebalMap and map on a
 * worker thread. The onPostExecute methods then read those fields on the main thread.
 */
public class MinScanBluetoothActivity extends Activity {

    private final String MD5 = "1DEDD06D66F5F4C4B835197598D6EE5E";

    /**
     * Shows printers that are already bonded, through deviceNameAdapter. Tapping a row here
     * connects to that device.
     */
    private ListView infoList;
    /**
     * Shows discovered printers that are not bonded yet, through otherDeviceAdapter. Tapping a row
     * here only starts bonding.
     */
    private ListView otherList;

    private DeviceAdapter otherDeviceAdapter;
    private DeviceAdapter deviceNameAdapter;

    /**
     * One of these three formats and sends the note, picked from the current device's name:
     * WoosimPrinterUtil for the exact name WOOSIM, ZQPrinterUtil for names containing AB-,
     * PrinterUtil otherwise. The print button is the only code that creates them.
     */
    private PrinterUtil printutil;
    private WoosimPrinterUtil woosimPrinterUtil;
    private ZQPrinterUtil mZQPrinterUtil;
    private BluetoothAdapter bluetoothAdapter;

    // Member fields
    private BluetoothService service;
    private Button flushBtn, printBtn;
    private Button btn_print_setting;
    private TextView titleTxt;
    private ImageButton backBtn;

    /**
     * The device being worked with. It is restored from the saved address at startup, set when a
     * paired row is tapped, and set when a bond completes. isWoosim and isZQ read its name.
     */
    private BluetoothDevice bluetoothDevice;

    /**
     * Values of msg.what that mHandler switches on. The handler reaches BluetoothService wrapped
     * in the Messenger placed in the service intent.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    /**
     * Keys into the message's data Bundle: DEVICE_NAME for the connected-device toast and TOAST
     * for a plain message toast.
     */
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    /**
     * Tags 1201, 1302 and 1303 use wareouth as the note header, and tag 1301 uses custorder.
     * getBundle fills only the one the tag needs.
     */
    private Wareouth wareouth;
    private String salename;
    private Custorderh custorder;
    private Dialog dialog;
    /**
     * quote, hzfs, header and foot come from GetParameterTask, or from the tag's saved preferences
     * before that task runs. They are passed unchanged to every printer utility call.
     */
    private String quote;
    private int hzfs;
    private String header;
    private String foot;
    private String remark;
    private String tableName;
    private String houseId;
    /**
     * The note kind, taken from the TAG extra and 0 when the extra is missing. Only 1201, 1301,
     * 1302 and 1303 get a note number in getBundle and start a task from the print button.
     */
    private int tag;
    /**
     * The note number, sent in both the row request and the payment request.
     */
    private String noteno;
    /**
     * The next page PrintTask asks for, starting at 1. It rises by one for each reply that reports
     * rows. It goes back to 1 once printList has reached total, so a later reload starts from the
     * first page.
     */
    private int page = 1;
    /**
     * Row count the server reports for the note. printList counts as complete once its size
     * reaches this value.
     */
    private int total;
    /**
     * The sort mode sent with each page request. It stays at its last value, 0 at first, unless
     * the settings string is longer than 17 characters and its print class resolves to 0.
     */
    private int sortfs;
    /**
     * The raw print settings string. Its first character gives hzfs, the second gives quote and
     * the third gives the print class. It is also passed to the printer utilities and to the 1102
     * payment request.
     */
    private String xxx;

    /**
     * Cleared on every MESSAGE_READ. Otherwise it is only written to the log by the print button.
     */
    private boolean isIllegal;

    private String money;
    private String basicInfo;

    private String xshzxj;
    private String szhzxj;
    private String fyhzxj;

    private List<Jxchz> wareoutCheckList = new ArrayList<Jxchz>();
    /**
     * Built by GetParameterTask.doInBackground and read back in its onPostExecute. It is replaced
     * by a new map on each successful settings fetch.
     */
    Map<String, String> map;
    /**
     * Balance totals for tags 1102, 1302 and 1303, under the keys TOTALCURR, TOTALAMT, BALCURR,
     * BALCURR0, QKCURR, FREECURR and CHECKCURR. Each fetch overwrites the keys and never clears
     * the map.
     */
    Map<String, String> incomebalMap = new HashMap<String, String>();
    /**
     * listPayWay and printList only ever grow here, but a failed payment fetch empties printList.
     * Once a note has fully loaded, the print button reprints from them without going back to the
     * server.
     */
    ArrayList<PayWay> listPayWay = new ArrayList<PayWay>();
    ArrayList<Wareoutm> printList = new ArrayList<Wareoutm>();
    /**
     * Nothing shown here assigns this, so it stays false and onDestroy always runs its cleanup
     * branch.
     */
    private boolean isLklDevice;
    private List<Map<String, String>> xsList;
    private List<Map<String, String>> szList;
    private List<Map<String, String>> fyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String phonetype = android.os.Build.MODEL;
        Log.v("info", "设备名称=" + phonetype);
        // Setup the window
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bluetoothdevice_list);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth adapter gets a toast and closes at once. No views, receiver
        // or service binding are created.
        if (bluetoothAdapter == null) {
            Toast.makeText(getApplicationContext(), "此设备不支持蓝牙", Toast.LENGTH_LONG)
                    .show();
            finish();
            return;
        } else {
            // initView also registers the receiver, lists bonded printers and may bind to the
            // service. getBundle then reads which note to print; nothing in this setup depends on
            // tag.
            initView();
            getBundle();
        }
    }

    /**
     * The back, refresh, settings and print buttons each get their own MyClick, which dispatches
     * on the view id. The two lists get MyItemClick, with 1 for the paired list and 2 for the
     * discovered list.
     */
    private void initView() {
        btn_print_setting = (Button) findViewById(R.id.btn_print_setting);
        titleTxt = (TextView) findViewById(R.id.tv_common_title_other);
        titleTxt.setText("打印票据");
        backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
        backBtn.setOnClickListener(new MyClick());

        flushBtn = (Button) findViewById(R.id.btn_flush);
        printBtn = (Button) findViewById(R.id.btn_print);
        infoList = (ListView) findViewById(R.id.lv_paired_device);
        otherList = (ListView) findViewById(R.id.lv_other_device);
        infoList.setOnItemClickListener(new MyItemClick(1));
        otherList.setOnItemClickListener(new MyItemClick(2));
        flushBtn.setOnClickListener(new MyClick());
        btn_print_setting.setOnClickListener(new MyClick());
        printBtn.setOnClickListener(new MyClick());

        // Both adapters start empty. getPairedDevice fills the paired one, and the receiver fills
        // the discovered one and moves devices between them.
        deviceNameAdapter = new DeviceAdapter(this);
        otherDeviceAdapter = new DeviceAdapter(this);
        infoList.setAdapter(deviceNameAdapter);
        otherList.setAdapter(otherDeviceAdapter);

        // enable() only starts turning the adapter on and returns without waiting.
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();

        }
        initBluetooth();
    }

    /**
     * The receiver is registered before discovery starts, so ACTION_FOUND broadcasts from this
     * first scan are caught.
     */
    private void initBluetooth() {
        // Register for broadcasts when a device is discovered
        addAction();
        getPairedDevice();
        // isSUNMI returns false, so the first operand is true and discovery starts on every
        // launch.
        if (!isSUNMI() || !isWoosim() || !isZQ()) {
            scanBluetooth();
        }

    }

    /**
     * Adds bonded devices that pass the name filter to the paired list. If the address saved after
     * an earlier read passes checkBluetoothAddress, it then binds to the service so
     * onServiceConnected can reconnect. The refresh button calls this again after clearing both
     * lists.
     */
    private void getPairedDevice() {
        // Get a set of currently paired devices
        String bluetoothAddress;
        Set<BluetoothDevice> pairedDevice = bluetoothAdapter.getBondedDevices();
        /**
         * 得到上次使用过的设备地址
         */
        // If there are paired devices, add each one to the ArrayAdapter
        if (pairedDevice.size() > 0) {
            // The saved address is read only when at least one device is bonded. With nothing
            // bonded, no reconnect is tried even if an address was saved.
            SharedPreferences sp = getSharedPreferences("MYPRINT", MODE_PRIVATE);
            bluetoothAddress = sp.getString("BluetoothAddress", "");
            for (BluetoothDevice device : pairedDevice) {
                // A device is listed only if it has a name that contains AB-, 蓝窗, LC, Lanchuang,
                // rinter or nner. The match is case-sensitive, so rinter matches both Printer and
                // printer. The receiver applies the same filter to discovered devices.
                if (device.getName() != null && (device.getName().contains("AB-") || device.getName().contains("蓝窗") || device.getName().contains("LC") || device.getName().contains("Lanchuang") || device.getName().contains("rinter") || device.getName().contains("nner"))) {
                    deviceNameAdapter.addDevice(device);
                }
            }
            // The saved device is bound even if it is not among the filtered rows.
            // onServiceConnected connects to it unless the service already reports state 3 with
            // canPrint set.
            if (BluetoothAdapter.checkBluetoothAddress(bluetoothAddress)) {
                bluetoothDevice = bluetoothAdapter.getRemoteDevice(bluetoothAddress);
                if (bluetoothDevice != null) {
                    // 建立连接
                    connection2();
                }
            }
        }
    }

    /**
     * Only onServiceConnected assigns service. Until a bind completes, each onStart starts
     * BluetoothService again with a new Messenger around mHandler.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (service == null) {

            connection();

        }
    }

    /**
     * Cancelling a scan that is already running makes startDiscovery begin a fresh one. Results
     * come in as ACTION_FOUND broadcasts to the receiver.
     */
    private void scanBluetooth() {
        // If we're already discovering, stop it
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }

        // Request discover from BluetoothAdapter
        bluetoothAdapter.startDiscovery();

    }

    private void addAction() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction("CONNECTFAILED");
        filter.addAction("CANPRINT");
        filter.addAction("FALSEPRINT");
        // Registered once in onCreate and unregistered in onDestroy, so the receiver lives exactly
        // as long as the activity.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing happens here until a bind has completed, because service stays null until then.
        if (service != null) {
            // 只有在当前是STATE_NONE状态时，才调用start函数
            if (service.getState() == 0) {
                service.start();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Discovery stops whenever the screen leaves the foreground. onResume does not restart it;
        // only the refresh button scans again.
        bluetoothAdapter.cancelDiscovery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (!isLklDevice) {
            // Make sure we're not doing discovery anymore
            if (bluetoothAdapter != null) {
                bluetoothAdapter.cancelDiscovery();
            }
            // Unregister broadcast listeners
            // Without an adapter, onCreate finished before registering it.
            if (receiver != null && bluetoothAdapter != null) {
                unregisterReceiver(receiver);
            }
            // This releases only the binding made through conn. The service started by
            // connection() is not stopped here.
            if (service != null) {
                unbindService(conn);
            }
        }
    }

    /**
     * Its own tag field only chooses which list was tapped and has nothing to do with the
     * activity's note tag.
     */
    private class MyItemClick implements AdapterView.OnItemClickListener {
        private int tag;

        public MyItemClick(int tag) {
            this.tag = tag;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Discovery is cancelled before connecting or bonding because an ongoing scan slows
            // both.
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            switch (tag) {
                case 1:
                    // If the service is bound, connect is called on it directly. Otherwise
                    // connection2 binds first, and onServiceConnected then connects to this
                    // device.
                    bluetoothDevice = (BluetoothDevice) infoList
                            .getItemAtPosition(position);
                    if (service != null) {
                        service.connect(bluetoothDevice);
                    } else {
                        connection2();
                    }
                    break;

                case 2:
                    Log.v("info", "tag = 2");
                    BluetoothDevice otherDevice = (BluetoothDevice) otherList
                            .getItemAtPosition(position);
                    // createBond returns at once. When the bond completes, the receiver makes the
                    // device current and moves it to the paired list, but does not connect to it.
                    otherDevice.createBond();
                    break;
            }
        }
    }

    /**
     * Loads the note's rows one page at a time from loadprintnoteno into printList, starting
     * itself again until printList reaches total. It then prints or hands over by tag. A null
     * result ends the chain and only closes the loading dialog.
     */
    class PrintTask extends AsyncTask<String, Void, ArrayList<Wareoutm>> {

        @Override
        protected void onPostExecute(ArrayList<Wareoutm> result) {
            super.onPostExecute(result);
            if (result == null) {
                LoadingDialog.setLoadingDialogDismiss(dialog);
            } else {
                // Example: with total 45 and 20 rows per page, pages 1, 2 and 3 run. The third
                // page brings printList to 45 and moves on to printing.
                if (printList.size() >= total) {
                    // The dialog is dismissed here, and GetWareSalePayTask shows it again through
                    // showProgressBar. One dialog object serves the whole chain.
                    LoadingDialog.setLoadingDialogDismiss(dialog);
                    page = 1;
                    switch (tag) {
                        // 销售单
                        case 1201:
                            // Sale, wholesale and refund notes still need payment details, so
                            // printing happens in GetWareSalePayTask.
                            new GetWareSalePayTask().execute();
                            break;
                        // 客户订单
                        case 1301:
                            try {
                                // Tag 1301 prints straight away with custorder as the header and
                                // needs no payment fetch.
                                if (!isSUNMI()) {
                                    if (isWoosim()) {
                                        woosimPrinterUtil.printCustorderh(
                                                custorder, printList, hzfs,
                                                quote, foot, header, service);
                                    } else if (isZQ()) {
                                        mZQPrinterUtil.printCustorderh(custorder, printList, hzfs, quote, foot, header, xxx, service);
                                    } else {
                                        printutil.printCustorderh(custorder,
                                                printList, hzfs, quote, foot,
                                                header, xxx, service);
                                    }
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 1302:
                            new GetWareSalePayTask().execute();
                            break;
                        case 1303:
                            new GetWareSalePayTask().execute();
                            break;
                    }

                } else {
                    // A new task object is needed because an AsyncTask instance can be executed
                    // only once.
                    new PrintTask().execute();
                }
            }

        }

        @Override
        protected ArrayList<Wareoutm> doInBackground(String... params) {
            // showProgressBar posts to the UI thread, so calling it from this worker thread is
            // allowed.
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pelvarel", "20150107");
                jsonObject.put("noteno", noteno);
                jsonObject.put("page", page);
                jsonObject.put("rows", Constants.ROWS);
                jsonObject.put("tablename", tableName);
                jsonObject.put("hzfs", hzfs);
                jsonObject.put("sortfs", sortfs);
                // hzfs and sortfs travel with the request, so the server returns rows in the
                // grouping that the switch below parses.
                String response = HttpUtils.doPost("loadprintnoteno",
                        jsonObject, 0);
                JSONObject json = new JSONObject(response);
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(MinScanBluetoothActivity.this, "", "",
                                    syserror);
                        }
                    });
                    return null;
                }
                // total is overwritten by every page. When it is 0, no row is added and null comes
                // back, so the dialog closes and nothing prints.
                total = json.getInt("total");
                JSONArray jsonArray = json.getJSONArray("rows");
                if (total > 0) {
                    // page moves ahead as soon as the reply reports rows, before any row is
                    // parsed.
                    page++;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String warename = null, wareno = null;
                        String colorname = null, sizename = null;
                        String amount = null;
                        String price = null;
                        String price0 = null;
                        String discount = null;
                        String curr = null;
                        JSONObject obj = (JSONObject) jsonArray.get(i);
                        Wareoutm warm = null;
                        // hzfs 0 rows carry color and size, hzfs 1 rows carry color only, and hzfs
                        // 2 rows carry neither. Any other hzfs value adds no rows.
                        switch (hzfs) {
                            case 0:
                                warename = obj.getString("WARENAME");
                                wareno = obj.getString("WARENO");
                                colorname = obj.getString("COLORNAME");
                                sizename = obj.getString("SIZENAME");
                                amount = obj.getString("AMOUNT");
                                price = obj.getString("PRICE");
                                // For tags 1401, 1402, 1403, 1501, 1308 and 1508, rows are parsed
                                // without DISCOUNT or PRICE0. price0 is then the formatted PRICE
                                // and discount stays null.
                                if (tag == 1401
                                        || tag == 1402
                                        || tag == 1403
                                        || tag == 1501
                                        || tag == 1308
                                        || tag == 1508) {
                                    price0 = ArithUtils.format(0,
                                            obj.getString("PRICE"));
                                } else {
                                    discount = ArithUtils.format(1,
                                            obj.getString("DISCOUNT"));
                                    price0 = ArithUtils.format(0,
                                            obj.getString("PRICE0"));
                                }
                                curr = ArithUtils.format(0, obj.getString("CURR"));
                                warm = new Wareoutm();
                                warm.setWarename(warename);
                                warm.setWareno(wareno);
                                warm.setColor(colorname);
                                warm.setSize(sizename);
                                warm.setPrice0(price0);
                                warm.setPrice(price);
                                warm.setAmount(amount);
                                // Leaving discount unset for those six tags keeps whatever default
                                // Wareoutm has, instead of a null from this code.
                                if (tag != 1401
                                        && tag != 1402
                                        && tag != 1403
                                        && tag != 1501
                                        && tag != 1308
                                        && tag != 1508) {
                                    warm.setDiscount(discount);
                                }
                                warm.setCurr(curr);
                                printList.add(warm);
                                break;
                            // price0 starts as the raw PRICE. For tags outside the six, the
                            // formatted PRICE0 replaces it together with the discount. No size is
                            // set in this grouping.
                            case 1:
                                warename = obj.getString("WARENAME");
                                wareno = obj.getString("WARENO");
                                colorname = obj.getString("COLORNAME");
                                amount = obj.getString("AMOUNT");
                                price = obj.getString("PRICE");
                                curr = ArithUtils.format(0, obj.getString("CURR"));
                                warm = new Wareoutm();
                                warm.setWarename(warename);
                                warm.setWareno(wareno);
                                warm.setColor(colorname);
                                warm.setPrice0(price);
                                warm.setPrice(price);
                                warm.setAmount(amount);
                                if (tag != 1401
                                        && tag != 1402
                                        && tag != 1403
                                        && tag != 1501
                                        && tag != 1308
                                        && tag != 1508) {
                                    price0 = ArithUtils.format(0,
                                            obj.getString("PRICE0"));
                                    discount = ArithUtils.format(1,
                                            obj.getString("DISCOUNT"));
                                    warm.setDiscount(discount);
                                    warm.setPrice0(price0);
                                }
                                warm.setCurr(curr);
                                printList.add(warm);
                                break;

                            // No COLORNAME or SIZENAME is read here, so the color and size of
                            // these rows are never set.
                            case 2:
                                warename = obj.getString("WARENAME");
                                wareno = obj.getString("WARENO");
                                amount = obj.getString("AMOUNT");
                                price = obj.getString("PRICE");
                                curr = ArithUtils.format(0, obj.getString("CURR"));
                                warm = new Wareoutm();
                                warm.setWarename(warename);
                                warm.setWareno(wareno);
                                warm.setPrice0(price);
                                warm.setPrice(price);
                                warm.setAmount(amount);
                                if (tag != 1401
                                        && tag != 1402
                                        && tag != 1403
                                        && tag != 1501
                                        && tag != 1308
                                        && tag != 1508) {
                                    price0 = ArithUtils.format(0,
                                            obj.getString("PRICE0"));
                                    discount = ArithUtils.format(1,
                                            obj.getString("DISCOUNT"));
                                    warm.setDiscount(discount);
                                    warm.setPrice0(price0);
                                }
                                warm.setCurr(curr);
                                printList.add(warm);
                                break;
                        }
                    }
                    // The shared printList comes back rather than just this page. onPostExecute
                    // only checks the result for null and otherwise compares printList's size with
                    // total.
                    return printList;

                }
            } catch (Exception e) {
                // Any failure, including a missing JSON field, is reported to the user as a
                // network problem, and null ends the chain.
                e.printStackTrace();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;

        }
    }

    /**
     * Fetches the print settings for this note kind, decodes the XXX settings string, and stores
     * the results in preferences named after the tag. It then starts PrintTask.
     */
    private class GetParameterTask extends
            AsyncTask<String, List<String>, Map<String, String>> {

        @Override
        protected void onPostExecute(Map<String, String> result) {
            super.onPostExecute(result);
            // A null result comes from a server error, a result of 0 or less, or an exception.
            // Each of these stops before PrintTask runs.
            if (result == null) {
                LoadingDialog.setLoadingDialogDismiss(dialog);
            } else {
                xxx = map.get("XXX");
                // The first character of XXX must be a digit. It becomes hzfs, the row grouping
                // mode used by PrintTask.
                hzfs = Integer.parseInt(map.get("XXX").substring(0, 1));
                // The second character is quote. A 0 is replaced by 1, the same value the print
                // button uses when no QUOTE has been saved.
                quote = map.get("XXX").substring(1, 2);
                if ("0".equals(quote)) {
                    quote = "1";
                }
                int fangshi;
                // fangshi is the third character, with 2 turned into 0, and it is saved as
                // PrintClass. Example: a string starting 012 gives hzfs 0, quote 1 and fangshi 0.
                if (map.get("XXX").length() < 3) {
                    fangshi = 0;
                } else {
                    fangshi = Integer.parseInt(map.get("XXX").substring(2, 3));
                    if (fangshi == 2) {
                        fangshi = 0;
                    }
                    // the sort mode is the 18th character, when present
                    if (fangshi == 0 && xxx.length() > 17)
                        sortfs = Integer.parseInt(String.valueOf(xxx.charAt(17)));
                }
                // The preferences file is named after the tag, for example 1201. The print button
                // reads HZFS and QUOTE back from it before the next fetch.
                SharedPreferences sp = getSharedPreferences(tag + "", MODE_PRIVATE);
                SharedPreferences.Editor et = sp.edit();
                et.putInt("HZFS", hzfs);
                et.putInt("PrintClass", fangshi);
                et.putString("QUOTE", quote);
                // Header and footer exist only for these five tags. For any other tag, foot and
                // header keep their previous values.
                if ((tag + "").equals("1201") || (tag + "").equals("1302") || (tag + "").equals("1303") || (tag + "").equals("1103") || (tag + "").equals("1301")) {
                    foot = map.get("FOOTER");
                    header = map.get("HEADER");
                    // optString gives an empty string for a missing footer, so foot is never null
                    // here. "&nbsp;" becomes a space, and "<br/> " (with its trailing space)
                    // becomes a line break.
                    if (foot.contains("&nbsp;"))
                        foot = foot.replace("&nbsp;", " ");
                    if (foot.contains("<br/> "))
                        foot = foot.replace("<br/> ", "\n");
                    et.putString("FOOTER", foot);
                    et.putString("HEADER", header);
                }
                // commit writes to disk on the UI thread before the next step.
                et.commit();
                // Printing needs the settings first, because PrintTask sends hzfs and sortfs to
                // the server.
                new PrintTask().execute();
            }
        }

        @Override
        protected Map<String, String> doInBackground(
                String... params) {
            // The dialog shown here stays open through PrintTask and is dismissed only when that
            // task finishes or fails.
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pelvarel", "20150107");
                jsonObject.put("progid", tag);
                // houseid goes only with the same five tags that later receive a header and
                // footer.
                if (tag == 1201
                        || tag == 1302
                        || tag == 1303
                        || tag == 1103
                        || tag == 1301) {
                    jsonObject.put("houseid", houseId);
                }

                // getprintcs is asked for the settings of the program id given by tag.
                String response = HttpUtils.doPost("getprintcs", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(MinScanBluetoothActivity.this,
                                    "", "", syserror);
                        }
                    });
                } else {
                    // A result above 0 gives the settings map. Otherwise the server's msg is shown
                    // as a toast and null stops the chain.
                    int result = json.getInt("result");
                    if (result > 0) {

                        String xxx = json.getString("XXX");
                        // An empty string, or one of two characters or fewer, becomes the
                        // 17-character default. onPostExecute can then always read three
                        // characters, and the default is too short to carry a sort mode.
                        if (TextUtils.isEmpty(xxx)) {
                            xxx = "00000000000000000";
                        }
                        if (xxx.length() <= 2) {
                            xxx = "00000000000000000";
                        }
                        // The map is stored in the field so onPostExecute can read it. The value
                        // returned is the same object.
                        map = new HashMap<String, String>();
                        if ((tag + "").equals("1201") || (tag + "").equals("1302") || (tag + "").equals("1303") || (tag + "").equals("1103") || (tag + "").equals("1301")) {
                            map.put("HEADER", json.optString("PRTHEADER"));
                            map.put("FOOTER", json.optString("PRTFOOTER"));
                        }
                        map.put("XXX", xxx);
                        return map;
                    } else {
                        final String msg = json.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), msg,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                }
            } catch (Exception e) {
                // An exception here returns null without a toast, so a network failure only closes
                // the loading dialog.
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Fetches the payment lines, and for some note kinds the balance totals, then prints the note.
     * It runs only after PrintTask has filled printList.
     */
    @SuppressLint("InlinedApi")
    public class GetWareSalePayTask extends
            AsyncTask<String, List<String>, ArrayList<PayWay>> {

        @Override
        protected void onPostExecute(ArrayList<PayWay> result) {

            super.onPostExecute(result);

            // The dialog closes before printing starts, whether or not the fetch succeeded.
            LoadingDialog.setLoadingDialogDismiss(dialog);

            // Null means a server error or an exception, and nothing is printed; the rows are
            // dropped so the next print loads the note and its payments again. An empty payment
            // list still prints.
            if (result == null) {
                printList.clear();
            } else {
                try {
                    // 1201 passes salename. 1302 and 1303 pass incomebalMap, which doInBackground
                    // has just filled.
                    switch (tag) {
                        case 1201:
                            if (!isSUNMI()) {
                                if (isWoosim()) {
                                    woosimPrinterUtil.printShopsale(wareouth,
                                            printList, listPayWay, salename, hzfs,
                                            quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
                                } else if (isZQ()) {
                                    mZQPrinterUtil.printShopsale(wareouth, printList, listPayWay, salename, hzfs, quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
                                } else {
                                    printutil.printShopsale(wareouth, printList,
                                            listPayWay, salename, hzfs, quote, foot,
                                            header, service, xxx, MinScanBluetoothActivity.this);
                                }
                            }
                            break;
                        case 1302:
                            if (!isSUNMI()) {
                                if (isWoosim()) {
                                    woosimPrinterUtil.printWareouth(wareouth,
                                            printList, listPayWay, incomebalMap,
                                            hzfs, quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
                                } else if (isZQ()) {
                                    mZQPrinterUtil.printWareouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
                                } else {
                                    printutil.printWareouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
                                }
                            }
                            break;
                        case 1303:
                            if (!isSUNMI()) {
                                if (isWoosim()) {
                                    woosimPrinterUtil.printRefundouth(wareouth,
                                            printList, listPayWay, incomebalMap,
                                            hzfs, quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
                                } else if (isZQ()) {
                                    mZQPrinterUtil.printRefundouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
                                } else {
                                    printutil.printRefundouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
                                }
                            }
                            break;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        protected ArrayList<PayWay> doInBackground(String... params) {
            // This reopens the dialog that PrintTask dismissed just before it started this task.
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pelvarel", "20150107");
                jsonObject.put("noteno", noteno);
                // houseid is sent only when it is known. getBundle reads it for all four tags that
                // can print.
                if (!TextUtils.isEmpty(houseId))
                    jsonObject.put("houseid", houseId);
                // Each tag has its own endpoint. 1102 also sends the settings string.
                String action = null;
                if (tag == 1102) {
                    action = "getwareinpaye";
                    jsonObject.put("xxx", xxx);
                } else if (tag == 1201) {
                    action = "getwaresalepay";
                } else if (tag == 1302) {
                    action = "getwareoutpaye";
                } else if (tag == 1303) {
                    action = "getrefundoutpaye";
                }
                String response = HttpUtils.doPost(action, jsonObject, 0);
                JSONObject json = new JSONObject(response);
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(MinScanBluetoothActivity.this,
                                    "", "", syserror);
                        }
                    });
                } else {
                    // Tags 1102, 1302 and 1303 receive balance totals and PAYLIST rows with PAYNO
                    // when result is above 0. 1201 receives payment rows without PAYNO when total
                    // is above 0.
                    switch (tag) {
                        case 1102:
                        case 1302:
                        case 1303:
                            if (json.getInt("result") > 0) {
                                incomebalMap.put("TOTALCURR",
                                        ArithUtils.format(0,
                                                json.getString("TOTALCURR")));
                                incomebalMap.put("TOTALAMT",
                                        json.getString("TOTALAMT"));
                                incomebalMap.put("BALCURR", ArithUtils.format(
                                        0, json.getString("BALCURR")));
                                incomebalMap.put("BALCURR0", ArithUtils.format(
                                        0, json.getString("BALCURR0")));
                                incomebalMap.put("QKCURR", ArithUtils.format(0,
                                        json.getString("QKCURR")));
                                incomebalMap.put("FREECURR", ArithUtils.format(
                                        0, json.getString("FREECURR")));
                                incomebalMap.put("CHECKCURR", ArithUtils.format(
                                        0, json.getString("CHECKCURR")));
                                // Rows are appended to listPayWay, so a second successful fetch
                                // adds its lines after the earlier ones.
                                JSONArray jsonArray2 = json.getJSONArray("PAYLIST");
                                for (int i = 0; i < jsonArray2.length(); i++) {
                                    JSONObject obj = jsonArray2.getJSONObject(i);
                                    String payno = obj.getString("PAYNO");
                                    String payname = obj.getString("PAYNAME");
                                    String curr = ArithUtils.format(0, obj.getString("CURR"));
                                    PayWay payway = new PayWay();
                                    payway.setPayname(payname);
                                    payway.setCurr(curr);
                                    payway.setPayno(payno);
                                    listPayWay.add(payway);
                                }
                            }
                            break;
                        case 1201:
                            if (json.getInt("total") > 0) {
                                JSONArray jsonArray = json.getJSONArray("rows");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    String payname = obj.getString("PAYNAME");
                                    String curr = ArithUtils.format(0, obj.getString("CURR"));
                                    PayWay payway = new PayWay();
                                    payway.setPayname(payname);
                                    payway.setCurr(curr);
                                    listPayWay.add(payway);
                                }
                            }
                            break;
                    }
                    // A reply without syserror returns listPayWay even if no rows were added, so
                    // printing goes ahead with an empty payment list.
                    return listPayWay;
                }
            } catch (Exception e) {
                // On failure the result is null, so onPostExecute prints nothing and clears
                // printList.
                e.printStackTrace();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // A syserror reply also ends here with null, after its dialog has been queued.
            return null;
        }
    }

    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_common_back_other:
                    onBackPressed();
                    break;
                // Refresh clears both lists, reloads the bonded printers (which may bind again to
                // the saved printer) and starts a new scan.
                case R.id.btn_flush:
                    if (deviceNameAdapter != null) {
                        deviceNameAdapter.clear();
                    }
                    if (otherDeviceAdapter != null) {
                        otherDeviceAdapter.clear();
                    }
                    getPairedDevice();
                    scanBluetooth();
                    break;
                case R.id.btn_print_setting:// 打印参数
                    Intent intent = new Intent();
                    intent.setClass(MinScanBluetoothActivity.this,
                            SettingPrinterActivity.class);
                    // The settings screen gets the same program id and warehouse id that
                    // GetParameterTask sends.
                    intent.putExtra("PROGID", tag + "");
                    // No onActivityResult is defined here. Changed settings reach printing only
                    // when the note is next loaded from the server.
                    intent.putExtra("HOUSEID", houseId);
                    startActivityForResult(intent, 0);
                    break;
                case R.id.btn_print:
                    // Printing needs a bound service whose state is 3. Both checks show the same
                    // toast.
                    if (service == null) {
                        Toast.makeText(getApplicationContext(), "你没有连接到一个设备!",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (service.getState() != 3) {
                        Toast.makeText(getApplicationContext(), "你没有连接到一个设备!",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Log.v("info", "isIllegal=" + isIllegal);

                    // The async print chain only ever starts from this button, so these utilities
                    // exist before PrintTask or GetWareSalePayTask calls them.
                    printutil = new PrinterUtil();
                    // All three utilities are rebuilt on every press, whichever one the device
                    // name will pick.
                    woosimPrinterUtil = new WoosimPrinterUtil();
                    mZQPrinterUtil = new ZQPrinterUtil();
                    // Reprinting from memory needs a non-empty printList that has reached a
                    // non-zero total. An unloaded note has total 0 and an empty list, which would
                    // otherwise pass size >= total.
                    if (printList != null
                            && printList.size() >= total
                            && printList.size() != 0
                            && total != 0) {
                        // This prints directly from printList and listPayWay, with no server
                        // request, using the settings loaded last time.
                        switch (tag) {
                            case 1201:
                                // 销售单小票打印
                                try {
                                    if (!isSUNMI()) {
                                        if (isWoosim()) {
                                            woosimPrinterUtil.printShopsale(
                                                    wareouth, printList,
                                                    listPayWay, salename, hzfs,
                                                    quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
                                        } else if (isZQ()) {
                                            mZQPrinterUtil.printShopsale(
                                                    wareouth, printList,
                                                    listPayWay, salename, hzfs,
                                                    quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
                                        } else {
                                            printutil.printShopsale(wareouth,
                                                    printList, listPayWay, salename,
                                                    hzfs, quote, foot, header,
                                                    service, xxx, MinScanBluetoothActivity.this);
                                        }
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 1301:
                                // 客户订单小票打印
                                try {
                                    if (!isSUNMI()) {
                                        if (isWoosim()) {
                                            woosimPrinterUtil.printCustorderh(
                                                    custorder, printList, hzfs,
                                                    quote, foot, header, service);
                                        } else if (isZQ()) {
                                            mZQPrinterUtil.printCustorderh(
                                                    custorder, printList, hzfs,
                                                    quote, foot, header, xxx, service);
                                        } else {
                                            printutil.printCustorderh(custorder,
                                                    printList, hzfs, quote, foot,
                                                    header, xxx, service);
                                        }
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 1302:
                                try {
                                    if (!isSUNMI()) {
                                        if (isWoosim()) {
                                            woosimPrinterUtil.printWareouth(
                                                    wareouth, printList,
                                                    listPayWay, incomebalMap, hzfs,
                                                    quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
                                        } else if (isZQ()) {
                                            mZQPrinterUtil.printWareouth(
                                                    wareouth, printList,
                                                    listPayWay, incomebalMap, hzfs,
                                                    quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
                                        } else {
                                            printutil.printWareouth(wareouth,
                                                    printList, listPayWay,
                                                    incomebalMap, hzfs, quote, foot,
                                                    header, service, xxx, MinScanBluetoothActivity.this);
                                        }
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 1303: // 零售退货单
                                // 零售退货单小票打印
                                try {
                                    if (!isSUNMI()) {
                                        if (isWoosim()) {
                                            woosimPrinterUtil.printRefundouth(
                                                    wareouth, printList,
                                                    listPayWay, incomebalMap, hzfs,
                                                    quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
                                        } else if (isZQ()) {
                                            mZQPrinterUtil.printRefundouth(
                                                    wareouth, printList,
                                                    listPayWay, incomebalMap, hzfs,
                                                    quote, foot, header, service, xxx, MinScanBluetoothActivity.this);
                                        } else {
                                            printutil.printRefundouth(wareouth,
                                                    printList, listPayWay,
                                                    incomebalMap, hzfs, quote, foot,
                                                    header, service, xxx, MinScanBluetoothActivity.this);
                                        }
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                break;

                        }
                    } else {
                        // Tag 2010 never loads. Other tags outside the four that can print read
                        // their preferences but start no task.
                        if (tag != 2010) {
                            SharedPreferences sp = getSharedPreferences(tag + "",
                                    MODE_PRIVATE);
                            // Last saved values for this note kind. GetParameterTask overwrites
                            // them with the server's values.
                            hzfs = sp.getInt("HZFS", 0);
                            quote = sp.getString("QUOTE", "1");
                            // Each of the four tags that can print starts the same chain. Settings
                            // come first because PrintTask needs hzfs and sortfs.
                            switch (tag) {
                                case 1201:
                                    new GetParameterTask().execute();// 打印设置
                                    break;
                                case 1301:
                                    new GetParameterTask().execute();// 打印设置
                                    break;
                                case 1302:
                                    new GetParameterTask().execute();// 打印设置
                                    break;
                                case 1303:
                                    new GetParameterTask().execute();// 打印设置
                                    break;
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Starts BluetoothService with a Messenger around mHandler so the service can post to this
     * screen. This does not set service.
     */
    private void connection() {
        Intent intent = new Intent(this, BluetoothService.class);
        intent.putExtra("Handler", new Messenger(mHandler));
        startService(intent);
    }

    /**
     * Binds with BIND_AUTO_CREATE, which creates the service if it is not running.
     * onServiceConnected then delivers it, and onDestroy unbinds it.
     */
    private void connection2() {
        Intent intent = new Intent(this, BluetoothService.class);
        intent.putExtra("Handler", new Messenger(mHandler));
        bindService(intent, conn, BIND_AUTO_CREATE);
    }

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, the print button refuses to print until another bind succeeds.
            service = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder ser) {
            // The binder is cast to BluetoothService.MyBinder to reach the service object
            // directly.
            service = ((BluetoothService.MyBinder) ser).getService();
            if (service != null) {
                // If the service already has state 3 and canPrint set, only a toast confirms.
                // Otherwise the service connects to the current bluetoothDevice.
                if (service.getState() == 3 && service.canPrint) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "已连接打印机", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    service.connect(bluetoothDevice);
                }
            }
        }
    };

    /**
     * Of the actions in the filter, it handles only ACTION_FOUND and ACTION_BOND_STATE_CHANGED.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // If it's already paired, skip it, because it's been listed
                // already
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    // Devices without a name are skipped. The rest must pass the same name filter
                    // as the paired list.
                    if (device.getName() != null) {
                        if (device.getName().contains("AB-") || device.getName().contains("蓝窗") || device.getName().contains("LC") || device.getName().contains("Lanchuang") || device.getName().contains("rinter") || device.getName().contains("nner")) {
                            otherDeviceAdapter.addDevice(device);
                        }
                    }
                }
            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only a change to BOND_BONDED has an effect. The device becomes current, moves
                // from the discovered list to the paired list, and a toast confirms the pairing.
                // It is not connected until it is tapped.
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    bluetoothDevice = device;
                    deviceNameAdapter.addDevice(device);
                    otherDeviceAdapter.deleteDevice(device);
                    Toast.makeText(getApplicationContext(), "配对完成",
                            Toast.LENGTH_SHORT).show();
                }
            }

        }
    };

    /**
     * For each of the four tags, reads the header object, warehouse id, row table name and note
     * number. The header extra must be present, because getNoteno is called on it directly. Other
     * tags leave noteno, tableName and houseId null.
     */
    private void getBundle() {
        Intent intent = getIntent();
        tag = intent.getIntExtra("TAG", 0);

        switch (tag) {
            case 1201:
                wareouth = (Wareouth) intent.getSerializableExtra("SHOPSALE");
                salename = intent.getStringExtra("SALENAME");
                houseId = intent.getStringExtra("HOUSEID");
                // Tags 1201, 1302 and 1303 share the wareoutm row table and differ only in the
                // extra key that holds the header.
                tableName = "wareoutm";
                noteno = wareouth.getNoteno();
                break;
            case 1301:
                custorder = (Custorderh) intent.getSerializableExtra("CUSTORDER");
                houseId = intent.getStringExtra("HOUSEID");
                tableName = "custorderm";
                noteno = custorder.getNoteno();
                break;
            case 1302:
                wareouth = (Wareouth) intent.getSerializableExtra("WAREOUTH");
                houseId = intent.getStringExtra("HOUSEID");
                tableName = "wareoutm";
                noteno = wareouth.getNoteno();
                break;
            case 1303:
                wareouth = (Wareouth) intent.getSerializableExtra("REFOUNDOUT");
                houseId = intent.getStringExtra("HOUSEID");
                tableName = "wareoutm";
                noteno = wareouth.getNoteno();
                break;
        }
    }

    /**
     * Creates the loading dialog once and only shows it again afterwards, so every task in the
     * chain reuses one dialog. Each onPostExecute dismisses it.
     */
    private void showProgressBar() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (dialog == null) {
                    dialog = LoadingDialog
                            .getLoadingDialog(MinScanBluetoothActivity.this);
                    dialog.show();
                } else if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    /**
     * Created while the activity is being built on the main thread, so messages are handled on the
     * main thread and may show toasts.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MESSAGE_READ:
                    Log.v("info", "MESSAGE_READ");
                    // A read from the device marks it as the printer to reconnect to next time.
                    // Its name and address go into MYPRINT, which getPairedDevice reads at
                    // startup. All three branches write the same values.
                    isIllegal = false;
                    if (isSUNMI()) {
                        SharedPreferences sp = getSharedPreferences("MYPRINT", MODE_PRIVATE);
                        SharedPreferences.Editor et = sp.edit();
                        et.putString("BluetoothName", bluetoothDevice.getName());
                        et.putString("BluetoothAddress", bluetoothDevice.getAddress());
                        et.commit();
                    } else if (isWoosim() || isZQ()) {
                        SharedPreferences sp = getSharedPreferences("MYPRINT", MODE_PRIVATE);
                        SharedPreferences.Editor et = sp.edit();
                        et.putString("BluetoothName", bluetoothDevice.getName());
                        et.putString("BluetoothAddress", bluetoothDevice.getAddress());
                        et.commit();
                    } else {
                        SharedPreferences sp = getSharedPreferences("MYPRINT", MODE_PRIVATE);
                        SharedPreferences.Editor et = sp.edit();
                        et.putString("BluetoothName", bluetoothDevice.getName());
                        et.putString("BluetoothAddress", bluetoothDevice.getAddress());
                        et.commit();
                    }
                    break;
                case MESSAGE_WRITE:
                    Log.v("info", "MESSAGE_WRITE");
                    break;
                // The device name is read from the message's data Bundle under DEVICE_NAME.
                case MESSAGE_DEVICE_NAME:
                    Log.v("info", "MESSAGE_DEVICE_NAME");
                    String dname = msg.getData().getString(DEVICE_NAME);
                    Toast.makeText(getApplicationContext(), "已连接" + dname, Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_TOAST:
                    Log.v("info", "MESSAGE_TOAST");
                    Toast.makeText(getApplicationContext(),
                            msg.getData().getString(TOAST), Toast.LENGTH_SHORT)
                            .show();
                    break;
                case MESSAGE_STATE_CHANGE:
                    Log.v("info", "MESSAGE_STATE_CHANGE");
                    // Only state 2 is shown to the user; every state change is also logged above.
                    switch (msg.arg1) {
                        // connecting
                        case 2:

                            Toast.makeText(getApplicationContext(), "正在连接",
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;

            }

        }
    };

    /**
     * Turns space-separated hex pairs into bytes; for example, "0a ff" gives 0x0A and 0xFF (-1 as
     * a Java byte). The input is lowercased first, so "0A" also works. Characters after the second
     * in a pair are ignored, and a pair shorter than two characters throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte[] hexStringToBytes(String hexString) {

        // space-separated pairs of hex digits, one pair per byte
        String[] hexStrings = hexString.toLowerCase().split(" ");
        // The array has one byte per space-separated pair.
        final byte[] byteArray = new byte[hexStrings.length];

        for (int i = 0; i < hexStrings.length; i++) {

            char[] hexChars = hexStrings[i].toCharArray();
            // The high digit is shifted four bits left and ORed with the low digit. Example: "a5"
            // is 10 << 4 | 5 = 165, stored as byte -91.
            byteArray[i] = (byte) (charToByte(hexChars[0]) << 4 | charToByte(hexChars[1]));

        }

        return byteArray;
    }

    /**
     * Returns the position of c in the lowercase digit string, from 0 to 15. Any other character
     * gives -1, which sets every bit when ORed into a byte.
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789abcdef".indexOf(c);
    }

    /**
     * Always false, so every isSUNMI check above goes on to the Woosim, ZQ or generic printing
     * code.
     */
    private boolean isSUNMI() {
        return false;
    }

    /**
     * An exact, case-sensitive match on the name WOOSIM. A missing device or a null name gives
     * false.
     */
    private boolean isWoosim() {
        if (bluetoothDevice != null) {
            if ("WOOSIM".equals(bluetoothDevice.getName())) {
                Log.v("info", bluetoothDevice.getName() + "---" + bluetoothDevice.getAddress());
                return true;
            }
        }
        return false;
    }

    /**
     * True when the name contains AB-, a fragment the list filter also accepts, so such printers
     * print through ZQPrinterUtil.
     */
    private boolean isZQ() {
        if (bluetoothDevice != null) {
            if (bluetoothDevice.getName() != null && bluetoothDevice.getName().contains("AB-")) {
                Log.v("info", bluetoothDevice.getName() + "---" + bluetoothDevice.getAddress());
                return true;
            }
        }
        return false;
    }
}
