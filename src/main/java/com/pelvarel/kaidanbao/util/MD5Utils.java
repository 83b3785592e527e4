package com.pelvarel.kaidanbao.util;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /** The upper-case hex MD5 of the UTF-8 text, as SingatureUtil makes it. */
    public static String getMD5(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return SingatureUtil.getSingatureMD5(str);
    }
}
