/*
 * Builds and posts the app's notification from the fields of a Notification holder. On Android O
 * and later it first registers a high-importance channel carrying a custom sound; below O the same
 * sound and high priority are set on the builder instead. Tapping opens
 * NotificationDetailsActivity with the message and custom name as extras. Fixed notification and
 * request IDs mean each post replaces the previous one.
 */
package com.galromex.epioneercrm.Notifictions;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.galromex.epioneercrm.HomeActivity;
import com.galromex.epioneercrm.R;

public class NotificationUtils {

    /**
     * Single fixed ID, so each posted notification replaces the one before instead of stacking.
     */
    private static final int App_Notification_ID = 2259;
    /**
     * Shared request code; with FLAG_UPDATE_CURRENT a later call rewrites the extras of the
     * pending intent already issued, so the tap target always carries the latest message.
     */
    private static final int App_Pending_Intent_ID = 9522;

    public static void createNotification(Notification notification) {

        // notification.context must be set; every system service, string and resource lookup below
        // goes through it.
        NotificationManager notificationManager = (NotificationManager) notification.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Create the notification channel

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // From O on the sound belongs to the channel rather than the notification; the same
            // resource URI is put on the builder below O.
            Uri sound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + notification.context.getPackageName() + "/2131755008");
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
            NotificationChannel notificationChannel = new NotificationChannel(notification.context.getString(R.string.archdeco_notification_channel_id), notification.context.getString(R.string.main_notification_channel_name),
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setSound(sound,attributes);
            // Called on every post; creating a channel whose ID already exists leaves its original
            // sound in place.
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The details activity reads "custom_name" from these extras.
        Intent notificationIntent = new Intent(notification.context, NotificationDetailsActivity.class);
        notificationIntent.putExtra("message", notification.message);
        notificationIntent.putExtra("custom_name", notification.customName);
        // If the details screen is already in the task, CLEAR_TOP closes the activities above it.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(notification.context, App_Pending_Intent_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + notification.context.getPackageName() + "/2131755008");
        Uri soundHUri=Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + notification.context.getPackageName() + "/raw/light.mp3");
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(notification.context,
                notification.context.getString(R.string.archdeco_notification_channel_id))
                .setColor(ContextCompat.getColor(notification.context, R.color.colorPrimary))
                .setSmallIcon(R.mipmap.ic_stat_ic_icon)
                .setLargeIcon(largeIcon(notification.context))
                .setContentTitle(notification.messageTitle)
                .setAutoCancel(true)
                .setContentText(notification.messageBody)
                .setContentIntent(pendingIntent);

        // Below O, where channels do not exist, priority and sound must be set on the builder
        // itself; from O on both come from the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                notificationBuilder.setSound(soundUri);
            }
        }

        notificationManager.notify(App_Notification_ID, notificationBuilder.build());
    }

    private static PendingIntent contentIntent(Context context) {
        Intent startActivityIntent = new Intent(context, HomeActivity.class);
        return PendingIntent.getActivity(context, App_Pending_Intent_ID, startActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The logo bitmap is decoded again on every notification.
     */
    private static Bitmap largeIcon(Context context) {
        Resources res = context.getResources();
        return BitmapFactory.decodeResource(res, R.drawable.arch_logo);
    }
}
