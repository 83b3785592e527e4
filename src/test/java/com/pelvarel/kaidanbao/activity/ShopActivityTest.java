package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.StandInTest;
import com.pelvarel.kaidanbao.bean.WareHouse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class ShopActivityTest extends StandInTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheEmployeesShopsSearchesAndFilters() {
        signIn();
        server.db.find("warehouse", "HOUSEID", "3").put("NOUSED", "1");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class)
                .putExtra("progname", "店铺档案").putExtra("progid", "1007");
        ShopActivity a = Robolectric.buildActivity(ShopActivity.class, it).setup().get();
        ListView lv = a.findViewById(R.id.lv_store);
        await("shops", () -> "2".equals(text(a, R.id.tv_showRecord)));
        assertEquals("白马总店", ((WareHouse) lv.getItemAtPosition(0)).getHousename());
        assertEquals("沙河分店", ((WareHouse) lv.getItemAtPosition(1)).getHousename());

        ((EditText) a.findViewById(R.id.et_quick_search)).setText("沙河");
        await("search", () -> "1".equals(text(a, R.id.tv_showRecord)));
        assertEquals("沙河分店", ((WareHouse) lv.getItemAtPosition(0)).getHousename());

        a.findViewById(R.id.img_common_filter2).performClick();
        ShadowActivity shop = shadowOf(a);
        Intent filterIntent = shop.getNextStartedActivity();
        ShopFilterActivity f = Robolectric.buildActivity(ShopFilterActivity.class, filterIntent).setup().get();
        ((EditText) f.findViewById(R.id.et_stoName2)).setText("仓库");
        f.findViewById(R.id.rbt_all).performClick();
        f.findViewById(R.id.btn_storeChaXun).performClick();
        shop.receiveResult(filterIntent, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        await("filtered", () -> lv.getCount() == 2);
        assertEquals("十三行仓库", ((WareHouse) lv.getItemAtPosition(0)).getHousename());
        assertEquals("1", text(a, R.id.tv_showRecord));
    }
}
