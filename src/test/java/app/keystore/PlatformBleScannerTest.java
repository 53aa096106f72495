/*
 * Drives the platform BLE scanner against Robolectric's shadow Bluetooth stack. The test starts a
 * scan and checks that its filters admit a reader advertising the configured lock service and
 * reject one advertising random UUIDs. It then feeds a result through the scan callback the
 * scanner registered, switches the scanner to the in-range mode, and stops it. The listener turns
 * each callback into a string in events, and the final assertion fixes their order.
 */
package app.keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;

import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.ScanMode;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import app.keystore.device.BleLockReader;

import kotlin.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The scanner: it scans for the lock service only, scores the signal, and takes a new mode as readers come near. */
@RunWith(RobolectricTestRunner.class)
public class PlatformBleScannerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    /**
     * The scanner posts its work here; the thread is quit after each test so none outlives it.
     */
    private final WorkThread workThread = new WorkThread("scan");
    /**
     * With OPTIMIZE_POWER_CONSUMPTION, the first scan the scanner starts is expected to use
     * SCAN_MODE_LOW_POWER.
     */
    private final ScanConfiguration configuration = new ScanConfiguration.Builder(new OpeningTrigger[0], 1)
        .setScanMode(ScanMode.OPTIMIZE_POWER_CONSUMPTION).build();
    private final PlatformBleScanner scanner = new PlatformBleScanner(context, workThread, new ScanListener() {
        @Override public void onScanStarted() { events.add("started"); }
        @Override public void onScanStopped() { events.add("stopped"); }
        @Override public void onScanResult(BleScanRecord record) {
            // A result is recorded as address, rssi and local name, for example "AA:00:00:00:00:01
            // -43 door".
            events.add(record.address() + " " + record.rssi() + " " + record.advertisement().getLocalName());
        }
        @Override public void onScanStatusChanged(int status) { }
        @Override public void onScanCycleCompleted() { }
    }, configuration);

    @After
    public void quit() {
        workThread.quit();
    }

    @Test
    public void onlyTheLockServiceIsScannedForAndEachResultReachesTheListener() throws InterruptedException {
        // Before scanning, the shadow package manager reports the BLE feature and the adapter is
        // switched on.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        adapter.enable();
        ShadowBluetoothLeScanner radio = shadowOf(adapter.getBluetoothLeScanner());
        // The reader built below advertises the service and characteristic UUIDs of the pair at
        // index 1 of the configured lock service list.
        UuidPair lock = configuration.lockServiceCodeUuids().get(1);

        scanner.startScanning();
        assertTrue(scanner.isScanActive());
        // The first active scan on the shadow radio holds the settings, filters and callback that
        // startScanning registered.
        ShadowBluetoothLeScanner.ScanParams scan = radio.getActiveScans().get(0);
        assertEquals(ScanSettings.SCAN_MODE_LOW_POWER, scan.scanSettings().getScanMode());
        ScanResult lockReader = new BleLockReader("AA:00:00:00:00:01", lock.getServiceUuid(), lock.getCharacteristicUuid(), "door")
            .advertise(context, -50);
        ScanResult other = new BleLockReader("AA:00:00:00:00:02", UUID.randomUUID(), UUID.randomUUID(), "tv")
            .advertise(context, -50);
        assertTrue(scan.scanFilters().stream().anyMatch(f -> f.matches(lockReader)));
        assertFalse(scan.scanFilters().stream().anyMatch(f -> f.matches(other)));

        // The result is handed straight to the registered callback, as the radio would deliver it.
        scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, lockReader);
        // The scanner handles the result on the work thread. This marker task counts down when the
        // thread reaches it, and the test waits up to five seconds for that before going on.
        CountDownLatch done = new CountDownLatch(1);
        workThread.post(() -> {
            done.countDown();
            return Unit.INSTANCE;
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));

        // Entering the in-range mode changes the scan to SCAN_MODE_BALANCED and still leaves
        // exactly one active scan, so the old scan is replaced rather than joined by a second one.
        scanner.onReadersInRange();
        assertEquals(ScanSettings.SCAN_MODE_BALANCED, radio.getActiveScans().get(0).scanSettings().getScanMode());
        assertEquals(1, radio.getActiveScans().size());
        scanner.stopScanning();
        assertEquals(0, radio.getActiveScans().size());
        // The listener sees rssi -43 although the reader advertised -50, so the scanner changes
        // the value before passing it on. The mode change adds no started or stopped entry between
        // the two.
        assertEquals(List.of("started", "AA:00:00:00:00:01 -43 door", "stopped"), events);
    }
}
