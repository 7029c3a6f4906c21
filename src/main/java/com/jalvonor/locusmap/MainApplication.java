/*
 * Keeps process-wide state in static fields that are set when the application is created. Every
 * activity adds itself in onCreate, and exit finishes each one registered.
 */
package com.jalvonor.locusmap;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app-wide state: the open activities, the context for the map SDK, the recording mode
 * and the path of the file being recorded.
 */
public class MainApplication extends Application {
    static MainApplication instance;
    static Context mContext;
    static String mode = "";
    /**
     * An empty value means nothing is being recorded. The recording tests expect it to return to
     * "" when recording ends.
     */
    static String wfp = "";
    List<Activity> list_activity = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mContext = getApplicationContext();
    }

    static MainApplication getInstance() {
        return instance;
    }

    void addActivity(Activity activity) {
        list_activity.add(activity);
    }

    void exit() {
        for (Activity activity : list_activity) {
            activity.finish();
        }
    }
}
