package com.pelvarel.kaidanbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.bean.Customer;

import java.util.List;

/**
 * Wholesale customers. Works on the very list it is given.
 */
public class CustomerAdapter extends BaseAdapter {

    private Context context;
    private List<Customer> list;

    public CustomerAdapter(Context context, List<Customer> list) {
        this.context = context;
        this.list = list;
    }

    public void onDateChange(List<Customer> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int addItem(Customer customer) {
        list.add(customer);
        notifyDataSetChanged();
        return list.size();
    }

    public int upDate(int position, Customer customer) {
        list.set(position, customer);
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
        InfoHolder holder = InfoHolder.get(context, convertView, parent);
        Customer c = list.get(position);
        holder.show(c.getCustname() + ("1".equals(c.getNoused()) ? "（停用）" : ""),
                "联系人：" + c.getLinkman() + "    手机：" + c.getMobile());
        return holder.view;
    }

    /** Row of R.layout.item_info, shared by the customer, shop, stock and picker adapters. */
    static class InfoHolder {
        View view;
        TextView tvTitle, tvDetail;

        static InfoHolder get(Context context, View convertView, ViewGroup parent) {
            if (convertView != null) {
                return (InfoHolder) convertView.getTag();
            }
            InfoHolder holder = new InfoHolder();
            holder.view = LayoutInflater.from(context).inflate(R.layout.item_info, parent, false);
            holder.tvTitle = (TextView) holder.view.findViewById(R.id.tv_info_title);
            holder.tvDetail = (TextView) holder.view.findViewById(R.id.tv_info_detail);
            holder.view.setTag(holder);
            return holder;
        }

        void show(String title, String detail) {
            tvTitle.setText(title);
            tvDetail.setText(detail);
        }
    }
}
