/*
 * Checks the stock-detail screen: its first load and totals, paging by scroll, search by ware
 * number, brand and shop filters given as picker results, and stock falling after a wholesale note
 * is committed. open signs in, starts the screen with program extras, keeps the screen and its
 * list in fields, and waits for the 60-row total. first types a ware number and returns the top
 * row once the search has landed.
 */
package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.StandInTest;
import com.pelvarel.kaidanbao.bean.Cxkczy;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CxkczyActivityTest extends StandInTest {

    /**
     * Both fields are set by open, which every test calls first.
     */
    private CxkczyActivity screen;
    private ListView list;

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void open() {
        signIn();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), CxkczyActivity.class)
                .putExtra("progname", "库存资源明细").putExtra("progid", "1504");
        screen = Robolectric.buildActivity(CxkczyActivity.class, it).setup().get();
        list = screen.findViewById(R.id.lv_kczy);
        await("the stock", () -> "60".equals(text(R.id.tv_common_totalRecord)));
    }

    /** The shown stock of the first row of a search for a ware number. */
    private Cxkczy first(String wareno) {
        ((EditText) screen.findViewById(R.id.et_quick_search)).setText(wareno);
        // The wait needs more than one row with the searched ware on top, so it cannot pass on the
        // list left from before the search.
        await("the search", () -> list.getCount() > 1 && ((Cxkczy) list.getItemAtPosition(0)).getWareno().equals(wareno));
        return (Cxkczy) list.getItemAtPosition(0);
    }

    @Test
    public void listsTheStockWithItsTotalPagesAndSearchesByWare() {
        open();
        assertEquals("库存资源明细", text(R.id.tv_common_title));
        assertEquals("20", text(R.id.tv_common_showRecord));
        // opening 2100, less 10 sold wholesale and 3 retail, plus 1 returned
        assertEquals("2088", text(R.id.tv_totalSum));
        // Reporting every row as visible and then an idle scroll state makes the screen fetch its
        // next page, so 20 shown becomes 40.
        screen.onScroll(list, 0, list.getCount(), list.getCount());
        screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await("the second page", () -> "40".equals(text(R.id.tv_common_showRecord)));
        first("W1003");
        // Twelve stock rows match this ware number.
        assertEquals("12", text(R.id.tv_common_totalRecord));
    }

    @Test
    public void filtersToOneBrandAndOneShop() {
        open();
        // Result codes 37 and 36 bring the brand and shop picks, each as an id string and a
        // display name; together they narrow 60 rows to 8.
        screen.onActivityResult(0, 37, new Intent().putExtra("brand", "^2^").putExtra("brand2", "北岸,"));
        screen.onActivityResult(0, 36, new Intent().putExtra("store", "^1^").putExtra("store2", "白马总店,"));
        await("the filter", () -> "8".equals(text(R.id.tv_common_totalRecord)));
        assertEquals("白马总店    库存：50", ((Cxkczy) list.getItemAtPosition(0)).getDetail());
    }

    @Test
    public void submittingAWholesaleNoteTakesItsWaresOut() throws Exception {
        open();
        assertEquals("白马总店    库存：50", first("W1003").getDetail());
        // The commit goes straight to the server, so the screen shows nothing new until the search
        // is cleared and all 60 rows reload.
        HttpUtils.doPost("commitwareouth", new JSONObject().put("noteno", "XS261205001"), 0);
        ((EditText) screen.findViewById(R.id.et_quick_search)).setText("");
        await("the reload", () -> "60".equals(text(R.id.tv_common_totalRecord)));
        Cxkczy white110 = first("W1003");
        assertEquals("W1003 儿童卫衣 白色/110", white110.toString());
        // The note takes 10 of this ware out of the shop, so its stock goes from 50 to 40.
        assertEquals("白马总店    库存：40", white110.getDetail());
    }
}
