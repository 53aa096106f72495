/*
 * Drives KisiBeaconTracker over Robolectric's Bluetooth shadows: tests build iBeacon frames, start
 * ranging, advance the main looper and check the KisiBeacon batches and errors the tracker passes
 * to its two callbacks. Results added to the shadow scanner reach each scan that starts, whereas a
 * result fed straight into the callback is heard once, which lets a test keep a beacon in range or
 * let it vanish.
 */
package de.telneria.android.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import kotlin.Unit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KisiBeaconTrackerTest {
    private static final UUID KISI = UUID.fromString("6f9e62a8-5186-11ea-8ed0-4314341d01dd");
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<List<KisiBeacon>> batches = new ArrayList<>();
    private final List<Exception> failures = new ArrayList<>();
    private BluetoothAdapter adapter;
    private KisiBeaconTracker tracker;

    @Before
    public void setUp() {
        adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        Shadows.shadowOf(adapter).setEnabled(true);
        Shadows.shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The first callback records errors and the second records each reported batch; both
        // return Unit because the tracker takes Kotlin functions.
        tracker = new KisiBeaconTracker(context, e -> {
            failures.add(e);
            return Unit.INSTANCE;
        }, beacons -> {
            batches.add(beacons);
            return Unit.INSTANCE;
        });
    }

    /** An iBeacon frame: flags, then Apple's manufacturer data 02 15, uuid, major, minor, tx power. */
    private ScanResult frame(int type, UUID uuid, int major, int minor) {
        // The 26 after the flags counts the manufacturer block: its type byte, company 4C 00, two
        // type bytes, 16 UUID bytes, major, minor and tx power; with the three flag bytes this
        // fills all 30 bytes.
        byte[] bytes = ByteBuffer.allocate(30).put(new byte[] {2, 1, 6, 26, (byte) 0xFF, 0x4C, 0x00})
                .putShort((short) type).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) -59).array();
        return new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(bytes), -60, 0);
    }

    private ShadowBluetoothLeScanner scanner() {
        return Shadows.shadowOf(adapter.getBluetoothLeScanner());
    }

    @Test
    public void aLockBeaconIsReportedOnceWhileItStaysInRange() {
        // The frame carries major 0x1234 XOR minor, yet 0x1234 is reported, so the tracker undoes
        // the XOR with the minor.
        scanner().addScanResult(frame(0x0215, KISI, 0x1234 ^ 0x0B0B, 0x0B0B));
        tracker.startRanging();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(List.of(List.of(new KisiBeacon(0x1234, 0x0B0B))), batches);

        // The beacon is still heard in later windows, yet no second batch arrives: an unchanged
        // set is not reported again.
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        assertEquals(1, batches.size());

        tracker.stopRanging();
        assertTrue(scanner().getScanCallbacks().isEmpty());
    }

    @Test
    public void framesOfOtherLayoutsOrRegionsAreLeftOut() {
        // A wrong layout type 0216 and a UUID outside the region: neither produces any batch.
        scanner().addScanResult(frame(0x0216, KISI, 1, 2));
        scanner().addScanResult(frame(0x0215, UUID.randomUUID(), 1, 2));
        tracker.startRanging();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(List.of(), batches);
    }

    @Test
    public void aBeaconNoLongerSeenExpires() {
        tracker.startRanging();
        ScanCallback callback = scanner().getScanCallbacks().iterator().next();
        // Delivered once through the callback rather than stored in the shadow, so later scans no
        // longer hear it and it expires.
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, frame(0x0215, KISI, 5, 0));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);

        // Going out of range is reported as an empty batch.
        assertEquals(List.of(List.of(new KisiBeacon(5, 0)), List.of()), batches);
    }

    @Test
    public void withoutLocationPermissionNothingScans() {
        Shadows.shadowOf(context).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tracker.startRanging();
        assertTrue(scanner().getScanCallbacks().isEmpty());
        // A missing permission is not treated as a failure either.
        assertEquals(List.of(), failures);
    }

    @Test
    public void bluetoothOffIsAScanFailure() {
        Shadows.shadowOf(adapter).setEnabled(false);
        tracker.startRanging();
        assertEquals(1, failures.size());
    }
}
