/*
 * Drives BleConnectionHandler over simulated Bluetooth against a JustinLock that advertises on the
 * application context. A KeyOperationCallback records each retrieve, error and result in reports.
 * The handler asks retrieve for a key using the lock's primary and secondary ids, then opens the
 * lock with the key that comes back. A null key gives error 402, and a link dropped early gives
 * 406. The handler's work runs on the main looper, so each test drives it by idling the looper or
 * stepping it one task at a time.
 */
package com.oblevex.justinmobile.obscured;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import com.oblevex.justinmobile.lock.JustinLock;
import com.oblevex.justinmobile.sdk.ble.JustinBleService;
import com.oblevex.justinmobile.sdk.common.DigitalKeyRetrieveParams;
import com.oblevex.justinmobile.sdk.exceptions.JustinException;
import com.oblevex.justinmobile.sdk.model.DigitalKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleConnectionHandlerTest {
    static final String KEY = "8110" + "00112233445566778899AABBCCDDEEFF" + "8205" + "0102030405";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> reports = new ArrayList<>();
    /**
     * The two id strings are the primary and secondary ids that retrieve is expected to receive.
     */
    private final JustinLock lock = new JustinLock("C4:7F:51:00:00:01", 2, 0, "0000A001", "00000001").grant(KEY);

    @Before
    public void setUp() {
        shadowOf(context.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        lock.advertise(context);
    }

    private void start(DigitalKey answer) {
        // The outcome follows the key that retrieve returns: with null the test expects 402, even
        // though start was given KEY.
        new BleConnectionHandler(context, new JustinBleService(context), new BleDevice(lock.address))
                .start(new DigitalKey(KEY), 0, new KeyOperationCallback() {
                    @Override
                    public DigitalKey retrieve(DigitalKeyRetrieveParams params) {
                        reports.add("retrieve " + params.getPrimaryId() + " " + params.getSecondaryId());
                        return answer;
                    }

                    @Override
                    public void reportError(JustinException ex, DigitalKey retryWith) {
                        reports.add("error " + ex.getErrorCode());
                    }

                    @Override
                    public void reportResult(OpResultReport report) {
                        reports.add("result " + report.getResponseCode());
                    }
                });
    }

    @Test
    public void theIdentifiedLocksKeyIsHandedOver() {
        start(new DigitalKey(KEY));
        shadowOf(Looper.getMainLooper()).idle();
        // A successful opening reports response code 01, and the lock counts exactly one opening.
        assertEquals(List.of("retrieve 0000A001 00000001", "result 01"), reports);
        assertEquals(1, lock.openings);
    }

    @Test
    public void noKeyForTheLockIs402() {
        start(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("retrieve 0000A001 00000001", "error 402"), reports);
    }

    @Test
    public void aLinkDroppedBeforeTheVersionIsKnownIs406() {
        start(new DigitalKey(KEY));
        // Only the first two posted tasks run before the link drops. The report then holds just
        // 406, with no retrieve call.
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        lock.dropLink();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("error 406"), reports);
    }
}
