/*
 * Drives the customer list together with the add, edit and filter screens it starts, and checks
 * both the list's rows and counts and the server's customer table. Each screen the list starts is
 * built from the intent the list recorded, and filter answers go back through receiveResult, so
 * each helper must follow the click that started its screen. Edits are expected to change a row in
 * place, and a row that no longer matches the current filter is expected to leave.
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
import com.pelvarel.kaidanbao.bean.Customer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding, editing, deleting and filtering customers from the customer list. */
public class CustomerScreensTest extends StandInTest {

    /**
     * The list screen that every test drives; open sets it, and each test calls open first.
     */
    private CustomerActivity list;
    private ListView lv;

    /** The list of in-use customers: 张记服装店, 美美女装, 阳光童装, 锦绣童装. */
    private void open() {
        // Constants must hold a login before the screen is built.
        signIn();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), CustomerActivity.class);
        list = Robolectric.buildActivity(CustomerActivity.class, it).setup().get();
        lv = list.findViewById(R.id.lv_customer);
        // Waits until all four in-use customers are loaded, so each test starts from a full list.
        await("customers", () -> "4".equals(text(list, R.id.tv_common_showRecord)));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private Customer row(int position) {
        return (Customer) lv.getItemAtPosition(position);
    }

    /** Starts the screen the list has just started, as the system would. */
    private <T extends Activity> T opened(Class<T> type) {
        // getNextStartedActivity consumes the next intent the list started, so call this once,
        // right after the click that started the screen.
        return Robolectric.buildActivity(type, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private String click(Activity a, int id) {
        // Clearing toasts first makes await wait for the answer to this click rather than pick up
        // an earlier toast.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        await("an answer", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the row's edit screen and waits for the customer to load. */
    private CustomerModiActivity modi(int position) {
        // A null view is enough for the item click; the position doubles as the row id.
        lv.performItemClick(null, position, position);
        CustomerModiActivity m = opened(CustomerModiActivity.class);
        // An empty name field means the customer has not loaded yet.
        await("the customer", () -> !text(m, R.id.et_cust_name).isEmpty());
        return m;
    }

    private void filter(String name, int state) {
        list.findViewById(R.id.img_common_filter2).performClick();
        Intent it = shadowOf(list).getNextStartedActivity();
        CustomerFilterActivity f = Robolectric.buildActivity(CustomerFilterActivity.class, it).setup().get();
        ((EditText) f.findViewById(R.id.et_cust_name)).setText(name);
        // state is the id of the radio button to check, either all or disabled.
        f.findViewById(state).performClick();
        f.findViewById(R.id.btn_cust_query).performClick();
        // The filter's result code and intent go to the list as its answer to that same intent.
        shadowOf(list).receiveResult(it, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
    }

    @Test
    public void addsACustomerRefusingAnEmptyOrTakenNameThenFindsIt() {
        open();
        list.findViewById(R.id.img_common_add).performClick();
        CustomerAddActivity add = opened(CustomerAddActivity.class);
        // An empty name is refused before anything is saved.
        assertEquals("客户名称不能为空", click(add, R.id.btn_cust_save));
        ((EditText) add.findViewById(R.id.et_cust_name)).setText("美美女装");
        // 美美女装 is already taken, so the server refuses it.
        assertEquals("客户名称已存在", click(add, R.id.btn_cust_save));

        ((EditText) add.findViewById(R.id.et_cust_name)).setText("新潮服饰");
        ((EditText) add.findViewById(R.id.et_cust_linkman)).setText("刘新");
        ((EditText) add.findViewById(R.id.et_cust_remark)).setText("展会认识\n\"刘\"老板");
        // The remark with its newline and quotes must reach the table unchanged; the new customer
        // gets id 7 and shows as the fifth row.
        assertEquals("保存成功", click(add, R.id.btn_cust_save));
        assertEquals("5", text(list, R.id.tv_common_totalRecord));
        assertEquals("7", row(4).getCustid());
        assertEquals("展会认识\n\"刘\"老板", server.db.find("customer", "CUSTID", "7").get("REMARK"));

        ((EditText) list.findViewById(R.id.et_quick_search)).setText("新潮");
        // The quick search finds the new customer by part of its name.
        await("search", () -> "1".equals(text(list, R.id.tv_common_totalRecord)));
        assertEquals("刘新", row(0).getLinkman());
    }

    @Test
    public void anEditedCustomerChangesInPlace() {
        open();
        CustomerModiActivity m = modi(0);
        // Row 0 is 张记服装店, customer 1, which loads with the remark 老客户.
        assertEquals("老客户", text(m, R.id.et_cust_remark));
        ((EditText) m.findViewById(R.id.et_cust_linkman)).setText("张四");
        assertEquals("保存成功", click(m, R.id.btn_cust_save));
        // The row shows the new linkman and the count stays at 4; the remark saved is the one that
        // was loaded.
        assertEquals("张四", row(0).getLinkman());
        assertEquals("4", text(list, R.id.tv_common_showRecord));
        assertEquals("老客户", server.db.find("customer", "CUSTID", "1").get("REMARK"));
    }

    @Test
    public void aCustomerDisabledLeavesTheInUseList() {
        open();
        // Row 1 is 美美女装, customer 2; clicking the box marks it disabled.
        CustomerModiActivity m = modi(1);
        m.findViewById(R.id.cb_cust_noused).performClick();
        assertEquals("保存成功", click(m, R.id.btn_cust_save));
        // The in-use list drops the disabled customer: 3 rows remain, and 阳光童装 moves up to
        // position 1.
        assertEquals("3", text(list, R.id.tv_common_totalRecord));
        assertEquals("阳光童装", row(1).getCustname());
        assertEquals("1", server.db.find("customer", "CUSTID", "2").get("NOUSED"));
    }

    @Test
    public void deletesOnlyACustomerNoNoteUses() {
        open();
        // 张记服装店 has notes, so the confirmed delete is refused.
        CustomerModiActivity used = modi(0);
        used.findViewById(R.id.btn_cust_delete).performClick();
        // Reset here so the await below sees only the refusal.
        ShadowToast.reset();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("refusal", () -> "该客户已有单据,不能删除".equals(ShadowToast.getTextOfLatestToast()));

        // Row 3 is 锦绣童装, customer 5; it has no notes and leaves both the list and the table.
        CustomerModiActivity m = modi(3);
        m.findViewById(R.id.btn_cust_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("deleted", () -> "3".equals(text(list, R.id.tv_common_totalRecord)));
        assertEquals("阳光童装", row(2).getCustname());
        assertNull(server.db.find("customer", "CUSTID", "5"));
    }

    @Test
    public void filtersByNameAndInUseState() {
        open();
        // With all states shown, 阳光童装 and 锦绣童装 match 童装, in that order.
        filter("童装", R.id.rb_cust_all);
        await("all 童装", () -> "2".equals(text(list, R.id.tv_common_totalRecord)));
        assertEquals("锦绣童装", row(1).getCustname());
        // An empty name with the disabled state leaves only 老街布行.
        filter("", R.id.rb_cust_noused);
        await("disabled", () -> "1".equals(text(list, R.id.tv_common_totalRecord)));
        assertEquals("老街布行", row(0).getCustname());
    }

    @Test
    public void underTheAllFilterADisabledRowStaysAndUnderTheDisabledFilterAnEnabledOneLeaves() {
        open();
        // The all filter lists five customers, 老街布行 included.
        filter("", R.id.rb_cust_all);
        await("all", () -> "5".equals(text(list, R.id.tv_common_totalRecord)));
        CustomerModiActivity m = modi(0);
        m.findViewById(R.id.cb_cust_noused).performClick();
        // Disabling 张记服装店 keeps it in the all list, now with noused 1, and the count stays at 5.
        assertEquals("保存成功", click(m, R.id.btn_cust_save));
        assertEquals("1", row(0).getNoused());
        assertEquals("5", text(list, R.id.tv_common_showRecord));

        // Two customers are now disabled, 张记服装店 first; editing its mobile changes that row in
        // place.
        filter("", R.id.rb_cust_noused);
        await("disabled", () -> "2".equals(text(list, R.id.tv_common_totalRecord)));
        m = modi(0);
        ((EditText) m.findViewById(R.id.et_cust_mobile)).setText("13611111111");
        assertEquals("保存成功", click(m, R.id.btn_cust_save));
        assertEquals("13611111111", row(0).getMobile());
        m = modi(1);
        // Clicking the box on 老街布行 enables it, so it leaves the disabled list and only 张记服装店
        // remains.
        m.findViewById(R.id.cb_cust_noused).performClick();
        assertEquals("保存成功", click(m, R.id.btn_cust_save));
        assertEquals("1", text(list, R.id.tv_common_totalRecord));
        assertEquals("张记服装店", row(0).getCustname());
    }

    @Test
    public void aQuickSearchAfterTheDisabledFilterEditsTheRowInPlace() {
        open();
        filter("", R.id.rb_cust_noused);
        // Waits on the first row rather than on a count before searching.
        await("disabled", () -> "老街布行".equals(row(0).getCustname()));
        ((EditText) list.findViewById(R.id.et_quick_search)).setText("美");
        // The quick search then narrows the list to one match for 美.
        await("search", () -> "1".equals(text(list, R.id.tv_common_totalRecord)));
        CustomerModiActivity m = modi(0);
        ((EditText) m.findViewById(R.id.et_cust_linkman)).setText("李四");
        assertEquals("保存成功", click(m, R.id.btn_cust_save));
        // The edit shows in the searched row in place.
        assertEquals("李四", row(0).getLinkman());
    }
}
