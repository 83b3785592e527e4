package com.pelvarel.kaidanbao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvarel.kaidanbao.bean.Custorderh;
import com.pelvarel.kaidanbao.util.ArithUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Customer orders. Works on the very list it is given.
 */
public class CustorderhAdapter extends BaseAdapter {

    private Context context;
    private List<Custorderh> list;
    private Set<Custorderh> revoked = new HashSet<Custorderh>();

    public CustorderhAdapter(Context context, List<Custorderh> list) {
        this.context = context;
        this.list = list;
    }

    public void clear() {
        list.clear();
        revoked.clear();
        notifyDataSetChanged();
    }

    public void onDataChange(List<Custorderh> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int addItem(Custorderh custorderh) {
        list.add(0, custorderh);
        notifyDataSetChanged();
        return list.size();
    }

    public int upData(int position, Custorderh custorderh) {
        revoked.remove(list.set(position, custorderh));
        notifyDataSetChanged();
        return list.size();
    }

    public int deleteItem(int position) {
        revoked.remove(list.remove(position));
        notifyDataSetChanged();
        return list.size();
    }

    /** The maker's own order, revoked: it stays listed, open again and greyed. */
    public void revokeNote(int position) {
        Custorderh custorderh = list.get(position);
        custorderh.setStatetag("0");
        revoked.add(custorderh);
        notifyDataSetChanged();
    }

    public void updateObverbjState(int position, int overbj) {
        list.get(position).setOverbj(overbj);
        notifyDataSetChanged();
    }

    public int getTotalAmount() {
        int sum = 0;
        for (Custorderh c : list) {
            sum += TextUtils.isEmpty(c.getTotalamt()) ? 0 : Integer.parseInt(c.getTotalamt());
        }
        return sum;
    }

    public double getTotalMoney() {
        double sum = 0;
        for (Custorderh c : list) {
            sum += TextUtils.isEmpty(c.getTotalcurr()) ? 0 : Double.parseDouble(c.getTotalcurr());
        }
        return ArithUtils.format(sum);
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
        WareouthAdapter.NoteHolder holder = WareouthAdapter.NoteHolder.get(context, convertView, parent);
        Custorderh c = list.get(position);
        holder.show(c.getNoteno(), c.getNotedate(), c.getCustname(), c.getTotalamt(), c.getTotalcurr(),
                c.getOperant(), c.getStatetag(), revoked.contains(c), c.getOverbj() == 1);
        return holder.view;
    }
}
