/*
 * Runs the start-up migration runner from TsmTaskFactory over preferences seeded in the
 * Robolectric context, with a stub SDK API that collects tracked events. Tests seed
 * CredentialStore's encrypted envelope, the PrefsKeyStore secret or SecureCredentialStore's legacy
 * data. They then check the result, which on success is a FlagResult holding true, along with the
 * last tracked event and whether the source preferences were removed or kept. A failed step throws
 * MigrationException whose message ends with the store's class name, and it leaves the seeded
 * count or data in place. The last test shows that ProbeTask runs the runner only when its guard
 * returns false.
 */
package app.keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.assaabloy.mobilekeys.api.MigrationException;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Adler32;

import org.bouncycastle.asn1.DERApplicationSpecific;
import org.bouncycastle.asn1.DEROctetString;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start-up migrations, as TsmTaskFactory configures them. */
@RunWith(RobolectricTestRunner.class)
public class StartupMigrationTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<SdkEvent> events = new ArrayList<>();
    private final SdkApi sdkApi = new SdkApi() {
        @Override public void startSession() {}
        @Override public void stopSession() {}
        @Override public void selectEnvironment(String environment) {}
        @Override public void reportEvent(SdkEvent.EventType eventType) {}
        @Override public void prepareKeys(String environment, int keyCount) {}
        @Override public void pairEndpoint(String endpointId, String accessToken, String invitationCode) {}
        @Override public void trackEvent(SdkEvent event) { events.add(event); }
    };

    private MigrationResult startUp() {
        return new TsmTaskFactory(context, sdkApi).createStartupRunner().execute();
    }

    /** CredentialStore's preference names (hidden strings), read from the class. */
    private static String credentialName(String field) throws Exception {
        // setAccessible lets the reflective read reach a private static field; a missing field
        // throws NoSuchFieldException.
        Field f = CredentialStore.class.getDeclaredField(field);
        f.setAccessible(true);
        return (String) f.get(null);
    }

    private SharedPreferences credentialPrefs() throws Exception {
        return context.getSharedPreferences(credentialName("prefsName"), Context.MODE_PRIVATE);
    }

    /**
     * Copies content into an array of exactly size bytes, zero-padding the tail.
     */
    private static byte[] chunk(int size, byte[] content) {
        return Arrays.copyOf(content, size);
    }

    @Test
    public void startUpOverEmptyDataSkipsEveryStep() {
        // The result is cast to FlagResult, so a different result type fails with
        // ClassCastException before the assertion.
        assertTrue(((FlagResult) startUp()).getValue());
        // SeosMigrator's encrypted store needs the Android key store, whose name is a hidden string: it stops there.
        assertEquals(1, events.size());
        // The single event must carry reason STORAGE_READ_FAILED.
        assertEquals("STORAGE_READ_FAILED", events.get(0).getProperties().get("reason"));
    }

    @Test
    public void startUpSplitsTheLegacyEnvelopeIntoKeyFileChunks() throws Exception {
        // The envelope is a 134-byte header of 7s, a zero byte, and two identical
        // application-specific elements, each wrapping an octet string 1, 2, 3.
        byte[] header = new byte[134];
        Arrays.fill(header, (byte) 7);
        byte[] element = new DERApplicationSpecific(1, new DEROctetString(new byte[] {1, 2, 3})).getEncoded();
        ByteArrayOutputStream envelope = new ByteArrayOutputStream();
        envelope.write(header);
        envelope.write(0);
        envelope.write(element);
        envelope.write(element);
        // The envelope is encrypted with ContextStore and stored in legacy encoding under
        // CredentialStore's count, data and index keys.
        EncryptedData sealed = new ContextStore(new ContextKeyStoreBase(context)).encrypt(envelope.toByteArray(), null);
        EncryptedData.Encoding legacy = EncryptedData.Encoding.LEGACY;
        SharedPreferences prefs = credentialPrefs();
        prefs.edit().putInt(credentialName("KEY_COUNT"), 1)
                .putString(credentialName("KEY_DATA"), sealed.dataText(legacy))
                .putString(credentialName("KEY_INDEX"), sealed.ivText(legacy)).commit();

        assertTrue(((FlagResult) startUp()).getValue());

        // On success the last event is a MigrationEvent whose properties name CredentialStore, and
        // the data and count keys are gone.
        SdkEvent migrated = events.get(events.size() - 1);
        assertTrue(migrated instanceof MigrationEvent);
        assertTrue(migrated.getProperties().containsValue(List.of("CredentialStore")));
        assertFalse(prefs.contains(credentialName("KEY_DATA")));
        assertFalse(prefs.contains(credentialName("KEY_COUNT")));
        // the header padded to 512 bytes, then each element as 0x61, a two-byte length and its content, padded to 0x7fff
        Adler32 checksum = new Adler32();
        // The element's DER bytes 4, 3, 1, 2, 3 keep their order, but its short length 5 appears
        // in the chunk as the two-byte form 0x82, 0, 5. The checksum runs over the padded header
        // and both element chunks in that order.
        checksum.update(chunk(512, header));
        byte[] elementChunk = chunk(0x7fff, new byte[] {0x61, (byte) 0x82, 0, 5, 4, 3, 1, 2, 3});
        checksum.update(elementChunk);
        checksum.update(elementChunk);
        // Adler32.getValue returns a long, so containsValue matches only a preference stored as a
        // long with that value.
        assertTrue(prefs.getAll().containsValue(checksum.getValue()));
    }

    /**
     * XORs a mask with a literal to give one character for StringDecoder.
     */
    private static char c(int mask, int x) {
        return (char) (mask ^ x);
    }

    @Test
    public void startUpPadsTheContextStoreSecret() throws Exception {
        // PrefsKeyStore's preference names, as that class names them
        StringDecoder d = StringDecoder.INSTANCE;
        // The four mask values are read once and combined with literals by c to build each
        // preference file name and key below.
        int p = PrimaryMask.INSTANCE.value(), s = SecondaryMask.INSTANCE.value();
        int t = TertiaryMask.INSTANCE.value(), q = QuaternaryMask.INSTANCE.value();
        SharedPreferences prefs = context.getSharedPreferences(
                d.decodePair("", c(t, 0xe746d27e), c(q, 0x9c699738)), Context.MODE_PRIVATE);
        ContextStore store = new ContextStore(new ContextKeyStoreBase(context));
        // The secret 1, 2, 3 is encrypted, and its ciphertext and IV are stored beside a "source"
        // value under the store's original keys.
        EncryptedData secret = store.encrypt(new byte[] {1, 2, 3}, null);
        prefs.edit().putString(d.decodePair("", c(p, 0x7f185ef5), c(q, 0x9c699731)), "source")
                .putString(d.decodeTriple("", c(p, 0x7f185e9b), c(p, 0x7f185e19), c(q, 0x9c699736)), secret.getCiphertext())
                .putString(d.decodeTriple("", c(q, 0x9c699740), c(t, 0xe746d28c), c(s, 0x7563a)), secret.getIvText()).commit();

        startUp();

        // The last event must name PrefsKeyStore, which shows that this step migrated.
        assertTrue(events.get(events.size() - 1).getProperties().containsValue(List.of("PrefsKeyStore")));
        EncryptedData.Encoding current = EncryptedData.Encoding.CURRENT;
        // The migrated secret is read from two other keys in CURRENT encoding and decrypted. It
        // comes out 0x7fff bytes long, beginning 1, 2, 3 and then zero, which is the same padding
        // size as the element chunks above.
        byte[] padded = store.decrypt(new EncryptedData(
                prefs.getString(d.decodePair("", c(t, 0xe746d296), c(q, 0x9c699731)), null), current,
                prefs.getString(d.decodePair("", c(s, 0x756ea), c(p, 0x7f185ee6)), null), current, null));
        assertEquals(0x7fff, padded.length);
        assertEquals(Arrays.toString(new byte[] {1, 2, 3, 0}), Arrays.toString(Arrays.copyOf(padded, 4)));
    }

    @Test
    public void anUndecryptableEnvelopeFailsTheStartUpAndStays() throws Exception {
        SharedPreferences prefs = credentialPrefs();
        // The text "00" for both data and IV cannot be decrypted. The start-up throws, the last
        // event is a StepProgress, and the count stays 1.
        prefs.edit().putInt(credentialName("KEY_COUNT"), 1)
                .putString(credentialName("KEY_DATA"), "00").putString(credentialName("KEY_INDEX"), "00").commit();

        MigrationException e = assertThrows(MigrationException.class, this::startUp);
        assertTrue(e.getMessage().endsWith("CredentialStore"));
        assertTrue(events.get(events.size() - 1) instanceof StepProgress);
        assertEquals(1, prefs.getInt(credentialName("KEY_COUNT"), 0));
    }

    @Test
    public void anEnvelopeShorterThanItsHeaderFailsTheStartUpAndStays() throws Exception {
        // Ten bytes decrypt, but they are shorter than the envelope header, so the step fails and
        // still keeps the count.
        EncryptedData sealed = new ContextStore(new ContextKeyStoreBase(context)).encrypt(new byte[10], null);
        SharedPreferences prefs = credentialPrefs();
        prefs.edit().putInt(credentialName("KEY_COUNT"), 1)
                .putString(credentialName("KEY_DATA"), sealed.dataText(EncryptedData.Encoding.LEGACY))
                .putString(credentialName("KEY_INDEX"), sealed.ivText(EncryptedData.Encoding.LEGACY)).commit();

        assertThrows(MigrationException.class, this::startUp);
        assertEquals(1, prefs.getInt(credentialName("KEY_COUNT"), 0));
    }

    @Test
    public void legacySecureDataStopsAtTheEncryptedStoreAndStays() {
        // SecureCredentialStore's legacy preferences and their data key, as that class names them
        SharedPreferences legacy = context.getSharedPreferences(StringDecoder.INSTANCE.decodeWithThreeKeys("",
                (char) (TertiaryMask.INSTANCE.tertiaryMask() ^ 0x7f185ec1),
                (char) (SecondaryMask.INSTANCE.secondaryMask() ^ 0x9c6997ec),
                (char) (QuaternaryMask.INSTANCE.quaternaryMask() ^ 0x7563b)), Context.MODE_PRIVATE);
        String dataKey = StringDecoder.INSTANCE.decodeWithThreeKeys("",
                (char) (QuaternaryMask.INSTANCE.quaternaryMask() ^ 0x756d9),
                (char) (SecondaryMask.INSTANCE.secondaryMask() ^ 0x9c699763),
                (char) (QuaternaryMask.INSTANCE.quaternaryMask() ^ 0x7563a));
        legacy.edit().putString(dataKey, "legacy").commit();

        // The SecureCredentialStore step fails with an ApiException cause coded
        // DATA_STORAGE_DECRYPTION_FAILED. The first event reports STORAGE_READ_FAILED, and the
        // legacy value is left untouched.
        MigrationException e = assertThrows(MigrationException.class, this::startUp);
        assertTrue(e.getMessage().endsWith("SecureCredentialStore"));
        assertEquals(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, ((ApiException) e.getCause()).getErrorCode());
        assertEquals("STORAGE_READ_FAILED", events.get(0).getProperties().get("reason"));
        assertEquals("legacy", legacy.getString(dataKey, null));
    }

    @Test
    public void probeTaskRunsTheMigrationsOnlyWhileTheGuardIsNotReady() throws Exception {
        MigrationRunner runner = new TsmTaskFactory(context, sdkApi).createStartupRunner();
        // With a guard returning true, ProbeTask returns the NOT_RUN constant itself, as
        // assertSame checks. With false it runs the same runner, and the Result carries ran set to
        // true and the runner's FlagResult.
        assertSame(MigrationStatus.NOT_RUN, new ProbeTask(() -> true, runner).call());
        MigrationStatus.Result ran = new ProbeTask(() -> false, runner).call();
        assertTrue(ran.ran);
        assertTrue(((FlagResult) ran.result).getValue());
    }
}
