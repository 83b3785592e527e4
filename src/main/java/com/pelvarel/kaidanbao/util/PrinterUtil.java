/*
 * Turns a note and its lines into one byte buffer of printer commands and GBK text, then sends it
 * in a single write. Each public print method calls begin, then its body through text, row and
 * bytes, then finish; begin replaces the out buffer and sets width, which every helper reads, so
 * one instance must finish a receipt before starting the next.
 */
package com.pelvarel.kaidanbao.util;

import android.app.Activity;
import android.text.TextUtils;

import com.pelvarel.kaidanbao.activity.BluetoothService;
import com.pelvarel.kaidanbao.bean.Custorderh;
import com.pelvarel.kaidanbao.bean.PayWay;
import com.pelvarel.kaidanbao.bean.Wareouth;
import com.pelvarel.kaidanbao.bean.Wareoutm;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Lays out a note as a receipt in ESC/POS text (GBK) and writes it through BluetoothService: header,
 * title, number, date, customer or member, the lines as grouped (hzfs 0 colour and size, 1 colour,
 * 2 ware only), totals, payments and balances where given, footer. Quote "2" adds each line's list
 * price and discount; print class 1 (the third settings digit) is 80 mm paper, else 58 mm.
 * WoosimPrinterUtil and ZQPrinterUtil differ only in their printers' command bytes.
 */
public class PrinterUtil {

    /** Initialise, double size, normal size, centre, left, end of the receipt (feed and cut). */
    protected byte[] init = {0x1B, 0x40}, big = {0x1D, 0x21, 0x11}, normal = {0x1D, 0x21, 0x00},
            center = {0x1B, 0x61, 0x01}, left = {0x1B, 0x61, 0x00}, end = {0x1B, 0x64, 0x04, 0x1D, 0x56, 0x01};
    /**
     * Printed in this order, each only if its key is in the balance map.
     */
    private static final String[][] BALANCES = {{"FREECURR", "优惠"}, {"CHECKCURR", "已付"}, {"QKCURR", "本单欠款"},
            {"BALCURR0", "上次欠款"}, {"BALCURR", "累计欠款"}};
    private ByteArrayOutputStream out;
    /**
     * Characters per line, 32 or 48, set by begin and used for rulers and right alignment.
     */
    private int width;

    public void printCustorderh(Custorderh note, ArrayList<Wareoutm> list, int hzfs, String quote, String foot, String header,
                               String xxx, BluetoothService service) throws UnsupportedEncodingException {
        // Customer orders print no payments or balances, only the lines and totals.
        begin(header, "客户订单", note.getNoteno(), note.getNotedate(), xxx);
        text("客户：" + note.getCustname());
        lines(list, hzfs, quote);
        finish(foot, service);
    }

    public void printShopsale(Wareouth note, ArrayList<Wareoutm> list, ArrayList<PayWay> pays, String salename, int hzfs,
                              String quote, String foot, String header, BluetoothService service, String xxx,
                              Activity activity) throws UnsupportedEncodingException {
        begin(header, "零售小票", note.getNoteno(), note.getNotedate(), xxx);
        // The member line appears only when a customer name is set; the salesperson line always
        // prints.
        if (!TextUtils.isEmpty(note.getCustname())) {
            text("会员：" + note.getCustname());
        }
        text("营业员：" + salename);
        lines(list, hzfs, quote);
        pays(pays);
        finish(foot, service);
    }

    public void printWareouth(Wareouth note, ArrayList<Wareoutm> list, ArrayList<PayWay> pays, Map<String, String> incomebal,
                              int hzfs, String quote, String foot, String header, BluetoothService service, String xxx,
                              Activity activity) throws UnsupportedEncodingException {
        wholesale("批发销售单", note, list, pays, incomebal, hzfs, quote, foot, header, service, xxx);
    }

    public void printRefundouth(Wareouth note, ArrayList<Wareoutm> list, ArrayList<PayWay> pays, Map<String, String> incomebal,
                                int hzfs, String quote, String foot, String header, BluetoothService service, String xxx,
                                Activity activity) throws UnsupportedEncodingException {
        wholesale("批发退货单", note, list, pays, incomebal, hzfs, quote, foot, header, service, xxx);
    }

