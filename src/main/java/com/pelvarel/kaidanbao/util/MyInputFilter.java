/*
 * Limits numeric input in a text field. Once the text holds a '.', the fraction may have at most
 * decimal_digits digits, taken from the fourth character of Constants.qxpublic, or 2 when that is
 * empty. Without a '.', the whole text is capped at MAX_LENGTH characters.
 */
package com.pelvarel.kaidanbao.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.pelvarel.kaidanbao.base.Constants;

public class MyInputFilter implements InputFilter {
	private static final int MAX_LENGTH = 8;// 设置数字最大长度
	public int decimal_digits;
	public MyInputFilter() {
		String qxpublic=Constants.qxpublic;
		if(TextUtils.isEmpty(qxpublic)) qxpublic="0002";
		decimal_digits=Integer.parseInt(String.valueOf(qxpublic.charAt(3)));//小数范围
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		String qxpublic=Constants.qxpublic;
		if(TextUtils.isEmpty(qxpublic)) qxpublic="0002";
		// Read again on every keystroke, so a change to Constants.qxpublic takes effect without a
		// new filter.
		decimal_digits=Integer.parseInt(String.valueOf(qxpublic.charAt(3)));//小数范围
			if (source.toString().equals("")) {// 删除操作不做处理
				return null;
			}
			if (dest.toString().contains(".")) {
				String[] splitArray = dest.toString().split("\\.");
				if (splitArray.length > 1) {
					String dotValue = splitArray[1];
					// Example with decimal_digits 2: dest "3.14" has fraction "14" and diff = 3 -
					// 2 = 1, so typing "5" returns source(0, 0) = "" and the key is dropped.
					int diff = (dotValue.length() + 1)
							- decimal_digits;
					if (diff > 0) {
						// 小于0说明没超出，大于0说明超出了
						if ((end - diff) < 0) {
							return source.subSequence(start, end);
						}
						return source.subSequence(start, end - diff);
					}
				}
				return null;// 未超出，保留原输入
			} else {// 未找到“.”进行长度判断
				int keep = MAX_LENGTH
						- (dest.length() - (dend - dstart));
				if (keep <= 0) {
					return "";
				} else if (keep >= end - start) {
					return null; // keep original
				} else {
					keep += start;
					if (Character.isHighSurrogate(source.charAt(keep - 1))) {
						--keep;
						if (keep == start) {
							return "";
						}
					}
					return source.subSequence(start, keep);
				}
			}
	}
}
