// Stand-in for the Baidu map SDK (the SDK, a renderer bound to its maker's servers, can't be had here).
// It keeps the overlays, the map type, the status and the listeners; the touches that would call
// the listeners come from the renderer.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
    final MapView mapView;
    final List<Object> overlays = new CopyOnWriteArrayList<>();
    final UiSettings uiSettings = new UiSettings();
    final MapStatus mapStatus = new MapStatus();
    int mapType = 1;
    MyLocationConfiguration myLocationConfiguration;
    OnMarkerClickListener onMarkerClickListener;
    OnMapClickListener onMapClickListener;
    OnMapLongClickListener onMapLongClickListener;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.status != null) mapStatus.zoom = update.status.zoom;
        if (update.target != null) mapStatus.target = update.target;
    }

    /**
     * Applies the update at once in this stub; the Baidu SDK animates the map toward it.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void clear() {
        overlays.clear();
    }

    /** Returns the Marker for MarkerOptions; other overlays are kept as their options. */
    public Object addOverlay(OverlayOptions options) {
        Object overlay = options instanceof MarkerOptions ? new Marker(this, (MarkerOptions) options) : options;
        overlays.add(overlay);
        return overlay;
    }

    /** Hands the callback a Bitmap of the map view. */
    public void snapshot(SnapshotReadyCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(mapView.getWidth(), 1), Math.max(mapView.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        callback.onSnapshotReady(bitmap);
    }
}
