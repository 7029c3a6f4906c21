// Stand-in for the Baidu map SDK (the SDK, a renderer bound to its maker's servers, can't be had here).
// A marker that the map holds, made by BaiduMap.addOverlay from MarkerOptions.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker {
    final BaiduMap map;
    LatLng position;
    final BitmapDescriptor icon;
    final Bundle extraInfo;
    boolean visible = true;

    Marker(BaiduMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        icon = options.icon;
        extraInfo = options.extraInfo;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        map.overlays.remove(this);
    }
}
