/*
 * Checks the member list: it loads the three seeded members, each row carrying a member type name
 * and card number. Searching by one full mobile number narrows the list to a single member.
 */
package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.StandInTest;
import com.pelvarel.kaidanbao.bean.Guestvip;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GuestvipActivityTest extends StandInTest {

    private static String text(GuestvipActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void listsMembersWithTheirTypeAndSearches() {
        signIn();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), GuestvipActivity.class).putExtra("newsvipnum", 0);
        GuestvipActivity a = Robolectric.buildActivity(GuestvipActivity.class, it).setup().get();
        ListView lv = a.findViewById(R.id.lv_guestvip);
        // The header is polled because the rows arrive after setup; 3 shown matches 3 in all.
        await("members", () -> "3".equals(text(a, R.id.tv_common_showRecord)));
        assertEquals("3", text(a, R.id.tv_common_totalRecord));
        Guestvip first = (Guestvip) lv.getItemAtPosition(0);
        assertEquals("赵丽", first.getName());
        assertEquals("金卡会员", first.getType());
        assertEquals("V0001", first.getCardnumber());

        ((EditText) a.findViewById(R.id.et_quick_search)).setText("13500000003");
        await("search", () -> "1".equals(text(a, R.id.tv_common_totalRecord)));
        assertEquals("孙悦", ((Guestvip) lv.getItemAtPosition(0)).getName());
    }
}
