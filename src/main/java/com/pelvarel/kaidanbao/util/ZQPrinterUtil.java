package com.pelvarel.kaidanbao.util;

/** Printers named "AB-…": Chinese mode switched on after the reset (FS &), no cutter (the receipt ends with a feed). */
public class ZQPrinterUtil extends PrinterUtil {

    public ZQPrinterUtil() {
        init = new byte[]{0x1B, 0x40, 0x1C, 0x26};
        end = new byte[]{0x1B, 0x64, 0x03};
    }
}
