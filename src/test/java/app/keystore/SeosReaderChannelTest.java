/*
 * Tests the APDU channel built over a mobile keys instance, using a stub whose reader sessions
 * record opening, processing and closing, and answer every command with the no-error status word.
 * One test opens, closes and reopens the channel and checks that each opening gets a fresh
 * session. The other sends a SELECT of the applet AID and a SELECT of an unknown AID and checks
 * which one reaches the session. It runs as a plain JUnit test with no Android runner.
 */
package app.keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.EndpointSetupConfiguration;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The BLE opening's APDU channel: its session opens, closes and opens again; a SELECT goes to the applet first. */
public class SeosReaderChannelTest {
    private final List<String> calls = new ArrayList<>();

    /**
     * Only scheduleReadback and openReaderSession record calls; the other members answer with
     * fixed values.
     */
    private final MobileKeys keys = new MobileKeys() {
        @Override public void applicationStartup(MobileKeysCallback callback) { }
        @Override public boolean isEndpointSetupComplete() { return true; }
        @Override public void endpointSetup(MobileKeysCallback callback, String code, EndpointSetupConfiguration configuration) { }
        @Override public void endpointUpdate(MobileKeysCallback callback) { }
        @Override public void unregisterEndpoint(MobileKeysCallback callback) { }
        @Override public List<MobileKey> listMobileKeys() { return List.of(); }
        @Override public EndpointInfo getEndpointInfo() { return null; }
        @Override public void scheduleReadback() { calls.add("readback"); }
        @Override public ReaderSession openReaderSession() {
            calls.add("session opened");
            return new ReaderSession() {
                // Each session keeps its own open flag, so a closed session stays closed while a
                // new one starts open.
                private boolean open = true;
                @Override public ApduResult process(ApduCommand command) {
                    calls.add("processed " + command.toBytes().length);
                    return new ApduResult(StatusWord.NO_ERROR.toBytes());
                }
                @Override public boolean isSessionOpen() { return open; }
                @Override public void close() { open = false; calls.add("session closed"); }
            };
        }
    };

    @Test
    public void aClosedChannelIsNotOpenAndOpensANewSession() {
        SeosReaderChannel channel = new SeosReaderChannel(keys, ChannelType.DEFAULT_CHANNEL);
        // A new channel is not open until getAtr opens a session.
        assertFalse(channel.isOpen());
        channel.getAtr();
        assertTrue(channel.isOpen());
        channel.close();
        assertFalse(channel.isOpen());
        channel.getAtr();
        assertTrue(channel.isOpen());
        // Closing the channel closes its session and then schedules a readback. The second getAtr
        // opens a new session rather than reusing the closed one.
        assertEquals(List.of("session opened", "session closed", "readback", "session opened"), calls);
    }

    @Test
    public void aSelectOfTheAppletSelectsItInTheSessionAndOtherAidsAreNotFound() {
        SeosReaderChannel channel = new SeosReaderChannel(keys, ChannelType.DEFAULT_CHANNEL);
        channel.getAtr();
        byte[] aid = SeosConstants.getSeosAppletAid();
        // The applet SELECT is passed to the session as a command of aid.length + 6 bytes. The
        // answer is the AID followed by 0x90 and 0x00, since the last slot of expected stays zero.
        byte[] answer = channel.transmitApdu(SeosApduFactory.selectAidCommand(aid).toBytes());
        byte[] expected = new byte[aid.length + 2];
        System.arraycopy(aid, 0, expected, 0, aid.length);
        expected[aid.length] = (byte) 0x90;
        assertArrayEquals(expected, answer);
        // A SELECT of any other AID is answered FILE_NOT_FOUND without reaching the session, as
        // the single "processed" entry shows.
        assertArrayEquals(StatusWord.FILE_NOT_FOUND.toBytes(),
            channel.transmitApdu(SeosApduFactory.selectAidCommand(new byte[] {1, 2, 3}).toBytes()));
        assertEquals(List.of("session opened", "processed " + (aid.length + 6)), calls);
    }
}
