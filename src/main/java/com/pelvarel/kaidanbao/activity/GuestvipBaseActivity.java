package com.pelvarel.kaidanbao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.bean.GuestType;
import com.pelvarel.kaidanbao.util.LoadingDialog;
import com.pelvarel.kaidanbao.util.ShowDialog;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtils;

import org.json.JSONObject;

/**
 * The member screens' common parts: the title bar, the member type picked with
 * GuestTypeHelpActivity (tv_guestvip_type, when the screen has it) and the member actions' requests.
 */
public class GuestvipBaseActivity extends BaseActivity {

    TextView tv_type;
    String vtid = "";
    private Dialog dialog;

    void setup(int layout, String title) {
        setContentView(layout);
        ((TextView) findViewById(R.id.tv_common_title_other)).setText(title);
        findViewById(R.id.img_common_back_other).setOnClickListener(this);
        tv_type = (TextView) findViewById(R.id.tv_guestvip_type);
        if (tv_type != null) {
            tv_type.setOnClickListener(this);
        }
    }

    static String text(TextView v) {
        return v.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        if (v == tv_type) {
            startActivityForResult(new Intent(this, GuestTypeHelpActivity.class), 1);
        } else if (v.getId() == R.id.img_common_back_other) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 34) {
            GuestType type = (GuestType) data.getSerializableExtra("guestType");
            vtid = type.getVtId();
            tv_type.setText(type.getVtName());
        }
    }

    /** Posts the field/value pairs to the action; a reply that is not refused goes to done(). */
    void post(String action, String... fields) {
        dialog = LoadingDialog.getLoadingDialog(this);
        dialog.show();
        new PostTask(action).execute(fields);
    }

    void done(String action, JSONObject json) {
    }

    class PostTask extends AsyncTask<String, Void, JSONObject> {
        private final String action;

        PostTask(String action) {
            this.action = action;
        }

        @Override
        protected JSONObject doInBackground(String... fields) {
            try {
                JSONObject json = new JSONObject().put("pelvarel", "20150107");
                for (int i = 0; i < fields.length; i += 2) {
                    json.put(fields[i], fields[i + 1]);
                }
                return new JSONObject(HttpUtils.doPostBuy(action, json, 0));
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            LoadingDialog.setLoadingDialogDismiss(dialog);
            if (json == null) {
                Toast.makeText(GuestvipBaseActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
            } else if (json.has("syserror")) {
                ShowDialog.showPromptDialog(GuestvipBaseActivity.this, "", "", json.optString("syserror"));
            } else if (json.optInt("result", 1) == 0) {
                Toast.makeText(GuestvipBaseActivity.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
            } else {
                done(action, json);
            }
        }
    }
}
