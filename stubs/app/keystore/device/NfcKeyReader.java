// Stand-in for an NFC door reader that reads mobile keys (a device that can't be had here). It plays the NFC stack's
// side of HostApduService's messages (command, response, deactivation) to the phone's HCE service: it selects the
// credential applet, reads key 0 with GET DATA, and opens for the keys it was given.
package app.keystore.device;

import android.os.IBinder;

import devices.nfc.NfcLink;

import java.util.Arrays;
import java.util.List;

/**
 * {@link #tap()} sends the SELECT; each next command goes out when the phone's answer comes in on the main looper.
 * At the end the reader deactivates the link and logs one line; {@link #result()} also tells of a tap the phone
 * left unanswered.
 */
public final class NfcKeyReader extends NfcLink {
    private static final byte[] SELECT = {0x00, (byte) 0xA4, 0x04, 0x00, 0x06,
            (byte) 0xF0, 0x00, 0x00, 0x00, 0x01, 0x01, 0x00};
    private static final byte[] GET_KEY_0 = {0x00, (byte) 0xCA, 0x00, 0x00, 0x00};

    private final List<byte[]> accepted;
    private int step;

    /** service: what the HostApduService's onBind returns; accepted: the keys this door opens for. */
    public NfcKeyReader(IBinder service, List<byte[]> accepted) {
        super(service);
        this.accepted = accepted;
    }

    public void tap() {
        step = 0;
        line = new StringBuilder("NFC reader:");
        send(SELECT);
    }

    /** The last tap's line; one still waiting is "no answer". */
    public String result() {
        return line == null ? log.get(log.size() - 1) : line + " no answer";
    }

    @Override
    protected void onAnswer(byte[] answer) {
        int n = answer.length;
        String status = n < 2 ? "none" : String.format("%02X%02X", answer[n - 2], answer[n - 1]);
        if (!status.equals("9000")) {
            end(" answer " + status + ", door stays shut");
        } else if (step++ == 0) {
            line.append(" selected ").append(hex(Arrays.copyOf(answer, n - 2))).append(",");
            send(GET_KEY_0);
        } else {
            // tag 0x61, then a BER length in one byte or 0x81/0x82 and one or two bytes
            int length = answer[1] & 0xFF;
            int offset = 2;
            if (length > 0x80) {
                int size = length & 0x7F;
                length = 0;
                for (int i = 0; i < size; i++) {
                    length = (length << 8) | (answer[offset++] & 0xFF);
                }
            }
            byte[] key = answer[0] == 0x61 ? Arrays.copyOfRange(answer, offset, offset + length) : new byte[0];
            boolean opens = accepted.stream().anyMatch(k -> Arrays.equals(k, key));
            end(" key " + hex(key) + (opens ? ", door opens" : ", door stays shut"));
        }
    }




    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02X", b));
        }
        return out.toString();
    }
}
