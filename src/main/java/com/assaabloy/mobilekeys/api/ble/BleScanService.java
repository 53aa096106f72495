/*
 * Android service that keeps reader scanning alive while it runs. The static helpers start or stop
 * it by intent, and a start may promote it to the foreground when a notification is attached. The
 * first start builds a work thread and a mode controller from the process-wide MobileKeysApi and
 * starts the configured Bluetooth roles, while later starts only report a resume. Destroying it
 * tears the roles down, reports the stop and ends the work thread. MobileKeysApi.initialize must
 * have run before the first start, since the scan configuration is read from its controller.
 */
package com.assaabloy.mobilekeys.api.ble;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.assaabloy.mobilekeys.api.MobileKeysApi;

import java.util.UUID;

import app.keystore.BleModeController;
import app.keystore.PlatformHolder;
import app.keystore.WorkThread;

/**
 * Scans for readers and opens them while it runs: started (in the foreground with a notification, or in the
 * background) and stopped through its static methods; it runs the Bluetooth roles of the scan configuration through a
 * {@link BleModeController} on its own work thread.
 */
public class BleScanService extends Service {
    private static final String EXTRA_NOTIFICATION = "notification";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Random for each service instance, so the platform hooks can tell one scan's start, resumes
     * and stop from another's.
     */
    private final String scanSessionId = UUID.randomUUID().toString();
    private WorkThread workThread;
    private BleModeController modeController;
    private ScanConfiguration scanConfiguration;

    public static void startScanning(Context context) {
        context.startService(new Intent(context, BleScanService.class));
    }

    /**
     * startForegroundService obliges the service to call startForeground soon after, which
     * onStartCommand does when this notification extra is present.
     */
    public static void startForegroundScanning(Context context, Notification notification) {
        context.startForegroundService(new Intent(context, BleScanService.class).putExtra(EXTRA_NOTIFICATION, notification));
    }

    public static void stopScanning(Context context) {
        context.stopService(new Intent(context, BleScanService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a sticky restart the system may deliver a null intent; an empty one lets the extra
        // lookup and the platform hooks proceed.
        Intent extra = intent == null ? new Intent() : intent;
        Notification notification = extra.getParcelableExtra(EXTRA_NOTIFICATION, Notification.class);
        if (notification != null) {
            startForeground(NOTIFICATION_ID, notification);
        }
        // modeController doubles as the set-up flag: it is null before the first start and again
        // after onDestroy.
        if (modeController == null) {
            MobileKeysApi api = MobileKeysApi.getInstance();
            scanConfiguration = api.getReaderConnectionController().getScanConfiguration();
            workThread = new WorkThread("BleScanService");
            modeController = new BleModeController(this, scanConfiguration, workThread, api.getMobileKeys());
            modeController.restartModes();
            PlatformHolder.INSTANCE.getImpl().onScanStarted(scanSessionId, extra);
        } else {
            PlatformHolder.INSTANCE.getImpl().onScanResumed(scanSessionId, extra);
        }
        // START_STICKY asks the system to recreate the service after it is killed, which is why a
        // null intent is handled above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (modeController != null) {
            // Uses the configuration captured on the first start, so the roles released are the
            // ones that were started.
            modeController.releaseModeWithTeardown(scanConfiguration.bluetoothMode(), true, null);
            PlatformHolder.INSTANCE.getImpl().onScanStopped(scanSessionId);
            // The thread is quit after the teardown has been handed to the controller; quitSafely
            // still runs messages already due.
            workThread.quit();
            modeController = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
