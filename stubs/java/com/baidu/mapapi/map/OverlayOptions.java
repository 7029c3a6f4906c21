// Stand-in for the Baidu map SDK (the SDK, a renderer bound to its maker's servers, can't be had here).
package com.baidu.mapapi.map;

public interface OverlayOptions {
}
