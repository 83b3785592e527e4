/*
 * Lets the user pick a house-name search and an enabled-state filter and returns them to
 * ShopActivity as a RESULT_OK intent. The last chosen conditions are stored in the "shopfilter"
 * preferences so the form is prefilled when reopened. ShopActivity clears those preferences when
 * it is left by back. RadioListener keeps nousedfilter in step with the checked button.
 */
package com.pelvarel.kaidanbao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.base.BaseActivity;

public class ShopFilterActivity extends BaseActivity{
	private ImageButton imgBtn_back;
	private EditText et_housename;
	private RadioGroup rdg;
	private Button btn_chaxun;
	private Button btn_clear;
	/**
	 * Enabled-state code returned to the caller: "0" enabled, "1" disabled, "2" all.
	 */
	private String nousedfilter="0";
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_filter);

		initView();

		setListener();
	}



	private void initView() {
		imgBtn_back = (ImageButton) findViewById(R.id.im_shop_filter_back);
		rdg = (RadioGroup) findViewById(R.id.shop_filter_rdg);
		et_housename = (EditText) findViewById(R.id.et_stoName2);
		btn_chaxun = (Button) findViewById(R.id.btn_storeChaXun);
		btn_clear = (Button) findViewById(R.id.btn_clearCondition);
		sp = getSharedPreferences("shopfilter", Context.MODE_PRIVATE);
		String housename = sp.getString("housename", "");
		nousedfilter = sp.getString("nousedfilter", "0");
		et_housename.setText(housename);
		// Any stored value other than "0" or "1" selects all.
		if(nousedfilter.equals("0")){
			rdg.check(R.id.rbt_inuse);
		}else if(nousedfilter.equals("1")){
			rdg.check(R.id.rbt_forbidden);
		}else {
			rdg.check(R.id.rbt_all);
		}
	}

	public void setListener() {
		imgBtn_back.setOnClickListener(this);
		btn_chaxun.setOnClickListener(this);
		btn_clear.setOnClickListener(this);

		RadioListener listener = new RadioListener();
		rdg.setOnCheckedChangeListener(listener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_shop_filter_back:
			finish();
			break;
		case R.id.btn_storeChaXun:
			String housename = et_housename.getText().toString();
			Intent it = new Intent();
			it.putExtra("housename", housename);
			it.putExtra("nousedfilter", nousedfilter);

			// The result is set before finish(), and the same values are saved so the form shows
			// them next time.
			setResult(RESULT_OK, it);

			SharedPreferences.Editor editor = sp.edit();
			editor.putString("housename", housename);
			editor.putString("nousedfilter", nousedfilter);
			editor.commit();

			finish();
			break;
		case R.id.btn_clearCondition:
			et_housename.setText("");
			et_housename.setFocusable(true);
			et_housename.setFocusableInTouchMode(true);
			et_housename.requestFocus();
			// Checking the enabled button also fires RadioListener, resetting nousedfilter to "0".
			// The saved conditions are wiped, but nothing is returned until query is pressed.
			rdg.check(R.id.rbt_inuse);
			sp.edit().clear().commit();
			break;
		default:
			break;
		}

	}

	/**
	 * Maps the checked radio button to the code sent back as nousedfilter; other ids leave it
	 * unchanged.
	 */
	class RadioListener implements RadioGroup.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rbt_inuse:
				nousedfilter = "0";
				break;
			case R.id.rbt_forbidden:
				nousedfilter = "1";
				break;
			case R.id.rbt_all:
				nousedfilter = "2";
				break;

			default:
				break;
			}
		}
		
	}
}
