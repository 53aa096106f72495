package com.callavex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.util.Objects;

/**
 * <p>
 * Implementation of the unlock notification.
 * </p>
 */
public final class UnlockNotification {
    /**
     * Channel ID for the unlock key notification
     */
    public static final String CHANNEL_ID = "unlock";


    // ===========================================================
    // Constructors
    // ===========================================================

    /**
     * Hidden default constructor
     */
    private UnlockNotification() {
    }

    // ===========================================================
    // Methods
    // ===========================================================

    /**
     * Creates the unlock notification
     *
     * @param context used to build the notification
     * @return notification <code>Notification</code>
     */
    public static Notification create(final Context context) {
        // Channels must exist before posting on Android 8+. Re-creating an existing channel ID
        // leaves its user-changed settings as they are.
        createNotificationChannel(context);

        // VISIBILITY_SECRET hides it on the lock screen; setOnlyAlertOnce stops re-alerting when
        // the notification is updated.
        return notificationBuilder(context,
                CHANNEL_ID).setContentTitle("Unlock")
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle("Unlock"))
                .setOnlyAlertOnce(true).setVisibility(NotificationCompat.VISIBILITY_SECRET).build();
    }

    private static void createNotificationChannel(final Context context) {
        // NotificationChannel is API 26+, so callers must run on Android 8 or later.
        // IMPORTANCE_LOW shows the notification without sound.
        NotificationChannel unlockChannel = new NotificationChannel(CHANNEL_ID, "channel_name",
                NotificationManager.IMPORTANCE_LOW);
        Objects.requireNonNull(context.getSystemService(NotificationManager.class))
                .createNotificationChannel(unlockChannel);
    }

    /**
     * Creates a new notification builder with color and small icon set.
     *
     * @param context   used to build the notification
     * @param channelId ID of the notification channel to use
     * @return notification builder
     */
    public static NotificationCompat.Builder notificationBuilder(final Context context, String channelId) {
        // Uses platform resources for the color and icon, so no app resources are needed.
        return new NotificationCompat.Builder(context, channelId).setColor(
                        ContextCompat.getColor(context, android.R.color.holo_blue_bright))
                .setSmallIcon(android.R.drawable.btn_plus);
    }
}
