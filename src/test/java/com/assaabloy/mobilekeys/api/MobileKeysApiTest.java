/*
 * Checks MobileKeysApi.checkEligibility: BLE is verified with a matched device model and the BLE
 * system feature, and not when either is missing, and a verified device is recommended HIGH RSSI
 * sensitivity. The feature is toggled on Robolectric's package manager, and the model match comes
 * from a DeviceMatcher passed in or from the overload's own matching. reset() is shared with other
 * tests to clear the process-wide API.
 */
package com.assaabloy.mobilekeys.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;

import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Set;

import app.keystore.DeviceMatcher;

@RunWith(RobolectricTestRunner.class)
public class MobileKeysApiTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The process-wide API as a new process has it (Robolectric keeps it from test to test). */
    public static void reset() throws ReflectiveOperationException {
        // Both fields are set back to null on the getInstance() singleton, so whatever an earlier
        // test initialized is dropped; other test classes call this in their set-up and tear-down.
        for (String name : new String[] {"mobileKeys", "readerConnectionController"}) {
            Field field = MobileKeysApi.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(MobileKeysApi.getInstance(), null);
        }
    }

    private void bluetoothLe(boolean present) {
        // Robolectric's package manager then answers hasSystemFeature for BLE as given.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, present);
    }

    @Test
    public void bleIsVerifiedOnAKnownModelWithBluetoothLe() {
        bluetoothLe(true);
        // A matcher whose one rule accepts every argument triple counts any device as a known
        // model, leaving the BLE feature as the only thing to decide.
        DeviceEligibility eligibility = MobileKeysApi.checkEligibility(context, new DeviceMatcher(Set.of((m, model, p) -> true)));
        assertTrue(eligibility.bleVerified());
        assertEquals(RssiSensitivity.HIGH, eligibility.recommendedRssiSensitivity());
    }

    @Test
    public void bleIsNotVerifiedWithoutBluetoothLe() {
        bluetoothLe(false);
        assertFalse(MobileKeysApi.checkEligibility(context, new DeviceMatcher(Set.of((m, model, p) -> true))).bleVerified());
    }

    @Test
    public void bleIsNotVerifiedOnAnUnknownModel() throws Exception {
        bluetoothLe(true);
        // The overload without a matcher is expected not to match Robolectric's emulated model, so
        // BLE stays unverified even with the feature on.
        assertFalse(MobileKeysApi.checkEligibility(context).bleVerified());
    }
}
