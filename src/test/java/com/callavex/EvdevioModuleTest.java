/*
 * Drives the module registered as Evdevio through HostExample and watches Robolectric's BLE
 * scanner, its toasts and the module's private connection status. start should begin one filtered
 * scan and set SCANNING, a matching advertisement delivered through the scan callback should move
 * the status to READER_FOUND, and stop should end the scan with DISCONNECTED. Without the BLE
 * feature, or with the adapter off, start still answers JS but does not scan.
 */
package com.callavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;

import androidx.lifecycle.MutableLiveData;

import com.evdevio.badge.BadgeReader;
import com.evdevio.mobilebadge.mbref.enums.ConnectionStatus;
import com.evdevio.mobilebadge.mbref.ui.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EvdevioModuleTest {
    private final HostExample host = new HostExample();
    /**
     * Declared after host because it reads host.context, and field initializers run in declaration
     * order.
     */
    private final BluetoothAdapter adapter = host.context.getSystemService(BluetoothManager.class).getAdapter();
    private final ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());

    private void bleFeature(boolean present) {
        shadowOf(host.context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, present);
        // The adapter is switched on so each test starts enabled; one test then turns it off
        // again.
        adapter.enable();
    }

    @Test
    public void startScansForTheBadgeReaderAndStopEndsTheScan() throws Exception {
        bleFeature(true);
        EvdevioModule module = (EvdevioModule) host.modules.get("Evdevio");
        // The module tracks connection status only once it observes the AppController singleton.
        module.observeConnectionStatus(AppController.getInstance());
        // connectionStatusLD is private, so it is read by reflection to watch the status the
        // module keeps.
        Field field = EvdevioModule.class.getDeclaredField("connectionStatusLD");
        field.setAccessible(true);
        MutableLiveData<?> status = (MutableLiveData<?>) field.get(module);

        assertEquals(List.of("Evdevio.start callback Initialized EvdevioModule"), host.call("Evdevio", "start"));
        // start must leave exactly one active scan.
        assertEquals(1, scanner.getActiveScans().size());
        assertEquals(ConnectionStatus.SCANNING, status.getValue());

        // A ScanResult as the badge reader at this address would advertise it.
        ScanResult heard = new BadgeReader("00:11:22:33:44:55").advertise(host.context);
        ShadowBluetoothLeScanner.ScanParams scan = scanner.getActiveScans().get(0);
        // The scan's first filter must accept the result, or the scanner would never deliver it.
        assertTrue(scan.scanFilters().get(0).matches(heard));
        // Delivered straight through the registered callback, then the main looper is idled so the
        // status update lands.
        scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, heard);
        ShadowLooper.idleMainLooper();
        assertEquals(ConnectionStatus.READER_FOUND, status.getValue());

        assertEquals(List.of("Evdevio.stop callback Stopped EvdevioModule"), host.call("Evdevio", "stop"));
        // stop removes the scan and sets the status to DISCONNECTED.
        assertTrue(scanner.getActiveScans().isEmpty());
        assertEquals(ConnectionStatus.DISCONNECTED, status.getValue());
    }

    @Test
    public void withoutBleStartTellsJsAndDoesNotScan() throws Exception {
        bleFeature(false);
        // Without the BLE feature start answers with this message, shows it as a toast and never
        // scans.
        assertEquals(List.of("Evdevio.start callback BLE is not support on this device"),
                host.call("Evdevio", "start"));
        assertEquals("BLE is not support on this device", ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.getActiveScans().isEmpty());
    }

    @Test
    public void withTheAdapterOffStartWarnsAndBothCallsStillAnswer() throws Exception {
        bleFeature(true);
        adapter.disable();
        // With the adapter off start still reports itself initialized but warns by toast and does
        // not scan, and stop still answers.
        assertEquals(List.of("Evdevio.start callback Initialized EvdevioModule"), host.call("Evdevio", "start"));
        assertEquals("Bluetooth is not available", ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.getActiveScans().isEmpty());
        assertEquals(List.of("Evdevio.stop callback Stopped EvdevioModule"), host.call("Evdevio", "stop"));
    }
}
