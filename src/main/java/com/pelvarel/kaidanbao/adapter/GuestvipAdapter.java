package com.pelvarel.kaidanbao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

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
        CustomerAdapter.InfoHolder holder = CustomerAdapter.InfoHolder.get(context, convertView, parent);
        Guestvip vip = list.get(position);
        holder.show(vip.getName() + "    " + vip.getType(),
                "卡号：" + vip.getCarnumber() + "    手机：" + vip.getPhonenumber());
        return holder.view;
    }
}
