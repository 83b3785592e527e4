/*
 * Adds a colour on the server from a required name and an optional number, plus the "wareid" extra
 * when present. Saving posts to "addcolor" on a worker thread behind a loading dialog, and every
 * outcome dismisses it. On success an "AddColor" broadcast carries the new Color. With extra "TAG"
 * 2 the page then closes; otherwise the name is cleared and refocused for the next colour.
 */
package com.pelvarel.kaidanbao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.bean.Color;
import com.pelvarel.kaidanbao.util.LoadingDialog;
import com.pelvarel.kaidanbao.util.NumberUtil;
import com.pelvarel.kaidanbao.util.ShowDialog;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtils;

import org.json.JSONObject;

/**
 * 颜色添加页面
 */
public class ColorAddActivity extends BaseActivity{
	private EditText colorName;
	private EditText colorNum;
	private Button saveBtn;
	private ImageButton backBtn;
	private String wareid;
	/**
	 * Reused on each successful save to send the broadcast.
	 */
	private Intent intent;
	private Color color;
	/**
	 * Created on the UI thread by showProgressBar; each outcome of a save dismisses it.
	 */
	private Dialog dialog; // 进度框
	
	private int tag=1; // 为2时保存后关闭页面
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_color_add);
		// Keeps the soft keyboard hidden when the page opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);  
		initView();
	}

	public void initView()
	{
		Intent intent=getIntent();
		// Missing extra means 1, so the page stays open after saves.
		tag=intent.getIntExtra("TAG", 1);
		wareid=intent.getStringExtra("wareid");
		
		colorName=(EditText)findViewById(R.id.colorName_cl_a);
		colorNum=(EditText)findViewById(R.id.colorNum_cl_a);
		saveBtn=(Button)findViewById(R.id.saveBtn_cl_a);
		backBtn=(ImageButton)findViewById(R.id.backBtn_cl_a);
		
		// tag为2时修改保存按钮的文字内容
		if (tag == 2) {
			saveBtn.setText("保存");
		}
		saveBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) 
	{
		if (v.getId()==saveBtn.getId()) {
			// Spaces inside are removed too: "dark red" becomes "darkred".
			final String colorname=colorName.getText().toString().trim().replace(" ", ""); // 颜色名称
			final String colornum=colorNum.getText().toString().trim().replace(" ", ""); // 颜色编号
			// Only the name is required; an empty number is simply not sent.
			if (TextUtils.isEmpty(colorname)) {
				Toast.makeText(this, "颜色名不能为空!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The request runs off the UI thread; all view work goes back through runOnUiThread.
			new Thread(new Runnable() {

				public void run() {
					// The dialog is shown via a posted task; the later dismiss calls are posted
					// after it, so they run after it is shown.
					showProgressBar();
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("pelvarel","20150107");
						jsonObject.put("colorname", colorname);

						if (!TextUtils.isEmpty(colornum)) {
							jsonObject.put("colorno", colornum);
						}
						if (!TextUtils.isEmpty(wareid)) {
							jsonObject.put("wareid", wareid);
						}
						String response = HttpUtils.doPost("addcolor", jsonObject,0);
						JSONObject json = new JSONObject(response);
						if (json.toString().contains("syserror")) {
							final String syserror = json.getString("syserror");
							runOnUiThread(new Runnable() {

								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog(ColorAddActivity.this, "", "",syserror);
								}
							});
						} else {
							// result 1 means success; msg then holds the new colour id, otherwise
							// the error text shown in the toast below.
							int code = json.getInt("result");
							final String colorId = json.getString("msg");
							if (code == 1) {
								runOnUiThread(new Runnable() {

									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(ColorAddActivity.this,"颜色添加成功", Toast.LENGTH_SHORT).show();
										// The number field is refilled from NumberUtil.format of
										// the entered number rather than cleared.
										colorNum.setText("" + NumberUtil.format(colornum));
										colorName.setText("");
										colorName.setFocusable(true);
										colorName.setFocusableInTouchMode(true);
										colorName.requestFocus();
										
										intent=new Intent();
										intent.setAction("AddColor");
										// The Color keeps the number as entered, not the formatted
										// text.
										color=new Color(colorId, colorname, colornum);
										intent.putExtra("color",color);
										// Screens registered for the "AddColor" action receive the
										// new colour.
										sendBroadcast(intent);
										// Finishes only after the broadcast, so listeners get the
										// colour either way.
										if (tag==2) {
											finish();
										}
									}
								});
							} else {
								runOnUiThread(new Runnable() {

									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(ColorAddActivity.this, colorId,Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					} catch (Exception e) {
						// Any failure, a bad reply included, shows the network toast.
						e.printStackTrace();
						runOnUiThread(new Runnable() {

							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		}else if (v.getId()==backBtn.getId()) {
			onBackPressed();
		}
	}
	
	/**
	 * Can be called from the worker thread because it posts to the UI thread.
	 */
	private void showProgressBar()
	{
		runOnUiThread(new Runnable() {
			public void run() 
			{
				dialog=LoadingDialog.getLoadingDialog(ColorAddActivity.this);
				dialog.show();
			}
		});
	}

}
