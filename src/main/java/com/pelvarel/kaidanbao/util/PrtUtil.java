/*
 * Recognises printer types from Bluetooth device names: a name containing "AB-", or a name equal
 * to "WOOSIM". A null device or name gives false, and isSUNMI returns false on every call.
 */
package com.pelvarel.kaidanbao.util;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

public class PrtUtil {

    /**名称含"AB-"的打印机判断
     * @param device
     * @return
     */
    public static boolean isZQ(BluetoothDevice device){
        boolean iszq=false;
        // Substring match, so a name with "AB-" anywhere in it matches.
        if (device!=null&&device.getName()!=null&&device.getName().contains("AB-")) {
            Log.v("info", device.getName()+"---"+device.getAddress());
            iszq=true;
        }
        return iszq;
    }

    /**WOOSIM打印机判断
     * @param device
     * @return
     */
    public static boolean isWoosim(BluetoothDevice device){
        boolean iswoosim=false;
        if (device!=null&&"WOOSIM".equals(device.getName())) {
            Log.v("info", device.getName()+"---"+device.getAddress());
            iswoosim=true;
        }
        return iswoosim;
    }

    public static boolean isSUNMI(){
        return false;
    }
}
