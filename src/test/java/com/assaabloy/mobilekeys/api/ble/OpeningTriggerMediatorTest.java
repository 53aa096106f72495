/*
 * Feeds scanned readers to OpeningTriggerMediator.onScanReceivedInternal and reads the route and
 * action it picks. reader() builds a scan entry whose proximity comes from a single RSSI reading,
 * so -50 and -90 dBm serve as near and far. The mediator keeps state between calls: it opens
 * nothing before start(), and a reader it has opened is not opened again until it has been seen
 * far.
 */
package com.assaabloy.mobilekeys.api.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.keystore.ReaderAdvertisement;
import app.keystore.BlePeripheral;
import app.keystore.BleScanRecord;
import app.keystore.OpeningRoute;
import app.keystore.ScanResultEntry;

/** The root trigger's choice: which reader the scan sees is opened, and over which route. */
@RunWith(RobolectricTestRunner.class)
public class OpeningTriggerMediatorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * An empty trigger array and 1 are enough here, since the tests only use this configuration's
     * default advertisement data.
     */
    private final ScanConfiguration configuration = new ScanConfiguration.Builder(new OpeningTrigger[0], 1).build();

    private ScanResultEntry reader(String address, int rssi) {
        // A moving average over one reading is that reading itself, so the entry's proximity
        // follows the RSSI of its latest update.
        ScanResultEntry entry = new ScanResultEntry(address, 0,
            configuration.defaultAdvertisementVendorData(), SignalFilterCreator.movingAverage(1).createFilter(address));
        // The record carries the given RSSI with empty advertisement bytes; the entry's own
        // proximity is passed back as the advertisement to update.
        entry.update(BleScanRecord.Companion.obtain(address, rssi, new byte[0], 0), entry.proximity(), RssiSensitivity.HIGH);
        return entry;
    }

    @Test
    public void aTapOpensANearReaderOverBleOnceUntilItHasBeenSeenFar() {
        OpeningTriggerMediator mediator = new OpeningTriggerMediator(new OpeningTrigger[] {new TapOpeningTrigger(context)});
        ScanResultEntry near = reader("AA:00:00:00:00:01", -50);
        // Before start() the mediator answers every scan with route NONE.
        assertEquals("not started", OpeningRoute.NONE, mediator.onScanReceivedInternal(context, near).getRoute());

        mediator.start();
        OpeningTriggerMediator.Result opened = mediator.onScanReceivedInternal(context, near);
        assertEquals(OpeningRoute.BLE, opened.getRoute());
        assertSame(near, opened.getAction().reader());
        assertEquals(OpeningType.PROXIMITY, opened.getAction().openingType());
        // The same near reader seen again is not opened a second time.
        assertEquals(OpeningRoute.NONE, mediator.onScanReceivedInternal(context, near).getRoute());

        // The reading at -90 counts as far: it opens nothing itself but re-arms the reader, so the
        // next near reading at -50 opens over BLE again.
        assertEquals(OpeningRoute.NONE, mediator.onScanReceivedInternal(context, reader("AA:00:00:00:00:01", -90)).getRoute());
        assertEquals(OpeningRoute.BLE, mediator.onScanReceivedInternal(context, near).getRoute());
    }

    @Test
    public void aNetworkOnlyTriggerOpensOverTheNetworkOnlyReadersThatSupportIt() {
        // The tap trigger with only its connection mode overridden, so any difference from the
        // first test comes from NETWORK_ONLY.
        OpeningTrigger networkOnly = new TapOpeningTrigger(context) {
            @Override
            public ConnectionMode getConnectionMode() {
                return ConnectionMode.NETWORK_ONLY;
            }
        };
        OpeningTriggerMediator mediator = new OpeningTriggerMediator(new OpeningTrigger[] {networkOnly});
        mediator.start();
        // These calls pass a null context; the plain scan entry is expected to open nothing under
        // a network-only trigger.
        OpeningTriggerMediator.Result bleOnly = mediator.onScanReceivedInternal(null, reader("AA:00:00:00:00:02", -50));
        assertEquals(OpeningRoute.NONE, bleOnly.getRoute());

        ReaderAdvertisement signal = configuration.defaultAdvertisementVendorData();
        signal.setRssi(-50);
        // A hand-made Reader at -50 that reports network support and a network address, which is
        // what the network-only trigger can open.
        Reader networked = new Reader() {
            @Override public String address() { return "AA:00:00:00:00:03"; }
            @Override public BlePeripheral.Timing timing() { return new BlePeripheral.Timing(0); }
            @Override public ReaderAdvertisement proximity() { return signal; }
            @Override public void update(BleScanRecord record, ReaderAdvertisement advertisement, RssiSensitivity sensitivity) { }
            @Override public boolean isNetworkSupported() { return true; }
            @Override public String networkAddress() { return "localhost"; }
            @Override public boolean isEnhancedTapSupported() { return false; }
        };
        assertEquals(OpeningRoute.NETWORK, mediator.onScanReceivedInternal(null, networked).getRoute());
        // A second scan of the same reader yields no action.
        assertNull(mediator.onScanReceivedInternal(null, networked).getAction());
    }
}
