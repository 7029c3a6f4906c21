// Stand-in for the Baidu map SDK (the SDK, a renderer bound to its maker's servers, can't be had here).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
    public float zoom = 12;
    public LatLng target;

    public static class Builder {
        final MapStatus status = new MapStatus();

        public Builder zoom(float zoom) {
            status.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return status;
        }
    }
}
