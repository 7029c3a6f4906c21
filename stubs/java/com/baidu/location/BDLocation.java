// Stand-in for the Baidu location SDK's fix: wraps an Android Location (the SDK can't be had here).
// There is no geocoding server, so a fix has no address.
package com.baidu.location;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    final Location location;

    BDLocation(Location location) {
        this.location = location;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getSpeed() {
        return location.getSpeed();
    }

    public double getAltitude() {
        return location.getAltitude();
    }

    public float getRadius() {
        return location.getAccuracy();
    }

    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(location.getTime()));
    }

    /**
     * Always TypeGpsLocation in this stub; the Baidu SDK reports a code that varies with how the
     * fix was made.
     */
    public int getLocType() {
        return TypeGpsLocation;
    }

    public int getSatelliteNumber() {
        return location.getExtras() == null ? 0 : location.getExtras().getInt("satellites");
    }

    public float getDirection() {
        return location.getBearing();
    }

    public String getAddrStr() {
        return null;
    }
}
