package com.pelnora.selfcare.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

public class IconSwitchService extends Service {

    private Notification buildForegroundNotification() {
        String channelId = "icon_switch_channel";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Use IMPORTANCE_LOW to minimize visibility
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Icon Switch",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setSound(null, null);
            channel.setDescription("Handles app icon switching");

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(this, channelId)
                .setContentTitle("") // empty
                .setContentText("") // empty
                .setSmallIcon(android.R.drawable.stat_sys_download_done) // minimal icon (tray-allowed)
                .setPriority(NotificationCompat.PRIORITY_MIN) // lowest priority
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both extras are required, since ComponentName rejects a null class name.
        String newAlias = intent.getStringExtra("NEW_ALIAS");
        String oldAlias = intent.getStringExtra("OLD_ALIAS");

        // Show minimal foreground notification (satisfies Android requirement)
        startForeground(1, buildForegroundNotification());

        PackageManager pm = getPackageManager();
        // The new alias is enabled before the old one is disabled, so at least one launcher entry
        // stays enabled throughout.
        pm.setComponentEnabledSetting(
                new ComponentName(this, newAlias),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
        );
        pm.setComponentEnabledSetting(
                new ComponentName(this, oldAlias),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
        );

        // The 300 ms delay gives the component changes time to apply before the new alias is
        // launched.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                Intent launchIntent = new Intent();
                launchIntent.setComponent(new ComponentName(this, newAlias));
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(launchIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            stopSelf();
            // Ends the whole process whether or not the launch succeeded, so nothing queued after
            // this runs.
            Runtime.getRuntime().exit(0);
        }, 300);

        // Not restarted if killed, because the process exits on purpose.
        return START_NOT_STICKY;
    }
}
