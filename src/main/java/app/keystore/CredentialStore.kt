/*
 * Moves a credential blob kept in shared preferences into a chunked form that is encrypted again
 * under a key alias from a CredentialStorage. runMigration reads the preference file and picks a
 * storage backend from a marker entry. It decrypts the old blob, first with the stored alias and
 * then with each fallback alias, and splits it into fixed-size chunks. It then commits the
 * re-encrypted chunks with an Adler-32 checksum in one editor, and only after that removes the old
 * entries. A step that returns FAILED does so before clearStored runs, so the old data, index and
 * count entries are not removed.
 */
package app.keystore

import android.content.Context
import android.content.SharedPreferences
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import com.assaabloy.seos.access.internal.util.FluentOutputStream
import java.util.Arrays
import java.util.zip.Adler32
import org.bouncycastle.asn1.ASN1ApplicationSpecific
import org.bouncycastle.asn1.ASN1InputStream
import org.slf4j.Logger

/**
 * Holds only the application context, so each runMigration call reads the preferences again and no
 * state carries over between runs.
 */
class CredentialStore(private val appContext: Context) : MigrationStep {
    private val logger: Logger = LoggerProvider.getLogger(CredentialStore::class.java)

    companion object {

        // Name of the preference file that getPreferences opens with MODE_PRIVATE.
        private val prefsName = StringCipher.decodeTriple("",
            (PrimaryCharKey.primaryKey() xor 0x9c699770.toInt()).toChar(),
            (SecondaryCharKey.secondaryKey() xor 0x7563a).toChar(),
            (SecondaryCharKey.secondaryKey() xor 0x7563b).toChar())

        // Key of the old encrypted blob; clearStored removes it once the new entries are
        // committed.
        private val KEY_DATA = StringCipher.decodeTriple("",
            (SecondaryCharKey.secondaryKey() xor 0x75656).toChar(),
            (SecondaryCharKey.secondaryKey() xor 0x756d4).toChar(),
            (TertiaryCharKey.tertiaryKey() xor 0x7f185ee1).toChar())

        // Key of the IV text that goes with KEY_DATA when decrypting.
        private val KEY_INDEX = StringCipher.decodePair("",
            (PrimaryCharKey.primaryKey() xor 0x9c69976e.toInt()).toChar(),
            (PrimaryCharKey.primaryKey() xor 0x9c699737.toInt()).toChar())

        // Read as an int by runMigration: an absent entry (default 0) or any value of zero or less
        // means there is nothing to migrate.
        private val KEY_COUNT = StringCipher.decodePair("",
            (PrimaryCharKey.primaryKey() xor 0x9c699735.toInt()).toChar(),
            (SecondaryCharKey.secondaryKey() xor 0x75638).toChar())

        // The string stored under this key is the first alias loadBytes tries.
        private val KEY_CHECKSUM = StringCipher.decodePair("",
            (SecondaryCharKey.secondaryKey() xor 0x7569f).toChar(),
            (QuaternaryCharKey.quaternaryKey() xor 0xe746d24e.toInt()).toChar())

        // Aliases tried in array order once the stored alias fails; the first one that decrypts
        // wins.
        private val FALLBACK_KEYS = arrayOf(
            StringCipher.decodePair("",
                (QuaternaryCharKey.quaternaryKey() xor 0xe746d2b3.toInt()).toChar(),
                (TertiaryCharKey.tertiaryKey() xor 0x7f185ee4).toChar()),
            StringCipher.decodeTriple("",
                (PrimaryCharKey.primaryKey() xor 0x9c6997b1.toInt()).toChar(),
                (QuaternaryCharKey.quaternaryKey() xor 0xe746d2b8.toInt()).toChar(),
                (QuaternaryCharKey.quaternaryKey() xor 0xe746d249.toInt()).toChar()),
            StringCipher.decodeTriple("",
                (SecondaryCharKey.secondaryKey() xor 0x75663).toChar(),
                (QuaternaryCharKey.quaternaryKey() xor 0xe746d210.toInt()).toChar(),
                (PrimaryCharKey.primaryKey() xor 0x9c699730.toInt()).toChar())
        )

        // Byte size of the header chunk; the 134 copied header bytes leave 378 trailing zero
        // bytes.
        private const val CHUNK_SIZE = 512
        // Byte size of every element chunk (32767); the bytes after the written element stay zero.
        private const val MAX_LENGTH = 0x7fff
        // Number of header bytes copied; the byte at index 134 belongs to no chunk, and the
        // payload starts at index 135.
        private const val HEADER_LENGTH = 134
    }

    private fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(
            prefsName, Context.MODE_PRIVATE
        )

    /**
     * With the marker entry present, the same preferences back the storage; when it is absent
     * (null default), a context-based store is built instead.
     */
    private fun selectStore(preferences: SharedPreferences): CredentialStorage {
        val marker = preferences.getString(StringCipher.decodeTriple("",
            (SecondaryCharKey.secondaryKey() xor 0x756ab).toChar(),
            (QuaternaryCharKey.quaternaryKey() xor 0xe746d213.toInt()).toChar(),
            (PrimaryCharKey.primaryKey() xor 0x9c699735.toInt()).toChar()), null)
        return if (marker != null) wrapPreferences(preferences) else createFromContext()
    }

