/*
 * Shows the home tab's four note counts and lets a tap jump to another tab. It registers on the
 * default EventBus when its view is made, fills the counts when a HomeInfoBean arrives, posts
 * MainVpCurrentTab on taps, and unregisters in onDestroy.
 */
package com.pelvarel.kaidanbao.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.base.BaseFragment;
import com.pelvarel.kaidanbao.bean.HomeInfoBean;
import com.pelvarel.kaidanbao.event.MainVpCurrentTab;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * "Home" tab: the totals of the four kinds of notes, from the HomeInfoBean MainActivity posts; a
 * tap on one switches to the tab that lists it.
 */
public class HomeFragment extends BaseFragment {

    @BindView(R.id.img_common_back_other)
    ImageButton imgCommonBackOther;
    @BindView(R.id.tv_common_title_other)
    TextView tvCommonTitleOther;
    @BindView(R.id.tv_home_pifa)
    TextView tvHomePifa;
    @BindView(R.id.tv_home_tuiku)
    TextView tvHomeTuiku;
    @BindView(R.id.tv_home_kehu)
    TextView tvHomeKehu;
    @BindView(R.id.tv_home_lingshou)
    TextView tvHomeLingshou;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, view);
        // Registered after ButterKnife.bind so the bound views exist before any HomeInfoBean can
        // arrive.
        EventBus.getDefault().register(this);
        return view;
    }

    /**
     * Default thread mode, so this runs on whichever thread posts the bean.
     */
    @Subscribe
    public void event(HomeInfoBean homeInfoBean) {
        HomeInfoBean.DataBean data = homeInfoBean.getData();
        // Appending "" makes the count text, so setText shows the number itself.
        tvHomePifa.setText(data.getWholesaleCount().getTotalCount() + "");
        tvHomeTuiku.setText(data.getWholesaleRetreats().getTotalCount() + "");
        tvHomeKehu.setText(data.getCustomerOrderCount().getTotalCount() + "");
        tvHomeLingshou.setText(data.getRetailCountEntity().getTotalCount() + "");
    }

    @Override
    protected void initView() {
        // The home tab has no back button, so the shared title bar hides it.
        imgCommonBackOther.setVisibility(View.GONE);
        tvCommonTitleOther.setText("首页");
    }

    @Override
    protected void initData() {
    }

    @OnClick({R.id.ll_home_pifa, R.id.ll_home_tuiku, R.id.ll_home_kehu, R.id.ll_home_lingshou})
    public void onViewClicked(View view) {
        // The retail row opens tab 2; the other three rows all open tab 1.
        int tab = view.getId() == R.id.ll_home_lingshou ? 2 : 1;
        EventBus.getDefault().post(new MainVpCurrentTab(tab));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreateView so the bus drops this fragment.
        EventBus.getDefault().unregister(this);
    }
}
