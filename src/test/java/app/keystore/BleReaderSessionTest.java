/*
 * Robolectric tests of BleReaderSession in the peripheral role, driven by BleReaderCentral through
 * the GATT server shadow. A proxied MobileKeys provides a reader session that holds one one-byte
 * key. startedSession starts the session on a WorkThread, with an enabled adapter and a dual-mode
 * configuration for lock service code 1. drain waits until that thread has run the task it posts.
 * The tests check three things: a connecting reader is answered and a beacon advertised; a reader
 * left connected across stop and start does not block the next one; stopWithCallback waits for
 * DISCONNECTED.
 */
package app.keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.content.Context;
import android.content.pm.PackageManager;

import app.keystore.device.BleReaderCentral;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.ble.BluetoothMode;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.SessionState;
import com.assaabloy.mobilekeys.api.ble.TapOpeningTrigger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/** The peripheral role: the phone advertises, serves its lock service over GATT and answers a reader that connects. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BleReaderCentral.GattServerShadow.class)
public class BleReaderSessionTest {
    // keys whose session answers from a key in memory: the SDK's own are read from the encrypted store, which stops
    private static final MobileKeys KEYS = (MobileKeys) Proxy.newProxyInstance(MobileKeys.class.getClassLoader(),
        new Class<?>[] {MobileKeys.class},
        (proxy, method, args) -> method.getName().equals("openReaderSession") ? new KeyReaderSession(List.of(new byte[] {1})) : null);

    /**
     * The adapter and configuration are kept in fields so the first test can read the advertiser
     * and the service UUID after startedSession returns.
     */
    private BluetoothAdapter adapter;
    private ScanConfiguration configuration;

    /** The role for lock service code 1, started on an adapter that is on and can advertise. */
    private BleReaderSession startedSession(WorkThread thread) {
        Context context = RuntimeEnvironment.getApplication();
        adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        // The shadows stand in for hardware state: an enabled adapter, multi-advertisement support
        // and the BLE system feature.
        adapter.enable();
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The trailing 1 is the lock service code that the first test looks up again in
        // lockServiceCodeUuids.
        configuration = new ScanConfiguration.Builder(new OpeningTrigger[] {new TapOpeningTrigger(context)}, 1)
            .setBluetoothModeIfSupported(BluetoothMode.DUAL).build();
        // The channel gets its key from the proxied KEYS rather than from the SDK's store.
        BleReaderSession session = new BleReaderSession(thread, new ReaderListener(), new ReaderPacketProfileFactory(false),
            new SeosReaderChannel(KEYS, ChannelType.DEFAULT_CHANNEL), new ResultMonitorHolder());
        session.prepare(context, configuration);
        session.start();
        return session;
    }

    @Test
    public void aReaderConnectingToThePhoneIsAnsweredAndTheBeaconIsAdvertised() throws Exception {
        BleReaderSession session = startedSession(new WorkThread("peripheral"));

        // open returns one line naming the service found and the answer read, and the next line
        // compares it in full.
        String line = new BleReaderCentral("11:22:33:44:55:66").open();
        assertEquals("reader: service " + configuration.lockServiceCodeUuids().get(1).getServiceUuid() + ", answer F000000001019000", line);
        ShadowBluetoothLeAdvertiser advertiser = shadowOf(adapter.getBluetoothLeAdvertiser());
        // Advertising requests arrive asynchronously, so the test polls up to 50 × 20 ms, about
        // one second, for the second one.
        for (int i = 0; i < 50 && advertiser.getAdvertisementRequestCount() < 2; i++) {
            Thread.sleep(20);
        }
        AdvertiseData beacon = advertiser.getLastAdvertisingData();
        // 02 15, the UUID, four key bytes and the power byte
        assertEquals(23, beacon.getManufacturerSpecificData().get(0x4C).length);
        // Polls for up to one second more, until the session no longer counts the reader as
        // connected.
        for (int i = 0; i < 50 && session.isReaderConnected(); i++) {
            Thread.sleep(20);
        }
        assertFalse(session.isReaderConnected());
    }

    @Test
    public void aReaderStillConnectedWhenTheRoleStopsDoesNotHoldOffTheNextOne() throws Exception {
        WorkThread thread = new WorkThread("peripheral");
        BleReaderSession session = startedSession(thread);
        // Lets the work posted by start run before the first reader connects.
        drain(thread);
        // connect, unlike open, leaves this reader connected.
        new BleReaderCentral("11:22:33:44:55:01").connect();
        // the role stops (the adapter went off, say) with that reader still connected, and starts again
        session.stop();
        session.start();
        // Drains again so the restart has run before the second reader arrives.
        drain(thread);

        String line = new BleReaderCentral("11:22:33:44:55:02").open();
        // Stops and drains before asserting, so no posted work outlives the test.
        session.stop();
        drain(thread);
        // The line doubles as the assertion message, so a failure shows it in full.
        assertTrue(line, line.endsWith("answer F000000001019000"));
    }

    /** Waits until the work thread has run what was posted to it. */
    private static void drain(WorkThread thread) throws InterruptedException {
        // The count-down comes from a task posted last; await fails the test after one second.
        CountDownLatch done = new CountDownLatch(1);
        // Java lambdas passed where Kotlin expects () -> Unit must return Unit.INSTANCE.
        thread.post(() -> { done.countDown(); return Unit.INSTANCE; });
        assertTrue(done.await(1, TimeUnit.SECONDS));
    }

    @Test
    public void aStopAskedForWhileAReaderIsConnectedWaitsUntilItHasGone() throws Exception {
        // Neither prepare nor start is called: only the session-state callbacks drive this test.
        BleReaderSession session = new BleReaderSession(new WorkThread("peripheral"), new ReaderListener(), new ReaderPacketProfileFactory(false),
            new SeosReaderChannel(KEYS, ChannelType.DEFAULT_CHANNEL), new ResultMonitorHolder());
        CountDownLatch stopped = new CountDownLatch(1);
        session.onSessionState(SessionState.CONNECTED);
        session.stopWithCallback(() -> { stopped.countDown(); return Unit.INSTANCE; });
        // No callback within 100 ms counts as the stop being held while the reader is connected.
        assertFalse(stopped.await(100, TimeUnit.MILLISECONDS));
        session.onSessionState(SessionState.DISCONNECTED);
        assertTrue(stopped.await(1, TimeUnit.SECONDS));
        // Once the held stop has run, no stop is left pending.
        assertFalse(session.isStopPending());
    }
}
