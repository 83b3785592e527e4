/*
 * Shows the signed-in account's profile and a menu of account actions. initData posts the epId to
 * "ware/getSalePlan" and, on a success code, fills the name, phone, account number and image from
 * the parsed UserInfoBean. Each menu row either starts an activity itself or hands a code and a
 * title to ResUtil. The logout row opens a confirmation dialog that, when confirmed, finishes the
 * activities in MyApplication.listActivity and ends the process.
 */
package com.pelvarel.kaidanbao.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.activity.GuestvipActivity;
import com.pelvarel.kaidanbao.activity.PrintActivity;
import com.pelvarel.kaidanbao.activity.UserPwdActivity;
import com.pelvarel.kaidanbao.activity.WebViewActivity;
import com.pelvarel.kaidanbao.application.MyApplication;
import com.pelvarel.kaidanbao.base.BaseFragment;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.UserInfoBean;
import com.pelvarel.kaidanbao.util.ResUtil;
import com.pelvarel.kaidanbao.util.ToastUtils;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtilRetrofit;
import com.pelvarel.kaidanbao.util.httpUtil.httpinterface.HttpResult;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account page, one of the main screens; all of its views are bound by ButterKnife in
 * onCreateView.
 */
public class MineFragment extends BaseFragment {


    @BindView(R.id.img_common_back_other)
    ImageButton imgCommonBackOther;
    @BindView(R.id.iv_user)
    ImageView ivUser;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.tv_user_phone)
    TextView tvUserPhone;
    @BindView(R.id.tv_common_title_other)
    TextView tvCommonTitleOther;
    @BindView(R.id.rl_dianpu)
    RelativeLayout rlDianpu;
    @BindView(R.id.rl_kehu)
    RelativeLayout rlKehu;
    @BindView(R.id.rl_kucun)
    RelativeLayout rlKucun;
    @BindView(R.id.rl_dayin)
    RelativeLayout rlDayin;
    @BindView(R.id.tv_update_pwd)
    TextView tv_update_pwd;
    @BindView(R.id.tv_user_id)
    TextView tvUserId;
    @BindView(R.id.rl_huiyuan)
    RelativeLayout rlHuiyuan;
    @BindView(R.id.rl_tuichu)
    RelativeLayout rlTuichu;
    @BindView(R.id.rl_guanyu)
    RelativeLayout rlGuanyu;
    private View view;
    private ResUtil resUtil;
    /**
     * Reused by more than one menu branch, so it only ever holds the intent built by the most
     * recent click.
     */
    private Intent it;
    /**
     * Set in the logout branch just before show(); both dialog buttons read it to dismiss the
     * dialog.
     */
    private ExhCommonDialog messageDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        // Binding must happen before initView or initData touch any @BindView field, or those
        // fields are still null.
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Loads the profile with one POST whose only parameter is the current epId.
     */
    @Override
    protected void initData() {
        Map<String, String> map = new HashMap<>();
        map.put("epId", Constants.epid);
        HttpUtilRetrofit.kdbPost(new HttpResult() {
            @Override
            public void onSuccess(String json) throws JSONException {
                JSONObject result = new JSONObject(json);
                // A missing "code" counts as 0, so a malformed reply takes the failure path and
                // not the bind path.
                int code = result.optInt("code", 0);
                switch (code) {
                    // Failure shows the server's "msg", or the built-in text if "msg" is absent,
                    // as a toast through onFailed.
                    case 0:
                        onFailed(result.optString("msg", "请求失败"));
                        break;
                    case 1:
                        // The whole reply is parsed again into UserInfoBean, because the profile
                        // fields sit under its "data" object.
                        Gson gson = new Gson();
                        UserInfoBean userInfoBean = gson.fromJson(json, UserInfoBean.class);
                        UserInfoBean.DataBean data = userInfoBean.getData();
                        tvUserName.setText(data.getHouseName());
                        tvUserPhone.setText("手机号："+data.getMobile());
                        tvUserId.setText("账号："+data.getEpNo());
                        // Glide shows the placeholder image until the loaded image arrives, and
                        // also when the URL is empty or fails.
                        Glide.with(getActivity())
                                .load(data.getTwobarImage())
                                .placeholder(R.drawable.img_default_qrcode)
                                .into(ivUser);
                        // Any code other than 0 or 1 matches no case, so nothing is shown and no
                        // toast appears.
                        break;
                }
            }

            @Override
            public void onFailed(String error) {
                ToastUtils.show(error);
            }
        }, map, "ware/getSalePlan");
    }

    @Override
    protected void initView() {
        // resUtil is created here, so every row click that goes through resUtil depends on
        // initView having run first.
        resUtil = new ResUtil();
        imgCommonBackOther.setVisibility(View.GONE);
        tvCommonTitleOther.setText("我的");
    }

    /**
     * One handler serves every menu row. Some rows open an activity directly; others pass a code
     * and a title to ResUtil, which picks the target.
     */
    @OnClick({R.id.tv_update_pwd, R.id.rl_dianpu, R.id.rl_kehu, R.id.rl_huiyuan, R.id.rl_kucun, R.id.rl_dayin, R.id.rl_guanyu, R.id.rl_tuichu, R.id.rl_mine_more})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_update_pwd:
                Intent pwdIntent = new Intent(getActivity(), UserPwdActivity.class);
                startActivity(pwdIntent);
                break;
            case R.id.rl_dianpu:
                resUtil.startActivity(getActivity(), "1007", "授权店铺");
                break;
            case R.id.rl_kehu:
                resUtil.startActivity(getActivity(), "1009", "批发客户");
                break;
            case R.id.rl_huiyuan:
                it = new Intent(getActivity(), GuestvipActivity.class);
                // GuestvipActivity always receives a count of 0 from this screen.
                it.putExtra("newsvipnum", 0);
                startActivity(it);
                break;
            case R.id.rl_kucun:
                resUtil.startActivity(getActivity(), "1504", "库存资源明细");
                break;
            case R.id.rl_dayin:
                it = new Intent(getActivity(), PrintActivity.class);
                startActivity(it);
                break;
            case R.id.rl_guanyu:
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", "关于");
                intent.putExtra("url", Constants.KDB_ABOUT);
                startActivity(intent);
                break;
            case R.id.rl_tuichu:
                // The row stays disabled while the dialog is open, so repeated taps cannot stack
                // several dialogs. Both buttons turn it back on.
                rlTuichu.setEnabled(false);
                ExhCommonDialog.Builder builder = new ExhCommonDialog.Builder(getActivity()).setTitle("提示").setMessage("是否确认退出");
                builder.setNegativeButton(
                        "取消",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                rlTuichu.setEnabled(true);
                                messageDialog.dismiss();
                            }
                        });
                builder.setPositiveButton("确定",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                rlTuichu.setEnabled(true);
                                // 退出软件
                                for (Activity activity : MyApplication.listActivity) {
                                    activity.finish();
                                }
                                // Ends the JVM at once, so any code after this line does not run.
                                System.exit(0);
                                getActivity().finish();
                            }
                        });
                messageDialog = builder.create();
                messageDialog.show();
                break;
        }
    }


}
