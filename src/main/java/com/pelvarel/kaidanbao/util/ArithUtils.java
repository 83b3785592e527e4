package com.pelvarel.kaidanbao.util;

import android.text.TextUtils;

import com.pelvarel.kaidanbao.base.Constants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class ArithUtils {

    /** Money rounded to the account's decimal places. */
    public static double format(double value) {
        return new BigDecimal(Double.toString(value)).setScale(Constants.decimal_digits, RoundingMode.HALF_UP).doubleValue();
    }

    /** mode 0: money, to the account's decimal places; 1: a discount or rate, to two places. */
    public static String format(int mode, String value) {
        int scale = mode == 0 ? Constants.decimal_digits : 2;
        return toDecimal(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /** The number in the given DecimalFormat pattern, e.g. "#0". */
    public static String formatPattern(String pattern, String value) {
        return new DecimalFormat(pattern).format(toDecimal(value));
    }

    /** Money as text with the account's decimal places. */
    public static String convert(double value) {
        return format(0, Double.toString(value));
    }

    public static String add(String v1, String v2) {
        return toDecimal(v1).add(toDecimal(v2)).toPlainString();
    }

    private static BigDecimal toDecimal(String value) {
        return TextUtils.isEmpty(value) ? BigDecimal.ZERO : new BigDecimal(value.trim());
    }
}
