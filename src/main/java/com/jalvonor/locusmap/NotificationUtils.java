/*
 * Wraps a context so that constructing it registers the app's notification channel.
 * getAndroidChannelNotification then returns a builder on that channel with title, text and small
 * icon already set; the caller adds more and builds it. Notification channels require API 26 or
 * later.
 */
package com.jalvonor.locusmap;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Builds the notifications of the app on a channel that it creates.
 */
public class NotificationUtils extends ContextWrapper {
    static final String ANDROID_CHANNEL_ID = "com.jalvonor.locusmap.LOCATION";

    public NotificationUtils(Context base) {
        super(base);
        NotificationChannel channel = new NotificationChannel(ANDROID_CHANNEL_ID, "定位",
                NotificationManager.IMPORTANCE_DEFAULT);
        // Creating a channel with an id that already exists does not add a second channel, so
        // repeated construction leaves one.
        getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }

    public Notification.Builder getAndroidChannelNotification(String title, String text) {
        return new Notification.Builder(getApplicationContext(), ANDROID_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_launcher);
    }
}
