/*
 * Shows the wholesale dashboard: counts for wholesale orders, stock returns, customer orders and
 * retail, which arrive as a HomeInfoBean posted on the EventBus. The fragment is subscribed from
 * onCreateView until onDestroy, and only events posted in that span reach it. initView hides the
 * customer and retail summary blocks and bolds five headings. The tiles open their screens through
 * ResUtil, using one code per section.
 */
package com.pelvarel.kaidanbao.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.base.BaseFragment;
import com.pelvarel.kaidanbao.bean.HomeInfoBean;
import com.pelvarel.kaidanbao.util.ResUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Holds no data of its own; the numbers it shows are only ever those of the last HomeInfoBean it
 * received.
 */
public class PifaFragment extends BaseFragment {


    @BindView(R.id.img_common_back_other)
    ImageButton imgCommonBackOther;
    @BindView(R.id.tv)
    TextView tv;
    @BindView(R.id.tv_pifa_all)
    TextView tvPifaAll;
    @BindView(R.id.tv_pifa_yifahuo)
    TextView tvPifaYifahuo;
    @BindView(R.id.tv1)
    TextView tv1;
    @BindView(R.id.tv_pifa_daifahuo)
    TextView tvPifaDaifahuo;
    @BindView(R.id.tv_pifa_yishoukuan)
    TextView tvPifaYishoukuan;
    @BindView(R.id.tv2)
    TextView tv2;
    @BindView(R.id.tv_pifa_daishoukuan)
    TextView tvPifaDaishoukuan;
    @BindView(R.id.tv_tuiku_all)
    TextView tvTuikuAll;
    @BindView(R.id.tv_tuikuan_yituikuan)
    TextView tvTuikuanYituikuan;
    @BindView(R.id.tv3)
    TextView tv3;
    @BindView(R.id.tv_tuiku_daituikuan)
    TextView tvTuikuDaituikuan;
    @BindView(R.id.tv_kehu_all)
    TextView tvKehuAll;
    @BindView(R.id.tv_kehu_daitijiao)
    TextView tvKehuDaitijiao;
    @BindView(R.id.tv_kehu_yitijiao)
    TextView tvKehuYitijiao;
    @BindView(R.id.tv4)
    TextView tv4;
    @BindView(R.id.tv_kehu_daiwancheng)
    TextView tvKehuDaiwancheng;
    @BindView(R.id.tv_kehu_yiwancheng)
    TextView tvKehuYiwancheng;
    @BindView(R.id.rl4)
    RelativeLayout rl4;
    @BindView(R.id.tv_common_title_other)
    TextView tvCommonTitleOther;
    @BindView(R.id.ll_info_ls)
    LinearLayout llInfoLs;
    @BindView(R.id.tv_lingshou_all)
    TextView tvLingshouAll;
    @BindView(R.id.tv_lingshou_daishoukuan)
    TextView tvLingshouDaishoukuan;
    @BindView(R.id.tv_lingshou_yishoukuan)
    TextView tvLingshouYishoukuan;
    @BindView(R.id.ll_pifa)
    LinearLayout llPifa;
    @BindView(R.id.ll_tuiku)
    LinearLayout llTuiku;
    @BindView(R.id.ll_kehu)
    LinearLayout llKehu;

