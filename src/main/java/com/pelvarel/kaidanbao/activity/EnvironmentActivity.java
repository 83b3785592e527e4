/*
 * Shows the stored "isTest" preference as two radio buttons. On save, it stores whether the test
 * button is checked, then closes; back closes without storing anything.
 */
package com.pelvarel.kaidanbao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.util.SpUtil;

/** Chooses the test or the normal environment; LoginActivity applies the choice at the next start. */
public class EnvironmentActivity extends BaseActivity {

    private RadioButton rb_test, rb_normal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_environment);
        ((TextView) findViewById(R.id.tv_common_title_other)).setText("环境配置");
        ImageButton back = (ImageButton) findViewById(R.id.img_common_back_other);
        rb_test = (RadioButton) findViewById(R.id.rb_env_test);
        rb_normal = (RadioButton) findViewById(R.id.rb_env_normal);
        Button save = (Button) findViewById(R.id.btn_env_save);
        // A missing preference counts as false, so the normal environment is preselected.
        boolean isTest = (boolean) SpUtil.getParam(this, "isTest", false);
        rb_test.setChecked(isTest);
        // Both buttons are set explicitly and to opposite values, so exactly one of them starts
        // checked whatever the stored value.
        rb_normal.setChecked(!isTest);
        back.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_common_back_other:
                finish();
                break;
            case R.id.btn_env_save:
                // Only the test button is read; if it is unchecked, false is stored, meaning the
                // normal environment.
                SpUtil.setParam(this, "isTest", rb_test.isChecked());
                Toast.makeText(this, "重新启动后生效", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }
}
