package com.pelvarel.kaidanbao.util;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 最后一段数字加1（保持原位数），前接最后一段字母或汉字，如 ABC9 -- ABC10, ABC09 -- ABC10
 */
public class NumberUtil {
    /**
     * Returns "" for blank input and trims surrounding spaces from the result.
     */
    public static String format(String number) {
        String str = number.trim();
        if (str.equals("")) {
            str = "";
        } else {
            // Input made only of ASCII letters is returned unchanged.
            if (str.matches("^[a-zA-Z]*")) {
            } else {
                String x = null;

                Pattern pattern = Pattern.compile("\\d*");
                Matcher matcher = pattern.matcher(str);
                try {
                    // Ends with x holding the last non-empty digit run, e.g. "A12B34" gives "34".
                    while (matcher.find()) {
                        if (!"".equals(matcher.group())) {
                            x = matcher.group();
                            System.out.println(x);
                        }
                    }
                    if (x == null) {
                        // With no digits, e.g. "订单", x becomes "01" and the result is "订单02".
                        x = "01";
                    }
                } catch (Exception e) {
                    return "";
                }

                BigInteger y = new BigInteger(x);
                BigInteger z = new BigInteger("1");

                y = y.add(z);
                String x2 = y.toString();

                // 补零到原数字的位数
                while (true) {
                    // Pads back to the old width: "A009" becomes "A010". An overflow widens it:
                    // "A99" becomes "A100".
                    if (x2.length() < x.length()) {
                        x2 = "0" + x2;
                    } else {
                        break;
                    }
                }

                // The prefix is the last run of ASCII letters or CJK characters, and other
                // characters are dropped: "AB-12" becomes "AB13".
                Pattern pattern2 = Pattern.compile("([a-zA-Z]|[\u4e00-\u9fa5])*");
                Matcher matcher2 = pattern2.matcher(str);
                String str2 = null;
                while (matcher2.find()) {
                    if (!"".equals(matcher2.group())) {
                        str2 = matcher2.group();
                    }
                }

                if (str2 == null) {
                    str = x2;
                } else {
                    str = str2.concat(x2);
                }
            }
        }
        return str;
    }

}
