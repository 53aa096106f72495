/*
 * Checks the defaults that ScanConfiguration.Builder gives and how setBluetoothModeIfSupported
 * depends on whether Robolectric's default Bluetooth adapter reports multiple advertisement
 * support.
 */
package com.assaabloy.mobilekeys.api.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanConfigurationTest {
    /**
     * One trigger that keeps every default method, so the builder gets a non-empty array.
     */
    private final OpeningTrigger[] triggers = {new OpeningTrigger() { }};

    @Test
    public void theBuilderDefaultsToCentralLowPowerForegroundScanningThatStopsOnConnecting() {
        ScanConfiguration configuration = new ScanConfiguration.Builder(triggers, 1).build();
        assertTrue(configuration.connectingToReaderStopsScanning());
        assertFalse(configuration.allowBackgroundScanning());
        assertEquals(ScanMode.OPTIMIZE_POWER_CONSUMPTION, configuration.scanMode());
        assertEquals(RssiSensitivity.HIGH, configuration.rssiSensitivity());
        assertEquals(BluetoothMode.CENTRAL, configuration.bluetoothMode());
    }

    @Test
    public void aModeWithThePeripheralRoleIsTakenOnlyWhenTheAdapterCanAdvertise() {
        // The shadow adapter's multiple-advertisement flag decides whether a mode with the
        // peripheral role is accepted.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setIsMultipleAdvertisementSupported(true);
        assertEquals(BluetoothMode.DUAL, new ScanConfiguration.Builder(triggers, 1)
            .setBluetoothModeIfSupported(BluetoothMode.DUAL).build().bluetoothMode());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setIsMultipleAdvertisementSupported(false);
        // With the adapter unable to advertise, DUAL falls back to CENTRAL instead of keeping the
        // requested mode.
        assertEquals(BluetoothMode.CENTRAL, new ScanConfiguration.Builder(triggers, 1)
            .setBluetoothModeIfSupported(BluetoothMode.DUAL).build().bluetoothMode());
        // PERIPHERAL alone gets the same fallback.
        assertEquals(BluetoothMode.CENTRAL, new ScanConfiguration.Builder(triggers, 1)
            .setBluetoothModeIfSupported(BluetoothMode.PERIPHERAL).build().bluetoothMode());
    }
}
