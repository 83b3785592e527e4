/*
 * Sets up the WOOSIM printer by replacing PrinterUtil's big, normal and end command bytes in the
 * constructor; the printing itself is inherited.
 */
package com.pelvarel.kaidanbao.util;

import com.pelvarel.kaidanbao.activity.BluetoothService;
import com.pelvarel.kaidanbao.bean.Custorderh;
import com.pelvarel.kaidanbao.bean.Wareoutm;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/** The printer named WOOSIM: sizes through ESC !, no cutter (the receipt ends with a feed). */
public class WoosimPrinterUtil extends PrinterUtil {

    public WoosimPrinterUtil() {
        big = new byte[]{0x1B, 0x21, 0x30};
        normal = new byte[]{0x1B, 0x21, 0x00};
        end = new byte[]{0x1B, 0x64, 0x05};
    }

    public void printCustorderh(Custorderh note, ArrayList<Wareoutm> list, int hzfs, String quote, String foot, String header,
                               BluetoothService service) throws UnsupportedEncodingException {
        // This overload has no extra argument, so it passes null in that place to the longer
        // printCustorderh that this class inherits.
        printCustorderh(note, list, hzfs, quote, foot, header, null, service);
    }
}
