// Stand-in for the Baidu map SDK (the SDK, a renderer bound to its maker's servers, can't be had here).
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
