package com.pelvarel.kaidanbao.activity;

/** 零售开票: the ticket the retail list passed ("wareouth", "position"), in the same form. */
public class ShopsalehModiActivity extends ShopsalehAdd2Activity {
}
