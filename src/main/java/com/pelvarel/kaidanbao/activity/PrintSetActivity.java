package com.pelvarel.kaidanbao.activity;

/** 打印设置 as ResUtil's function 1017 opens it: the same print-settings screen, the note type chosen there. */
public class PrintSetActivity extends SettingPrinterActivity {
}
