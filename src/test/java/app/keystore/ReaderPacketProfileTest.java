/*
 * Exercises the packet profile that carries a reader session between BLE packets and an APDU
 * channel. A fake channel records each command and answers every one with 40 bytes of 7, and only
 * getAtr marks it open. The listener records the lengths of packets received and sent,
 * end-of-transmission statuses and timeouts in events. The tests show the framing: a first byte
 * 0x80 means more parts follow and 0x00 ends a command or response, while 0x01 ends the session.
 * Timeouts are driven by idling the main looper and then letting the work thread catch up.
 */
package app.keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.assaabloy.mobilekeys.api.ble.OpeningStatus;

import kotlin.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The packet framing of a reader session: commands in parts, responses split by MTU, the end, the timeout. */
@RunWith(RobolectricTestRunner.class)
public class ReaderPacketProfileTest {
    private final List<String> events = new ArrayList<>();
    private final List<byte[]> commands = new ArrayList<>();
    private final WorkThread workThread = new WorkThread("profile");
    private boolean open;

    /**
     * Because getAtr is the only call that sets open, "channel opened" in events shows the point
     * where the profile opened the channel.
     */
    private final ApduChannel channel = new ApduChannel() {
        @Override public byte[] transmitApdu(byte[] apdu) {
            commands.add(apdu);
            byte[] response = new byte[40];
            Arrays.fill(response, (byte) 7);
            return response;
        }
        @Override public void close() { events.add("channel closed"); }
        @Override public boolean isOpen() { return open; }
        @Override public int getMaxApduLength() { return 0; }
        @Override public boolean isReady() { return open; }
        @Override public byte[] getAtr() { open = true; events.add("channel opened"); return null; }
        @Override public String getReaderName() { return null; }
        @Override public ApduChannel copy() { return this; }
    };

    /**
     * The last argument, 500, is the interval the APDU timeout reports, and the third test shows
     * it fires after 500 ms.
     */
    private final ReaderPacketProfile profile = new ReaderPacketProfile(new ReaderSessionListener() {
        @Override public void onScanReceived(byte[] packet) { events.add("sent " + packet.length); }
        @Override public void onFragmentReceived(byte[] packet) { events.add("received " + packet.length); }
        @Override public void onEotReceived(byte[] code) {
            EotMessage eot = new EotMessage(code);
            events.add("eot " + eot.getStatus() + " " + Arrays.toString(eot.getStatusData()));
        }
        @Override public void onTimeoutReceived(TimeoutType type, long interval) { events.add("timeout " + type + " " + interval); }
    }, workThread, channel, 500);

    @After
    public void quit() {
        workThread.quit();
    }

    @Test
    public void aCommandInPartsIsAnsweredInPacketsOfTheMtu() {
        profile.prepare();
        // Each part keeps its payload without the leading byte. The channel therefore receives one
        // command, 1, 2, 3, only after the 0x00 part arrives.
        profile.enqueue(new byte[] {(byte) 0x80, 1, 2});
        profile.prepare();
        profile.enqueue(new byte[] {0x00, 3});
        assertEquals(1, commands.size());
        assertArrayEquals(new byte[] {1, 2, 3}, commands.get(0));

        List<byte[]> packets = new ArrayList<>();
        while (profile.hasPacket()) {
            packets.add(profile.nextPacket());
        }
        // By default each packet holds a header byte and 19 payload bytes, 20 in all, so the
        // 40-byte response takes 19 + 19 + 2 bytes. The two full packets start with 0x80 and the
        // last starts with 0x00 and is 1 + 2 = 3 bytes long.
        assertEquals(3, packets.size());
        assertEquals((byte) 0x80, packets.get(0)[0]);
        assertEquals(20, packets.get(0).length);
        assertEquals((byte) 0x80, packets.get(1)[0]);
        assertEquals(0x00, packets.get(2)[0]);
        assertEquals(40 - 19 - 19 + 1, packets.get(2).length);

        // With an MTU of 100, the next 40-byte response fits one packet of 1 header byte plus 40
        // payload bytes, which is 41.
        profile.setMtu(100);
        profile.enqueue(new byte[] {0x00, 4});
        assertEquals(41, profile.nextPacket().length);
        assertFalse(profile.hasPacket());
        // A response's packets are reported as sent only as nextPacket hands them out, after the
        // parts that caused them.
        assertEquals(List.of("channel opened", "received 3", "received 2", "sent 20", "sent 20", "sent 3", "received 2",
            "sent 41"), events);
    }

    @Test
    public void theReaderEndsTheSessionWithItsStatus() {
        profile.prepare();
        // Each 0x01 packet ends the session. 0x00 followed by 5 reads as SUCCESS with status data
        // [5], and 0x02 reads as BLUETOOTH_COMMUNICATION_FAILED with no data.
        profile.enqueue(new byte[] {0x01, 0x00, 0x05});
        profile.enqueue(new byte[] {0x01, 0x02});
        profile.close();
        assertEquals(List.of("channel opened", "received 3", "eot SUCCESS [5]", "received 2",
            "eot BLUETOOTH_COMMUNICATION_FAILED []", "channel closed"), events);
        // An empty end-of-transmission code still parses as SUCCESS.
        assertEquals(OpeningStatus.SUCCESS, new EotMessage(new byte[0]).getStatus());
    }

    @Test
    public void aReaderThatStopsMidCommandTimesTheSessionOut() throws InterruptedException {
        profile.prepare();
        // A first part marked 0x80 with no final part leaves the command incomplete, which arms
        // the APDU timeout.
        profile.enqueue(new byte[] {(byte) 0x80, 1});
        // At 499 ms nothing has fired; one more millisecond reaches the 500 ms interval.
        advance(499);
        assertFalse(events.contains("timeout APDU 500"));
        advance(1);
        assertTrue(events.contains("timeout APDU 500"));
    }

    /**
     * Idles the main looper by the given time, then posts a marker task to the work thread and
     * waits up to five seconds for it, so that work queued by the timeout can run before the
     * check.
     */
    private void advance(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        CountDownLatch due = new CountDownLatch(1);
        workThread.post(() -> {
            due.countDown();
            return Unit.INSTANCE;
        });
        assertTrue(due.await(5, TimeUnit.SECONDS));
    }
}