    private void wholesale(String title, Wareouth note, ArrayList<Wareoutm> list, ArrayList<PayWay> pays,
                           Map<String, String> incomebal, int hzfs, String quote, String foot, String header,
                           BluetoothService service, String xxx) throws UnsupportedEncodingException {
        begin(header, title, note.getNoteno(), note.getNotedate(), xxx);
        text("客户：" + note.getCustname());
        lines(list, hzfs, quote);
        pays(pays);
        for (String[] b : BALANCES) {
            if (incomebal.containsKey(b[0])) {
                row(b[1] + "：", incomebal.get(b[0]));
            }
        }
        finish(foot, service);
    }

    private void begin(String header, String title, String noteno, String notedate, String xxx) throws UnsupportedEncodingException {
        out = new ByteArrayOutputStream();
        // For settings "001" the third character is '1', giving 48; null, "01" or "002" give 32.
        width = xxx != null && xxx.length() > 2 && xxx.charAt(2) == '1' ? 48 : 32;
        bytes(init);
        bytes(center);
        if (!TextUtils.isEmpty(header)) {
            // The header alone is double size; normal is restored before the title.
            bytes(big);
            text(header);
            bytes(normal);
        }
        text(title);
        // Left alignment starts after the centred title and holds for the rest of the body.
        bytes(left);
        text("单号：" + noteno);
        text("日期：" + notedate);
    }

    private void lines(ArrayList<Wareoutm> list, int hzfs, String quote) throws UnsupportedEncodingException {
        // Running totals kept as decimal text; for amounts "2" and "3" and money "100" and "60",
        // the total line reads 5 and 160 formatted to the account's decimals.
        String amount = "0", curr = "0";
        text(repeat('-', width));
        for (Wareoutm w : list) {
            text(w.getWareno() + " " + w.getWarename());
            if ("2".equals(quote)) {
                text("原价" + w.getPrice0() + " 折扣" + w.getDiscount());
            }
            // Any hzfs other than 0 or 1 leaves the label empty, so only the quantity, price and
            // money show.
            row(hzfs == 0 ? w.getColor() + " " + w.getSize() : hzfs == 1 ? w.getColor() : "",
                    w.getAmount() + " x " + w.getPrice() + " = " + w.getCurr());
            amount = ArithUtils.add(amount, w.getAmount());
            curr = ArithUtils.add(curr, w.getCurr());
        }
        text(repeat('-', width));
        row("合计：" + amount + "件", ArithUtils.format(0, curr));
    }

    private void pays(ArrayList<PayWay> pays) throws UnsupportedEncodingException {
        for (PayWay p : pays) {
            row(p.getPayname() + "：", p.getCurr());
        }
    }

    private void finish(String foot, BluetoothService service) throws UnsupportedEncodingException {
        if (!TextUtils.isEmpty(foot)) {
            // The footer is centred; end then feeds and cuts after it.
            bytes(center);
            text(foot);
        }
        bytes(end);
        // The whole receipt goes to the service in one write.
        service.write(out.toByteArray());
    }

    /** A line with the right text at the right edge. */
    private void row(String label, String value) throws UnsupportedEncodingException {
        // Columns are counted as GBK bytes, so a Chinese character counts as two: on width 32,
        // "合计：5件" (9 bytes) and "160.00" (6 bytes) leave 17 spaces.
        int gap = width - label.getBytes("GBK").length - value.getBytes("GBK").length;
        // At least one space keeps label and value apart when they fill or overflow the line.
        text(label + repeat(' ', Math.max(1, gap)) + value);
    }

    private static String repeat(char c, int n) {
        // A new char array is all '\0', which replace turns into n copies of c.
        return new String(new char[n]).replace('\0', c);
    }

    private void text(String line) throws UnsupportedEncodingException {
        // Each text call ends its own line.
        bytes((line + "\n").getBytes("GBK"));
    }

    private void bytes(byte[] b) {
        out.write(b, 0, b.length);
    }
}
