package com.pelvarel.kaidanbao.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.util.httpUtil.ActionTask;

import org.json.JSONObject;

/**
 * The smallest add screens the pickers open: a required name and up to two more fields, saved by
 * one action whose reply carries the new id in "msg".
 */
public abstract class SimpleAddActivity extends BaseActivity {

    private EditText[] fields;
    private String[] values = new String[3];

    /** The title, then the hint of each field; a field without a hint stays hidden. */
    abstract String[] texts();

    /** The action, then the request's name of each field. */
    abstract String[] request();

    /** Whether the action lives on the member host. */
    boolean buy() {
        return false;
    }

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
        String[] request = request();
        String[] fields = new String[(request.length - 1) * 2];
        for (int i = 1; i < request.length; i++) {
            fields[i * 2 - 2] = request[i];
            fields[i * 2 - 1] = values[i - 1];
        }
        new ActionTask(this, request[0], new JSONObject(), buy(), reply -> saved(reply.optString("msg"), values), fields).execute();
    }
}
