/*
 * Tests the enterprise account screen. An unknown account name is refused with a toast and the
 * screen stays open. A known one has its id and name saved in the enterprise preferences with
 * isUserChange true, and the screen starts LoginActivity and finishes.
 */
package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CompanyActivityTest extends StandInTest {

    @Test
    public void anExistingAccountIsStoredAndLoginOpensAnUnknownOneIsRefused() {
        CompanyActivity company = Robolectric.buildActivity(CompanyActivity.class).setup().get();
        EditText name = company.findViewById(R.id.et_company_account);
        // No account has this name, so the server refuses it.
        name.setText("无此企业");
        company.findViewById(R.id.btn_company_sure).performClick();
        await("the refusal", () -> "企业账号不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(company.isFinishing());

        // 锦绣童装 is account 1002 on the server.
        name.setText("锦绣童装");
        company.findViewById(R.id.btn_company_sure).performClick();
        await("the login screen", company::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(company).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences sp = company.getSharedPreferences("enterprise", Context.MODE_PRIVATE);
        assertEquals("1002", sp.getString("accid", ""));
        assertEquals("锦绣童装", sp.getString("accname", ""));
        assertTrue(sp.getBoolean("isUserChange", false));
    }
}
