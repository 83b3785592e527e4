/*
 * Returns the first IPv4 address that is not loopback, walking interfaces and their addresses in
 * the order the platform lists them. Returns "" when none is found or the enumeration throws.
 */
package com.pelvarel.kaidanbao.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class IpUtil {

    // 获取手机IP地址
    public static String getIpAddressString(){
        try{
            for(Enumeration<NetworkInterface> enNetI = NetworkInterface .getNetworkInterfaces(); enNetI.hasMoreElements(); ){
                NetworkInterface netI = enNetI.nextElement();
                for(Enumeration<InetAddress> enumIpAddr = netI .getInetAddresses(); enumIpAddr.hasMoreElements();){
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // IPv6 addresses are skipped, even on an interface that also has an IPv4
                    // address.
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
