package com.pelvarel.kaidanbao.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.util.LoadingDialog;
import com.pelvarel.kaidanbao.util.ShowDialog;

import org.json.JSONObject;

/**
 * The smallest add screens the pickers open: a required name and up to two more fields, saved by
 * one action whose reply carries the new id in "msg".
 */
public abstract class SimpleAddActivity extends BaseActivity {

    private EditText[] fields;
    private String[] values = new String[3];
    private Dialog dialog;

    /** The title, then the hint of each field; a field without a hint stays hidden. */
    abstract String[] texts();

    /** Puts the values into the request, posts it and returns the reply. */
    abstract String post(JSONObject json, String[] values) throws Exception;

    /** Answers the saved row, on the main thread. */
    abstract void saved(String id, String[] values);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_add);
        String[] texts = texts();
        ((TextView) findViewById(R.id.tv_common_title_other)).setText(texts[0]);
        fields = new EditText[]{(EditText) findViewById(R.id.et_add_1), (EditText) findViewById(R.id.et_add_2),
                (EditText) findViewById(R.id.et_add_3)};
        for (int i = 0; i < fields.length; i++) {
            fields[i].setHint(i + 1 < texts.length ? texts[i + 1] : "");
            fields[i].setVisibility(i + 1 < texts.length ? View.VISIBLE : View.GONE);
        }
        findViewById(R.id.img_common_back_other).setOnClickListener(this);
        findViewById(R.id.btn_add_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_common_back_other) {
            onBackPressed();
            return;
        }
        for (int i = 0; i < fields.length; i++) {
            values[i] = fields[i].getText().toString().trim().replace(" ", "");
        }
        if (TextUtils.isEmpty(values[0])) {
            Toast.makeText(this, texts()[1] + "不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }
        dialog = LoadingDialog.getLoadingDialog(this);
        dialog.show();
        new Thread(() -> {
            JSONObject reply = null;
            try {
                reply = new JSONObject(post(new JSONObject().put("pelvarel", "20150107"), values));
            } catch (Exception e) {
                e.printStackTrace();
            }
            final JSONObject json = reply;
            runOnUiThread(() -> answer(json));
        }).start();
    }

    private void answer(JSONObject json) {
        LoadingDialog.setLoadingDialogDismiss(dialog);
        if (json == null) {
            Toast.makeText(this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
        } else if (json.has("syserror")) {
            ShowDialog.showPromptDialog(this, "", "", json.optString("syserror"));
        } else if (json.optInt("result") == 1) {
            saved(json.optString("msg"), values);
        } else {
            Toast.makeText(this, json.optString("msg"), Toast.LENGTH_SHORT).show();
        }
    }
}
