/*
 * Robolectric tests of credential encryption. ContextStore round-trips chunks through their legacy
 * text encoding, and PreferencesCredentialStorage loses its data once its keys are deleted.
 * KeyStoreCipher is tested through a subclass that replaces the platform key store with one plain
 * AES key. The assertions expect DATA_STORAGE_DECRYPTION_FAILED for a wrong key, non-hex text and
 * an alias without a key, and DATA_STORAGE_ENCRYPTION_FAILED when the unmodified cipher encrypts.
 */
package app.keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.SharedPreferences;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CredentialStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each name is its own preferences file, so storages over different names are kept apart.
     */
    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void chunksComeBackFromTheirStoredTextUnderTheSameKeyOnly() throws Exception {
        ContextStore store = new ContextStore(new ContextKeyStoreBase(context));
        // The empty chunk checks that the round trip keeps empty entries and the order.
        byte[][] chunks = {{1, 2}, {}, {3}};
        EncryptedData sealed = store.encryptChunks(chunks, "DEFAULT");
        EncryptedData.Encoding text = EncryptedData.Encoding.LEGACY;
        // Rebuilt only from the data and IV text, as if read back from storage.
        EncryptedData read = new EncryptedData(sealed.dataText(text), text, sealed.ivText(text), text, null);

        // A new ContextStore on the same context must decrypt this, so the key outlives the first
        // instance.
        assertArrayEquals(chunks, new ContextStore(new ContextKeyStoreBase(context)).decryptMany(read));
        // Storage over another preferences file is expected to fail on the same text.
        ApiException wrongKey = assertThrows(ApiException.class,
                () -> new PreferencesCredentialStorage(prefs("other")).decrypt(read));
        assertEquals(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, wrongKey.getErrorCode());
        // Text that is not hex is expected to fail while being parsed, with the decryption error
        // code.
        ApiException badText = assertThrows(ApiException.class,
                () -> new EncryptedData("not hex", text, null, text, null));
        assertEquals(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, badText.getErrorCode());
    }

    @Test
    public void preferencesStorageLosesItsDataWithItsKey() throws Exception {
        PreferencesCredentialStorage storage = new PreferencesCredentialStorage(prefs("legacy"));
        EncryptedData sealed = storage.encrypt(new byte[] {4, 5}, null);
        // decryptOne gives back the single plain array.
        assertArrayEquals(new byte[] {4, 5}, storage.decryptOne(sealed));

        // After the keys are deleted, the same sealed data must no longer decrypt.
        storage.deleteAllKeys();
        assertThrows(ApiException.class, () -> storage.decrypt(sealed));
    }

    /** The Android key store cipher, with a plain JCA key where the key store would give one. */
    private static class SoftKeyStoreCipher extends KeyStoreCipher {
        /**
         * Records every alias a key was handed out for, so a test can see whether decrypting
         * created one.
         */
        final Set<String> aliases = new HashSet<>();
        /**
         * The same AES-128 key is returned for every alias.
         */
        final Key key = new SecretKeySpec(new byte[16], "AES");

        SoftKeyStoreCipher(SharedPreferences preferences) {
            super(preferences);
        }

        /**
         * Plain JCA AES/CBC with PKCS5 padding lets the test run without the platform key store.
         */
        @Override public Cipher createCipher() throws javax.crypto.NoSuchPaddingException, java.security.NoSuchAlgorithmException { return Cipher.getInstance("AES/CBC/PKCS5Padding"); }
        @Override public boolean hasAlias(String alias) { return aliases.contains(alias); }
        @Override public Key getOrCreateKey(String alias) { aliases.add(alias); return key; }
    }

    @Test
    public void keyStoreCipherDecryptsUnderAnExistingAliasOnly() throws Exception {
        SoftKeyStoreCipher cipher = new SoftKeyStoreCipher(prefs("soft"));
        // Encrypting under an unknown alias is expected to fall back to DEFAULT, as the next line
        // asserts.
        EncryptedData sealed = cipher.encrypt(new byte[] {9, 8, 7}, "no such alias");
        assertEquals("DEFAULT", sealed.getAlias());
        assertArrayEquals(new byte[] {9, 8, 7}, cipher.decrypt(sealed));

        // The same data and IV, but under an alias that was never created.
        EncryptedData unknown = new EncryptedData(sealed.getData(), sealed.getIv(), "OTHER");
        ApiException e = assertThrows(ApiException.class, () -> cipher.decrypt(unknown));
        assertEquals(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e.getErrorCode());
        // decrypt must not create a key for the unknown alias.
        assertFalse(cipher.aliases.contains("OTHER"));
    }

    @Test
    public void androidKeyStoreStopsAtItsHiddenName() {
        ApiException e = assertThrows(ApiException.class,
                () -> new KeyStoreCipher(prefs("soft")).encrypt(new byte[] {1}, null));
        assertEquals(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e.getErrorCode());
        // The factory's failure is expected as a GeneralSecurityException rather than an
        // ApiException.
        assertThrows(GeneralSecurityException.class, () -> EncryptedStoreFactory.create(context, "store", "DEFAULT"));
    }
}
