/*
 * Runs the login screen. It fills the form from saved shared preferences and sends the entered
 * employee number with an MD5-hashed password to the "employelogin" endpoint on a worker thread.
 * On success it copies the reply into static Constants and opens MainActivity. At creation it also
 * asks a version service whether to update; a "suggest" or "force" reply shows a dialog that
 * queues an APK download with DownloadManager. A receiver registered on the application context
 * waits for that download id, checks the APK's package name and signatures against this app, and
 * opens the installer.
 */
package com.pelvarel.kaidanbao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.application.MyApplication;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.UpdateInfo;
import com.pelvarel.kaidanbao.bean.VersionUpdateBean;
import com.pelvarel.kaidanbao.util.ArithUtils;
import com.pelvarel.kaidanbao.util.CheckNetwork;
import com.pelvarel.kaidanbao.util.CommonUtils;
import com.pelvarel.kaidanbao.util.MD5Utils;
import com.pelvarel.kaidanbao.util.SpUtil;
import com.pelvarel.kaidanbao.util.VersionUtil;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtilRetrofit;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtils;
import com.pelvarel.kaidanbao.util.httpUtil.httpinterface.HttpResult;
import com.pelvarel.kaidanbao.view.EditTextWithDel;
import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * accid and accname are read again from the "enterprise" preferences in initView and login, so
     * any values passed in the intent are replaced. old_epno keeps the employee number saved at
     * the last login, and login compares it with the new one to set isUserChange2.
     */
    private String imei, accid, accname, old_epno, regist_pwd;
    private boolean isUserChange2;
    /**
     * sp is the "user" file (saved employee number, password, first-login flag), sp2 is the
     * "enterprise" file (accid, accname), and sp3 is the "Guide" file (first-page overlay flag).
     */
    private SharedPreferences sp, sp2, sp3;
    private CheckBox cb_isRemember;
    private EditTextWithDel et_password, et_epno;
    private LinearLayout tv_login_hint, layout_regist, layout_yanshi, layout_main, layout_guide;
    private ImageView iv_first_guide, imageView1;
    /**
     * The worker threads in login and show reuse this dialog. It is set to null after a successful
     * login, which is why showToast checks it for null.
     */
    private ProgressDialog pd;
    private Button btn_login;
    private ImageButton imgBtn_help;
    private String newPwd;
    private Dialog dialog;
    /**
     * Set on the UI thread in login before the worker starts. The worker sends it as the password
     * and copies it to Constants.MD5_PWD.
     */
    public String md5_pwd;
    private SimpleDateFormat simpleDateFormat;
    private UpdateInfo updateInfo;
    public String currentVersion, newVersion;

    /**
     * Counts taps on imageView1 and is never reset. Taps 1 to 5 do nothing; the 6th and every
     * later tap open EnvironmentActivity.
     */
    private int environmentTag = 0;

    /**
     * -1 means no update download is queued. Either update dialog sets it from enqueue, the
     * receiver only reacts to a matching id, and onDestroy unregisters the receiver only while it
     * is still -1.
     */
    private long downloadId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        CommonUtils.translucentSystemBar(this);
        // The "isTest" flag switches Constants to environment 0 before any request is built, so
        // both the update check and the login below use that environment.
        boolean isTest = (boolean) SpUtil.getParam(this, "isTest", false);
        if(isTest){
            Constants.setEnvironment(0);
            Toast.makeText(this,"当前环境为测试环境",Toast.LENGTH_SHORT).show();
        }
        // Views must exist before setListener attaches to them. The receiver is registered before
        // updateVersion so it is already listening when a dialog can queue a download.
        initView();
        setListener();
        mRegisterReceiver();
        updateVersion();
    }
    //网络不可用时弹框提示
    public void netDialog(final Activity activity) {
        // Shows a titleless dialog that offers either the network settings screen or quitting the
        // whole app.
        final Dialog dialog = new Dialog(activity, R.style.dialog_normal);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_network);
        Button btn_setting = (Button) dialog.findViewById(R.id.btn_go_setting);
        Button btn_quit = (Button) dialog.findViewById(R.id.btn_go_quit);
        dialog.show();

        btn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // Above API 10 the public wireless-settings action is used. Older devices get an
                // explicit component for the settings app's wireless screen.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                } else {
                    intent = new Intent();
                    intent.setClassName("com.android.settings",
                            "com.android.settings.WirelessSettings");
                }
                // The calling activity is finished once settings open, so the user returns to a
                // fresh screen after turning on the network.
                activity.startActivity(intent);
                activity.finish();
                dialog.cancel();
            }
        });

        btn_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quitting finishes every activity tracked in MyApplication.listActivity, then
                // System.exit(0) ends the process.
                for (Activity activity : MyApplication.listActivity) {
                    activity.finish();
                }
                System.exit(0);
                dialog.dismiss();
            }
        });
    }

    private void initView() {
        Intent intent = getIntent();
        accid = intent.getStringExtra("accid");
        accname = intent.getStringExtra("accname");
        imei = MyApplication.imei;

        // isRegist is 1 when arriving from registration. In that case the form is prefilled with
        // ADMIN and the password passed as regist_pwd.
        int tag = intent.getIntExtra("isRegist", 0);
        regist_pwd = intent.getStringExtra("regist_pwd");

        imgBtn_help = (ImageButton) findViewById(R.id.img_login_help);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        btn_login = (Button) findViewById(R.id.btn_login);
        et_epno = (EditTextWithDel) findViewById(R.id.et_username);
        et_password = (EditTextWithDel) findViewById(R.id.et_userPasswords);
        cb_isRemember = (CheckBox) findViewById(R.id.cb_login_choice);
        tv_login_hint = (LinearLayout) findViewById(R.id.ll_login_hint);
        layout_regist = (LinearLayout) findViewById(R.id.layout_regist);
        layout_yanshi = (LinearLayout) findViewById(R.id.layout_yanshi);
        layout_main = (LinearLayout) findViewById(R.id.layout_login_main);
        layout_guide = (LinearLayout) findViewById(R.id.layout_login_guide);
        iv_first_guide = (ImageView) findViewById(R.id.iv_first_guide);

        // The guide overlay stays visible on every start until a tap on it stores firstpage=false
        // in onClick.
        sp3 = getSharedPreferences("Guide", Context.MODE_PRIVATE);
        boolean isFirstInstall = sp3.getBoolean("firstpage", true);
        if (isFirstInstall) {
            layout_guide.setVisibility(View.VISIBLE);
            iv_first_guide.setOnClickListener(this);
        }

        if (tag == 1) {
            et_epno.setText("ADMIN");
            et_password.setText(regist_pwd);
        }

        // Both values default to empty strings until an enterprise has been verified, and login
        // refuses to proceed while either is empty.
        sp2 = getSharedPreferences("enterprise", Context.MODE_PRIVATE);
        accid = sp2.getString("accid", "");
        accname = sp2.getString("accname", "");

        sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        String savedEpno = sp.getString("usecount", "");// 用户名
        String encodedPassword = sp.getString("password", "");// 密码
        isUserChange2 = sp.getBoolean("isUserChange2", false);
        old_epno = savedEpno;
        boolean isFirstLogin = sp.getBoolean("isFirst", true);
        // 解码保存的密码
        String password = new String(Base64.decode(encodedPassword.getBytes(), Base64.DEFAULT));
        et_epno.setText(savedEpno);
        et_password.setText(password);
        // The hint shows until the first successful login writes isFirst=false.
        if (isFirstLogin) {
            tv_login_hint.setVisibility(View.VISIBLE);
        } else {
            tv_login_hint.setVisibility(View.GONE);
        }
        // The pattern yields 14-digit timestamps: year, month, day, hour, minute, second.
        simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    }

    private void setListener() {
        // Every listener is this activity, so all taps go through onClick, which dispatches on the
        // view id.
        btn_login.setOnClickListener(this);
        imgBtn_help.setOnClickListener(this);
        layout_yanshi.setOnClickListener(this);
        layout_regist.setOnClickListener(this);
        imageView1.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView1: //配置环境
                // Pre-increment check: the count reaches 6 on the sixth tap, the first value for
                // which "> 5" holds.
                environmentTag++;
                if(environmentTag>5){
                    Intent intent = new Intent(this, EnvironmentActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_login: //登录
                login();
                break;
            case R.id.layout_regist:
                Intent it = new Intent(this, CompanyActivity.class);
                startActivity(it);
                break;
            case R.id.iv_first_guide:
                layout_guide.setVisibility(View.GONE);
                // commit writes synchronously, so the flag is on disk before the app can be killed
                // and the overlay will not reappear.
                sp3.edit().putBoolean("firstpage", false).commit();
                break;

        }
    }

    private void show() {
        // Logs in with a fixed account and a password hashed from a fixed string, not from the
        // form fields.
        boolean hasNetwork = CheckNetwork.isNetworkAvailable(LoginActivity.this);
        if (!hasNetwork) {
            Toast.makeText(this, "网络断开,请开启网络", Toast.LENGTH_SHORT).show();
        } else {
            imei = MyApplication.imei;
            try {
                // If hashing throws, newPwd keeps its earlier value and the request is still sent.
                newPwd = MD5Utils.getMD5("YOUR_DEMO_PASSWORD");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            pd = new ProgressDialog(LoginActivity.this);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("正在登入......");
            pd.show();
            // The request runs off the UI thread. Every UI change inside it goes through
            // runOnUiThread.
            new Thread(new Runnable() {@Override public void run() {try {JSONObject jsonObject = new JSONObject();
                jsonObject.put("pelvarel","20150107");jsonObject.put("accid", 1000);
                jsonObject.put("epno", "demo");jsonObject.put("password", newPwd);
                jsonObject.put("devicetype", "APH");jsonObject.put("deviceno", imei);
                String response = HttpUtils.doPost("employelogin", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                int result = json.getInt("result");
                if (result == 1) {
                    String epid = json.getString("EPID");
                    String epname = json.getString("EPNAME");
                    String levelid = json.getString("LEVELID");
                    String balcurr = json.getString("BALCURR");
                    String houseid = json.getString("HOUSEID");
                    String housename = json.getString("HOUSENAME");
                    String qxpublic = json.getString("QXPUBLIC").trim().replace(" ", "");
                    String accesskey = json.getString("ACCESSKEY");
                    String address = json.getString("ADDRESS");
                    String locked = json.getString("LOCKED");
                    String levelname = json.getString("LEVELNAME");
                    String gLevelid = json.getString("GLEVELID");
                    String accdate = json.getString("ACCDATE");
                    JSONArray jsonArray = json.getJSONArray("grouplist");
                    String menudate = json.getString("MENUDATE");
                    String imagename = json.getString("IMAGENAME");
                    String tel = json.getString("MOBILE");
                    String tag = json.getString("TAG");
                    int validday = json.getInt("VALIDDAY");
                    String accpublic = json.getString("ACCPUBLIC").trim().replace(" ", "");
                    String rolepublic = json.getString("ROLEPUBLIC").trim().replace(" ", "");
                    String prtserip = json.getString("PRTSERIP");
                    // The progress dialog is cancelled before the group list is checked, so both
                    // branches below start with it closed.
                    runOnUiThread(new Runnable() {@Override public void run() {pd.setMessage("进入演示账号....");pd.cancel();}});
                    // An empty grouplist means no granted functions. The user stays on this screen
                    // with a long toast.
                    if (jsonArray.length() == 0) {runOnUiThread(new Runnable() {@Override public void run() { pd.cancel();Toast.makeText(getApplicationContext(), "此用户未授权功能！", Toast.LENGTH_LONG).show();}});
                    } else {ArrayList<Integer> grouplist = new ArrayList<Integer>();for (int i = 0; i < jsonArray.length(); i++) {JSONObject obj = jsonArray.getJSONObject(i);grouplist.add(obj.getInt("groupid"));}
                    Intent i = new Intent(LoginActivity.this, MainActivity.class);Bundle bundle = new Bundle();
                    // This path hands the data to MainActivity in a "bundle" extra with fixed
                    // account values and a masked password, unlike login, which fills Constants.
                    bundle.putString("epid", epid);bundle.putString("accid", "1000");bundle.putString("accname", "skydemo");bundle.putString("epname", epname);bundle.putString("epno", "ADMIN");bundle.putString("levelid", levelid);bundle.putString("gLevelid", gLevelid);bundle.putString("balcurr", balcurr);bundle.putString("address", address);bundle.putString("houseid", houseid);bundle.putString("housename", housename);bundle.putString("qxpublic", qxpublic);bundle.putString("accesskey", accesskey);bundle.putString("password", "******");bundle.putString("locked", locked);bundle.putString("levelname", levelname);bundle.putString("accdate", accdate);bundle.putString("menudate", menudate);
                    bundle.putString("imagename", imagename);bundle.putString("tag",tag);bundle.putString("tel",tel);bundle.putInt("validday",validday);bundle.putIntegerArrayList("grouplist", grouplist);
                    // Empty permission strings fall back to ten zeros, so readers of accpublic and
                    // rolepublic always get a non-empty value.
                    if (TextUtils.isEmpty(accpublic)) {accpublic = "0000000000";}bundle.putString("accpublic", accpublic);if (TextUtils.isEmpty(rolepublic)) {rolepublic = "0000000000";}bundle.putString("rolepublic", rolepublic);bundle.putString("prtserip", prtserip);i.putExtra("bundle", bundle);startActivity(i);
                    // A result other than 1 shows the server's msg. Any exception, including a
                    // missing key that getString rejects, shows the network toast.
                    LoginActivity.this.finish();}} else {final String msg = json.getString("msg");runOnUiThread(new Runnable() {@Override public void run() {Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();pd.cancel();}});}} catch (Exception e) {e.printStackTrace();runOnUiThread(new Runnable() {@Override public void run() {pd.cancel();Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();}});}}}).start();}
    }

    //注册广播接收器
    private void mRegisterReceiver() {
        // Registered on the application context rather than the activity, so the receiver can
        // outlive this screen while a download runs.
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        getApplicationContext().registerReceiver(mReceiver, filter);
    }

    //广播接受器
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // -1 is the default when the extra is absent, and the check below rejects it.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Completion broadcasts from other downloads are ignored. Only the id stored by an
            // update dialog passes.
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action) && id != -1 && id == downloadId) {
                //下载完成后,提示安装
                String storagePath = Environment.getExternalStorageDirectory().getPath();
                // Matches the destination the update dialogs give DownloadManager: the public
                // Download folder with the same file name.
                File apkFile = new File(storagePath + "/Download/skydstore.apk");
                // When the check fails the method returns before unregistering, so the receiver
                // remains registered.
                if (!hasOwnSignature(apkFile)) {
                    Log.e("info_error", "安装包校验失败");
                    return;
                }
                Intent installIntent = new Intent();
                installIntent.setAction(Intent.ACTION_VIEW);
                installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Unregistering before launching stops a repeated completion broadcast from
                // opening the installer twice.
                context.unregisterReceiver(this);
                context.startActivity(installIntent);

            }
        }

    };

    /**
     * Returns true only when the archive parses, declares this app's package name, and carries
     * signatures equal to the installed app's.
     */
    private boolean hasOwnSignature(File apk) {
        PackageManager pm = getPackageManager();
        // getPackageArchiveInfo returns null for a missing or unparsable file, and that case is
        // rejected below.
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element, so both the signature count and the order
            // must match the installed package.
            return own.signatures != null && Arrays.equals(archive.signatures, own.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A download in progress keeps the receiver, so the installer still opens once this
        // screen is gone (a forced update finishes it).
        if (mReceiver != null && downloadId == -1)
            getApplicationContext().unregisterReceiver(mReceiver);
    }
    private void login() {
        boolean hasNetwork = CheckNetwork.isNetworkAvailable(LoginActivity.this);
        if (!hasNetwork) {
            Toast.makeText(this, "网络断开,请开启网络", Toast.LENGTH_LONG).show();
        } else {
            // Reread here so that an enterprise verified in CompanyActivity after this screen
            // opened is picked up.
            accid = sp2.getString("accid", "");
            accname = sp2.getString("accname", "");
            if (!TextUtils.isEmpty(accid) && !TextUtils.isEmpty(accname)) {
                // The employee number is trimmed, inner spaces are removed and it is upper-cased,
                // e.g. " ad min " becomes "ADMIN". old_epno is later compared with this normalised
                // form.
                final String epno = et_epno.getText().toString().trim().replace(" ", "").toUpperCase();
                // Upper-casing makes letters case-insensitive: "abc1" and "ABC1" both hash to the
                // MD5 of "ABC1". Spaces are kept.
                String password = et_password.getText().toString().toUpperCase();
                // 判断用户名是否为空
                if (TextUtils.isEmpty(epno)) {Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();return;
                } else if (TextUtils.isEmpty(password)) {Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();return;}
                try {md5_pwd = MD5Utils.getMD5(password);} catch (NoSuchAlgorithmException e) {e.printStackTrace();} catch (UnsupportedEncodingException e) {e.printStackTrace();}
                // The upper-cased password is what gets saved. initView decodes it on the next
                // start, so the form then shows it in capitals.
                final String base64_pwd = Base64.encodeToString(password.getBytes(),Base64.DEFAULT);
                pd = new ProgressDialog(this);
                pd.setCanceledOnTouchOutside(false);
                // Not cancelable, so the dialog cannot be dismissed while the worker is waiting;
                // only the worker's callbacks close it.
                pd.setCancelable(false);
                pd.setMessage("正在登入......");
                pd.show();
                if (accid == null) {pd.cancel();Toast.makeText(LoginActivity.this, "登入异常", Toast.LENGTH_SHORT).show();return;}
                // accid and epno are captured by the worker, and the body also carries the device
                // number read from MyApplication.
                new Thread(new Runnable() {@Override public void run() {try {JSONObject jsonObject = new JSONObject();jsonObject.put("pelvarel", "20150107");jsonObject.put("accid", accid);jsonObject.put("epno", epno);
                    jsonObject.put("password", md5_pwd);jsonObject.put("devicetype", "APH");jsonObject.put("productCoding", 1);
                    // Only result == 1 is success. Any other value is followed by reading the
                    // server's msg.
                    jsonObject.put("deviceno", imei);String response = HttpUtils.doPost("employelogin", jsonObject, 0);JSONObject json = new JSONObject(response);int result = json.getInt("result");if (result == 1) {
                    String epid = json.getString("EPID");String epname = json.getString("EPNAME");String levelid = json.getString("LEVELID");String balcurr = json.getString("BALCURR");String houseid = json.getString("HOUSEID");String housename = json.getString("HOUSENAME");String address = json.getString("ADDRESS");
                    String qxpublic = json.getString("QXPUBLIC").trim().replace(" ", "");String accesskey = json.getString("ACCESSKEY");String locked = json.getString("LOCKED");String levelname = json.getString("LEVELNAME");String gLevelid = json.getString("GLEVELID");
                    String accdate = json.getString("ACCDATE");String menudate = json.getString("MENUDATE");String imagename = json.getString("IMAGENAME");
                    // getString and getInt throw on missing keys. The catch below then reports the
                    // failure as a network problem.
                    String tel = json.getString("MOBILE");String onlinexxx = json.getString("ONLINEXXX");String tag = json.getString("TAG");int validday = json.getInt("VALIDDAY");int sizenum = json.getInt("SIZENUM");
                    String accpublic = json.getString("ACCPUBLIC").trim().replace(" ", "");String rolepublic = json.getString("ROLEPUBLIC").trim().replace(" ", "");String prtserip = json.getString("PRTSERIP");
                    // optString falls back to "0" when YHRATE is missing, and any non-empty value
                    // is reformatted by ArithUtils.format with argument 1.
                    Constants.YHRATE = json.optString("YHRATE","0");if(!TextUtils.isEmpty(Constants.YHRATE)){Constants.YHRATE = ArithUtils.format(1,Constants.YHRATE);}
                    @SuppressWarnings("rawtypes")Set set = new LinkedHashSet();set.add("erptag" + accid);Constants.MD5_PWD = md5_pwd;Constants.epid = epid;Constants.accid = accid;Constants.accname = accname;Constants.epname = epname;Constants.epno = epno;Constants.levelid = levelid;
                    // decimal_digits is the fourth character of qxpublic read as a digit: "0012…"
                    // gives 2. A shorter string or a non-digit there throws and ends in the
                    // failure toast.
                    Constants.gLevelid = gLevelid;Constants.balcurr = balcurr;Constants.address = address;Constants.houseid = houseid;Constants.housename = housename;Constants.qxpublic = qxpublic;Constants.decimal_digits = Integer.parseInt(String.valueOf(qxpublic.charAt(3)));
                    Constants.accesskey = accesskey;Constants.locked = locked;Constants.levelname = levelname;Constants.accdate = accdate;Constants.menudate = menudate;Constants.imagename = imagename;
                    Constants.tag = tag;Constants.tel = tel;Constants.validday = validday;Constants.onlinexxx = onlinexxx;Constants.menudate = menudate;Constants.sizenum = sizenum;
                    // As in show, empty permission strings become ten zeros before being stored.
                    if (TextUtils.isEmpty(accpublic)) {accpublic = "0000000000";}Constants.accpublic = accpublic;if (TextUtils.isEmpty(rolepublic)) {rolepublic = "0000000000";}Constants.rolepublic = rolepublic;Constants.prtserip = prtserip;
                    Constants.jxsordnum = json.optString("JXSORDNUM", "0");Constants.jxsthnum = json.optString("JXSTHNUM", "0");
                    // Constants are filled before MainActivity starts because that screen reads
                    // them. The preferences written next let initView prefill the form on the next
                    // launch.
                    Intent i = new Intent(LoginActivity.this, MainActivity.class);startActivity(i);SharedPreferences.Editor edit = sp.edit();edit.putString("usecount", epno);edit.putString("password", base64_pwd);edit.putBoolean("isFirst", false);
                    // isUserChange2 is true when the saved and entered numbers differ, e.g. saved
                    // "ADMIN" and entered "A01". It is stored for later reads.
                    edit.putString("accid", accid);edit.putString("accname", accname);if (!old_epno.equals(epno)){isUserChange2 = true;}else{isUserChange2 = false;}edit.putBoolean("isUserChange2", isUserChange2);edit.commit();
                    // finish runs on the UI thread after the dialog closes. pd is nulled so a
                    // later showToast skips cancelling it.
                    runOnUiThread(new Runnable() {@Override public void run() {pd.setMessage("登入成功");pd.cancel();pd = null;finish();}
                });
                } else {final String msg = json.getString("msg");
                    // A server rejection clears only the password field, keeping the employee
                    // number for a retry.
                    runOnUiThread(new Runnable() {@Override public void run() {pd.cancel();et_password.setText("");Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();}
                });}} catch (Exception e) {e.printStackTrace();
                    showToast("登入失败您的网络不佳，请检查连接是否正常");}}}).start();
            } else {
                // The centered toast points the user to enterprise setup, which fills the
                // "enterprise" preferences this method reads.
                Toast toast = Toast.makeText(this, "企业账号无效,请先在企业设置中验证!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }
    /**
     * Safe to call from a worker thread because all UI work is posted with runOnUiThread.
     */
    protected void showToast(final String tip) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pd != null)
                    pd.cancel();
                Toast.makeText(LoginActivity.this, tip, Toast.LENGTH_SHORT).show();

            }
        });
    }

    private void updateVersion() {
        // Without a network the check is skipped for this launch; nothing retries it later.
        boolean net = CheckNetwork.isNetworkAvailable(getApplication());
        if (!net) {
            Toast.makeText(this, "网络已断开,请重新连接!", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // Sends the current version name. The reply's updateType picks the dialog:
                // "suggest" allows cancelling, "force" does not, and "no" or any other value does
                // nothing.
                HttpUtilRetrofit.versionUpdate(new HttpResult() {
                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new Gson();
                        VersionUpdateBean data = gson.fromJson(result, VersionUpdateBean.class);
                        // The result goes into the updateInfo field, and the dialogs' button
                        // handlers read the URL from that field.
                        updateInfo = new UpdateInfo();
                        updateInfo.setUrl(data.getUrl());
                        updateInfo.setDescription(data.getDesc());
                        updateInfo.setVersion(data.getToVersion());
                        switch (data.getUpdateType()) {
                            case "suggest":
                                showUpdateDialog(updateInfo);
                                break;
                            case "force":
                                showUpdateDialogForce(updateInfo);
                                break;
                            case "no":
                                break;
                            default:break;
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        Log.e("info_error", error);
                    }
                }, VersionUtil.getVersionName(this));
            } catch (Exception e) {
                // Only exceptions thrown while starting the request land here. Errors reported
                // later arrive through onFailed.
                Log.e("info_error", "更新接口异常");
            }

        }
    }

    /**
     * 强制更新提示
     *
     * @param info
     */
    private void showUpdateDialogForce(final UpdateInfo info) {
        // Not cancelable and with only a positive button, so the only way out of the dialog is to
        // start the download.
        AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle("检测到新版本(" + info.getVersion() + ")，确定升级吗？")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadManager download = ((DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE));
                        // The URL comes from the updateInfo field filled by onSuccess, not from
                        // the info parameter.
                        Uri uri = Uri.parse(updateInfo.getUrl());
                        Log.v("uri", uri.toString());
                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        //漫游时不允许下载
                        request.setAllowedOverRoaming(false);
                        //下载显示通知栏
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        //在下载管理界面中显示
                        request.setVisibleInDownloadsUi(true);
                        request.setTitle("蓝窗店管家");
                        File file = new File("Download");
                        if(!file.exists()){
                            file.mkdir();
                        }
                        // Any earlier APK at the fixed path is deleted first, so the file the
                        // receiver opens is the new download.
                        File f = new File(Environment.getExternalStorageDirectory().getPath()+"/Download/skydstore.apk");
                        if(f.exists()){
                            f.delete();
                        }
                        //sdcard的目录下的download文件夹
                        request.setDestinationInExternalPublicDir("Download","skydstore.apk");

                        // The stored id lets the receiver match the completion broadcast.
                        // Finishing then leaves downloadId set, so onDestroy keeps the receiver
                        // registered until the installer launches.
                        downloadId = download.enqueue(request);
                        finish();

                    }
                }).create();
        alert.show();
    }


    /**
     * 版本更新提示
     *
     * @param info
     */
    private void showUpdateDialog(final UpdateInfo info) {
        // The cancel button has a null listener, so it only dismisses the dialog and login
        // continues normally.
        AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle("检测到新版本(" + info.getVersion() + ")，确定升级吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadManager download = ((DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE));
                        // Same request setup as the forced dialog: no roaming, notification on
                        // completion, listed in the downloads UI, saved to the fixed APK path.
                        Uri uri = Uri.parse(updateInfo.getUrl());
                        Log.v("uri", uri.toString());
                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        //漫游时不允许下载
                        request.setAllowedOverRoaming(false);
                        //下载显示通知栏
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        //在下载管理界面中显示
                        request.setVisibleInDownloadsUi(true);
                        request.setTitle("蓝窗店管家");
                        File file = new File("Download");
                        if(!file.exists()){
                            file.mkdir();
                        }
                        File f = new File(Environment.getExternalStorageDirectory().getPath()+"/Download/skydstore.apk");
                        if(f.exists()){
                            f.delete();
                        }
                        //sdcard的目录下的download文件夹
                        request.setDestinationInExternalPublicDir("Download","skydstore.apk");

                        // The screen stays open here. If the user logs in before the download
                        // ends, onDestroy still keeps the receiver because downloadId is no longer
                        // -1.
                        downloadId = download.enqueue(request);
                    }
                }).create();
        alert.show();
    }

}
