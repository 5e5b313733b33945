/*
 * Becomes a foreground service with an ongoing notification built from the "entitySetting" texts,
 * which default to empty. It then runs one WorkThread on a Timer every 30 seconds, the first run
 * 30 seconds after creation. onDestroy cancels both, and START_STICKY asks the system to recreate
 * the service, repeating onCreate, after it is killed.
 */
package com.pritenia.yingyanlirary.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import com.pritenia.R;
import com.pritenia.yingyanlirary.utils.WorkThread;

import java.util.Timer;

/**
 * Keep-alive service started by YingYanUtil: runs in the foreground and runs WorkThread on a
 * timer, well within the two minutes allowed between gathered points.
 */
public class AliveServiceA extends Service {
    private static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "alive_service";
    private static final long PERIOD = 30 * 1000;
    private Timer mTimer;
    private WorkThread mWorkThread;

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences preferences = getSharedPreferences("entitySetting", MODE_PRIVATE);
        Notification.Builder builder;
        // Android 8 and later need a channel to post the notification; low importance keeps it
        // silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.alive_channel), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setSmallIcon(R.mipmap.location_icon)
                .setContentTitle(preferences.getString("notification_title", ""))
                .setContentText(preferences.getString("notification_content", ""))
                .setOngoing(true)
                .build();
        // Called in onCreate so the notification goes up as soon as the service starts.
        startForeground(NOTIFICATION_ID, notification);

        // Each onCreate builds a new WorkThread because a TimerTask can be scheduled only once.
        mWorkThread = new WorkThread();
        mWorkThread.setWorkContext(this);
        mTimer = new Timer(true);
        mTimer.schedule(mWorkThread, PERIOD, PERIOD);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mWorkThread.cancel();
        mTimer.cancel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is only started.
        return null;
    }
}
