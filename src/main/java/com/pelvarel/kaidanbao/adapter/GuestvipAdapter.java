package com.pelvarel.kaidanbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.activity.GuestvipActivity;
import com.pelvarel.kaidanbao.bean.Guestvip;

import java.util.List;

/**
 * Retail members of GuestvipActivity. Works on the very list it is given.
 */
public class GuestvipAdapter extends BaseAdapter {

    private Context context;
    private List<Guestvip> list;

    public GuestvipAdapter(Context context, List<Guestvip> list) {
        this.context = context;
        this.list = list;
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public void onDateChanged(List<Guestvip> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int addItem(Guestvip vip) {
        list.add(vip);
        notifyDataSetChanged();
        return list.size();
    }

    public void updateItem(int position, Guestvip vip) {
        list.set(position, vip);
        notifyDataSetChanged();
    }

    public int deleItem(int position) {
        list.remove(position);
        notifyDataSetChanged();
        return list.size();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_guestvip, parent, false);
        Guestvip vip = list.get(position);
        ((TextView) row.findViewById(R.id.tv_info_title)).setText(vip.getName() + "    " + vip.getType());
        ((TextView) row.findViewById(R.id.tv_info_detail)).setText("卡号：" + vip.getCarnumber() + "    手机：" + vip.getPhonenumber());
        // the row's two actions: points (1) and stored value (2)
        row.findViewById(R.id.tv_vip_cent).setOnClickListener(v -> ((GuestvipActivity) context)
                .doPositiveClick(vip.getId(), vip.getName(), vip.getCarnumber(), "", 1));
        row.findViewById(R.id.tv_vip_curr).setOnClickListener(v -> ((GuestvipActivity) context)
                .doPositiveClick(vip.getId(), vip.getName(), vip.getCarnumber(), "", 2));
        return row;
    }
}
