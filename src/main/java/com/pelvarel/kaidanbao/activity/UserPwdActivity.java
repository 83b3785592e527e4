/*
 * Checks that the old and new passwords are present and that the new one was typed the same twice.
 * It then sends both as MD5 hashes with the employee id through modipassword. Each entry is
 * upper-cased first, so the comparison is case-insensitive and the hashes are taken of the
 * upper-cased text. On an accepted reply, the new password, upper-cased and Base64-encoded,
 * replaces the one kept in the "user" preferences, and the screen closes.
 */
package com.pelvarel.kaidanbao.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.util.MD5Utils;
import com.pelvarel.kaidanbao.util.httpUtil.ActionTask;

import org.json.JSONObject;

/** Changes the logged-in employee's password: the old one, the new one twice. */
public class UserPwdActivity extends BaseActivity {

    private EditText et_old, et_new, et_repeat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_pwd);
        ((TextView) findViewById(R.id.tv_common_title_other)).setText("修改密码");
        et_old = (EditText) findViewById(R.id.et_pwd_old);
        et_new = (EditText) findViewById(R.id.et_pwd_new);
        et_repeat = (EditText) findViewById(R.id.et_pwd_repeat);
        findViewById(R.id.img_common_back_other).setOnClickListener(this);
        findViewById(R.id.btn_pwd_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_common_back_other:
                finish();
                break;
            case R.id.btn_pwd_save:
                // Passwords are not trimmed, so spaces count. "abc" and "ABC" become the same
                // password after upper-casing.
                String oldPwd = et_old.getText().toString().toUpperCase();
                String newPwd = et_new.getText().toString().toUpperCase();
                if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else if (!newPwd.equals(et_repeat.getText().toString().toUpperCase())) {
                    Toast.makeText(this, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    save(oldPwd, newPwd);
                }
                break;
        }
    }

    private void save(String oldPwd, final String newPwd) {
        // Anything thrown while hashing or starting the task shows the network toast. The reply
        // itself arrives later, in the callback.
        try {
            new ActionTask(this, "modipassword", new JSONObject(), false, reply -> {
                // commit writes the preference synchronously, so the stored password is updated
                // before the toast and finish.
                getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                        .putString("password", Base64.encodeToString(newPwd.getBytes(), Base64.DEFAULT)).commit();
                Toast.makeText(UserPwdActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                finish();
            }, "epid", Constants.epid,
                    "oldpassword", MD5Utils.getMD5(oldPwd), "newpassword", MD5Utils.getMD5(newPwd)).execute();
        } catch (Exception e) {
            Toast.makeText(this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
        }
    }
}
