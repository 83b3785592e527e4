/*
 * Specialises NoteFormActivity for retail tickets. Lines are priced from the ware's retail price,
 * and the customer is a member picked through GuestvipHelpActivity. The saved header gains the
 * member, the coupon id, the payment method and the paid amount. A coupon can be picked only after
 * a member, and picking a member clears it. The payment panel shows only while the ticket is new
 * or unpaid, and its hint shows the amount due. Saves are reported through EventBus as
 * LingshouEvent objects.
 */
package com.pelvarel.kaidanbao.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.bean.GuestvipHelp;
import com.pelvarel.kaidanbao.bean.WareCode;
import com.pelvarel.kaidanbao.bean.Wareoutm;
import com.pelvarel.kaidanbao.event.LingshouEvent;
import com.pelvarel.kaidanbao.util.ArithUtils;
import com.pelvarel.kaidanbao.util.ToastUtils;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 零售开票: a retail ticket: shop, an optional member (GuestvipHelpActivity, result 35; the lines take
 * the retail price less the member type's discount), a coupon of the member (DiscountCouponHelpActivity)
 * and the payment. Saved with a payment amount it is paid ("commit"), without one it is hung ("guadan").
 * ShopsalehModiActivity, started with a ticket, edits it.
 */
public class ShopsalehAdd2Activity extends NoteFormActivity {

    /**
     * The payment dialog offers these methods in this order; the first, 现金, is the default.
     */
    private static final String[] PAYS = {"现金", "微信", "支付宝", "银行卡"};
    private String payname = PAYS[0];
    /** The chosen coupon {vcpid, curr, remark, xfcurr}; null for none. */
    private String[] coupon;

    @Override
    String family() {
        return "shopsaleh";
    }

    @Override
    int progid() {
        return 1201;
    }

    @Override
    String title() {
        return "零售开票";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.tv_note_coupon).setOnClickListener(this);
        findViewById(R.id.tv_note_payname).setOnClickListener(this);
    }

    @Override
    String price0(WareCode ware) {
        return ware.getRetailsale();
    }

    @Override
    void chooseCustomer() {
        startActivityForResult(new Intent(this, GuestvipHelpActivity.class), 35);
    }

    private String paycurr() {
        return ((EditText) findViewById(R.id.et_note_paycurr)).getText().toString().trim();
    }

    /** The money due: the total less the coupon, not below 0. */
    private String due() {
        // For example, a total of 100 with a 30 coupon gives 70. A 120 coupon would give -20,
        // which is clipped to 0 before formatting.
        BigDecimal due = new BigDecimal(totalcurr).subtract(new BigDecimal(coupon == null ? "0" : coupon[1]));
        return ArithUtils.format(0, due.max(BigDecimal.ZERO).toPlainString());
    }

    /** A reopened ticket has the coupon it was saved with. */
    @Override
    void loaded(JSONObject h) {
        // An empty VCPID means the ticket was saved without a coupon, so coupon is reset to null
        // rather than kept from an earlier choice.
        coupon = h.optString("VCPID").isEmpty() ? null
                : new String[]{h.optString("VCPID"), h.optString("VCPCURR"), h.optString("VCPREMARK"), h.optString("XFCURR")};
    }

    @Override
    void shown() {
        // open is true for a new ticket (note is null) or for a saved one whose statetag is "0".
        // saved() sets statetag to "1" once the ticket is paid, which hides the panel.
        boolean open = note == null || "0".equals(note.getStatetag());
        findViewById(R.id.ll_note_pay).setVisibility(open ? View.VISIBLE : View.GONE);
        // The shared commit button stays hidden. On this screen a ticket becomes paid by saving it
        // with a payment amount.
        findViewById(R.id.btn_note_commit).setVisibility(View.GONE);
        if (note != null) {
            text(R.id.tv_note_no, note.getNoteno() + "  " + note.getNotedate() + (open ? "  未付款" : "  已付款"));
        }
        text(R.id.tv_note_cust, "会员：" + (TextUtils.isEmpty(custname) ? "无" : custname));
        text(R.id.tv_note_coupon, "优惠券：" + (coupon == null ? "无" : coupon[2]));
        text(R.id.tv_note_payname, payname);
        ((EditText) findViewById(R.id.et_note_paycurr)).setHint("应收 " + due());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_note_payname) {
            // Picking a method only changes payname and its label; the amount field is left as it
            // is.
            new AlertDialog.Builder(this).setItems(PAYS, (d, which) -> {
                payname = PAYS[which];
                text(R.id.tv_note_payname, payname);
            }).show();
        } else if (v.getId() != R.id.tv_note_coupon) {
            super.onClick(v);
        } else if (TextUtils.isEmpty(custid)) {
            ToastUtils.show("请先选择会员");
        } else {
            // This uses request code 5. The picker gets the member, the shop and the current total
            // as "xfcurr".
            startActivityForResult(new Intent(this, DiscountCouponHelpActivity.class).putExtra("guestid", custid)
                    .putExtra("houseid", houseid).putExtra("xfcurr", totalcurr), 5);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The member picker is recognised by result code 35 alone. A member without a discount
        // gets "1". The previous coupon is dropped, and every line is repriced with the new
        // discount.
        if (resultCode == 35) {
            GuestvipHelp vip = (GuestvipHelp) data.getSerializableExtra("guestviphelp");
            custid = vip.getGuestid();
            custname = vip.getGuestname();
            discount = TextUtils.isEmpty(vip.getDiscount()) ? "1" : vip.getDiscount();
            coupon = null;
            for (Wareoutm l : lines) {
                price(l);
            }
        } else if (requestCode == 5 && resultCode == RESULT_OK) {
            coupon = data.getStringArrayExtra("coupon");
            // A returned coupon whose id is empty means none was chosen, so it is stored as null.
            coupon = TextUtils.isEmpty(coupon[0]) ? null : coupon;
        }
        // super runs after either branch, for every result, so the base form also sees each one.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    JSONObject header(JSONObject json) throws JSONException {
        // With no coupon, vcpid is sent as an empty string. paycurr is the typed amount as it
        // stands, which is empty for a hung ticket.
        return super.header(json).put("guestid", custid).put("vcpid", coupon == null ? "" : coupon[0])
                .put("payname", payname).put("paycurr", paycurr());
    }

    /** A payment made the ticket paid: the list adds it; a hung ticket reloads the list. */
    @Override
    void saved() {
        // An empty amount hangs the ticket: a "guadan" event is posted directly and tell is not
        // called. Any typed amount, even "0", marks the ticket paid with statetag "1" and tells
        // "commit".
        if (paycurr().isEmpty()) {
            EventBus.getDefault().post(new LingshouEvent("guadan", note, position));
            ToastUtils.show("已挂单");
        } else {
            note.setStatetag("1");
            tell("commit");
        }
        finish();
    }

    @Override
    void tell(String event) {
        // The action name is built as "action.shopsaleh" + "add." or "modi." + the event. For
        // example, a new paid ticket gives "action.shopsalehadd.commit".
        String action = "action.shopsaleh" + (modi ? "modi." : "add.") + event;
        // A revoke event carries the position, operator and totals instead of the note itself. All
        // other events carry the note and its position.
        EventBus.getDefault().post(event.equals("revoke")
                ? new LingshouEvent(action, position, note.getOperant(), note.getTotalamt(), note.getTotalcurr())
                : new LingshouEvent(action, note, position));
    }

    @Override
    Intent print(Intent intent) {
        // The print screen receives the ticket and its operator, who is passed as the sales name.
        return intent.putExtra("SHOPSALE", note).putExtra("SALENAME", note.getOperant());
    }
}
