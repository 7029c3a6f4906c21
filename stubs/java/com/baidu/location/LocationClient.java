// Stand-in for the Baidu location SDK's client (the SDK can't be had here): it hands on to
// Android's LocationManager, GPS provider, and wraps each Location in a BDLocation.
package com.baidu.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    final Context context;
    final LocationManager locationManager;
    final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    LocationClientOption option = new LocationClientOption();
    final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            for (BDAbstractLocationListener listener : listeners) {
                listener.onReceiveLocation(new BDLocation(location));
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * Only posts the notification in this stub; the Baidu SDK also moves its location service into
     * the foreground with it.
     */
    public void enableLocInForeground(int id, Notification notification) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }

    public void start() {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0,
                locationListener, Looper.getMainLooper());
    }

    public void stop() {
        locationManager.removeUpdates(locationListener);
    }
}
