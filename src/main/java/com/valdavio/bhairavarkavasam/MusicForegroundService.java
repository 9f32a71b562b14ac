/*
 * Posts a foreground notification, stores the "type" and "value" extras in static fields and
 * broadcasts a "start" action with them to MusicReceiver, which loads the songs and builds the
 * player. The static running flag is set on each start. onDestroy clears running, type and value.
 */
package com.valdavio.bhairavarkavasam;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

public class MusicForegroundService extends Service {
    public static boolean running = false;
    public static String type = null;
    public static String value = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent notificationIntent = new Intent(this, SplashActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Tapping this placeholder notification opens SplashActivity as a new task, with any older
        // task cleared.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("Music Player", "Music Player", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
            mBuilder = new NotificationCompat.Builder(this, "Music Player")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(getString(R.string.app_name))
                    .setStyle(new MediaStyle())
                    .setContentIntent(pendingIntent);
        }else {
            mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(getString(R.string.app_name))
                    .setStyle(new MediaStyle())
                    .setContentIntent(pendingIntent);
        }
        Notification notification = mBuilder.build();
        // Id 101 is the id MusicReceiver passes to notify, so its later updates replace this
        // placeholder notification instead of adding a second one.
        startForeground(101, notification);
        if (intent != null){
            Bundle bundle = intent.getExtras();
            if (bundle != null){
                // Both extras must be present to overwrite the stored pair. An intent without them
                // reuses the last stored type and value, which are null after onDestroy.
                if (bundle.containsKey("type") && bundle.containsKey("value")){
                    type = bundle.getString("type");
                    value = bundle.getString("value");
                    Log.d("Tag", "MusicForegroundReceived " + value +type);
                }
            }
        }
        // The receiver gets the stored pair even when this intent carried none.
        Intent startIntent = new Intent(this, MusicReceiver.class);
        startIntent.putExtra("action","start");
        startIntent.putExtra("type",type);
        startIntent.putExtra("value",value);
        sendBroadcast(startIntent);
        running = true;
        // With START_NOT_STICKY the system does not recreate the service after killing it, so it
        // runs again only on a new start request.
        return START_NOT_STICKY;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing these means a later start without extras broadcasts a null type and value.
        running = false;
        type = null;
        value = null;
    }
}
