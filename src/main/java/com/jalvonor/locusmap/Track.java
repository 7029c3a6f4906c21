/*
 * Holds one GPX track as filled by RWXML.read, with summary values and four parallel per-point
 * lists.
 */
package com.jalvonor.locusmap;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Track{
    String filename = "";
    String time_start = "";
    String time_end = "";
    String sduration = "";
    double distance;
    double speed_avg;
    long seconds;
    /**
     * Index i in list_point, list_alt, list_speed and list_distance describes the same trkpt.
     */
    List<LatLng> list_point = new ArrayList<>();
    List<Double> list_alt = new ArrayList<>();
    List<Double> list_speed = new ArrayList<>();
    List<Double> list_distance = new ArrayList<>();
}
