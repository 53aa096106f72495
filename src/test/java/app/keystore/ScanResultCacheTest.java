/*
 * Feeds scan records into the filtered scanner, which caches readers by address, and records its
 * reader callbacks and mode callbacks in events. Records carry an address, an rssi and a time in
 * milliseconds. removeExpired drops readers by how long ago they were last heard, and signals are
 * smoothed by a moving average of two samples. A last test checks that the expired-peripheral
 * remover runs no cleanup for an empty map and throws ClassNotFoundException for a non-empty one.
 */
package app.keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The scan cache: readers come in, turn near and far by their signal, and expire when no longer heard. */
@RunWith(RobolectricTestRunner.class)
public class ScanResultCacheTest {
    private final List<String> events = new ArrayList<>();
    private final WorkThread workThread = new WorkThread("cache");
    private final FilteredScanner cache = new FilteredScanner(
        new ScanConfiguration.Builder(new OpeningTrigger[0], 1).build(), workThread,
        new DeviceScanListener() {
            @Override public void onReaderAppeared(BlePeripheral reader) { events.add("appeared " + reader.address()); }
            @Override public void onReaderUpdated(BlePeripheral reader) { events.add("updated " + reader.address()); }
            @Override public void onReaderDisappeared(BlePeripheral reader) { events.add("gone " + reader.address()); }
        },
        new ModeChangeCallback() {
            @Override public void onReadersInRange() { events.add("in range"); }
            @Override public void noReadersInRange() { events.add("none in range"); }
            @Override public void onTriggerModeChanged() { events.add("cache filled"); }
            @Override public void onTriggerModeReset() { events.add("cache empty"); }
        },
        SignalFilterCreator.movingAverage(2));

    @After
    public void quit() {
        workThread.quit();
    }

    /**
     * Each record has an empty advertisement; only the address, the rssi and the time matter to
     * the cache.
     */
    private Reader heard(String address, int rssi, long at) {
        return cache.addOrUpdate(BleScanRecord.Companion.obtain(address, rssi, new byte[0], at));
    }

    @Test
    public void readersExpireScanTimeoutAfterTheyWereLastHeard() {
        heard("AA:00:00:00:00:01", -50, 1000);
        heard("AA:00:00:00:00:02", -80, 4000);
        // Every addition reports a mode callback before its appeared callback, and "cache filled"
        // appears only when the first reader enters the empty cache.
        assertEquals(List.of("cache filled", "in range", "appeared AA:00:00:00:00:01", "in range",
            "appeared AA:00:00:00:00:02"), events);
        events.clear();

        // At 6500, the first reader, last heard at 1000, is 5500 ms old and the second, heard at
        // 4000, is 2500 ms old. Only the first expires, so the timeout lies above 2500 and at most
        // 5500.
        cache.removeExpired(6500);
        // "none in range" precedes the removal because the reader that stays is at -80 and is not
        // near.
        assertEquals(List.of("none in range", "gone AA:00:00:00:00:01"), events);
        assertEquals(List.of("AA:00:00:00:00:02"),
            cache.getSortedEntries().stream().map(Reader::address).collect(Collectors.toList()));
        events.clear();

        cache.removeExpired(9500);
        // At 9500 the second reader is 5500 ms old too. It goes, and the now empty cache reports
        // "cache empty" after it.
        assertEquals(List.of("gone AA:00:00:00:00:02", "cache empty"), events);
    }

    @Test
    public void aReaderIsNearWhileItsSmoothedSignalReachesTheNearThreshold() {
        // With a two-sample average, -80 alone is far. Adding -40 gives a mean of -60, which is
        // near. Adding -100 drops the -80, giving a mean of (-40 + -100) / 2 = -70, which is far
        // again.
        Reader reader = heard("AA:00:00:00:00:03", -80, 1000);
        assertEquals(false, reader.proximity().state().isNear());
        heard("AA:00:00:00:00:03", -40, 1100);
        assertEquals("the mean of -80 and -40 is -60, above -65", true, reader.proximity().state().isNear());
        heard("AA:00:00:00:00:03", -100, 1200);
        assertEquals(false, reader.proximity().state().isNear());
        // The first addition reports "none in range" because -80 is far, and each update reports
        // the mode before its updated callback.
        assertEquals(List.of("cache filled", "none in range", "appeared AA:00:00:00:00:03", "in range",
            "updated AA:00:00:00:00:03", "none in range", "updated AA:00:00:00:00:03"), events);
    }

    @Test
    public void thePeriodicCleanupStopsWhereItLooksUpItsClockByAHiddenName() {
        List<Long> cleanups = new ArrayList<>();
        // With an empty map the remover calls no cleanup, so cleanups stays empty.
        new ExpiredPeripheralRemover<>(Map.of(), now -> { cleanups.add(now); return kotlin.Unit.INSTANCE; }).onTaskComplete(null);
        assertEquals(List.of(), cleanups);
        // The same call with one entry throws ClassNotFoundException.
        assertThrows(ClassNotFoundException.class, () -> new ExpiredPeripheralRemover<>(Map.of("AA:00:00:00:00:04", "reader"),
            now -> { cleanups.add(now); return kotlin.Unit.INSTANCE; }).onTaskComplete(null));
    }
}
