package com.pelvarel.kaidanbao.util.httpUtil;

import static org.junit.Assert.assertEquals;

import com.pelvarel.kaidanbao.StandInTest;
import com.pelvarel.kaidanbao.util.MD5Utils;

import org.json.JSONObject;
import org.junit.Test;

public class HttpUtilsTest extends StandInTest {

    @Test
    public void accountByNameIsFoundThroughTheEncryptedPost() throws Exception {
        JSONObject req = new JSONObject();
        req.put("accname", "华衣服饰");
        req.put("fieldlist", "accid,accname");
        JSONObject reply = new JSONObject(HttpUtils.doPost("getaccregbyname", req, 0));
        // Exactly one account must match the name, and it must be account 1001.
        assertEquals(1, reply.getInt("total"));
        assertEquals("1001", reply.getJSONArray("rows").getJSONObject(0).getString("ACCID"));
    }

    @Test
    public void loginWithAWrongPasswordIsRefused() throws Exception {
        JSONObject req = new JSONObject();
        req.put("accid", "1001");
        req.put("epno", "ADMIN");
        // The password is sent as the MD5 that MD5Utils makes, not as plain text.
        req.put("password", MD5Utils.getMD5("WRONG"));
        JSONObject reply = new JSONObject(HttpUtils.doPost("employelogin", req, 0));
        assertEquals(0, reply.getInt("result"));
        assertEquals("密码错误", reply.getString("msg"));
    }
}
