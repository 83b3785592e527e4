package com.pelvarel.kaidanbao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvarel.kaidanbao.bean.Cxkczy;

import java.util.List;

/** The stock query's rows: ware, colour and size, then the shop and the quantity. */
public class CxkczyAdapter extends BaseAdapter {

    private final Context context;
    private List<Cxkczy> list;

    public CxkczyAdapter(Context context, List<Cxkczy> list) {
        this.context = context;
        this.list = list;
    }

    public void onDataChange(List<Cxkczy> list) {
        this.list = list;
        notifyDataSetChanged();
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
        Cxkczy c = list.get(position);
        holder.show(c.toString(), c.getDetail());
        return holder.view;
    }
}
