package com.pelvarel.kaidanbao.activity;

/** 批发退库: the return note the list passed ("wareouth", "position"), in the same form. */
public class RefundouthModiActivity extends RefundouthAddActivity {
}
