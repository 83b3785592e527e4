package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.StandInTest;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.Custorderh;
import com.pelvarel.kaidanbao.bean.Wareouth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.PrintService;
import standin.StandIn;

/** Printing a note on a paired Bluetooth printer (Robolectric's adapter, device and socket), its settings, background print. */
public class PrintTest extends StandInTest {

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void bindServices() {
        System.setProperty("robolectric.bindRealServices", "true");
        signIn();
    }

    @After
    public void unbind() {
        System.clearProperty("robolectric.bindRealServices");
        Constants.houseid = Constants.prtserip = null;
    }

    /** The paired printer of that name; its socket keeps what the app writes. */
    private BluetoothDevice pair(String name) throws Exception {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(d).setName(name);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(d));
        shadowOf(d.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
                .setOutputStream(new PipedOutputStream() {
                    @Override
                    public void write(byte[] b, int off, int len) {
                        printed.write(b, off, len);
                    }
                });
        return d;
    }

    private static Intent note(int tag, String key, Serializable note, String houseid) {
        return new Intent(RuntimeEnvironment.getApplication(), MinScanBluetoothActivity.class).putExtra("TAG", tag)
                .putExtra(key, note).putExtra("HOUSEID", houseid);
    }

    private static Wareouth wareouth(String noteno, String custname) {
        Wareouth n = new Wareouth("1", noteno, "1001", "", "1", "王经理", "1", "", "", "", "白马总店");
        n.setCustname(custname);
        return n;
    }

    private static String noteno(Serializable note) {
        return note instanceof Custorderh ? ((Custorderh) note).getNoteno() : ((Wareouth) note).getNoteno();
    }

    private static Activity screen(Intent intent) {
        return Robolectric.buildActivity(MinScanBluetoothActivity.class, intent).setup().get();
    }

