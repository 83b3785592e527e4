/*
 * Loads the member with "getguestvip" to show the point balance. On save, it posts the signed
 * amount with a note. Both replies come back through done(), told apart by the action name. All
 * wording and the balance column come from texts(), so GuestcurrActivity reuses the screen for
 * stored value by overriding only that method.
 */
package com.pelvarel.kaidanbao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;

import org.json.JSONObject;

/** A member's points (extras guestid, name, carname): shows the balance, adds or deducts points with a note. */
public class GuestcentActivity extends GuestvipBaseActivity {

    private String[] texts;
    private String guestid;
    private TextView tv_balance;
    private EditText et_amount, et_note;
    private RadioButton rb_sub;

    /** Title, balance column, save action, the two directions, the balance's label, the amount's hint. */
    String[] texts() {
        return new String[]{"会员积分", "BALCENT", "addguestcent", "增加积分", "扣减积分", "当前积分：", "积分"};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once into the field; onClick and done use this copy.
        texts = texts();
        setup(R.layout.activity_guestcent, texts[0]);
        guestid = getIntent().getStringExtra("guestid");
        ((TextView) findViewById(R.id.tv_guest_info)).setText(getIntent().getStringExtra("name")
                + "    卡号：" + getIntent().getStringExtra("carname"));
        ((RadioButton) findViewById(R.id.rb_guest_add)).setText(texts[3]);
        rb_sub = (RadioButton) findViewById(R.id.rb_guest_sub);
        rb_sub.setText(texts[4]);
        tv_balance = (TextView) findViewById(R.id.tv_guest_balance);
        et_amount = (EditText) findViewById(R.id.et_guest_amount);
        et_amount.setHint(texts[6]);
        et_note = (EditText) findViewById(R.id.et_guest_note);
        findViewById(R.id.btn_guest_save).setOnClickListener(this);
        post("getguestvip", "guestid", guestid);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_guest_save) {
            // Deducting adds a "-" prefix: typing 50 with deduct chosen sends "-50", while adding
            // sends "50".
            post(texts[2], "guestid", guestid, "amount", (rb_sub.isChecked() ? "-" : "") + text(et_amount),
                    "remark", text(et_note));
        } else {
            super.onClick(v);
        }
    }

    @Override
    void done(String action, JSONObject json) {
        if (action.equals("getguestvip")) {
            // texts[1] names the balance column of the member record, BALCENT here.
            tv_balance.setText(texts[5] + json.optString(texts[1]));
        } else {
            // After a save, the reply's "msg" is shown as the new balance and the inputs are
            // cleared for the next entry.
            tv_balance.setText(texts[5] + json.optString("msg"));
            et_amount.setText("");
            et_note.setText("");
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
        }
    }
}
