package com.pelvarel.kaidanbao.activity;

/** 批发开票: the wholesale note the list passed ("wareouth", "position"), in the same form. */
public class WareouthModiActivity extends WareouthAddActivity {
}
