/*
 * Writes a fixed status legend into a TextView and colours two character ranges of it with
 * note_commit and note_color. The ranges use hard-coded character offsets into the Chinese text,
 * so editing the text means recounting them. One variant is for a three-state legend and the other
 * for a two-state legend.
 */
package com.pelvarel.kaidanbao.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.pelvarel.kaidanbao.R;

/**
 *
 * 文字颜色工具类
 */
public class TextColorUtil {
    /**
     * 三套字段重写
     */
    public static void threeOrderColor(Context context, TextView textView) {
        ForegroundColorSpan noteColorSpan = new ForegroundColorSpan(
                ContextCompat.getColor(context, R.color.note_color));
        ForegroundColorSpan noteCommitSpan = new ForegroundColorSpan(
                ContextCompat.getColor(context, R.color.note_commit));
        // The text is set first and then read back into a SpannableStringBuilder, so the offsets
        // below index this exact 24-character string.
        textView.setText("单据号：绿色已收款／挂账；黄色未付款／未选商品。");
        SpannableStringBuilder builder = new SpannableStringBuilder(textView
                .getText().toString());
        // Characters 4 to 12 run from "绿" through the full-width "；". The second span covers 13 to
        // 23, from "黄" through the final "。".
        builder.setSpan(noteCommitSpan, 4, 4 + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(noteColorSpan, 13, 13 + 11,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
    }
    /**
     * 二套字段重写
     */
    public static void twoOrderColor(Context context, TextView textView) {
        ForegroundColorSpan noteColorSpan = new ForegroundColorSpan(
                ContextCompat.getColor(context, R.color.note_color));
        ForegroundColorSpan noteCommitSpan = new ForegroundColorSpan(
                ContextCompat.getColor(context, R.color.note_commit));
        textView.setText("单据号：绿色已提交；黄色未提交。");
        SpannableStringBuilder builder = new SpannableStringBuilder(textView
                .getText().toString());
        // In this 16-character text, characters 4 to 9 cover "绿色已提交；" and 10 to 15 cover "黄色未提交。".
        builder.setSpan(noteCommitSpan, 4, 4 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(noteColorSpan, 10, 10 + 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
    }
}
