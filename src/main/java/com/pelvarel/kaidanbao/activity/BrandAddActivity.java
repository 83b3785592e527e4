/*
 * Adds a brand: the typed name, with all spaces stripped, is posted to the "addbrand" service on a
 * background thread, and every outcome is shown on the UI thread. A progress dialog covers the
 * request. On success the field is cleared and an "AddBrand" broadcast carries the new Brand, so
 * an open list screen such as BrandHelpActivity can append it without reloading.
 */
package com.pelvarel.kaidanbao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.Brand;
import com.pelvarel.kaidanbao.util.LoadingDialog;
import com.pelvarel.kaidanbao.util.ShowDialog;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtils;

import org.json.JSONObject;

public class BrandAddActivity extends BaseActivity {

	private EditText brandName;
	private Button saveBtn;
	private ImageButton backBtn;
	/**
	 * Kept only to build the broadcast after a successful add; brand below is the same.
	 */
	private Intent intent;
	private Brand brand;
	private Dialog dialog;
	private CheckBox cb_permission;
	/**
	 * Only the first character of Constants.qxpublic counts, so "10" gives 1 and shows the
	 * checkbox. A non-digit first character makes parseInt throw.
	 */
	private int authorize_param;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_add);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
	}

	public void initView() {
		brandName = (EditText) findViewById(R.id.brandName_b_a);
		saveBtn = (Button) findViewById(R.id.saveBtn_b_a);
		backBtn = (ImageButton) findViewById(R.id.backBtn_b_a);
		cb_permission = (CheckBox)findViewById(R.id.cb_pro_permission);
		if (!TextUtils.isEmpty(Constants.qxpublic)){//是否有权限设置  public flag
			authorize_param = Integer.parseInt(String.valueOf(Constants.qxpublic.charAt(0)));
			if (authorize_param == 1){
				cb_permission.setVisibility(View.VISIBLE);
			}
		}
		saveBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn_b_a:
			onBackPressed();
			break;
		case R.id.saveBtn_b_a:
			save();
			break;
		default:
			break;
		}
	}

	private void save() {
		// The name is trimmed and every space inside it is removed too, so " a b " becomes "ab". A
		// name of only spaces is therefore empty and sends no request.
		final String brandname = brandName.getText().toString().trim().replace(" ", "");
		if(TextUtils.isEmpty(brandname)){
			Toast.makeText(this, "品牌名不能为空!", Toast.LENGTH_SHORT).show();
		}else{
			//1.组成JSON 发送请求
			new Thread(new Runnable() {
				public void run() {
					// showProgressBar and every dismiss below are posted from this same thread to
					// the main looper, which runs them in order. This means dialog is always
					// assigned before any dismiss reads it.
					showProgressBar();
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("pelvarel", "20150107");
						jsonObject.put("brandname", brandname);
						// The checkbox is read even when it stays hidden, so its layout state
						// decides alluser then.
						if (cb_permission.isChecked()){
							jsonObject.put("alluser", 1);    //1 公有品牌
						}else {
							jsonObject.put("alluser", 0);
						}

						String response = HttpUtils.doPost("addbrand", jsonObject, 0);
						JSONObject json = new JSONObject(response);
						// A syserror key takes priority over result and is shown in a prompt
						// dialog.
						if(json.has("syserror")){
							final String syserror = json.getString("syserror");
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog(BrandAddActivity.this, "", "", syserror);
								}
							});
						}else{
							int result = json.getInt("result");
							// "msg" has two meanings: with result 1 it is the new brand id, and
							// otherwise it is the server's message, shown as a toast below.
							final String brandid = json.getString("msg");
							if(result==1){
								runOnUiThread(new Runnable() {
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(BrandAddActivity.this, "添加成功！", Toast.LENGTH_SHORT).show();
										
										//2.清空原有数据
										brandName.setText("");
										
										//3.广播新增的品牌
										intent = new Intent();
										intent.setAction("AddBrand");
										brand = new Brand(brandid,brandname,0);
										intent.putExtra("brand", brand);
										sendBroadcast(intent);
									}
								});
							}else{
								runOnUiThread(new Runnable() {
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(BrandAddActivity.this, brandid, Toast.LENGTH_SHORT).show();
									}
								});
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(BrandAddActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							}
						});
					}
					
				}
			}).start();
		}
		
	}
	
	/**
	 * Runs the dialog creation on the UI thread, because save() calls this from its worker thread.
	 */
	private void showProgressBar(){
		runOnUiThread(new Runnable() {
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(BrandAddActivity.this);
				dialog.show();
			}
		});
	}
	
	
	
}
