package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends StandInTest {

    @Test
    public void wholesaleTabShowsTheCounts() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CommonTabLayout tabs = main.findViewById(R.id.tablayout);
        tabs.getChildAt(1).performClick();
        TextView all = main.findViewById(R.id.tv_pifa_all);
        await("counts", () -> "3".equals(all.getText().toString()));
        assertEquals("2", ((TextView) main.findViewById(R.id.tv_pifa_daifahuo)).getText().toString());
    }
}
