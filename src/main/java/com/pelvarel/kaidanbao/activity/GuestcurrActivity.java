package com.pelvarel.kaidanbao.activity;

/** A member's stored value: shows the balance, records a top-up or a deduction with a note. */
public class GuestcurrActivity extends GuestcentActivity {

    @Override
    String[] texts() {
        return new String[]{"会员储值", "BALCURR", "addguestcurr", "充值", "扣款", "当前储值：", "金额"};
    }
}
