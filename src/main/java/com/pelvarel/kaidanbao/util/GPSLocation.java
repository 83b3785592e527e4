package com.pelvarel.kaidanbao.util;

import android.app.Activity;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Toast;

public class GPSLocation {

    /**
     * Shows a toast in both cases. Returns true only when the GPS provider is enabled.
     */
    public static boolean gpsIsOpen(Activity context,LocationManager locationManager) {
        boolean open=false;
        // 判断gps是否打开
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(context, "GPS未开启", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "GPS已开启", Toast.LENGTH_SHORT).show();
            open=true;
        }
        return open;
    }

    public static Location getLocation(Activity context,LocationManager locationManager){
        //条件对象
        Criteria criteria = new Criteria();

        //查询精度：高
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        //是否查询海拨：否
        criteria.setAltitudeRequired(false);
        //是否查询方位角 : 否
        criteria.setBearingRequired(false);
        //电量要求：低
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        //返回最合适的符合条件的provider，第2个参数为true表示只返回已启用的provider
        String provider = locationManager.getBestProvider(criteria, true);
        // Returns the cached fix, which may be null, as it is when no provider is enabled. No new
        // location is requested.
        Location location = provider == null ? null : locationManager.getLastKnownLocation(provider);//获取最后已知位置


        return location;
    }
}