    private View view;
    /**
     * Created in initView and used by every click branch, so clicks need initView to have run
     * first.
     */
    private ResUtil resUtil;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pifa, container, false);
        ButterKnife.bind(this, view);
        // Registered here and unregistered in onDestroy. EventBus throws if the same subscriber
        // registers twice, and a recreated view finds it registered already.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Subscribe
    public void event(HomeInfoBean homeInfoBean) {

        // All four sub-beans must be present. A null one throws NullPointerException when its
        // counts are written, after the counts written before it.
        HomeInfoBean.DataBean.CustomerOrderCountBean kehu = homeInfoBean.getData().getCustomerOrderCount();
        HomeInfoBean.DataBean.RetailCountEntityBean lingshou = homeInfoBean.getData().getRetailCountEntity();
        HomeInfoBean.DataBean.WholesaleCountBean pifa = homeInfoBean.getData().getWholesaleCount();
        HomeInfoBean.DataBean.WholesaleRetreatsBean tuiku = homeInfoBean.getData().getWholesaleRetreats();

        // Appending "" turns each count into text, so setText treats it as a string rather than,
        // for an int count, as a resource id.
        tvPifaAll.setText(pifa.getTotalCount() + "");
        tvPifaDaifahuo.setText(pifa.getNoDeliverGoodsCount() + "");
        tvPifaYifahuo.setText(pifa.getDeliverGoodsCount() + "");
        tvPifaDaishoukuan.setText(pifa.getNoReceiptsCount() + "");
        tvPifaYishoukuan.setText(pifa.getReceivablesCount() + "");
        tvTuikuAll.setText(tuiku.getTotalCount() + "");
        tvTuikuanYituikuan.setText(tuiku.getRefundCount() + "");
        tvTuikuDaituikuan.setText(tuiku.getWaitRefundCount() + "");
        tvKehuAll.setText(kehu.getTotalCount() + "");
        tvKehuDaitijiao.setText(kehu.getWaitSubmissionCount() + "");
        tvKehuYitijiao.setText(kehu.getSubmissionCount() + "");
        tvKehuDaiwancheng.setText(kehu.getWaitCompletionCount() + "");
        tvKehuYiwancheng.setText(kehu.getCompletionCount() + "");
        // The retail block is hidden in initView, but its counts are still written here, so
        // showing llInfoLs later displays current values.
        tvLingshouAll.setText(lingshou.getTotalCount() + "");
        tvLingshouDaishoukuan.setText(lingshou.getNoReceiptsCount() + "");
        tvLingshouYishoukuan.setText(lingshou.getReceivablesCount() + "");


    }

    @Override
    protected void initData() {

    }

    /**
     * Sets the fixed look of the page; the counts are written only when a HomeInfoBean event
     * arrives.
     */
    @Override
    protected void initView() {

        resUtil = new ResUtil();

        imgCommonBackOther.setVisibility(View.GONE);
        // rl4 and llInfoLs are hidden on every view creation. Their count views stay bound and are
        // still written by event.
        rl4.setVisibility(View.GONE);
        llInfoLs.setVisibility(View.GONE);
        // Fake bold makes the paint draw a thicker stroke, so these five labels look bold without
        // a bold typeface.
        TextPaint tp = tv.getPaint();
        tp.setFakeBoldText(true);
        tp = tv1.getPaint();
        tp.setFakeBoldText(true);
        tp = tv2.getPaint();
        tp.setFakeBoldText(true);
        tp = tv3.getPaint();
        tp.setFakeBoldText(true);
        tp = tv4.getPaint();
        tp.setFakeBoldText(true);
        tvCommonTitleOther.setText("批发");

    }

    /**
     * Each section has a header row, a block and an info tile. All three open the same ResUtil
     * target for that section, so the repeated cases only join extra tap areas to one screen.
     */
    @OnClick({R.id.rl1,R.id.ll_pifa, R.id.rl2,R.id.ll_tuiku, R.id.rl3,R.id.ll_kehu,R.id.ll_info_pf,R.id.ll_info_tk,R.id.ll_info_kh})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl1:
            case R.id.ll_pifa:
                resUtil.startActivity(getActivity(), "1302", "批发开票");
                break;
            case R.id.rl2:
            case R.id.ll_tuiku:
                resUtil.startActivity(getActivity(), "1303", "批发退库");
                break;
            case R.id.rl3:
            case R.id.ll_kehu:
                resUtil.startActivity(getActivity(), "1301", "客户订单");
                break;
            case R.id.ll_info_pf:
                resUtil.startActivity(getActivity(), "1302", "批发开票");
                break;
            case R.id.ll_info_tk:
                resUtil.startActivity(getActivity(), "1303", "批发退库");
                break;
            case R.id.ll_info_kh:
                resUtil.startActivity(getActivity(), "1301", "客户订单");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView. Without it EventBus would keep a reference
        // to the destroyed fragment and keep calling event on it.
        EventBus.getDefault().unregister(this);
    }
}
