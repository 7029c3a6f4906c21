/*
 * Tracks the device's position without a map view: onCreate starts a location client that delivers
 * fixes to the inner listener, which updates the trip fields, appends accepted points to the track
 * file through RWXML and starts a thread running upload to send the point. The listener and upload
 * share the activity's fields (position, speed, error radius, date, distancesend), so upload reads
 * whatever the latest fix left there. Both text views are rewritten on every fix, whether it is
 * accepted or not.
 */
package com.jalvonor.locusmap;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NoMapMode extends Activity{

    TextView textView_info, textView_trip;
    LocationClient mLocationClient;
    boolean isFirstLoc=true;
    Notification mNotification;
    /**
     * lc is the total accepted path length in metres; ltt1 and lgt1 hold the coordinates of the
     * last accepted fix.
     */
    double ltt, lgt, ltt1, lgt1, speed, alt, lc=0, distance, speedmax=0;
    long duration;
    double distancesend=0;
    SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    /**
     * Set to GMT+0 in onCreate so that an elapsed millisecond count formats as a duration, e.g.
     * 3,725,000 ms gives 01:02:05.
     */
    SimpleDateFormat timeformatd = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    SimpleDateFormat dateformat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    Date time_start, date;
    String upload_result, sduration, filename = "";
    int ER, lci, d = 0;
    LatLng p1, p2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addActivity(this);
        MainApplication.mContext = this;
        MainApplication.mode="nomap";
        timeformat.setTimeZone(TimeZone.getDefault());
        timeformatd.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        // The SDK is initialized and the notification is built before the location client is
        // created and moved to the foreground.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_nomap);
        textView_info = (TextView)findViewById(R.id.textView_info);
        textView_trip = (TextView)findViewById(R.id.textView_copyright);

        MyLocationListenner myLocationListener = new MyLocationListenner();
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(myLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Asks for a fix every 5000 ms.
        option.setScanSpan(5000);
        mLocationClient.setLocOption(option);
        initNotification();
        mLocationClient.enableLocInForeground(1, mNotification);
        mLocationClient.start();

        date=new Date();
        time_start = date;
        // The file created here and filename share one yyyyMMddHHmmss stamp of the start time,
        // which lets RWXML.add later name the same track.
        RWXML.create(dateformat1.format(date));
        filename = dateformat1.format(time_start) + ".gpx";
    }

    @Override
    protected void onDestroy() {
        // Stops fix delivery to the listener when the activity is destroyed.
        mLocationClient.stop();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0,0,0,"退出");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int item_id = item.getItemId();
        switch(item_id){
            case 0:
                // Clearing the shared mode and wfp fields and finishing ends tracking; the home
                // item and the back key only open MenuActivity and leave this activity and its
                // location client running.
                MainApplication.wfp="";
                MainApplication.mode="";
                finish();
                startActivity(new Intent(this, MenuActivity.class));
                break;
            case android.R.id.home:
                startActivity(new Intent(this, MenuActivity.class));
                break;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            startActivity(new Intent(this, MenuActivity.class));
            // Consuming the back key keeps the activity from finishing, so recording goes on.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class MyLocationListenner extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null)
                return;

            date=new Date();
            duration=date.getTime() - time_start.getTime();
            ltt = location.getLatitude();
            lgt = location.getLongitude();
            BigDecimal BD = BigDecimal.valueOf(location.getSpeed());
            // Rounds half-up to two decimals, e.g. 3.14159 becomes 3.14.
            speed = BD.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            BD = BigDecimal.valueOf(location.getAltitude());
            alt = BD.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            p1 = new LatLng(ltt, lgt);
            // On the first fix p2 equals p1, so the first distance is 0.
            if (isFirstLoc) {
                p2 = p1;
                ltt1 = ltt;
                lgt1 = lgt;
                isFirstLoc = false;
            }
            BD = BigDecimal.valueOf(DistanceUtil.getDistance(p1, p2));
            distance = BD.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            // Math.round turns the float radius into an int: a radius of 99.6 rounds to 100 and is
            // rejected, and so is 0.
            ER = Math.round(location.getRadius());

            // Only accept fixes whose error radius is below 100 m
            if(ER > 0 && ER < 100) {

                if (speed > speedmax)
                    speedmax = speed;
                ltt1 = ltt;
                lgt1 = lgt;
                // Only accepted fixes move p2, so after a rejected fix the next distance is
                // measured from the last accepted point.
                p2 = p1;
                // Double.toString switches to E notation at 10^7 or more, so such distances are
                // not added. Since distances are rounded to two decimals, the small-magnitude E
                // form cannot occur here.
                if (!String.valueOf(distance).contains("E")) {
                    lc += distance;
                    distancesend = distance;
                }

                sduration = timeformatd.format(duration);
                new Thread(upload).start();

                String sltt = String.valueOf(ltt);
                String slgt = String.valueOf(lgt);
                // A point with E-notation coordinates, or one 200 m or more from the last accepted
                // fix, is kept out of the track file but still counts toward lc and is still
                // uploaded.
                if (!sltt.contains("E") && !slgt.contains("E") && distance < 200)
                    RWXML.add(filename, dateformat.format(date), sltt, slgt, String.valueOf(alt), String.valueOf(speed));
                // Truncates toward zero, e.g. 152.87 m is shown as 152.
                lci = (int) lc;
            }
            textView_info.setText(location.getTime() + "\nLocType：" + location.getLocType() + "\n纬度：" + ltt
                    + "\n经度：" + lgt + "\n误差半径：" + ER + "米" + "\n速度：" + speed + "米/秒" + "\n位移：" + distance + "米"
                    + "\n卫星数目：" + location.getSatelliteNumber() + "\n地址：" + location.getAddrStr());
            textView_trip.setText("开始时间：" + timeformat.format(time_start) +  "\n时长：" + sduration + "\n路程：" + lci + "米"
                    + "\n速度：" + speed + "米/秒" + "\n最大速度：" + speedmax + "米/秒"
                    + "\n方向：" + location.getDirection() + "\n上传：" + upload_result);
            distance=0;
        }
    }

    // Uploads the current point to the server
    Thread upload = new Thread(){
        // Runs once per accepted fix and reads the shared fields when it runs, so a later fix may
        // already have replaced them.
        public void run() {
            String dateu="";
            String timeu="";
            try {
                dateu= URLEncoder.encode(dateformat2.format(date),"utf-8");
                // If encoding throws, the empty strings are sent in the query.
                timeu=URLEncoder.encode(new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date),"utf-8");
            } catch (Exception e) {
                Log.e(""+Thread.currentThread().getStackTrace()[2], e.toString());
            }
            Log.e(""+Thread.currentThread().getStackTrace()[2], "误差半径："+ER);
            // Checks the error radius again because ER may have changed since the thread was
            // started.
            if(ER > 0 && ER < 100) {
                upload_result=Utils.sendURLResponse("http://locusmap.example/locusmap/add.php?date="
                        +dateu+"&time="+timeu+"&longitude="+lgt+"&latitude="+ltt+"&speed="+speed+"&distance="+distancesend);
            }
            // Resetting distancesend means each segment length is sent in at most one upload.
            distancesend=0;
        }
    };

    void initNotification() {
        NotificationUtils notificationUtils = new NotificationUtils(this);
        Notification.Builder builder = notificationUtils.getAndroidChannelNotification("轨迹地图", "正在定位");
        mNotification = builder.build();
        // Replaces the defaults so the foreground notification plays the default sound.
        mNotification.defaults = Notification.DEFAULT_SOUND;
    }
}
