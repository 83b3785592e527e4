package com.pelvarel.kaidanbao.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.StandInTest;
import com.pelvarel.kaidanbao.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LingShouFragmentTest extends StandInTest {

    @Test
    public void retailTabListsTheSalesmansTicketsWithTotalsAndSearches() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((CommonTabLayout) main.findViewById(R.id.tablayout)).getChildAt(2).performClick();
        TextView money = main.findViewById(R.id.tv_totalMoney);
        await("the tickets", () -> "278.10".equals(money.getText().toString()));
        assertEquals("2", ((TextView) main.findViewById(R.id.tv_totalSum)).getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.tv_common_totalRecord)).getText().toString());
        ListView list = main.findViewById(R.id.lv_wareinh);
        ((EditText) main.findViewById(R.id.et_quick_search)).setText("LS261211");
        await("the search", () -> "179.10".equals(money.getText().toString()));
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
    }
}
