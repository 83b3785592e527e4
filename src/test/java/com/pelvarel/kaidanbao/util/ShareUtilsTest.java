package com.pelvarel.kaidanbao.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.pelvarel.kaidanbao.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

public class ShareUtilsTest extends StandInTest {

    @Test
    public void theLinkGoesToTheShareBoardAndTheShareIsRecorded() {
        signIn();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareUtils.showShare(activity, "", false, new String[]{"新款上架", "冬装到货", "http://kdb.vendor.example/s/1"});
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // The stub board's title is the UMWeb's title, description and link joined by newlines,
        // which shows each string reached its place.
        assertEquals("新款上架\n冬装到货\nhttp://kdb.vendor.example/s/1", shadowOf(board).getTitle().toString());
        assertEquals(4, shadowOf(board).getItems().length);

        ShareUtils.sharerecords("1302");
        // The record is written asynchronously, so the test waits until the table holds one row.
        await("the record", () -> server.db.table("sharerecord").size() == 1);
        Map<String, String> record = server.db.table("sharerecord").get(0);
        assertEquals("1001", record.get("ACCID"));
        assertEquals("1302", record.get("PROGID"));
    }
}