    fun wrapPreferences(preferences: SharedPreferences): CredentialStorage =
        PreferencesCredentialStorage(preferences)

    fun createFromContext(): CredentialStorage =
        ContextStore(ContextKeyStoreBase(appContext))

    /**
     * Reads the data and IV text once and reuses them for every alias; returns null only when the
     * stored alias and all fallback aliases fail.
     */
    private fun loadBytes(
        preferences: SharedPreferences,
        storage: CredentialStorage,
    ): ByteArray? {
        val dataExpression = preferences.getString(KEY_DATA, null)
        val ivExpression = preferences.getString(KEY_INDEX, null)
        val envelope = tryRestore(dataExpression, storage, ivExpression, preferences.getString(
            KEY_CHECKSUM, null))
        if (envelope != null) {
            return envelope
        }
        for (fallbackAlias in FALLBACK_KEYS) {
            tryRestore(
                dataExpression, storage, ivExpression, fallbackAlias)?.let { return it }
        }
        return null
    }

    /**
     * Turns only ApiException into null so the next alias can be tried; any other exception
     * reaches the caller of runMigration.
     */
    private fun tryRestore(
        dataExpression: String?,
        storage: CredentialStorage,
        ivExpression: String?,
        aliasExpression: String?,
    ): ByteArray? =
        try {
            storage.decrypt(
                EncryptedData(
                    dataExpression,
                    EncryptedData.Encoding.LEGACY,
                    ivExpression,
                    EncryptedData.Encoding.LEGACY,
                    aliasExpression)
            )
        } catch (e: ApiException) {
            null
        }

    // The header is padded to CHUNK_SIZE; each following APPLICATION 1 element becomes its own MAX_LENGTH chunk.
    private fun splitChunks(envelope: ByteArray): Array<ByteArray> {
        val chunks = ArrayList<ByteArray>()
        try {
            val headerChunk = ByteArray(CHUNK_SIZE)
            // Arrays.copyOfRange pads with zeros past the end, so an envelope shorter than 134
            // bytes still yields a full header here.
            val header = Arrays.copyOfRange(envelope, 0, HEADER_LENGTH)
            System.arraycopy(header, 0, headerChunk, 0, header.size)
            chunks.add(headerChunk)

            // Kotlin's copyOfRange throws when the envelope is shorter than 135 bytes, and the
            // catch below turns that into an empty result; exactly 135 bytes gives an empty
            // payload and only the header chunk.
            val payload = envelope.copyOfRange(HEADER_LENGTH + 1, envelope.size)
            val inputStream = ASN1InputStream(payload)
            // Stops at end of input (readObject gives null) or at the first object that is not an
            // APPLICATION 1 element; chunks found before that point are kept.
            while (true) {
                val primitive = inputStream.readObject() ?: break
                if (primitive !is ASN1ApplicationSpecific || primitive.encoded[0] != 0x61.toByte()) break
                val chunk = ByteArray(MAX_LENGTH)
                val fo = FluentOutputStream()
                val data = primitive.contents
                fo.write(0x61.toByte())
                // Each chunk holds the tag byte, a two-byte length field and the contents; if the
                // result is longer than MAX_LENGTH, arraycopy throws and the catch empties the
                // list.
                fo.writeLength(data.size, 2)
                fo.write(data)
                val chunkBytes = fo.toByteArray()
                System.arraycopy(chunkBytes, 0, chunk, 0, chunkBytes.size)
                chunks.add(chunk)
            }
        } catch (e: Exception) {
            // an envelope that can't be split whole gives no chunks, so the migration fails and keeps it
            chunks.clear()
        }

        return chunks.toTypedArray()
    }

