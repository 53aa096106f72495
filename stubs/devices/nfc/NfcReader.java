// Stand-in for an NFC door reader (a device): it plays the NFC stack's side of HostApduService's message protocol
// (command, response, deactivation) and speaks Scram3's exchange with the key it shares with the phone.
package devices.nfc;

import android.os.IBinder;

import de.telneria.android.st2u.UnlockError;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A reader with an id and a phone key. {@link #tap()} sends SELECT; each next command goes out when the phone's
 * answer comes in on the main looper. At the end the reader deactivates the link and logs one line: the door opens
 * when the phone's proof is valid and the certificate decrypts.
 */
public final class NfcReader extends NfcLink {
    private static final byte[] SELECT = {0x00, (byte) 0xA4, 0x04, 0x00, 0x07,
            (byte) 0xF0, 0x53, 0x54, 0x32, 0x55, 0x00, 0x01};

    private final int readerId;
    private final byte[] phoneKey;
    private byte[] readerNonce;
    private byte[] sessionKey;
    private int step;
    private boolean phoneValid;

    /** service: what the HostApduService's onBind returns. */
    public NfcReader(IBinder service, int readerId, String phoneKey) {
        super(service);
        this.readerId = readerId;
        this.phoneKey = phoneKey.getBytes(StandardCharsets.UTF_8);
    }

    public void tap() {
        step = 0;
        line = new StringBuilder("reader " + readerId + ":");
        send(SELECT);
    }


    @Override
    protected void onAnswer(byte[] answer) {
        int length = answer == null ? 0 : answer.length;
        String status = length < 2 ? "none" : String.format("%02X%02X", answer[length - 2], answer[length - 1]);
        if (!status.equals("9000")) {
            boolean known = length >= 2 && answer[length - 2] == 0x6F && answer[length - 1] < UnlockError.values().length;
            end((step == 2 ? ", " : " ") + "answer " + status + (known ? " " + UnlockError.values()[answer[length - 1]] : "") + ", door stays shut");
            return;
        }
        try {
            switch (step++) {
                case 0:
                    readerNonce = new byte[16];
                    new SecureRandom().nextBytes(readerNonce);
                    send(command(0x10, ByteBuffer.allocate(20).putInt(readerId).put(readerNonce).array()));
                    break;
                case 1:
                    byte[] pRand = Arrays.copyOfRange(answer, 4, 20);
                    sessionKey = hmac(phoneKey, ByteBuffer.allocate(36).putInt(readerId).put(readerNonce).put(pRand).array());
                    phoneValid = MessageDigest.isEqual(Arrays.copyOfRange(answer, 20, 52), hmac(sessionKey, readerNonce));
                    line.append(" login ").append(ByteBuffer.wrap(answer).getInt())
                            .append(phoneValid ? ", phone proof valid" : ", phone proof invalid");
                    send(command(0x20, hmac(sessionKey, pRand)));
                    break;
                default:
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, "AES"),
                            new IvParameterSpec(answer, 0, 16));
                    String certificate = new String(cipher.doFinal(answer, 16, length - 18), StandardCharsets.UTF_8);
                    end(", certificate \"" + certificate + "\"" + (phoneValid ? ", door opens" : ", door stays shut"));
            }
        } catch (GeneralSecurityException e) {
            end(", " + e + ", door stays shut");
        }
    }



    private static byte[] command(int ins, byte[] data) {
        return ByteBuffer.allocate(5 + data.length).put((byte) 0x80).put((byte) ins).putShort((short) 0)
                .put((byte) data.length).put(data).array();
    }

    private static byte[] hmac(byte[] key, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }
}
