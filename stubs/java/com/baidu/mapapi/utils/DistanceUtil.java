// Stand-in for the Baidu map SDK's distance helper (the SDK can't be had here): hands on to
// Android's geodesic distance.
package com.baidu.mapapi.utils;

import android.location.Location;

import com.baidu.mapapi.model.LatLng;

public class DistanceUtil {
    /** The distance between two points in metres. */
    public static double getDistance(LatLng p1, LatLng p2) {
        float[] results = new float[1];
        Location.distanceBetween(p1.latitude, p1.longitude, p2.latitude, p2.longitude, results);
        return results[0];
    }
}