    /** Taps the paired printer when asked, waits for the connection, prints and returns the receipt's text. */
    private String print(Activity a, boolean tap) throws Exception {
        if (tap) {
            shadowOf((ListView) a.findViewById(R.id.lv_paired_device)).performItemClick(0);
        }
        await("connected", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已连接"));
        printed.reset();
        a.findViewById(R.id.btn_print).performClick();
        await("printed", () -> printed.size() > 0);
        return printed.toString("GBK");
    }

    private String raw() {
        return new String(printed.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static void has(String text, String... parts) {
        for (String p : parts) {
            assertTrue(p + " in\n" + text, text.contains(p));
        }
    }

    /** Opens the submitted note in its form (with the list's extra), presses print and opens the print screen it starts. */
    private Activity fromForm(Class<? extends NoteFormActivity> form, String extra, Serializable note, String key, int tag) {
        NoteFormActivity f = Robolectric.buildActivity(form, new Intent(RuntimeEnvironment.getApplication(), form)
                .putExtra(extra, note)).setup().get();
        await("the lines", () -> !f.lines.isEmpty());
        f.findViewById(R.id.btn_note_print).performClick();
        Intent started = shadowOf(f).getNextStartedActivity();
        assertEquals(tag, started.getIntExtra("TAG", 0));
        assertEquals(noteno(note), noteno(started.getSerializableExtra(key)));
        return screen(started);
    }

    @Test
    public void printsAWholesaleNoteFromItsFormAndRemembersThePrinter() throws Exception {
        pair("XP-Printer");
        Activity a = fromForm(WareouthModiActivity.class, "wareouth", wareouth("XS261201001", "张记服装店"), "WAREOUTH", 1302);
        has(print(a, true), "白马总店", "批发销售单", "单号：XS261201001", "客户：张记服装店", "W1001 女士针织开衫",
                "黑色 M", "5 x 120.00 = 600.00", "合计：8件", "870.00", "上次欠款：", "累计欠款：");
        assertTrue(raw().endsWith("\u001dV\u0001"));
        assertEquals("00:11:22:33:44:55", a.getSharedPreferences("MYPRINT", Context.MODE_PRIVATE).getString("BluetoothAddress", ""));
    }

    @Test
    public void printsAReturnWithTheCustomersBalanceBeforeAndAfter() throws Exception {
        pair("XP-Printer");
        String text = print(fromForm(RefundouthModiActivity.class, "wareouth", wareouth("XT261203001", "张记服装店"), "REFOUNDOUT", 1303), true);
        has(text, "批发退货单", "XT261203001", "合计：1件", "120.00");
        assertTrue(text, text.matches("(?s).*上次欠款： +870\\.00\n累计欠款： +750\\.00\n.*"));
    }

    @Test
    public void printsAnOrderOnAPrinterNamedAB() throws Exception {
        pair("AB-341M");
        has(print(fromForm(CustorderhModiActivity.class, "custorderh", new Custorderh("1", "DD261202001", "1001", "2026-12-02",
                "王经理", "1", "6", "720.00", "张记服装店"), "CUSTORDER", 1301), true), "客户订单", "DD261202001", "白色 L", "6 x 120.00 = 720.00");
        assertTrue(raw().startsWith("\u001b@\u001c&"));
    }

    @Test
    public void printsARetailTicketWithItsPaymentOnTheRememberedWoosim() throws Exception {
        BluetoothDevice d = pair("WOOSIM");
        RuntimeEnvironment.getApplication().getSharedPreferences("MYPRINT", Context.MODE_PRIVATE).edit().putString("BluetoothAddress", d.getAddress()).commit();
        Activity a = fromForm(ShopsalehModiActivity.class, "wareouth", wareouth("LS261211001", "赵丽"), "SHOPSALE", 1201);
        // the first fetch of the payments fails and prints nothing; the next print fetches them again
        StandIn.Action payments = server.action("getwaresalepay");
        server.on("getwaresalepay", r -> {
            throw new IllegalStateException("down");
        });
        await("connected", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已连接"));
        a.findViewById(R.id.btn_print).performClick();
        await("the failure", () -> "您的网络不佳，请检查连接是否正常".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, printed.size());
        server.on("getwaresalepay", payments);
        a.findViewById(R.id.btn_print).performClick();
        await("printed", () -> printed.size() > 0);
        has(printed.toString("GBK"), "零售小票", "会员：赵丽", "营业员：王经理", "黑色 S", "现金：", "179.10");
        assertTrue(raw().contains("\u001b!0"));
    }

    @Test
    public void groupsAsTheSettingsSayAndPagesToTheTotal() throws Exception {
        pair("XP-Printer");
        Intent intent = lines();
        String text = print(screen(intent), true);
        assertEquals(text, 24, text.split(" x ").length - 1);
        has(text, "黑色 L", "3 x 360.00 = 1080.00", "合计：26件");

        Constants.houseid = "2";
        PrintActivity p = Robolectric.buildActivity(PrintActivity.class).setup().get();
        shadowOf((ListView) p.findViewById(R.id.lv_print)).performItemClick(0);
        SettingPrinterActivity s = Robolectric.buildActivity(SettingPrinterActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
        await("the settings", () -> ((EditText) s.findViewById(R.id.et_print_header)).getText().toString().equals("沙河分店"));
        ((Spinner) s.findViewById(R.id.sp_print_hzfs)).setSelection(1);
        s.findViewById(R.id.btn_print_save).performClick();
        await("saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        text = print(screen(intent), false);
        assertEquals(text, 4, text.split(" x ").length - 1);
        has(text, "8 x 360.00 = 2880.00", "合计：26件");
    }

    /** A wholesale note of 24 lines, one piece in each of 4 colours and 6 sizes, to print. */
    private Intent lines() {
        for (int c = 1; c <= 4; c++) {
            for (int s = 1; s <= 6; s++) {
                Map<String, String> l = new LinkedHashMap<>(Map.of("ACCID", "1001", "NOTENO", "XS261210001", "WAREID", "4",
                        "COLORID", "" + c, "SIZEID", "" + s, "AMOUNT", "1", "PRICE0", "360", "DISCOUNT", "1.00"));
                l.putAll(Map.of("PRICE", "360.00", "CURR", "360.00"));
                server.db.table("wareoutm").add(l);
            }
        }
        return note(1302, "WAREOUTH", wareouth("XS261210001", "阳光童装"), "2");
    }

    @Test
    public void printsTheLinesItHasWhenTheNoteShrinksWhilePaging() throws Exception {
        pair("XP-Printer");
        Intent intent = lines();
        StandIn.Action pages = server.action("loadprintnoteno");
        server.on("loadprintnoteno", r -> {
            Object page = pages.run(r);
            server.db.table("wareoutm").removeIf(l -> "XS261210001".equals(l.get("NOTENO")) && "4".equals(l.get("COLORID")));
            return page;
        });
        Activity a = screen(intent);
        shadowOf((ListView) a.findViewById(R.id.lv_paired_device)).performItemClick(0);
        await("connected", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已连接"));
        holdTasks();
        a.findViewById(R.id.btn_print).performClick();
        for (int step = 0; step < 6; step++) {
            runHeld();
            shadowOf(Looper.getMainLooper()).idle();
        }
        await("printed", () -> printed.size() > 0);
        assertEquals(20, printed.toString("GBK").split(" x ").length - 1);
    }

    @Test
    public void printsOnARememberedPrinterThatReportsNoName() throws Exception {
        BluetoothDevice d = pair(null);
        RuntimeEnvironment.getApplication().getSharedPreferences("MYPRINT", Context.MODE_PRIVATE).edit().putString("BluetoothAddress", d.getAddress()).commit();
        has(print(screen(note(1302, "WAREOUTH", wareouth("XS261201001", "张记服装店"), "1")), false), "单号：XS261201001");
    }

    @Test
    public void closesWithoutBluetooth() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ActivityController<MinScanBluetoothActivity> c = Robolectric.buildActivity(MinScanBluetoothActivity.class,
                note(1302, "WAREOUTH", wareouth("XS261201001", ""), "1")).create();
        assertTrue(c.get().isFinishing());
        assertEquals("此设备不支持蓝牙", ShadowToast.getTextOfLatestToast());
        c.destroy();
    }

    @Test
    public void saysSoWhenNoPrinterIsConnected() {
        screen(note(1302, "WAREOUTH", wareouth("XS261201001", ""), "1")).findViewById(R.id.btn_print).performClick();
        assertEquals("你没有连接到一个设备!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void findsAndPairsANewPrinter() {
        PrintActivity p = Robolectric.buildActivity(PrintActivity.class).setup().get();
        shadowOf((ListView) p.findViewById(R.id.lv_print)).performItemClick(4);
        Activity a = screen(shadowOf(p).getNextStartedActivity());
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(d).setName("Printer-002");
        shadowOf(d).setCreatedBond(true);
        a.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        shadowOf(Looper.getMainLooper()).idle();
        ListView other = a.findViewById(R.id.lv_other_device);
        shadowOf(other).performItemClick(0);
        a.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(d, ((ListView) a.findViewById(R.id.lv_paired_device)).getItemAtPosition(0));
        assertEquals(0, other.getCount());
        assertEquals("配对完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendsANoteToTheBackgroundPrintService() throws Exception {
        PrintService service = new PrintService(server.db);
        Constants.prtserip = "127.0.0.1:" + service.port();
        PrintYunActivity a = Robolectric.buildActivity(PrintYunActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_yun_noteno)).setText("xs261201001");
        a.findViewById(R.id.btn_yun_print).performClick();
        await("the answer", () -> "打印发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) a.findViewById(R.id.et_yun_noteno)).setText("XT261203001");
        a.findViewById(R.id.btn_yun_print).performClick();
        await("the answer", () -> "打印端口未准备好！".equals(ShadowToast.getTextOfLatestToast()));
        service.stop();
    }
}
