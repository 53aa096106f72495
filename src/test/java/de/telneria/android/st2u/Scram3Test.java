/*
 * Runs Scram3 unlock sessions with a fixed Login lookup, feeds them command APDUs, and checks the
 * status word of each reply and the UnlockError values passed to the session's end callback. The
 * keyguard shadow starts secure and unlocked, so only the condition under test fails.
 */
package de.telneria.android.st2u;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;

import io.reactivex.rxjava3.core.Maybe;
import kotlin.Unit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowKeyguardManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Scram3Test {
    /**
     * A SELECT by name: CLA 00, INS A4, P1 04, P2 00, Lc 07 and seven AID bytes.
     */
    private static final byte[] SELECT = {0x00, (byte) 0xA4, 0x04, 0x00, 0x07, (byte) 0xF0, 0x53, 0x54, 0x32, 0x55, 0x00, 0x01};
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<UnlockError> ends = new ArrayList<>();
    private ShadowKeyguardManager keyguard;

    @Before
    public void setUp() {
        keyguard = Shadows.shadowOf(context.getSystemService(KeyguardManager.class));
        keyguard.setIsDeviceSecure(true);
    }

    private Scram3 scram(Maybe<Login> login) {
        // The login lookup ignores the id and always yields the given Maybe; each error passed to
        // the end callback is recorded.
        return Scram3.with(1002, context, id -> login, error -> {
            ends.add(error);
            return Unit.INSTANCE;
        });
    }

    private static byte[] answer(Scram3 scram, byte[] apdu) {
        return scram.handle(apdu).blockingGet();
    }

    @Test
    public void aCommandOutOfTurnEndsTheSessionOnce() {
        Scram3 scram = scram(Maybe.just(new Login(42, "token", "key", "cert")));
        assertArrayEquals(new byte[] {(byte) 0x90, 0x00}, answer(scram, SELECT));

        // A five-byte header (CLA 80, INS 20, Lc 32) and 32 zero bytes, sent straight after SELECT
        // and before any challenge.
        byte[] proofBeforeChallenge = new byte[5 + 32];
        proofBeforeChallenge[0] = (byte) 0x80;
        proofBeforeChallenge[1] = 0x20;
        proofBeforeChallenge[4] = 32;
        assertArrayEquals(new byte[] {0x6F, 0x01}, answer(scram, proofBeforeChallenge));
        // Exactly one end error is recorded for the stray command.
        assertEquals(List.of(UnlockError.UNEXPECTED_COMMAND), ends);
    }

    @Test
    public void noStoredLoginIsAnsweredAtSelect() {
        assertArrayEquals(new byte[] {0x6F, 0x02}, answer(scram(Maybe.empty()), SELECT));
        assertEquals(List.of(UnlockError.LOCAL_LOGIN_MISSING), ends);
    }

    @Test
    public void aLockedOrUnsecuredPhoneAsksTheUserToAct() {
        Scram3 scram = scram(Maybe.just(new Login(42, "token", "key", "cert")));
        keyguard.setIsDeviceLocked(true);
        assertArrayEquals(new byte[] {0x6F, 0x07}, answer(scram, SELECT));
        assertEquals(context.getString(R.string.st2u_phone_locked), notificationText());
        keyguard.setIsDeviceSecure(false);
        // The phone is still locked but no longer secure, and the reply is 6F08, so the missing
        // lock is reported ahead of the locked state.
        assertArrayEquals(new byte[] {0x6F, 0x08}, answer(scram, SELECT));
        assertEquals(context.getString(R.string.st2u_phone_lock_missing), notificationText());

        assertEquals(List.of(UnlockError.PHONE_LOCKED, UnlockError.PHONE_LOCK_MISSING), ends);
    }

    private String notificationText() {
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // Reads the text extra of the first notification the shadow has recorded.
        return Shadows.shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text");
    }
}
