/*
 * Covers two helpers. getBluetoothStatus maps the adapter's on or off state to a status string.
 * UnlockNotification.create builds a notification on its own channel; the channel ends up
 * registered with NotificationManager at low importance, and the notification has secret
 * visibility.
 */
package com.callavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bluetoothStatusFollowsTheAdapter() {
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        // Robolectric's adapter shadow applies enable and disable at once, so the status can be
        // read straight after each call.
        adapter.enable();
        assertEquals("BLUETOOTH_ENABLED", UtilitiesKt.getBluetoothStatus(context));
        adapter.disable();
        assertEquals("BLUETOOTH_DISABLED", UtilitiesKt.getBluetoothStatus(context));
    }

    @Test
    public void unlockNotificationUsesItsOwnQuietChannel() {
        Notification notification = UnlockNotification.create(context);
        // The test never creates the channel itself, so finding it on NotificationManager shows
        // that create registers it.
        assertEquals(UnlockNotification.CHANNEL_ID, notification.getChannelId());
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(UnlockNotification.CHANNEL_ID));
        assertEquals(NotificationManager.IMPORTANCE_LOW,
                manager.getNotificationChannel(UnlockNotification.CHANNEL_ID).getImportance());
        // VISIBILITY_SECRET keeps the notification off the lock screen.
        assertEquals(Notification.VISIBILITY_SECRET, notification.visibility);
    }
}
