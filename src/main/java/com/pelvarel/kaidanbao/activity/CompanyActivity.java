/*
 * Checks an enterprise account name with the server and, on a single match, saves its id and name
 * to the "enterprise" preferences and moves on to LoginActivity. The screen pre-fills the last
 * saved name. The confirm button starts MyAsyncTask: its doInBackground shows the loading dialog
 * through showProgressBar and queries the server, and its onPostExecute dismisses the dialog and
 * stores the result. isUserChange records whether the confirmed name differs from the one saved
 * before.
 */
package com.pelvarel.kaidanbao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.util.CommonUtils;
import com.pelvarel.kaidanbao.util.LoadingDialog;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyActivity extends BaseActivity {
	private ImageButton imgBtn_back, imgBtn_setup;
	private EditText et_accname;
	private Button btn_sure;
	private TextView tv_regist, tv_findPwd;
	/**
	 * Hold the saved account, with "0" standing for nothing saved.
	 */
	private String accname, accid;
	private boolean isUserChange;
	private Dialog dialog;
	private SharedPreferences sp3, sp; // SharedPreferences获取登录信息
	private ImageView iv_second_guide;
	private RelativeLayout layout_guide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company);
		CommonUtils.translucentSystemBar(this);
		initView();
		setListener();
	}

	private void initView() {
		imgBtn_back = (ImageButton) findViewById(R.id.img_company_back);
		imgBtn_setup = (ImageButton) findViewById(R.id.img_company_setup);
		et_accname = (EditText) findViewById(R.id.et_company_account);
		btn_sure = (Button) findViewById(R.id.btn_company_sure);
		tv_regist = (TextView) findViewById(R.id.tv_company_regist);
		tv_findPwd = (TextView) findViewById(R.id.tv_company_findpwd);
		layout_guide = (RelativeLayout) findViewById(R.id.layout_company_guide);
		iv_second_guide = (ImageView) findViewById(R.id.iv_second_guide);
		sp3 = getSharedPreferences("Guide", MODE_PRIVATE);
		sp = getSharedPreferences("enterprise", MODE_PRIVATE);
		accid= sp.getString("accid", "0");
		accname = sp.getString("accname", "0");
		isUserChange = sp.getBoolean("isUserChange", false);
		// Pre-fills the field only when a name was saved before.
		if (!accname.equals("0")) {
			et_accname.setText(accname);
		}
	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_setup.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		tv_findPwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_company_back:
			finish();
			break;
		case R.id.btn_company_sure:
			String accname = et_accname.getText().toString(); // 登录名
			if (TextUtils.isEmpty(accname)) {
				Toast.makeText(CompanyActivity.this, "请输入验证企业账号",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// The typed name reaches doInBackground as params[0].
			new MyAsyncTask().execute(new String[] { accname });
			break;
		case R.id.iv_second_guide:
			// Records that this page's guide has been seen and hides it.
			sp3.edit().putBoolean("secondpage", false).commit();
			layout_guide.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	class MyAsyncTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// 消失进度条
			if (dialog.isShowing()) {
				dialog.dismiss();
				// Cleared after dismissing so the next showProgressBar builds a new dialog.
				dialog = null;
			}
			if (result != null) {
				if (result[0] != null && result[1] != null) {
					// accname here is the field read from preferences, not the typed name; for
					// example a stored "0" against a returned "abc" sets isUserChange to true.
					if (!accname.equals(result[1])) {
						isUserChange = true;
					} else {
						isUserChange = false;
					}
					Intent it = new Intent(CompanyActivity.this,
							LoginActivity.class);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("accid", result[0]);
					editor.putString("accname", result[1]);
					editor.putBoolean("isUserChange", isUserChange);
					// apply updates the in-memory preferences at once, so the LoginActivity
					// started next reads the new values.
					editor.apply();
					startActivity(it);
					CompanyActivity.this.finish();
				}
			}
		}

		@Override
		protected String[] doInBackground(String... params) {
			// Runs off the UI thread, so showProgressBar posts the dialog work to the UI thread.
			showProgressBar();
			String accname = params[0];
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("pelvarel", "20150107");
				jsonObject.put("accname", accname);
				jsonObject.put("fieldlist", "accid,accname");
				String response = HttpUtils.doPost("getaccregbyname", jsonObject,0);
				JSONObject json = new JSONObject(response);
				int total = json.getInt("total"); // 获取总条数
				// Only exactly one match is accepted; zero or several rows both report that the
				// account does not exist and return null.
				if (total == 1) {
					JSONArray array = json.getJSONArray("rows");
					JSONObject obj = (JSONObject) array.get(0);
					String accid = obj.getString("ACCID");
					// The server's spelling of the name is returned, and onPostExecute saves and
					// compares that value.
					String matchedAccname = obj.getString("ACCNAME");
					return new String[] { accid, matchedAccname };
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(CompanyActivity.this, "企业账号不存在",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (Exception e) {
				// Request or JSON failures show a network toast and return null, so onPostExecute
				// only closes the dialog.
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

	}

	private void showProgressBar() {
		// 显示进度条
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Reuses a dialog still held from an earlier run, otherwise creates one.
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog.getLoadingDialog(CompanyActivity.this);
					dialog.show();
				}

			}
		});

	}

}
