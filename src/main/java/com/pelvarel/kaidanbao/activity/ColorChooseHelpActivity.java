package com.pelvarel.kaidanbao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.util.ShowDialog;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ticks colours from the colour list and attaches them to the ware "wareId"; then answers result 7
 * with "MSG" 1, so ColorHelpActivity reloads the ware's colours.
 */
public class ColorChooseHelpActivity extends BaseActivity {

    private ListView colorList;
    private String wareId;
    private List<String> ids = new ArrayList<String>();
    private List<String> names = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        wareId = getIntent().getStringExtra("wareId");
        ((TextView) findViewById(R.id.tv_common_title_help)).setText("选择颜色");
        findViewById(R.id.img_common_filter2).setVisibility(View.GONE);
        findViewById(R.id.et_quick_search).setVisibility(View.GONE);
        findViewById(R.id.img_common_back_help).setOnClickListener(this);
        // the add button attaches the ticked colours
        findViewById(R.id.img_common_add_help).setOnClickListener(this);
        colorList = (ListView) findViewById(R.id.helpLV);
        colorList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        new Thread(() -> {
            JSONObject reply = post("colorlist", "noused", "0");
            if (reply != null) {
                runOnUiThread(() -> show(reply.optJSONArray("rows")));
            }
        }).start();
    }

    private void show(JSONArray rows) {
        for (int i = 0; i < rows.length(); i++) {
            ids.add(rows.optJSONObject(i).optString("COLORID"));
            names.add(rows.optJSONObject(i).optString("COLORNAME"));
        }
        colorList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        ((TextView) findViewById(R.id.tv_common_showRecord)).setText("" + names.size());
        ((TextView) findViewById(R.id.tv_common_totalRecord)).setText("" + names.size());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_common_back_help) {
            onBackPressed();
            return;
        }
        // the ticked ids as "^id^id^"
        StringBuilder sb = new StringBuilder("^");
        SparseBooleanArray checked = colorList.getCheckedItemPositions();
        for (int i = 0; i < ids.size(); i++) {
            if (checked.get(i)) {
                sb.append(ids.get(i)).append("^");
            }
        }
        final String colorids = sb.toString();
        new Thread(() -> {
            JSONObject reply = post("addwarecolor", "wareid", wareId, "colorid", colorids);
            if (reply != null) {
                runOnUiThread(() -> saved(reply));
            }
        }).start();
    }

    private void saved(JSONObject reply) {
        if (reply.optInt("result") == 1) {
            setResult(7, new Intent().putExtra("MSG", 1));
            finish();
        } else {
            Toast.makeText(this, reply.optString("msg"), Toast.LENGTH_SHORT).show();
        }
    }

    /** Posts the fields (name, value, ...) from a worker thread; null after a refused login or a network failure, which it reports. */
    private JSONObject post(String action, String... fields) {
        try {
            JSONObject json = new JSONObject().put("pelvarel", "20150107");
            for (int i = 0; i < fields.length; i += 2) {
                json.put(fields[i], fields[i + 1]);
            }
            final JSONObject reply = new JSONObject(HttpUtils.doPost(action, json, 0));
            if (!reply.has("syserror")) {
                return reply;
            }
            runOnUiThread(() -> ShowDialog.showPromptDialog(this, "", "", reply.optString("syserror")));
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show());
        }
        return null;
    }
}
