// Stand-in for the Baidu map SDK (the SDK, a renderer bound to its maker's servers, can't be had here).
// The view that the layout inflates; it holds the map and draws nothing of it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    final BaiduMap map = new BaiduMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onDestroy() {
        map.clear();
    }
}
