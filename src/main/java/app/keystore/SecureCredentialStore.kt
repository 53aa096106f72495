/*
 * Moves credential data from a legacy private SharedPreferences file into an encrypted
 * SharedPreferences store, as one MigrationStep. runMigration opens the legacy file and checks it
 * for a marker entry. It then opens the encrypted target, wraps the legacy file as a
 * CredentialStorage, and hands all three to encryptAndStore. encryptAndStore decrypts the legacy
 * values, writes the results to the target in one commit, and wipes the legacy data only after
 * that commit succeeds or an ApiException occurs. Each failure reaches the caller as an
 * ApiException.
 */
package app.keystore

import android.content.Context
import android.content.SharedPreferences
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import com.assaabloy.seos.access.internal.util.HexUtils
import java.io.IOException
import java.security.GeneralSecurityException
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.util.encoders.Base64
import org.slf4j.Logger

/**
 * context opens both preference stores; eventManager receives a MigrationFailure when opening or
 * reading storage fails.
 */
class SecureCredentialStore(
    private val context: Context,
    private val eventManager: SdkApi
) : MigrationStep {
    /**
     * Only passed on to EncryptedStoreFactory.getStore while the legacy data is being cleared.
     */
    private val logger: Logger = LoggerProvider.getLogger(SecureCredentialStore::class.java)

    /**
     * MODE_PRIVATE keeps the legacy file readable only by this app; the file name comes from
     * StringDecoder at call time.
     */
    private fun openPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(
            StringDecoder.decodeWithThreeKeys(
                "",
                (TertiaryMask.tertiaryMask() xor 0x7f185ec1).toChar(),
                (SecondaryMask.secondaryMask() xor 0x9c6997ec.toInt()).toChar(),
                (QuaternaryMask.quaternaryMask() xor 0x7563b).toChar()
            ),
            Context.MODE_PRIVATE
        )
    }

    /**
     * Deletes the storage's keys first, then clears the legacy entries with a synchronous commit,
     * then calls getStore; its returned store is not kept.
     */
    private fun clearPreferences(storage: CredentialStorage, preferences: SharedPreferences) {
        storage.deleteAllKeys()
        preferences.edit().clear().commit()
        EncryptedStoreFactory.getStore(
            context,
            StringDecoder.decodeWithThreeKeys(
                "",
                (TertiaryMask.tertiaryMask() xor 0x7f185e29).toChar(),
                (QuaternaryMask.quaternaryMask() xor 0x756c7).toChar(),
                (QuaternaryMask.quaternaryMask() xor 0x7563f).toChar()
            ),
            logger
        )
    }

    /**
     * Any stored string under the marker key counts as data to migrate; only an absent entry
     * returns false.
     */
    private fun hasStoredData(preferences: SharedPreferences): Boolean {
        return preferences.getString(
            StringDecoder.decodeWithThreeKeys(
                "",
                (QuaternaryMask.quaternaryMask() xor 0x756d9).toChar(),
                (SecondaryMask.secondaryMask() xor 0x9c699763.toInt()).toChar(),
                (QuaternaryMask.quaternaryMask() xor 0x7563a).toChar()
            ),
            null
        ) != null
    }

    // Decrypts the legacy values and writes them to the target preferences. The legacy store
    // is cleared after a successful commit, or when decryption fails with an ApiException.
    @Throws(ApiException::class)
    private fun encryptAndStore(
        storage: CredentialStorage,
        preferences: SharedPreferences,
        encryptedPreferences: SharedPreferences
    ): Boolean {
        // committed holds the Boolean from the single editor commit below; exceptions skip it and
        // go to the catch.
        val committed = try {
            val keyId = preferences.getString(
                StringDecoder.decodeWithTwoKeys(
                    "",
                    (QuaternaryMask.quaternaryMask() xor 0x75650).toChar(),
                    (QuaternaryMask.quaternaryMask() xor 0x7563b).toChar()
                ),
                null
            )
            val firstValue = preferences.getString(
                StringDecoder.decodeWithThreeKeys(
                    "",
                    (QuaternaryMask.quaternaryMask() xor 0x75667).toChar(),
                    (TertiaryMask.tertiaryMask() xor 0x7f185e0f).toChar(),
                    (SecondaryMask.secondaryMask() xor 0x9c699734.toInt()).toChar()
                ),
                null
            )
            // Both legacy values are read with the LEGACY encoding, and the same format is passed
            // for each of them.
            val firstFormat = EncryptedData.Encoding.LEGACY
            val secondValue = preferences.getString(
                StringDecoder.decodeWithTwoKeys(
                    "",
                    (PrimaryMask.primaryMask() xor 0xe746d291.toInt()).toChar(),
                    (SecondaryMask.secondaryMask() xor 0x9c699738.toInt()).toChar()
                ),
                null
            )
            // The nested lets build one EncryptedData from the two values, the shared format and
            // keyId, and pass it to decryptMany unchecked; the result is a collection of byte
            // arrays.
            keyId.let { id ->
                firstValue.let { value ->
                    firstFormat.let { format ->
                        secondValue.let { second ->
                            storage.decryptMany(
                                EncryptedData(
                                    value,
                                    format,
                                    second,
                                    format,
                                    id
                                )
                            )
                        }
                    }
                }
            }.let { decrypted ->
                encryptedPreferences.edit().let { editor ->
                    editor.putString(
                        StringDecoder.decodeWithTwoKeys(
                            "",
                            (QuaternaryMask.quaternaryMask() xor 0x7568e).toChar(),
                            (QuaternaryMask.quaternaryMask() xor 0x75638).toChar()
                        ),
                        Base64Chunks.encodeChunks(decrypted)
                    )
                    // Stores a Base64 SHA-256 over every decrypted part in order; the 32-byte
                    // digest always encodes to 44 characters.
                    editor.putString(
                        StringDecoder.decodeWithTwoKeys(
                            "",
                            (TertiaryMask.tertiaryMask() xor 0x7f185ee3).toChar(),
                            (TertiaryMask.tertiaryMask() xor 0x7f185ee6).toChar()
                        ),
                        Base64.toBase64String(
                            SHA256Digest().let { digest ->
                                decrypted.forEach { part ->
                                    digest.update(part, 0, part.size)
                                }
                                // Returns the digest itself so the next step can size the output
                                // array and finalize it with doFinal.
                                digest
                            }.let { d ->
                                ByteArray(d.digestSize).apply { d.doFinal(this, 0) }
                            })
                    )
                }.let { editor ->
                    (preferences.getString(
                        StringDecoder.decodeWithThreeKeys(
                            "",
                            (PrimaryMask.primaryMask() xor 0xe746d2c2.toInt()).toChar(),
                            (SecondaryMask.secondaryMask() xor 0x9c699783.toInt()).toChar(),
                            (QuaternaryMask.quaternaryMask() xor 0x7563b).toChar()
                        ),
                        null
                    )?.let {
                        // Built only when the first optional value exists; the second value may
                        // still be null inside the Pair.
                        Pair(
                            it,
                            preferences.getString(
                                StringDecoder.decodeWithTwoKeys(
                                    "",
                                    (PrimaryMask.primaryMask() xor 0xe746d23a.toInt()).toChar(),
                                    (QuaternaryMask.quaternaryMask() xor 0x75638).toChar()
                                ),
                                null
                            )
                        )
                    })?.let { valuePair ->
                        Pair(
                            valuePair,
                            EncryptedData.Encoding.LEGACY
                        )
                    }?.let { withFormat ->
                        val secondaryKey = withFormat.second
                        // These steps only regroup the pair as ((first, second), LEGACY) and
                        // change no values.
                        val encryptedDataPair = withFormat.first
                        Pair(encryptedDataPair.first, encryptedDataPair.second).let { pair ->
                            Pair(pair, secondaryKey)
                        }
                    }?.let {
                        // Uses the same keyId as the batch decryption above; a null result skips
                        // the hex entry below.
                        storage.decryptOne(
                            EncryptedData(
                                it.first.first,
                                it.second,
                                it.first.second,
                                it.second,
                                keyId
                            )
                        )
                    }?.let {
                        // Stored as hex, so for example two decrypted bytes become four
                        // characters.
                        editor.putString(
                            StringDecoder.decodeWithTwoKeys(
                                "",
                                (PrimaryMask.primaryMask() xor 0xe746d295.toInt()).toChar(),
                                (QuaternaryMask.quaternaryMask() xor 0x75636).toChar()
                            ),
                            HexUtils.toHex(it)
                        )
                    }
                    // The editor is returned even when the optional entry was skipped, so the
                    // required entries are still committed.
                    editor
                }.commit()
            }
        } catch (e: Exception) {
            // Only an ApiException wipes the legacy data; other exceptions leave it in place and
            // are rethrown unchanged.
            if (e is ApiException) {
                clearPreferences(storage, preferences)
            }
            throw e
        }
        // The legacy data is cleared only after a true commit, so it is removed only once the
        // target already holds the copied values.
        return committed.also {
            if (it) {
                clearPreferences(storage, preferences)
            }
        }
    }

    /**
     * Returns SKIPPED, ADDED or FAILED, or throws ApiException when opening, decrypting or writing
     * fails.
     */
    override fun runMigration(): MigrationStep.StepOutcome {
        val preferences = openPreferences(context)
        if (hasStoredData(preferences)) {
            try {
                // Opened before anything is decrypted, so a failure here leaves the legacy data
                // untouched.
                val encryptedPreferences = openEncryptedPreferences(context)
                val legacyStorage = wrapPreferences(preferences)
                if (encryptAndStore(legacyStorage, preferences, encryptedPreferences)) {
                    return MigrationStep.StepOutcome.ADDED
                }
            } catch (securityException: Exception) {
                // Only these two types are reported as STORAGE_READ_FAILED; the wrapping below
                // applies to every exception.
                if (securityException is GeneralSecurityException || securityException is IOException) {
                    eventManager.trackEvent(
                        MigrationFailure(
                            securityException,
                            MigrationFailure.Reason.STORAGE_READ_FAILED
                        )
                    )
                }
                // This also rewraps an ApiException thrown by encryptAndStore, so callers always
                // see DATA_STORAGE_DECRYPTION_FAILED.
                throw ApiException(
                    InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED,
                    securityException
                )
            }
            // Reached only when the commit returned false; the legacy data is then kept.
            return MigrationStep.StepOutcome.FAILED
        }
        // With no marker entry, the encrypted store is never opened.
        return MigrationStep.StepOutcome.SKIPPED
    }

    /**
     * Builds a CredentialStorage from ContextStore over ContextKeyStoreBase for the same context.
     */
    fun createStorageHelper(): CredentialStorage {
        return ContextStore(ContextKeyStoreBase(context))
    }

    /**
     * The checked exceptions it declares are the ones runMigration reports as a storage read
     * failure.
     */
    @Throws(GeneralSecurityException::class, IOException::class)
    fun openEncryptedPreferences(context: Context): SharedPreferences {
        return EncryptedStoreFactory.create(
            context,
            StringDecoder.decodeWithTwoKeys(
                "",
                (PrimaryMask.primaryMask() xor 0xe746d2d2.toInt()).toChar(),
                (TertiaryMask.tertiaryMask() xor 0x7f185ee6).toChar()
            ),
            StringDecoder.decodeWithTwoKeys(
                "",
                (TertiaryMask.tertiaryMask() xor 0x7f185e73).toChar(),
                (QuaternaryMask.quaternaryMask() xor 0x75639).toChar()
            )
        )
    }

    /**
     * Adapts the legacy preferences into the CredentialStorage used for decryption and for
     * deleteAllKeys.
     */
    fun wrapPreferences(preference: SharedPreferences): CredentialStorage {
        return PreferencesCredentialStorage(preference)
    }
}
