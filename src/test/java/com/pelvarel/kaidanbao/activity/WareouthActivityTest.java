/*
 * Checks the sales note list screen after sign-in. It shows the salesman's notes with the record
 * count, sum and money totals, and it narrows them through the quick search box. It must also keep
 * paging when a page load fails or is held back. The shown record count is what each wait watches,
 * and the totals are read only once that wait has ended.
 */
package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.bean.Wareouth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


public class WareouthActivityTest extends PickerTest {

    private static String text(WareouthActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheSalesmansNotesWithTotalsAndSearches() {
        signIn();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), WareouthActivity.class)
                .putExtra("progname", "批发开票").putExtra("progid", "1302");
        WareouthActivity a = Robolectric.buildActivity(WareouthActivity.class, it).setup().get();
        ListView lv = a.findViewById(R.id.lv_wareinh);
        // Later assertions depend on this wait; a shown count of 2 means the first load has filled
        // the list.
        await("notes", () -> "2".equals(text(a, R.id.tv_common_showRecord)));
        assertEquals("2", text(a, R.id.tv_common_totalRecord));
        assertEquals("18", text(a, R.id.tv_totalSum));
        assertEquals("1392.50", text(a, R.id.tv_totalMoney));
        // Position 0 must hold XS261205001 rather than XS261201001, so the newest note comes
        // first, with its customer, shop and phone on the row.
        Wareouth newest = (Wareouth) lv.getItemAtPosition(0);
        assertEquals("XS261205001", newest.getNoteno());
        assertEquals("美美女装", newest.getCustname());
        assertEquals("白马总店", newest.getHousename());
        assertEquals("0757-8222002", newest.getCustomTel());

        ((EditText) a.findViewById(R.id.et_quick_search)).setText("张记");
        // Setting the text alone starts the search; the total falls from 2 to 1 and the money from
        // 1392.50 to 870.00, leaving only XS261201001.
        await("search", () -> "1".equals(text(a, R.id.tv_common_totalRecord)));
        assertEquals("870.00", text(a, R.id.tv_totalMoney));
        assertEquals("XS261201001", ((Wareouth) lv.getItemAtPosition(0)).getNoteno());
    }

    /** 24 notes, 22 of them numbered 款1 ... 款22; the list shows its first page. */
    private WareouthActivity many() {
        more("wareouth", "ID", "NOTENO", 22);
        WareouthActivity a = start(WareouthActivity.class, new Intent(RuntimeEnvironment.getApplication(), WareouthActivity.class));
        settle();
        // The first page holds 20 of the 24 notes, so 4 remain for the next load that
        // failsAndRetries and holdsLoads exercise.
        assertEquals("20/24", counts(a));
        return a;
    }

    @Test
    public void keepsPagingAfterAFailedOrHeldLoad() {
        WareouthActivity a = many();
        ListView lv = a.findViewById(R.id.lv_wareinh);
        failsAndRetries(a, lv, "wareouthlist", 24);
        holdsLoads(a, lv, 20, 22);
    }
}
