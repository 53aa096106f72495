/*
 * Checks that ScramService answers a simulated NfcReader from the login that KisiSDK.start stored
 * through the host, and that JS hears of a successful unlock. Every tap binds a freshly created
 * service, so start must run before tap for the login to be seen. Each test compares the reader's
 * first log line and, where it matters, the events on host.context.events.
 */
package com.callavex;

import static org.junit.Assert.assertEquals;

import android.app.KeyguardManager;
import android.content.Intent;
import android.os.IBinder;

import devices.nfc.NfcReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScramServiceTest {
    private HostExample host;

    @Before
    public void setUp() {
        host = new HostExample();
        // Every test runs with KeyguardManager reporting a secure device.
        Shadows.shadowOf(host.context.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
    }

    /** The service reads the stored login when it is created, as at each tap of a reader. */
    private String tap(String phoneKey) {
        // The 7 is the reader number that the log echoes as "reader 7". Idling the main looper
        // runs posted work, so the unlock event reaches host.context.events before the assertions
        // read it.
        IBinder service = Robolectric.buildService(ScramService.class).create().get().onBind(new Intent());
        NfcReader reader = new NfcReader(service, 7, phoneKey);
        reader.tap();
        ShadowLooper.idleMainLooper();
        return reader.log.get(0);
    }

    @Test
    public void aReaderTapIsAnsweredFromTheStoredLoginAndJsHearsOfIt() throws Exception {
        host.call("KisiSDK", "start", "42", "key-42", "cert-42", "token-42");

        assertEquals("reader 7: login 42, phone proof valid, certificate \"cert-42\", door opens", tap("key-42"));
        assertEquals(List.of("kisi-unlock-event {success=success}"), host.context.events);
    }

    @Test
    public void aReaderWithAnotherKeyIsRefusedAndJsHearsNothing() throws Exception {
        host.call("KisiSDK", "start", "42", "key-42", "cert-42", "token-42");

        assertEquals("reader 7: login 42, phone proof invalid, answer 6F03 READER_PROOF_VALIDATION, door stays shut",
                tap("other-key"));
        // A rejected phone proof emits no event at all, not even a failure.
        assertEquals(List.of(), host.context.events);
    }

    @Test
    public void aLoginWithoutCertificateIsDenied() throws Exception {
        // An empty certificate string still passes the phone proof but gets answer 6F05 and the
        // door stays shut.
        host.call("KisiSDK", "start", "42", "key-42", "", "token-42");

        assertEquals("reader 7: login 42, phone proof valid, answer 6F05 CERTIFICATE_FETCH_DENIED, door stays shut",
                tap("key-42"));
    }
}
