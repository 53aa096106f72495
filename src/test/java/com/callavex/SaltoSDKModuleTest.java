/*
 * Drives the SaltoSDK module through HostExample.call, as the JS side would, and checks both the
 * reply strings and the event strings collected on host.context.events. setUp builds a fresh host
 * for every test and switches its Bluetooth adapter on, so a test that needs Bluetooth off turns
 * it off itself. The key tests always call initSDK before sendDigitalKey. They run against a
 * JustinLock that advertises on the host context and counts its openings. The expected lists show
 * the event order: the found event (eventType 0) comes before the eventType 1 result, and a
 * failure that happens before any lock is sought emits only the result.
 */
package com.callavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Base64;

import com.oblevex.justinmobile.lock.JustinLock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Security;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class SaltoSDKModuleTest {
    /**
     * KEY is the key the lock is granted. OTHER_KEY keeps the same layout and differs only in its
     * second hex run, so it is well formed but not granted.
     */
    static final String KEY = "8110" + "00112233445566778899AABBCCDDEEFF" + "8205" + "0102030405";
    static final String OTHER_KEY = "8110" + "FFEEDDCCBBAA99887766554433221100" + "8205" + "0102030405";
    /**
     * Expected event once a lock is discovered, emitted ahead of any unlock result.
     */
    static final String FOUND = "salto-unlock-event {eventType=0, success=true}";

    private HostExample host;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        host = new HostExample();
        adapter = host.context.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    /**
     * Calls getInitDetails and extracts publicKey from the first reply with a regex that also
     * requires device_uid to equal uid; the reply itself is the assertion message, so a mismatch
     * shows what came back. For example, "SaltoSDK.getInitDetails resolve {publicKey=AbC=,
     * device_uid=uid-1, deviceName=x}" yields "AbC=". Because [^,]+ stops at the first comma, the
     * key text must contain no comma, and Base64 never does.
     */
    private String publicKey(String uid) throws Exception {
        List<String> replies = host.call("SaltoSDK", "getInitDetails", uid, "http://localhost/clay");
        Matcher m = Pattern.compile("SaltoSDK.getInitDetails resolve \\{publicKey=([^,]+), device_uid=" + uid
                + ", deviceName=.+}").matcher(replies.get(0));
        assertEquals(replies.get(0), true, m.matches());
        return m.group(1);
    }

    @Test
    public void initDetailsGiveTheInstallationsStoredPublicKey() throws Exception {
        String first = publicKey("uid-1");
        // The public key decodes to 32 bytes, repeats for the same uid and differs for another
        // uid, so the module keeps one key pair per uid rather than making a new one per call.
        assertEquals(32, Base64.decode(first, Base64.NO_WRAP).length);
        assertEquals(first, publicKey("uid-1"));
        assertNotEquals(first, publicKey("uid-2"));
        // The private key is stored per uid in shared preferences under "private_key." plus the
        // uid. Its stored value decodes to 256 bytes, not the 32 of the public key.
        String stored = host.context.getSharedPreferences("com.elririx.sdk.encrypted_data", Context.MODE_PRIVATE)
                .getString("private_key.uid-1", null);
        assertNotNull(stored);
        assertEquals(256, Base64.decode(stored, Base64.DEFAULT).length);
    }

    @Test
    public void initDetailsRejectWhenTheKeyCannotBeStored() throws Exception {
        // Without the AndroidKeyStore provider the key cannot be stored, and this must come back
        // as a reject reply rather than a thrown exception. The double space in the expected text
        // is part of the message.
        Security.removeProvider("AndroidKeyStore");
        assertEquals(List.of("SaltoSDK.getInitDetails reject SDK ERROR:  The private key could not be stored"),
                host.call("SaltoSDK", "getInitDetails", "uid-1", "http://localhost/clay"));
    }

    /**
     * initSDK must precede sendDigitalKey. The method returns the live event list, so it holds
     * everything emitted by the time the calls return.
     */
    private List<String> send(String key) throws Exception {
        host.call("SaltoSDK", "initSDK", "uid-1", "http://localhost/clay");
        host.call("SaltoSDK", "sendDigitalKey", key);
        return host.context.events;
    }

    @Test
    public void aGrantedKeyOpensTheLock() throws Exception {
        JustinLock lock = new JustinLock("C4:7F:51:00:00:01", 2, 0, "0000A001", "00000001").grant(KEY).advertise(host.context);
        assertEquals(List.of(FOUND, "salto-unlock-event {eventType=1, success=true}"), send(KEY));
        assertEquals(1, lock.openings);
    }

    @Test
    public void aKeyTheLockRefusesIsCancelled() throws Exception {
        JustinLock lock = new JustinLock("C4:7F:51:00:00:01", 2, 0, "0000A001", "00000001").grant(KEY).advertise(host.context);
        // The refused key still finds the lock, so FOUND appears, but the result is a failure and
        // the lock's opening count stays 0.
        assertEquals(List.of(FOUND, "salto-unlock-event {eventType=1, success=false, error=Key is not valid.}"),
                send(OTHER_KEY));
        assertEquals(0, lock.openings);
    }

    @Test
    public void anInvalidKeyIsCancelledBeforeAnyLockIsSought() throws Exception {
        new JustinLock("C4:7F:51:00:00:01", 2, 0, "0000A001", "00000001").grant(KEY).advertise(host.context);
        // This key string is shorter than KEY, and the only event is the failure with no FOUND, so
        // the key is checked before any scan starts.
        assertEquals(List.of("salto-unlock-event {eventType=1, success=false, error=Key is not valid.}"),
                send("8108001122334455667782050102030405"));
    }

    @Test
    public void aLockOfAnUnsupportedVersionFails() throws Exception {
        // This lock differs from the others only in the values 1 and 4 where they have 2 and 0.
        // The test expects error 412 and no found event.
        new JustinLock("C4:7F:51:00:00:01", 1, 4, "0000A001", "00000001").grant(KEY).advertise(host.context);
        assertEquals(List.of("salto-unlock-event {eventType=1, success=false, error=JustIN error 412}"), send(KEY));
    }

    @Test
    public void bluetoothOffFails() throws Exception {
        // With the adapter off, the result fails before any lock is sought, so there is no FOUND
        // event.
        shadowOf(adapter).setEnabled(false);
        assertEquals(List.of("salto-unlock-event {eventType=1, success=false, error=Bluetooth is not available}"),
                send(KEY));
    }
}
