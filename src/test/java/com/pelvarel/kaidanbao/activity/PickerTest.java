package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.StandInTest;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.StandIn;

/** Starts a picker as its caller would and drives its list: rows, scrolling to the end, searching. */
public abstract class PickerTest extends StandInTest {


    @Before
    public void signedIn() {
        signIn();
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Adds n copies of the table's first row under new ids and names ("款1" ...). */
    protected void more(String table, String id, String name, int n) {
        for (int i = 1; i <= n; i++) {
            Map<String, String> row = new LinkedHashMap<>(server.db.table(table).get(0));
            row.put(id, String.valueOf(100 + i));
            row.put(name, "款" + i);
            server.db.table(table).add(row);
        }
    }

    /** The rows the list shows (its footer not counted); -1 before it has any. */
    protected static int rows(ListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    protected static String counts(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_common_showRecord)).getText() + "/"
                + ((TextView) a.findViewById(R.id.tv_common_totalRecord)).getText();
    }

    protected static void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.et_quick_search)).setText(text);
    }

    protected static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Delivers what is posted to the main thread (broadcasts, dialog buttons). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen's background loads finish and their results arrive. */
    protected void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        idle();
    }

    /** Scrolls the list to its end and lets go there. */
    protected void scrollToEnd(Activity a, ListView list) {
        list.setSelection(list.getCount() - 1);
        idle();
        ((AbsListView.OnScrollListener) a).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
    }

    /**
     * With 20 of `total` rows on the first page: scrolling to the end loads the rest and then
     * only tells that all is loaded; a search for `hit` narrows to one row, a search without a
     * match shows none.
     */
    protected void browse(Activity a, ListView list, int total, String hit) {
        settle();
        assertEquals("20/" + total, counts(a));
        scrollToEnd(a, list);
        assertEquals(total, rows(list));
        assertEquals(total + "/" + total, counts(a));
        scrollToEnd(a, list);
        assertEquals("已加载完全部数据", ShadowToast.getTextOfLatestToast());
        type(a, hit);
        settle();
        assertEquals(1, rows(list));
        type(a, "没有这一项");
        settle();
        assertEquals(0, rows(list));
    }

    /**
     * With 20 of `total` rows shown: a failed page load keeps them and a later scroll loads that
     * page; the end keeps telling that all is loaded; a search without a match counts 0/0.
     */
    protected void failsAndRetries(Activity a, ListView list, String action, int total) {
        settle();
        StandIn.Action real = server.action(action);
        server.on(action, r -> { throw new Exception(); });
        scrollToEnd(a, list);
        assertEquals("20/" + total, counts(a));
        assertEquals(View.VISIBLE, list.getVisibility());
        server.on(action, real);
        scrollToEnd(a, list);
        assertEquals(total + "/" + total, counts(a));
        scrollToEnd(a, list);
        ShadowToast.reset();
        scrollToEnd(a, list);
        assertEquals("已加载完全部数据", ShadowToast.getTextOfLatestToast());
        type(a, "没有这一项");
        settle();
        assertEquals("0/0", counts(a));
    }

    /**
     * With rows named 款n, loads held as on a device: of two quick searches only the last
     * shows, from its first page; a page load changes the rows only when its result arrives.
     */
    protected void holdsLoads(Activity a, ListView list, int page1, int total) {
        settle();
        holdTasks();
        type(a, "款");
        type(a, "款");
        runHeld();
        settle();
        assertEquals(page1 + "/" + total, counts(a));
        scrollToEnd(a, list);
        runHeld();
        assertEquals(page1, rows(list));
        settle();
        assertEquals(total, rows(list));
    }
}
