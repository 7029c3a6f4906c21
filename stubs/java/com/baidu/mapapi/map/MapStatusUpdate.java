// Stand-in for the Baidu map SDK (the SDK, a renderer bound to its maker's servers, can't be had here).
// A new status, or a new target at the current zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    final MapStatus status;
    final LatLng target;

    MapStatusUpdate(MapStatus status, LatLng target) {
        this.status = status;
        this.target = target;
    }
}