    /**
     * Returns the result of editor.commit, so false means none of the new entries were stored; an
     * exception from decrypt or createKey is not caught here.
     */
    private fun saveChunks(
        chunks: Array<ByteArray>,
        preferences: SharedPreferences,
        storage: CredentialStorage,
    ): Boolean {
        // The checksum covers the full padded chunks, so the zero padding counts toward the value.
        val checksum = checksum(chunks)
        val storedAlias = preferences.getString(StringCipher.decodePair("",
            (SecondaryCharKey.secondaryKey() xor 0x7567a).toChar(),
            (QuaternaryCharKey.quaternaryKey() xor 0xe746d243.toInt()).toChar()), null)

        var existingData: ByteArray? = null
        val existingBlob = preferences.getString(StringCipher.decodePair("",
            (TertiaryCharKey.tertiaryKey() xor 0x7f185e17).toChar(),
            (PrimaryCharKey.primaryKey() xor 0x9c699733.toInt()).toChar()), null)
        // This second blob must be decrypted with the old alias before createKey runs, because
        // afterwards it is encrypted again under the alias createKey returns.
        existingBlob?.let {
            existingData = storage.decrypt(
                EncryptedData(
                    existingBlob, EncryptedData.Encoding.LEGACY,
                    preferences.getString(StringCipher.decodeTriple("",
                        (QuaternaryCharKey.quaternaryKey() xor 0xe746d248.toInt()).toChar(),
                        (SecondaryCharKey.secondaryKey() xor 0x75684).toChar(),
                        (0xe746d248.toInt() xor QuaternaryCharKey.quaternaryKey()).toChar()), null),
                    EncryptedData.Encoding.LEGACY,
                    storedAlias))
        }

        // createKey is given the stored alias, which may be null; the alias it returns is the one
        // saved below.
        val keyAlias = storage.createKey(storedAlias)
        val encryptedChunks = storage.encryptChunks(chunks, keyAlias)

        // All the writes below go through this one editor and are applied together by commit at
        // the end.
        val editor = preferences.edit()

        val currentEncoding = EncryptedData.Encoding.CURRENT

        val encodedIv = encryptedChunks.ivText(currentEncoding)

        val encodedData = encryptedChunks.dataText(currentEncoding)
        editor.putString(StringCipher.decodePair("",
            (TertiaryCharKey.tertiaryKey() xor 0x7f185efa).toChar(),
            (TertiaryCharKey.tertiaryKey() xor 0x7f185ee1).toChar()), encodedIv)
        editor.putString(StringCipher.decodePair("",
            (TertiaryCharKey.tertiaryKey() xor 0x7f185ed2).toChar(),
            (QuaternaryCharKey.quaternaryKey() xor 0xe746d24d.toInt()).toChar()), encodedData)

        editor.putString(StringCipher.decodePair("",
            (PrimaryCharKey.primaryKey() xor 0x9c699730.toInt()).toChar(),
            (PrimaryCharKey.primaryKey() xor 0x9c699731.toInt()).toChar()), keyAlias)
        editor.putLong(StringCipher.decodePair("",
            (TertiaryCharKey.tertiaryKey() xor 0x7f185e12).toChar(),
            (QuaternaryCharKey.quaternaryKey() xor 0xe746d249.toInt()).toChar()), checksum)

        // Runs only when a second blob existed; otherwise no entries are written for it.
        existingData?.let {
            val encryptedExisting = storage.encrypt(it, keyAlias)
            editor.putString(StringCipher.decodeTriple("",
                (PrimaryCharKey.primaryKey() xor 0x9c6997b1.toInt()).toChar(),
                (SecondaryCharKey.secondaryKey() xor 0x7565b).toChar(),
                (TertiaryCharKey.tertiaryKey() xor 0x7f185ee1).toChar()),
                encryptedExisting.getIvText())
            editor.putString(StringCipher.decodePair("",
                (SecondaryCharKey.secondaryKey() xor 0x756dd).toChar(),
                (QuaternaryCharKey.quaternaryKey() xor 0xe746d24d.toInt()).toChar()),
                encryptedExisting.getCiphertext())
        }

        return editor.commit()
    }

    /**
     * Adler-32 depends on byte order, so reordering the chunks changes the stored value; the
     * result fits in 32 bits but is kept as a long.
     */
    private fun checksum(chunks: Array<ByteArray>): Long {
        val adler = Adler32()
        adler.reset()
        for (chunk in chunks) {
            adler.update(chunk, 0, chunk.size)
        }
        return adler.value
    }

    /**
     * Removes only the old data, index and count; entries written by saveChunks stay. Removing the
     * count makes a later run return SKIPPED.
     */
    private fun clearStored(preferences: SharedPreferences): Boolean =
        with(preferences.edit()) {
            remove(KEY_DATA)
            remove(KEY_INDEX)
            remove(KEY_COUNT)
            commit()
        }

    @Throws(ApiException::class)
    override fun runMigration(): MigrationStep.StepOutcome {
        val preferences = getPreferences(appContext)
        // Checked first, so a device with nothing stored never touches the key store.
        if (preferences.getInt(KEY_COUNT, 0) <= 0) {
            return MigrationStep.StepOutcome.SKIPPED
        }

        val storage = selectStore(preferences)
        val envelope = loadBytes(preferences, storage)
            ?: return MigrationStep.StepOutcome.FAILED
        val chunks = splitChunks(envelope)
        // True only when splitChunks caught an exception, since a successful split always holds at
        // least the header chunk.
        if (emptyArray<ByteArray>().contentEquals(chunks)) {
            return MigrationStep.StepOutcome.FAILED
        }
        if (!saveChunks(chunks, preferences, storage)) {
            return MigrationStep.StepOutcome.FAILED
        }

        // If this commit fails, the new entries are already written but the count remains, so the
        // next run repeats the whole migration.
        return if (clearStored(preferences)) {
            MigrationStep.StepOutcome.ADDED
        } else {
            MigrationStep.StepOutcome.FAILED
        }
    }
}
