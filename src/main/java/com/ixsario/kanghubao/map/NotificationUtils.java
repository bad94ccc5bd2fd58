/*
 * Creates the app's single notification channel on Android 8 and later and hands out notification
 * builders bound to that channel.
 */
package com.ixsario.kanghubao.map;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;

public class NotificationUtils extends ContextWrapper {
    /**
     * Builders from getAndroidChannelNotification use this ID, so it has to match the channel
     * registered in createChannels.
     */
    public static final String ANDROID_CHANNEL_ID = "com.ixsario.kanghubao";
    public static final String ANDROID_CHANNEL_NAME = "ANDROID CHANNEL";
    private NotificationManager mManager;


    /**
     * The channel is created as soon as the object exists, so it may only be built on API 26 or
     * later, where NotificationChannel is available.
     */
    public NotificationUtils(Context base) {
        super(base);
        createChannels();
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void createChannels() {
        NotificationChannel androidChannel = new NotificationChannel(ANDROID_CHANNEL_ID,
                ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        androidChannel.enableLights(true);
        androidChannel.enableVibration(true);
        androidChannel.setLightColor(Color.GREEN);
        androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        // Registering a channel whose ID already exists does not reset settings the user changed,
        // so building this object again keeps those choices.
        getManager().createNotificationChannel(androidChannel);
    }
    private NotificationManager getManager() {
        // The manager is fetched once on first use and then reused.
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public Notification.Builder getAndroidChannelNotification(String title, String body) {
        // Auto-cancel removes the notification once the user taps it.
        return new Notification.Builder(getApplicationContext(), ANDROID_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setAutoCancel(true);
    }
}
