/*
 * Loads the colour list into a multiple-choice list. On the add button, it joins the ticked colour
 * ids into one "^"-delimited string and posts it with the ware id as "addwarecolor". ids and names
 * are filled in the same loop, so position i in the list view, in names and in ids always means
 * the same colour. The result is set and the screen closed only inside the reply callback of that
 * post.
 */
package com.pelvarel.kaidanbao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.util.httpUtil.ActionTask;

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
    /**
     * Parallel to names: index i of both comes from row i of the reply. The adapter shows names,
     * so a checked list position indexes ids directly.
     */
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
        // Multiple choice makes getCheckedItemPositions report every tick, which onClick reads.
        colorList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        new ActionTask(this, "colorlist", new JSONObject(), false, reply -> show(reply.optJSONArray("rows")), "noused", "0").execute();
    }

    private void show(JSONArray rows) {
        for (int i = 0; i < rows.length(); i++) {
            ids.add(rows.optJSONObject(i).optString("COLORID"));
            names.add(rows.optJSONObject(i).optString("COLORNAME"));
        }
        // The shown and total counts are both names.size(), because no separate total is read from
        // the reply.
        colorList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        ((TextView) findViewById(R.id.tv_common_showRecord)).setText("" + names.size());
        ((TextView) findViewById(R.id.tv_common_totalRecord)).setText("" + names.size());
    }

    @Override
    public void onClick(View v) {
        // Only the back and add views listen here, so anything but the back button is the add
        // button.
        if (v.getId() == R.id.img_common_back_help) {
            onBackPressed();
            return;
        }
        // the ticked ids as "^id^id^"
        StringBuilder sb = new StringBuilder("^");
        SparseBooleanArray checked = colorList.getCheckedItemPositions();
        for (int i = 0; i < ids.size(); i++) {
            // Positions never ticked read as false. Example: with ids A, B, C and positions 0 and
            // 2 ticked, the string is "^A^C^"; with none ticked it stays "^".
            if (checked.get(i)) {
                sb.append(ids.get(i)).append("^");
            }
        }
        final String colorids = sb.toString();
        new ActionTask(this, "addwarecolor", new JSONObject(), false, reply -> {
            setResult(7, new Intent().putExtra("MSG", 1));
            finish();
        }, "wareid", wareId, "colorid", colorids).execute();
    }
}
