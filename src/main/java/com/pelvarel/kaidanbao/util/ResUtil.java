/*
 * Maps function ids (progid strings) to a Function that holds an icon id and an activity class,
 * and opens that activity after a balance check. The map is static and filled once; findImageRes
 * and getDevicesIMEI both read it. The account and balance fields copy Constants when the object
 * is built, so an instance sees the values current at that moment. showProgressBar creates the
 * instance's loading dialog, which showToast and showToast2 dismiss before they show their
 * message.
 */
package com.pelvarel.kaidanbao.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.activity.CustomerActivity;
import com.pelvarel.kaidanbao.activity.CustorderhActivity;
import com.pelvarel.kaidanbao.activity.CxkczyActivity;
import com.pelvarel.kaidanbao.activity.PrintSetActivity;
import com.pelvarel.kaidanbao.activity.PrintYunActivity;
import com.pelvarel.kaidanbao.activity.RefundouthActivity;
import com.pelvarel.kaidanbao.activity.ShopActivity;
import com.pelvarel.kaidanbao.activity.WareouthActivity;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.Function;

import java.util.HashMap;

public class ResUtil {

    /**
     * Keys are progid strings; an id missing from this map has no screen and gets the launcher
     * icon.
     */
    private static HashMap<String, Function>  imgMap=new HashMap<String, Function>();

    private Dialog dialog;
    private String balcurr=Constants.balcurr;
    private String epid=Constants.epid;
    private String imei=Constants.imei;
    private String accid=Constants.accid;
    private String accname=Constants.accname;

    static {
        imgMap.put("1007", new Function<>(R.drawable.ic_launcher, ShopActivity.class));
        imgMap.put("1009", new Function(R.drawable.ic_launcher, CustomerActivity.class));
        imgMap.put("1017", new Function(R.drawable.ic_launcher, PrintSetActivity.class));
        imgMap.put("1022", new Function(R.drawable.ic_launcher, PrintYunActivity.class));
        imgMap.put("1301", new Function(R.drawable.ic_launcher, CustorderhActivity.class));
        imgMap.put("1302", new Function(R.mipmap.ic_launcher, WareouthActivity.class));
        imgMap.put("1303", new Function(R.drawable.ic_launcher, RefundouthActivity.class));
        imgMap.put("1504", new Function(R.drawable.ic_launcher, CxkczyActivity.class));
    }

    public int findImageRes(String progid){
        // Unknown ids, and null, fall back to R.drawable.ic_launcher.
        return ((imgMap.get(progid) == null) ? R.drawable.ic_launcher : imgMap.get(progid).getImageId());
    }


    public void startActivity(Activity context,String progid,String progname) {
        // balcurr is the value copied at construction time, not a fresh read of Constants.
        if(TextUtils.isEmpty(balcurr)){
            Toast.makeText(context, "获取余额失败,请重新登入使用!", Toast.LENGTH_SHORT).show();
        }else{
            // Example: "5" shows the low-balance warning and still opens the screen; "0" or a
            // negative value blocks it; "11" and higher open it with no toast.
            int money=Integer.parseInt(balcurr);
            if (money<=0) {
                Toast.makeText(context, "您的枫杨果已消耗完毕,请充值后再使用!", Toast.LENGTH_SHORT).show();
            } else if(money>0 && money<=10){
                Toast.makeText(context, "您的枫杨果即将消耗完毕,请尽快充值!", Toast.LENGTH_SHORT).show();
                getDevicesIMEI(context,progid,progname);
            }else{
                getDevicesIMEI(context,progid,progname);
            }
        }
    }

    /**
     * 根据功能编号打开对应界面
     * @param acitivity
     * @param progid
     * @param progname
     */
    private void getDevicesIMEI(final Activity acitivity,final String progid,final String progname) {
        // The map lookup comes first, so an id missing from imgMap gets the coming-soon toast
        // before the not-yet-open check is reached.
        if (imgMap.get(progid) == null) {
            Toast.makeText(acitivity, "新加功能，敬请期待！", Toast.LENGTH_LONG).show();
        }else if(progid.equals("1309")||
                progid.equals("1717")||
                progid.equals("1718")||
                progid.equals("1719")
                ){
            Toast.makeText(acitivity, "暂未开放!", Toast.LENGTH_LONG).show();
        }
        else {
            // The target screen receives progname and progid as string extras.
            Intent it = new Intent(acitivity,  imgMap.get(progid).getC());
            it.putExtra("progname", progname);
            it.putExtra("progid",progid);
            acitivity.startActivity(it);
        }
    }

    /**
     * 显示消息提示对话框
     *
     * @param msg
     */
    public void showToast(final Activity activity,final String msg) {
        // The dismiss runs on the calling thread; only the prompt dialog is posted to the UI
        // thread.
        LoadingDialog.setLoadingDialogDismiss(dialog);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShowDialog.showPromptDialog(activity,accid,accname,msg);
            }
        });
    }

    /**
     * 显示Toast提示
     *
     * @param msg
     */
    public void showToast2(final Activity activity,final String msg) {
        LoadingDialog.setLoadingDialogDismiss(dialog);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity,msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 显示进度条
     */
    public void showProgressBar(final Activity activity) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is built lazily, so repeated calls reuse one dialog rather than
                    // stacking new ones.
                    if (dialog != null) {
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                    } else {
                        dialog = LoadingDialog.getLoadingDialog(activity);
                        dialog.show();
                    }
                }
            });
        }
    }
}
