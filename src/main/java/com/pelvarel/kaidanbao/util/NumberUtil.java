/*
 * Builds the next code after a given one, as the class comment describes, with regex scans. The
 * last digit run is incremented as a BigInteger and left-padded with zeros to its old width. The
 * last run of ASCII letters or CJK ideographs is put in front of it. Characters outside those two
 * runs are dropped, so "AB-12" becomes "AB13".
 */
package com.pelvarel.kaidanbao.util;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 最后一段数字加1（保持原位数），前接最后一段字母或汉字，如 ABC9 -- ABC10, ABC09 -- ABC10
 */
public class NumberUtil {
    public static String format(String number) {
        String str = number.trim();
        if (str.equals("")) {
            str = "";
        } else {
            // Letters-only input, such as "ABC", is returned unchanged.
            if (str.matches("^[a-zA-Z]*")) {
            } else {
                String digits = null;

                Pattern pattern = Pattern.compile("\\d*");
                Matcher matcher = pattern.matcher(str);
                try {
                    // Ends with digits holding the last non-empty digit run, e.g. "A12B34" gives "34".
                    while (matcher.find()) {
                        if (!"".equals(matcher.group())) {
                            digits = matcher.group();
                            System.out.println(digits);
                        }
                    }
                    if (digits == null) {
                        // With no digits, e.g. "订单", digits becomes "01" and the result is "订单02".
                        digits = "01";
                    }
                } catch (Exception e) {
                    return "";
                }

                BigInteger next = new BigInteger(digits);

                next = next.add(BigInteger.ONE);
                String nextDigits = next.toString();

                // 补零到原数字的位数
                while (true) {
                    // Padding only restores the old width: "A009" gives "A010", while "A99" gives
                    // "A100" because the result is already longer.
                    if (nextDigits.length() < digits.length()) {
                        nextDigits = "0" + nextDigits;
                    } else {
                        break;
                    }
                }

                Pattern pattern2 = Pattern.compile("([a-zA-Z]|[\u4e00-\u9fa5])*");
                Matcher matcher2 = pattern2.matcher(str);
                String prefix = null;
                // Takes the last non-empty run, so "A12B34" yields prefix "B" and the result
                // "B35".
                while (matcher2.find()) {
                    if (!"".equals(matcher2.group())) {
                        prefix = matcher2.group();
                    }
                }

                if (prefix == null) {
                    str = nextDigits;
                } else {
                    str = prefix.concat(nextDigits);
                }
            }
        }
        return str;
    }

}
