// Stand-in for the Baidu map SDK (the SDK, a renderer bound to its maker's servers, can't be had here).
// The renderer makes a MapPoi for a tapped point of interest.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapPoi {
    String name;
    LatLng position;

    public String getName() {
        return name;
    }

    public LatLng getPosition() {
        return position;
    }
}
