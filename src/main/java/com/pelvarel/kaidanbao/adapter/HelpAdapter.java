package com.pelvarel.kaidanbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvarel.kaidanbao.R;

import java.util.List;

/**
 * Rows of a record list or a picker (help screen), each a title and a line of details
 * (R.layout.item_info). Works on the very list it is given, so clear() empties the screen's list too.
 */
public abstract class HelpAdapter<T> extends BaseAdapter {

    private Context context;
    private List<T> list;

    HelpAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    /** The row's title and details. */
    abstract String[] text(T item);

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public void onDataChange(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int addItem(T item) {
        list.add(item);
        notifyDataSetChanged();
        return list.size();
    }

    public int updateItem(int position, T item) {
        list.set(position, item);
        notifyDataSetChanged();
        return list.size();
    }

    public int deleteItem(int position) {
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
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_info, parent, false);
        String[] text = text(list.get(position));
        ((TextView) row.findViewById(R.id.tv_info_title)).setText(text[0]);
        ((TextView) row.findViewById(R.id.tv_info_detail)).setText(text[1]);
        return row;
    }
}
