/*
 * Tests the NFC path: a bound HceService after SDK initialisation, SeosReaderChannel answering
 * APDUs from a KeyReaderSession, and how NfcKeyService's hold on the reader session behaves across
 * deactivation. OpenService makes getMobileKeys return an adapter supplied by the test and makes
 * canEmulate always true. TestSdk is an SdkApi that discards everything; NetworkReaderTest also
 * builds adapters with it.
 */
package app.keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.keystore.device.NfcKeyReader;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.hce.HceService;
import com.callavex.HostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.List;

/** An NFC reader tapping the phone: the HCE service, and the relay of its APDUs to the session on the stored keys. */
@RunWith(RobolectricTestRunner.class)
public class NfcRelayTest {
    private static final byte[] SELECT = {0x00, (byte) 0xA4, 0x04, 0x00, 0x06, (byte) 0xF0, 0x00, 0x00, 0x00, 0x01, 0x01, 0x00};

    /** The HCE service past its gate, on an SDK whose endpoint calls go to the loopback server. */
    public static class OpenService extends NfcKeyService {
        /**
         * Stays null until a test assigns it after creating the service; getMobileKeys returns it
         * as it is.
         */
        MobileKeysAdapter keys;

        @Override
        public MobileKeys getMobileKeys() {
            return keys;
        }

        @Override
        public boolean canEmulate() {
            return true;
        }
    }

    private static byte[] hex(String text) {
        // Each pair of characters becomes one byte, so "6F00" gives {0x6F, 0x00}. An odd trailing
        // character is ignored by the integer division, and a non-hex character throws
        // NumberFormatException.
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    @Test
    public void aTapIsLeftUnansweredWhileTheEndpointHoldsNoKeys() throws Exception {
        new HostExample().call("AssaAbloySDK", "initSDK");
        // The binder is taken from a created HceService, and NfcKeyReader then taps through it.
        IBinder binder = Robolectric.buildService(HceService.class).create().get().onBind(new Intent());
        NfcKeyReader reader = new NfcKeyReader(binder, List.of(new byte[] {1, 2, 3}));
        reader.tap();
        ShadowLooper.idleMainLooper();
        assertEquals("NFC reader: no answer", reader.result());
    }

    @Test
    public void theChannelAnswersTheSelectAndTheKeyAndRefusesWhatItDoesNotKnow() {
        // The proxy answers openReaderSession with a session over one key and returns null for
        // every other method. A method with a primitive return type would therefore throw
        // NullPointerException when the null is unboxed.
        MobileKeys keys = (MobileKeys) Proxy.newProxyInstance(MobileKeys.class.getClassLoader(), new Class<?>[] {MobileKeys.class},
            (proxy, method, args) -> method.getName().equals("openReaderSession")
                ? new KeyReaderSession(List.of(new byte[] {1, 2, 3})) : null);
        SeosReaderChannel channel = new SeosReaderChannel(keys, ChannelType.SEOS);
        // The session is opened before any APDU is processed, and closing it at the end makes
        // isReady false.
        channel.openSession();
        // a key before the applet is selected, the SELECT, an unknown command, the key, a key that is not there
        assertArrayEquals(hex("6A82"), channel.processApdu(hex("00CA000000")).getResponseBytes());
        assertArrayEquals(hex("F000000001019000"), channel.processApdu(SELECT).getResponseBytes());
        assertArrayEquals(hex("6F00"), channel.processApdu(hex("00B0000000")).getResponseBytes());
        assertArrayEquals(hex("61030102039000"), channel.processApdu(hex("00CA000000")).getResponseBytes());
        assertArrayEquals(hex("6A82"), channel.processApdu(hex("00CA000100")).getResponseBytes());
        channel.closeSession();
        assertFalse(channel.isReady());
    }

    @Test
    public void aDeactivationEndsTheSessionAndLetsTheNextTapOpenANewOne() throws Exception {
        new HostExample().call("AssaAbloySDK", "initSDK");
        Context context = RuntimeEnvironment.getApplication();
        OpenService service = Robolectric.buildService(OpenService.class).create().get();
        // The adapter must be assigned before the first APDU, because the service reaches it
        // through getMobileKeys.
        service.keys = new MobileKeysAdapter(context, "app", TestSdk::new, environment -> new LoopbackHttp());
        // the session's keys are read from the encrypted store, which stops at its hidden cipher names
        assertArrayEquals(hex("6F00"), service.processCommandApdu(SELECT, null));
        // The service becomes the session's holder even though its answer is the error response.
        assertTrue(service.keys.isHeldBy(service));
        // Deactivation releases the service's hold, so the test can take the session with itself
        // as owner.
        service.onDeactivated(0);
        assertFalse(service.keys.isHeldBy(service));
        assertTrue(service.keys.tryAcquire(this));
        // While the test holds the session, the service returns null instead of answering.
        assertEquals(null, service.processCommandApdu(SELECT, null));
        service.keys.release(this);
        // Once the test releases the session, the next SELECT is answered again and the service
        // holds the session once more.
        assertArrayEquals(hex("6F00"), service.processCommandApdu(SELECT, null));
        assertTrue(service.keys.isHeldBy(service));
    }

    /** An event sink that keeps nothing. */
    static final class TestSdk implements SdkApi {
        @Override public void startSession() { }
        @Override public void stopSession() { }
        @Override public void selectEnvironment(String environment) { }
        @Override public void reportEvent(SdkEvent.EventType eventType) { }
        @Override public void prepareKeys(String environment, int keyCount) { }
        @Override public void pairEndpoint(String endpointId, String accessToken, String invitationCode) { }
        @Override public void trackEvent(SdkEvent event) { }
    }
}
