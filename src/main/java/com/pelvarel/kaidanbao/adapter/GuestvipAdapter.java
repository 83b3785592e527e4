/*
 * Lists retail members in its own row layout, item_guestvip, instead of HelpAdapter's item_info,
 * and gives each row two tappable actions that call back into the hosting GuestvipActivity.
 */
package com.pelvarel.kaidanbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.activity.GuestvipActivity;
import com.pelvarel.kaidanbao.bean.Guestvip;

import java.util.List;

/**
 * Retail members of GuestvipActivity. Works on the very list it is given.
 */
public class GuestvipAdapter extends HelpAdapter<Guestvip> {

    /**
     * Kept here because HelpAdapter's context is private; it inflates rows and is cast to
     * GuestvipActivity for the callbacks, so any other host throws ClassCastException on a tap.
     */
    private final Context context;

    public GuestvipAdapter(Context context, List<Guestvip> list) {
        super(context, list);
        this.context = context;
    }

    @Override
    String[] text(Guestvip vip) {
        return new String[]{vip.getName() + "    " + vip.getType(), "卡号：" + vip.getCardnumber() + "    手机：" + vip.getPhonenumber()};
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is expected to come from item_guestvip as well, since tv_vip_cent and
        // tv_vip_curr are looked up in it.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_guestvip, parent, false);
        // Both listeners capture this vip and are set again on every call, so a recycled row
        // always acts on the member it now shows.
        Guestvip vip = (Guestvip) getItem(position);
        String[] text = text(vip);
        ((TextView) row.findViewById(R.id.tv_info_title)).setText(text[0]);
        ((TextView) row.findViewById(R.id.tv_info_detail)).setText(text[1]);
        // the row's two actions: points (1) and stored value (2)
        row.findViewById(R.id.tv_vip_cent).setOnClickListener(v -> ((GuestvipActivity) context)
                .doPositiveClick(vip.getId(), vip.getName(), vip.getCardnumber(), "", 1));
        row.findViewById(R.id.tv_vip_curr).setOnClickListener(v -> ((GuestvipActivity) context)
                .doPositiveClick(vip.getId(), vip.getName(), vip.getCardnumber(), "", 2));
        return row;
    }
}
