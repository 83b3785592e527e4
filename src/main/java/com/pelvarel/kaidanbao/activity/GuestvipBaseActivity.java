package com.pelvarel.kaidanbao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.bean.GuestType;
import com.pelvarel.kaidanbao.util.httpUtil.ActionTask;

import org.json.JSONObject;

/**
 * The member screens' common parts: the title bar, the member type picked with
 * GuestTypeHelpActivity (tv_guestvip_type, when the screen has it) and the member actions' requests.
 */
public class GuestvipBaseActivity extends BaseActivity {

    TextView tv_type;
    String vtid = "", discount = "";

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
            discount = type.getDiscount();
            tv_type.setText(type.getVtName());
        }
    }

    /** Posts the field/value pairs to the action; a reply that is not refused goes to done(). */
    void post(final String action, String... fields) {
        new ActionTask(this, action, new JSONObject(), true, reply -> done(action, reply), fields).execute();
    }

    void done(String action, JSONObject json) {
    }
}
