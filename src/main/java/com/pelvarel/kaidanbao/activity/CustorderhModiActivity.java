package com.pelvarel.kaidanbao.activity;

/** 客户订单: the order the list passed ("custorderh", "position"), in the same form. */
public class CustorderhModiActivity extends CustorderhAddActivity {
}
