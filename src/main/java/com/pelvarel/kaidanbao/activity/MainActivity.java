/*
 * Runs the app's main screen, a four-page ViewPager kept in step with a bottom CommonTabLayout,
 * and shows a Toast when the home-info request fails. On creation it registers with EventBus,
 * builds the tabs and pages, requests the home counts for the current employee, and sends a usage
 * report with the app version and device number. The home-count request is repeated whenever page
 * 0 or 1 is selected, and a successful reply is parsed into a HomeInfoBean and posted on EventBus
 * for subscribers. Back must be pressed twice within two seconds to finish every Activity in
 * MyApplication.listActivity.
 */
package com.pelvarel.kaidanbao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.application.MyApplication;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.HomeInfoBean;
import com.pelvarel.kaidanbao.bean.TabEntity;
import com.pelvarel.kaidanbao.event.MainVpCurrentTab;
import com.pelvarel.kaidanbao.fragment.HomeFragment;
import com.pelvarel.kaidanbao.fragment.LingShouFragment;
import com.pelvarel.kaidanbao.fragment.MineFragment;
import com.pelvarel.kaidanbao.fragment.PifaFragment;
import com.pelvarel.kaidanbao.util.CommonUtils;
import com.pelvarel.kaidanbao.util.PhoneInfoUtil;
import com.pelvarel.kaidanbao.util.ToastUtils;
import com.pelvarel.kaidanbao.util.VersionUtil;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtilRetrofit;
import com.pelvarel.kaidanbao.util.httpUtil.httpinterface.HttpResult;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    /**
     * Used only to clear the back-press flag after a delay, and cancelled in onDestroy so no reset
     * task outlives the screen.
     */
    private Timer timer;
    private CommonTabLayout tablayout;
    private ViewPager vp;
    /**
     * Page order must match the tab order built in initView, because the tab index and the page
     * index are used interchangeably.
     */
    private ArrayList<Fragment> fragments;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        CommonUtils.translucentSystemBar(this);
        // Registration happens before any page or request exists, so a MainVpCurrentTab event can
        // switch pages from the start; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        timer = new  Timer();
        initView();

        initData();
        report();

    }

    /**
     * Posts epId to "kdbindex/count" and hands the reply to the callback below; it is called once
     * from onCreate and again on each selection of page 0 or 1.
     */
    protected void initData() {

        Map<String, String> map = new HashMap<>();
        map.put("epId", Constants.epid);

        HttpUtilRetrofit.kdbPost(new HttpResult() {
            @Override
            public void onSuccess(String json) throws JSONException {
                JSONObject result = new JSONObject(json);
                // A reply with no "code" field reads as 0 and is treated as a failure.
                int code = result.optInt("code", 0);
                switch (code) {
                    case 0:
                        // Reuses the failure path, so the server's "msg" is shown as a Toast, or
                        // "请求失败" when the message is absent.
                        onFailed(result.optString("msg", "请求失败"));
                        break;
                    case 1:
                        Gson gson = new Gson();
                        HomeInfoBean homeInfoBean = gson.fromJson(json, HomeInfoBean.class);
                        // The whole reply is mapped onto HomeInfoBean and broadcast rather than
                        // applied here, so any registered subscriber can update its own views.
                        EventBus.getDefault().post(homeInfoBean);
                        break;

                    // Any code other than 0 or 1 is ignored without feedback.
                    default:
                        break;
                }
            }

            @Override
            public void onFailed(String error) {
                ToastUtils.show(error);
            }
        }, map, "kdbindex/count");

    }

    private void initView() {
        vp = (ViewPager) findViewById(R.id.vp);
        tablayout = (CommonTabLayout) findViewById(R.id.tablayout);

        //初始化底部导航栏
        ArrayList<CustomTabEntity> customTabEntities = new ArrayList<>();
        TabEntity tab1 = new TabEntity("首页", R.drawable.tab_home, R.drawable.tab_home_nor);
        TabEntity tab2 = new TabEntity("批发", R.drawable.tab_pifa, R.drawable.tab_pifa_nor);
        TabEntity tab3 = new TabEntity("零售", R.drawable.tab_lingshou, R.drawable.tab_lingshou_nor);
        TabEntity tab4 = new TabEntity("我的", R.drawable.tab_wode, R.drawable.tab_wode_nor);
        customTabEntities.add(tab1);
        customTabEntities.add(tab2);
        customTabEntities.add(tab3);
        customTabEntities.add(tab4);

        //设置页面
        fragments = new ArrayList<>();
        HomeFragment homeFragment = new HomeFragment();
        PifaFragment pifaFragment = new PifaFragment();
        LingShouFragment lingShouFragment = new LingShouFragment();
        MineFragment mineFragment = new MineFragment();
        fragments.add(homeFragment);
        fragments.add(pifaFragment);
        fragments.add(lingShouFragment);
        fragments.add(mineFragment);
        // With four pages a limit of 3 would already keep all of them; 4 makes sure no page is
        // destroyed while swiping.
        vp.setOffscreenPageLimit(4);
        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the first two pages trigger a fresh home-count request; pages 2 and 3 reuse
                // whatever was last posted.
                if (position == 0 || position == 1) {
                    initData();
                }
                // Keeps the tab highlight in step when the page changes by swipe or by event
                // rather than by a tab tap.
                MainActivity.this.tablayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //设置导航栏数据，以及监听
        tablayout.setTabData(customTabEntities);
        tablayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Jumps without animation; the resulting onPageSelected then sets the same tab
                // again, which keeps both widgets consistent.
                vp.setCurrentItem(position, false);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });


    }

    /**
     * Lets other screens switch the visible page; unlike a tab tap this change is animated.
     */
    @Subscribe
    public void event(MainVpCurrentTab event) {
        vp.setCurrentItem(event.getPosition());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        timer.cancel();
    }

    /**
     * Set by the first back press and cleared by the timer task two seconds later; the clear runs
     * on the Timer thread.
     */
    private Boolean isExit = false;

    @Override
    public void onBackPressed() {
        if (isExit) {
            // Finishes every Activity recorded in the application's list, not only this one.
            for (Activity a : MyApplication.listActivity) {
                a.finish();
            }
        } else {
            isExit = true;
            Toast.makeText(MainActivity.this, "再按一次退出易开单", Toast.LENGTH_LONG).show();

            TimerTask timeTask = new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            };
            // Example: a first press at 0 ms sets the flag; a second press at 1500 ms exits, while
            // one at 2500 ms only shows the Toast again.
            timer.schedule(timeTask, 2000);
        }
    }

    /**
     * Sends account id, employee id and device number together with the version name; the outcome
     * is only logged and never shown to the user.
     */
    private void report() {

        try {
            Map<String, String> map = new HashMap<>();
            map.put("accId", Constants.accid);
            map.put("employeeId", Constants.epid);
            map.put("deviceNo", PhoneInfoUtil.getIMEI(MainActivity.this));
            HttpUtilRetrofit.report(new HttpResult() {
                @Override

                public void onSuccess(String json) {

                    Log.e("info_reprot", "统计成功");

                }

                @Override
                public void onFailed(String error) {
                    Log.e("info_error", error);

                }
            }, VersionUtil.getVersionName(this), map);


        } catch (Exception e) {
            // Any exception thrown while building the request, for example while reading the
            // device number, is swallowed here so the screen still opens.
            Log.e("info_error", "统计接口异常");
        }
    }
}
