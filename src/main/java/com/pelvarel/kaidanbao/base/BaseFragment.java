package com.pelvarel.kaidanbao.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/** The tabs' base: subclasses bind their views in onCreateView, then initView and initData run. */
public abstract class BaseFragment extends Fragment {

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }
}
