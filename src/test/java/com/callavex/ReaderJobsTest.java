/*
 * Runs the reader jobs against Robolectric's emulated application: permissions are granted or
 * denied on the shadow application, and the started or stopped services, the log and the thrown
 * error show what each call did. Each test first gets a host whose module has run initSDK through
 * initialized().
 */
package com.callavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import app.keystore.BleModeController;
import app.keystore.BleScanController;
import app.keystore.ConnectionOptions;
import app.keystore.PlatformGattClientFactory;
import app.keystore.WorkThread;

import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ble.BleScanService;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** The AssaAbloySDK reading jobs through the module as the package creates it. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {
    /**
     * The three Bluetooth runtime permissions; denying or granting them all decides whether
     * openClosestReader may scan.
     */
    private static final String[] BLUETOOTH = {Manifest.permission.BLUETOOTH_SCAN,
        Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT};
    /**
     * Shadow of the shared application, used to set permissions and to read back the services
     * started or stopped.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    /**
     * initSDK runs here so the API and its reader connection controller exist before the test
     * calls in.
     */
    private HostExample initialized() throws Exception {
        HostExample host = new HostExample();
        host.call("AssaAbloySDK", "initSDK");
        return host;
    }

    @Test
    public void openClosestReaderWithoutBluetoothPermissionsStartsNoScan() throws Exception {
        HostExample host = initialized();
        app.denyPermissions(BLUETOOTH);
        assertEquals(List.of("AssaAbloySDK.openClosestReader resolve PERMISSIONS issue"),
            host.call("AssaAbloySDK", "openClosestReader"));
        // No service start was recorded.
        assertNull(app.getNextStartedService());
    }

    @Test
    public void openClosestReaderStartsTheScanServiceInTheForegroundWithTheUnlockNotification() throws Exception {
        HostExample host = initialized();
        app.grantPermissions(BLUETOOTH);
        // Resolves with an empty string and starts BleScanService; the notification extra is what
        // lets the service run in the foreground.
        assertEquals(List.of("AssaAbloySDK.openClosestReader resolve "), host.call("AssaAbloySDK", "openClosestReader"));
        Intent start = app.getNextStartedService();
        assertEquals(BleScanService.class.getName(), start.getComponent().getClassName());
        assertTrue(start.hasExtra("notification"));
    }

    @Test
    public void theScanStopsWhereTheGattClientsClassSetUpDecodesTheCccDescriptorUuid() throws Exception {
        initialized();
        // The scan configuration comes from the controller initSDK set up, so the GATT client gets
        // the same UUIDs and connection parameters.
        ScanConfiguration configuration = MobileKeysApi.getInstance().getReaderConnectionController().getScanConfiguration();
        WorkThread workThread = new WorkThread("gatt");
        // A central controller built by the mode controller from the same work thread and mobile
        // keys, which is then handed to the client factory.
        BleScanController central = new BleModeController(RuntimeEnvironment.getApplication(), configuration, workThread,
            MobileKeysApi.getInstance().getMobileKeys()).createCentralController(workThread, MobileKeysApi.getInstance().getMobileKeys());
        // A failure in a class's static set-up reaches the caller as ExceptionInInitializerError,
        // which is a LinkageError, so that is the type asserted here.
        assertThrows(LinkageError.class, () -> new PlatformGattClientFactory().createGattClient(RuntimeEnvironment.getApplication(),
            workThread, configuration.lockServiceCodeUuids(), central, configuration.getReaderConnectionParams(),
            ConnectionOptions.Mode.PRIORITY_ON_CONNECTED));
        // The work thread is quit so its looper does not outlive the test.
        workThread.quit();
    }

    @Test
    public void stopScanStopsTheScanService() throws Exception {
        HostExample host = initialized();
        assertEquals(List.of("AssaAbloySDK.stopScan resolve "), host.call("AssaAbloySDK", "stopScan"));
        // stopScan resolves with an empty string, and the stop request names BleScanService.
        assertEquals(BleScanService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void getInfoLogsWhetherItScansTheConfigurationAndTheReadersAndResolves() throws Exception {
        HostExample host = initialized();
        assertEquals(List.of("AssaAbloySDK.getInfo resolve "), host.call("AssaAbloySDK", "getInfo"));
        // getInfo writes its report to the NEXJAVA log tag; the messages are collected so single
        // lines can be looked up.
        List<String> log = ShadowLog.getLogsForTag("NEXJAVA").stream().map(item -> item.msg).collect(Collectors.toList());
        // Right after initSDK no scan is running and no readers are known.
        assertTrue(log.contains("is Scanning: false"));
        assertTrue(log.contains("list Readers: []"));
    }
}
