/*
 * Shows one app-wide prompt dialog, kept in a static field and reused while the same activity owns
 * it. Its single button does one of two things. If the message contains "未授权", it just closes the
 * prompt. Otherwise it opens LoginActivity and finishes every activity tracked in
 * MyApplication.listActivity. Either path clears the cached dialog, so the next call builds a
 * fresh one.
 */
package com.pelvarel.kaidanbao.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.activity.LoginActivity;
import com.pelvarel.kaidanbao.application.MyApplication;
import com.pelvarel.kaidanbao.base.Constants;

public class ShowDialog {

/**
 * Shared across calls; it holds the last built dialog until the button resets it to null.
 */
private static Dialog dialog;

public static void showPromptDialog(final Activity activity, final String accid, final String accname, final String message) {
    // A new dialog is built only when none is cached or a different activity owns it. A repeat
    // call from the same activity just re-shows the cached dialog, which keeps its first message
    // and click behaviour.
    if (dialog == null || dialog.getOwnerActivity() != activity) {
        dialog = new Dialog(activity);
        dialog.setOwnerActivity(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        dialog.setContentView(R.layout.custom_dialog_prompt);

        final TextView tv = (TextView) dialog.findViewById(R.id.tv_custom_prompt_title);
        tv.setText(message);
        final Button btn = (Button) dialog.findViewById(R.id.btn_custom_prompt_sure);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets a null message fall through to the re-login branch.
                if (message != null && message.contains("未授权")) {
                    dialog.dismiss();
                    dialog = null;
                } else {
                    // 重新登录
                    Intent it = new Intent(activity, LoginActivity.class);
                    // The login screen gets the current session values from Constants.
                    it.putExtra("accid", Constants.accid);
                    it.putExtra("accname", Constants.accname);
                    activity.startActivity(it);

                    // 销毁Activity
                    for (Activity activity_item : MyApplication.listActivity) {
                        activity_item.finish();
                    }
                    activity.finish();

                    dialog.cancel();
                    dialog = null;
                }
            }
        });

        // With cancel and outside-touch disabled, the button is the only way to close the prompt.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    } else {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
}
