/*
 * Static helpers that post and cancel one ongoing notification under a fixed id, so each show
 * replaces the previous one and cancel removes it.
 */
package com.elnoren.mobile.common.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.elnoren.mobile.R;

/** The app's one ongoing notification: shown while something goes on in the background. */
public class CommonNotificationService {
    private static final String CHANNEL_ID = "common";
    private static final int NOTIFICATION_ID = 1;

    public static void showNotification(Context context, String title, String text, PendingIntent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android O every notification needs a channel; creating one whose id already exists
        // keeps it, so this runs on every show, and the channel takes its name from the title
        // passed in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance posts the notification without sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Ongoing means the user cannot swipe it away; only cancelNotification removes it.
        builder.setSmallIcon(R.drawable.ic_notification).setContentTitle(title).setContentText(text)
                .setContentIntent(intent).setOngoing(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void cancelNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
