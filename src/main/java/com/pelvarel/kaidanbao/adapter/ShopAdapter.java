package com.pelvarel.kaidanbao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvarel.kaidanbao.bean.WareHouse;

import java.util.List;

/**
 * Shops of ShopActivity. Works on the very list it is given.
 */
public class ShopAdapter extends BaseAdapter {

    private Context context;
    private List<WareHouse> list;

    public ShopAdapter(Context context, List<WareHouse> list) {
        this.context = context;
        this.list = list;
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public void onDateChange(List<WareHouse> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int addItem(WareHouse warehouse) {
        list.add(warehouse);
        notifyDataSetChanged();
        return list.size();
    }

    public int upDate(int position, WareHouse warehouse) {
        list.set(position, warehouse);
        notifyDataSetChanged();
        return list.size();
    }

    public int delete(int position) {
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
        WareHouse w = list.get(position);
        holder.show(w.getHousename() + ("1".equals(w.getNoused()) ? "（停用）" : ""), "编号：" + w.getHouseid());
        return holder.view;
    }
}
