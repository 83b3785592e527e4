package com.pelvarel.kaidanbao.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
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

/** Edits or deletes the shop tapped in the list; the list updates the row from the broadcast. */
public class ShopModiActivity extends BaseActivity {

    private EditText et_name, et_address, et_tel;
    private CheckBox cb_noused;
    private WareHouse warehouse;
    private int position;
    private String accid, nousedfilter, oldnoused;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_edit);
        ((TextView) findViewById(R.id.tv_common_title_other)).setText("修改店铺");
        Intent it = getIntent();
        position = it.getIntExtra("position", -1);
        warehouse = (WareHouse) it.getSerializableExtra("warehouse");
        accid = it.getStringExtra("accid");
        nousedfilter = it.getStringExtra("nousedfilter");
        et_name = (EditText) findViewById(R.id.et_shop_name);
        et_address = (EditText) findViewById(R.id.et_shop_address);
        et_tel = (EditText) findViewById(R.id.et_shop_tel);
        cb_noused = (CheckBox) findViewById(R.id.cb_shop_noused);
        cb_noused.setVisibility(View.VISIBLE);
        findViewById(R.id.btn_shop_delete).setVisibility(View.VISIBLE);
        findViewById(R.id.img_common_back_other).setOnClickListener(this);
        findViewById(R.id.btn_shop_save).setOnClickListener(this);
        findViewById(R.id.btn_shop_delete).setOnClickListener(this);
        // the list row carries no address, phone or in-use flag: the whole shop is loaded
        post("getwarehouse");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_common_back_other:
                finish();
                break;
            case R.id.btn_shop_save:
                post("savewarehouse");
                break;
            case R.id.btn_shop_delete:
                new AlertDialog.Builder(this).setMessage("确定删除该店铺吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                post("delwarehouse");
                            }
                        }).setNegativeButton("取消", null).show();
                break;
        }
    }

    private void post(String action) {
        dialog = LoadingDialog.getLoadingDialog(this);
        dialog.show();
        new PostTask(action).execute();
    }

    class PostTask extends AsyncTask<Void, Void, JSONObject> {
        private final String action;
        private final WareHouse saved = new WareHouse(et_name.getText().toString().trim(), warehouse.getHouseid(), warehouse.getSelbj());
        private final String address = et_address.getText().toString().trim();
        private final String tel = et_tel.getText().toString().trim();

        PostTask(String action) {
            this.action = action;
            saved.setNoused(cb_noused.isChecked() ? "1" : "0");
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pelvarel", "20150107");
                jsonObject.put("houseid", warehouse.getHouseid());
                if (action.equals("savewarehouse")) {
                    jsonObject.put("housename", saved.getHousename());
                    jsonObject.put("address", address);
                    jsonObject.put("tel", tel);
                    jsonObject.put("noused", saved.getNoused());
                }
                return new JSONObject(HttpUtils.doPost(action, jsonObject, 0));
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            LoadingDialog.setLoadingDialogDismiss(dialog);
            if (json != null && json.has("syserror")) {
                ShowDialog.showPromptDialog(ShopModiActivity.this, accid, Constants.accname, json.optString("syserror"));
            } else if (json == null || json.optInt("result", 1) != 1) {
                Toast.makeText(ShopModiActivity.this, json == null ? "您的网络不佳，请检查连接是否正常" : json.optString("msg"),
                        Toast.LENGTH_SHORT).show();
                // without the loaded in-use flag the list could not place a saved row
                if (action.equals("getwarehouse")) {
                    finish();
                }
            } else if (action.equals("getwarehouse")) {
                et_name.setText(json.optString("HOUSENAME"));
                et_address.setText(json.optString("ADDRESS"));
                et_tel.setText(json.optString("TEL"));
                oldnoused = json.optString("NOUSED");
                cb_noused.setChecked("1".equals(oldnoused));
            } else if (action.equals("savewarehouse")) {
                sendBroadcast(new Intent("action.shopmodi.save").putExtra("warehouse", saved).putExtra("position", position)
                        .putExtra("oldnoused", oldnoused).putExtra("nousedfilter", nousedfilter));
                Toast.makeText(ShopModiActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                sendBroadcast(new Intent("action.shopmodi.delete").putExtra("position", position));
                Toast.makeText(ShopModiActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
