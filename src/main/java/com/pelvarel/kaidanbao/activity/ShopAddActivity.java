package com.pelvarel.kaidanbao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.WareHouse;
import com.pelvarel.kaidanbao.util.LoadingDialog;
import com.pelvarel.kaidanbao.util.ShowDialog;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtils;

import org.json.JSONObject;

/** Adds a shop: name, address, phone; the list adds the new row from the broadcast. */
public class ShopAddActivity extends BaseActivity {

    private EditText et_name, et_address, et_tel;
    private String accid;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_edit);
        ((TextView) findViewById(R.id.tv_common_title_other)).setText("新增店铺");
        accid = getIntent().getStringExtra("accid");
        et_name = (EditText) findViewById(R.id.et_shop_name);
        et_address = (EditText) findViewById(R.id.et_shop_address);
        et_tel = (EditText) findViewById(R.id.et_shop_tel);
        findViewById(R.id.img_common_back_other).setOnClickListener(this);
        findViewById(R.id.btn_shop_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_common_back_other:
                finish();
                break;
            case R.id.btn_shop_save:
                dialog = LoadingDialog.getLoadingDialog(this);
                dialog.show();
                new SaveTask().execute();
                break;
        }
    }

    class SaveTask extends AsyncTask<Void, Void, JSONObject> {
        private final String housename = et_name.getText().toString().trim();
        private final String address = et_address.getText().toString().trim();
        private final String tel = et_tel.getText().toString().trim();

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pelvarel", "20150107");
                jsonObject.put("housename", housename);
                jsonObject.put("address", address);
                jsonObject.put("tel", tel);
                return new JSONObject(HttpUtils.doPost("addwarehouse", jsonObject, 0));
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            LoadingDialog.setLoadingDialogDismiss(dialog);
            if (json != null && json.has("syserror")) {
                ShowDialog.showPromptDialog(ShopAddActivity.this, accid, Constants.accname, json.optString("syserror"));
            } else if (json == null || json.optInt("result") != 1) {
                Toast.makeText(ShopAddActivity.this, json == null ? "您的网络不佳，请检查连接是否正常" : json.optString("msg"),
                        Toast.LENGTH_SHORT).show();
            } else {
                WareHouse warehouse = new WareHouse(housename, json.optString("msg"), 1);
                warehouse.setNoused("0");
                sendBroadcast(new Intent("action.shopadd.save").putExtra("warehouse", warehouse));
                Toast.makeText(ShopAddActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
