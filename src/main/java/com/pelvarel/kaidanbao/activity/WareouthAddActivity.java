package com.pelvarel.kaidanbao.activity;

import com.pelvarel.kaidanbao.base.BaseActivity;

/** Placeholder until its own issue completes this screen. */
public class WareouthAddActivity extends BaseActivity {
}
