/*
 * Uses SimpleAddActivity's three fields as supplier name, price type and discount. Once addprovide
 * answers, it packs the new id and the entered values into a Provide.
 */
package com.pelvarel.kaidanbao.activity;

import android.content.Intent;

import com.pelvarel.kaidanbao.bean.Provide;

/**
 * Adds a supplier and broadcasts it ("action.provadd.save") to ProvideHelpActivity.
 */
public class ProvideAddActivity extends SimpleAddActivity {

    @Override
    String[] texts() {
        return new String[]{"新增供应商", "供应商名称", "价格类型", "折扣"};
    }

    @Override
    String[] request() {
        return new String[]{"addprovide", "provname", "pricetype", "discount"};
    }

    /**
     * v holds the field values in screen order, so v[0] is the name, v[1] the price type and v[2]
     * the discount.
     */
    @Override
    void saved(String id, String[] v) {
        Provide provide = new Provide();
        provide.setProvid(id);
        provide.setProvname(v[0]);
        provide.setPricetype(v[1]);
        provide.setDiscount(v[2]);
        sendBroadcast(new Intent("action.provadd.save").putExtra("provide", provide));
        finish();
    }
}
