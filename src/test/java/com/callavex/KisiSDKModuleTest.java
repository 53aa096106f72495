/*
 * Checks that the module keeps its login in a private SharedPreferences file: start writes the
 * four given values and stop empties the file, even when the values were written through an
 * earlier HostExample.
 */
package com.callavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KisiSDKModuleTest {
    private static SharedPreferences prefs(HostExample host) {
        // The file name the module is expected to use; the tests read it directly to check what
        // start and stop did.
        return host.context.getSharedPreferences("com.nexudus.spaces.kisi", Context.MODE_PRIVATE);
    }

    @Test
    public void startStoresTheLoginAndStopClearsIt() throws Exception {
        HostExample host = new HostExample();
        assertEquals(List.of("KisiSDK.start resolve done"), host.call("KisiSDK", "start", "42", "key", "cert", "token"));
        SharedPreferences prefs = prefs(host);
        // The four start arguments, in order, land under id, phonekey, certificate and token.
        assertEquals("42 key cert token", prefs.getString("id", null) + " " + prefs.getString("phonekey", null)
                + " " + prefs.getString("certificate", null) + " " + prefs.getString("token", null));

        assertEquals(List.of("KisiSDK.stop resolve stopped"), host.call("KisiSDK", "stop"));
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void stopClearsALoginLeftFromAnEarlierRun() throws Exception {
        new HostExample().call("KisiSDK", "start", "42", "key", "cert", "token");
        // A new host shares the same Robolectric application and so the same preferences file,
        // which still holds the first host's login.
        HostExample restarted = new HostExample();

        assertEquals(List.of("KisiSDK.stop resolve stopped"), restarted.call("KisiSDK", "stop"));
        assertTrue(prefs(restarted).getAll().isEmpty());
    }
}
