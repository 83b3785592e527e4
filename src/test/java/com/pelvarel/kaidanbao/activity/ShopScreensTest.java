/*
 * Robolectric tests for the add, edit and delete screens that are reached from the shop list. The
 * tests also check how the list updates afterwards. Each test builds the list through open(),
 * which fills the list and lv fields that the helpers below then use. Screens that the list starts
 * are built from the list's next started intent, and filter answers go back through receiveResult.
 */
package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding, editing and deleting shops from the shop list. */
public class ShopScreensTest extends StandInTest {

    /**
     * Set by open(), so every helper below needs open() to have run first.
     */
    private ShopActivity list;
    private ListView lv;

    /** The employee's shops in use: 白马总店, 沙河分店, 十三行仓库. */
    private void open() {
        signIn();
        list = Robolectric.buildActivity(ShopActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class))
                .setup().get();
        lv = list.findViewById(R.id.lv_store);
        // Waits for the three shops in use to load before any row is read.
        await("shops", () -> "3".equals(text(list, R.id.tv_showRecord)));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private WareHouse row(int position) {
        return (WareHouse) lv.getItemAtPosition(position);
    }

    /**
     * Clears earlier toasts first, so that the wait ends only on a toast raised by this click. It
     * returns that toast's text.
     */
    private String click(Activity a, int id) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        await("an answer", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the row's edit screen and waits for the shop to load. */
    private ShopModiActivity modi(int position) {
        // Clicks the row at this position and builds the edit screen from the intent it started.
        // It waits until the name field is filled, which means the shop's data has loaded.
        lv.performItemClick(null, position, position);
        ShopModiActivity m = Robolectric.buildActivity(ShopModiActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        await("the shop", () -> !text(m, R.id.et_shop_name).isEmpty());
        return m;
    }

    /**
     * Opens the filter screen, picks the given state radio button, runs the query and passes the
     * result back to the list.
     */
    private void filter(int state) {
        list.findViewById(R.id.img_common_filter2).performClick();
        Intent it = shadowOf(list).getNextStartedActivity();
        ShopFilterActivity f = Robolectric.buildActivity(ShopFilterActivity.class, it).setup().get();
        f.findViewById(state).performClick();
        f.findViewById(R.id.btn_storeChaXun).performClick();
        shadowOf(list).receiveResult(it, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
    }

    @Test
    public void addsAShopTheEmployeeMayUse() {
        open();
        list.findViewById(R.id.img_add1).performClick();
        ShopAddActivity add = Robolectric.buildActivity(ShopAddActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Saving with an empty name is refused with a toast before any request is made.
        assertEquals("店铺名称不能为空", click(add, R.id.btn_shop_save));
        ((EditText) add.findViewById(R.id.et_shop_name)).setText("天河店");
        ((EditText) add.findViewById(R.id.et_shop_address)).setText("天河路1号");
        assertEquals("保存成功", click(add, R.id.btn_shop_save));
        // The new shop is appended as the fourth row. The quick search then finds it alone, with
        // house id "6".
        assertEquals("4", text(list, R.id.tv_showRecord));
        assertEquals("天河店", row(3).getHousename());

        ((EditText) list.findViewById(R.id.et_quick_search)).setText("天河");
        await("search", () -> "1".equals(text(list, R.id.tv_showRecord)));
        assertEquals("6", row(0).getHouseid());
    }

    @Test
    public void anEditedShopChangesInPlaceAndADisabledOneLeaves() {
        open();
        ShopModiActivity m = modi(1);
        assertEquals("沙河服装城2楼", text(m, R.id.et_shop_address));
        ((EditText) m.findViewById(R.id.et_shop_name)).setText("沙河新店");
        assertEquals("保存成功", click(m, R.id.btn_shop_save));
        // Only the name was edited, so the stored address stays as it was.
        assertEquals("沙河新店", row(1).getHousename());
        assertEquals("沙河服装城2楼", server.db.find("warehouse", "HOUSEID", "2").get("ADDRESS"));

        m = modi(0);
        // Ticking the not-in-use box removes shop 0 from the in-use list. 沙河新店 then moves up to
        // row 0, and the count drops to 2.
        m.findViewById(R.id.cb_shop_noused).performClick();
        assertEquals("保存成功", click(m, R.id.btn_shop_save));
        assertEquals("2", text(list, R.id.tv_showRecord));
        assertEquals("沙河新店", row(0).getHousename());
    }

    @Test
    public void deletesOnlyAShopNoNoteUses() {
        open();
        ShopModiActivity used = modi(0);
        used.findViewById(R.id.btn_shop_delete).performClick();
        // The toast is reset after the delete click and before the confirmation, so the wait below
        // sees only the server's answer.
        ShadowToast.reset();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Shop 0 is used by notes, so the delete is refused and nothing is removed.
        await("refusal", () -> "该店铺已有单据,不能删除".equals(ShadowToast.getTextOfLatestToast()));

        ShopModiActivity m = modi(2);
        m.findViewById(R.id.btn_shop_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("deleted", () -> "2".equals(text(list, R.id.tv_showRecord)));
        // Deleting shop 3 removes both its warehouse row and its employee link.
        assertNull(server.db.find("warehouse", "HOUSEID", "3"));
        assertNull(server.db.find("employehouse", "HOUSEID", "3"));
    }

    /**
     * Under the all filter, a shop marked not in use stays in the list with NOUSED "1". Under the
     * disabled filter, a shop edited back into use leaves the list, and the count falls to 0.
     */
    @Test
    public void underTheAllFilterADisabledShopStaysAndUnderTheDisabledFilterAnEnabledOneLeaves() {
        open();
        filter(R.id.rbt_all);
        await("all", () -> lv.getCount() == 4);
        ShopModiActivity m = modi(0);
        m.findViewById(R.id.cb_shop_noused).performClick();
        assertEquals("保存成功", click(m, R.id.btn_shop_save));
        assertEquals("1", row(0).getNoused());
        assertEquals("3", text(list, R.id.tv_showRecord));

        filter(R.id.rbt_forbidden);
        await("disabled", () -> lv.getCount() == 2);
        m = modi(0);
        ((EditText) m.findViewById(R.id.et_shop_name)).setText("白马旧店");
        assertEquals("保存成功", click(m, R.id.btn_shop_save));
        assertEquals("白马旧店", row(0).getHousename());
        m = modi(0);
        m.findViewById(R.id.cb_shop_noused).performClick();
        assertEquals("保存成功", click(m, R.id.btn_shop_save));
        assertEquals("0", text(list, R.id.tv_showRecord));
    }

    @Test
    public void aQuickSearchAfterTheDisabledFilterEditsTheShopInPlace() {
        open();
        // The disabled filter finds no shops. The quick search typed afterwards still finds 沙河分店,
        // and editing it updates row 0 in place.
        filter(R.id.rbt_forbidden);
        await("none disabled", () -> "0".equals(text(list, R.id.tv_totalRecord)));
        ((EditText) list.findViewById(R.id.et_quick_search)).setText("沙河");
        await("search", () -> "1".equals(text(list, R.id.tv_showRecord)));
        ShopModiActivity m = modi(0);
        ((EditText) m.findViewById(R.id.et_shop_name)).setText("沙河新店");
        assertEquals("保存成功", click(m, R.id.btn_shop_save));
        assertEquals("沙河新店", row(0).getHousename());
    }
}
