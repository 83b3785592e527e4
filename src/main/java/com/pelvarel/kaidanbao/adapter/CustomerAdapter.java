package com.pelvarel.kaidanbao.adapter;

import android.content.Context;

import com.pelvarel.kaidanbao.bean.Customer;

import java.util.List;

/** Customers of CustomerActivity. Works on the very list it is given. */
public class CustomerAdapter extends HelpAdapter<Customer> {

    public CustomerAdapter(Context context, List<Customer> list) {
        super(context, list);
    }

    @Override
    String[] text(Customer c) {
        return new String[]{c.getCustname() + ("1".equals(c.getNoused()) ? "（停用）" : ""),
                "联系人：" + c.getLinkman() + "    手机：" + c.getMobile()};
    }
}
