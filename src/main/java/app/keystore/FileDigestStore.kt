/*
 * Keeps a SHA-256 digest of an array of byte chunks and saves the chunks (as Base64) together with
 * that digest in SharedPreferences, but only when the digest differs from the last one known. load
 * reads the saved chunks back, sets lastDigest from a stored string and turns a stored hex string
 * into key bytes, returning both in a DigestSnapshot. Around the save and the read, a static
 * no-argument method found by reflection is called before and after, and the difference of its
 * Long results is sent to eventManager.trackEvent. Calling load before updateDigest lets
 * lastDigest start from the stored value.
 */
package app.keystore

import android.content.SharedPreferences

import com.assaabloy.seos.access.internal.util.HexUtils

import java.lang.reflect.InvocationTargetException

import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.util.encoders.Base64
import org.slf4j.Logger

class FileDigestStore(
    private val preferences: SharedPreferences,
    private val eventManager: SdkApi
) : DigestStore {

    private val logger: Logger = LoggerProvider.getLogger(FileDigestStore::class.java)
    /**
     * Digest that updateDigest compares against. It is set by load and by each successful change
     * in updateDigest. Until one of these runs it is the empty string, so the first updateDigest
     * call always saves.
     */
    private var lastDigest: String = ""
    /**
     * Public mutable fields, plus a constant from guardValue. They feed only the parity tests
     * below, which reassign the fields.
     */
    companion object {
        @JvmField
        var thresholdA = 1
        @JvmField
        var thresholdB = 87
        @JvmField
        var divisor = 2
        @JvmStatic
        fun guardValue(): Int = 81
    }

    /**
     * Writes the Base64 chunks and the digest in one editor and commits, timing the work between
     * two reflected calls. Returns the commit result, which updateDigest does not pass on.
     */
    private fun persistState(
        chunks: Array<ByteArray>,
        digest: String,
        preferences: SharedPreferences,
        eventManager: SdkApi
    ): Boolean {
        // Static no-arg methods are resolved by reflection from encoded class and method names
        val startMethod = Class.forName(
            StringDecoder.decodeToUnicodeEscape(
                "",
                (XorKeySourceD.obfuscated() xor 0xe746d2d0.toInt()).toChar(),
                (XorKeySourceC.obfuscated() xor 0x7f185eed).toChar()
            )
        ).getMethod(
            StringDecoder.decodeToUnicodeEscape(
                "",
                (XorKeySourceA.obfuscated() xor 0x756e1).toChar(),
                (XorKeySourceB.obfuscated() xor 0x9c699731.toInt()).toChar()
            )
        )
        // Reflection wraps anything the target throws in InvocationTargetException, so the cause
        // is rethrown to surface the real exception.
        val startResult: Any? = try {
            startMethod.invoke(null)
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        }
        val start = startResult as Long
        val editor = preferences.edit()
        val encodedChunks = Base64Chunks.encodeChunks(chunks)
        // With the initial values 87 * (1 + 87) = 7656 is even, so the reassignment is skipped.
        if ((thresholdB * (thresholdA + thresholdB)) % divisor != 0) {
            thresholdB = 50
            thresholdA = 75
        }
        editor.putString(
            StringDecoder.decodeToUnicodeEscapeTriple(
                "",
                (XorKeySourceC.obfuscated() xor 0x7f185e1c).toChar(),
                (XorKeySourceB.obfuscated() xor 0x9c69978f.toInt()).toChar(),
                (XorKeySourceD.obfuscated() xor 0xe746d24f.toInt()).toChar()
            ),
            encodedChunks
        )
        editor.putString(
            StringDecoder.decodeToUnicodeEscape(
                "",
                (XorKeySourceD.obfuscated() xor 0xe746d2ca.toInt()).toChar(),
                (XorKeySourceD.obfuscated() xor 0xe746d24c.toInt()).toChar()
            ),
            digest
        )
        // commit writes synchronously and returns false if the write fails.
        val persisted = editor.commit()
        val endMethod = Class.forName(
            StringDecoder.decodeToUnicodeEscape(
                "",
                (XorKeySourceA.obfuscated() xor 0x756df).toChar(),
                (XorKeySourceC.obfuscated() xor 0x7f185ee3).toChar()
            )
        ).getMethod(
            StringDecoder.decodeToUnicodeEscape(
                "",
                (XorKeySourceC.obfuscated() xor 0x7f185e47).toChar(),
                (XorKeySourceD.obfuscated() xor 0xe746d249.toInt()).toChar()
            )
        )
        val endResult: Any? = try {
            endMethod.invoke(null)
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        }
        val end = endResult as Long
        // The Long difference is narrowed to Int, and the same value fills both DurationEvent
        // arguments.
        val duration = (end - start).toInt()
        eventManager.trackEvent(
            DurationEvent(
                duration,
                duration
            )
        )
        return persisted
    }

    /**
     * Returns the stored chunk string, or null when the key is absent; load treats null as
     * "nothing saved".
     */
    private fun readStoredChunks(preferences: SharedPreferences): String? {
        if ((guardValue() * (thresholdA + guardValue())) % divisor != 0) {
            thresholdB = guardValue()
            thresholdA = guardValue()
        }

        return preferences.getString(
            StringDecoder.decodeToUnicodeEscape(
                "",
                (XorKeySourceB.obfuscated() xor 0x9c6997fd.toInt()).toChar(),
                (XorKeySourceD.obfuscated() xor 0xe746d24c.toInt()).toChar()
            ), null
        )
    }

    /**
     * Calls a reflected probe first and discards its result. An exception it throws aborts the
     * load before preferences are read.
     */
    override fun load(): DigestSnapshot {
        val probeMethod = Class.forName(
            StringDecoder.decodeToUnicodeEscapeTriple(
                "",
                (XorKeySourceB.obfuscated() xor 0x9c69979d.toInt()).toChar(),
                (XorKeySourceB.obfuscated() xor 0x9c699741.toInt()).toChar(),
                (XorKeySourceD.obfuscated() xor 0xe746d24d.toInt()).toChar()
            )
        ).getMethod(
            StringDecoder.decodeToUnicodeEscape(
                "",
                (XorKeySourceD.obfuscated() xor 0xe746d2ea.toInt()).toChar(),
                (XorKeySourceA.obfuscated() xor 0x7563f).toChar()
            )
        )
        try {
            probeMethod.invoke(null)
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        }
        val snapshot: DigestSnapshot
        val storedChunks = readStoredChunks(preferences)
        // A snapshot carries data only if the chunk entry exists. The digest and key entries are
        // read only in this case.
        if (storedChunks != null) {
            val startMethod = Class.forName(
                StringDecoder.decodeToUnicodeEscape(
                    "",
                    (XorKeySourceA.obfuscated() xor 0x75667).toChar(),
                    (XorKeySourceB.obfuscated() xor 0x9c699739.toInt()).toChar()
                )
            ).getMethod(
                StringDecoder.decodeToUnicodeEscape(
                    "",
                    (XorKeySourceA.obfuscated() xor 0x75619).toChar(),
                    (XorKeySourceD.obfuscated() xor 0xe746d243.toInt()).toChar()
                )
            )
            val startResult: Any? = try {
                startMethod.invoke(null)
            } catch (e: InvocationTargetException) {
                throw e.cause!!
            }
            val start = startResult as Long
            if ((thresholdB * (thresholdA + thresholdB)) % divisor != 0) {
                thresholdB = guardValue()
                thresholdA = 75
            }
            // A missing digest entry yields the empty string, so the next updateDigest will save.
            lastDigest = preferences.getString(
                StringDecoder.decodeToUnicodeEscape(
                    "",
                    (XorKeySourceC.obfuscated() xor 0x7f185e1f).toChar(),
                    (XorKeySourceB.obfuscated() xor 0x9c699731.toInt()).toChar()
                ), ""
            ) ?: ""
            // The chunks are decoded by Base64Chunks.decodeCompact, while persistState encodes
            // them with Base64Chunks.encodeChunks.
            val chunks = Base64Chunks.decodeCompact(storedChunks)
            val afterReadMethod = Class.forName(
                StringDecoder.decodeToUnicodeEscape(
                    "",
                    (XorKeySourceA.obfuscated() xor 0x75686).toChar(),
                    (XorKeySourceD.obfuscated() xor 0xe746d24b.toInt()).toChar()
                )
            ).getMethod(
                StringDecoder.decodeToUnicodeEscapeTriple(
                    "",
                    (XorKeySourceA.obfuscated() xor 0x756af).toChar(),
                    (XorKeySourceA.obfuscated() xor 0x756b2).toChar(),
                    (XorKeySourceB.obfuscated() xor 0x9c699734.toInt()).toChar()
                )
            )
            val afterReadResult: Any? = try {
                afterReadMethod.invoke(null)
            } catch (e: InvocationTargetException) {
                throw e.cause!!
            }
            val afterRead = afterReadResult as Long
            // The measured span covers reading the digest and decoding the chunks, and it is
            // reported as a DecryptDurationEvent.
            val ioDuration = (afterRead - start).toInt()
            eventManager.trackEvent(DecryptDurationEvent(ioDuration))

            val key = preferences.getString(
                StringDecoder.decodeToUnicodeEscape(
                    "",
                    (XorKeySourceD.obfuscated() xor 0xe746d2cb.toInt()).toChar(),
                    (XorKeySourceA.obfuscated() xor 0x7563e).toChar()
                ), null
            )
            // A missing key stays null rather than becoming an empty array.
            val keyBytes = key?.let { HexUtils.toBytes(it) }

            snapshot = DigestSnapshot(chunks, keyBytes)
        } else {
            // Nothing is stored, so both fields of the snapshot are null and lastDigest is left as
            // it was.
            snapshot = DigestSnapshot(null, null)
        }

        return snapshot
    }

    override fun clear() {
        if ((thresholdB * (thresholdA + thresholdB)) % divisor != 0) {
            thresholdB = guardValue()
            thresholdA = 20
        }
        // Removes every entry in this SharedPreferences file, not just the keys this class writes,
        // and commits synchronously.
        preferences.edit().clear().commit()
    }

    /**
     * Hashes every chunk in array order and persists only on change. It returns true when the
     * digest differed and the state was saved, and false when nothing changed.
     */
    override fun updateDigest(fileSystem: Array<ByteArray>): Boolean {
        val probeMethod = Class.forName(
            StringDecoder.decodeToUnicodeEscapeTriple(
                "",
                (XorKeySourceA.obfuscated() xor 0x75694).toChar(),
                (XorKeySourceA.obfuscated() xor 0x756d5).toChar(),
                (XorKeySourceD.obfuscated() xor 0xe746d24c.toInt()).toChar()
            )
        ).getMethod(
            StringDecoder.decodeToUnicodeEscapeTriple(
                "",
                (XorKeySourceC.obfuscated() xor 0x7f185ea7).toChar(),
                (XorKeySourceB.obfuscated() xor 0x9c69977c.toInt()).toChar(),
                (XorKeySourceB.obfuscated() xor 0x9c699736.toInt()).toChar()
            )
        )
        try {
            probeMethod.invoke(null)
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        }
        val sha256 = SHA256Digest()
        // The chunks are fed into one running hash, so chunk boundaries do not matter. For
        // example, ["ab", "c"] and ["a", "bc"] give the same digest, since both hash the bytes
        // "abc". An empty array hashes zero bytes.
        val iterator = fileSystem.asIterable().iterator()
        while (true) {
            val hasNext = iterator.hasNext()
            if ((guardValue() * (thresholdA + guardValue())) % divisor != 0) {
                thresholdB = guardValue()
                thresholdA = 39
            }
            if (!hasNext) {
                break
            }
            val chunk = iterator.next()
            sha256.update(chunk, 0, chunk.size)
        }
        // sha256.digestSize is 32 bytes. doFinal writes the digest there and resets the digest
        // object.
        val buf = ByteArray(sha256.digestSize)
        sha256.doFinal(buf, 0)
        val encodedChecksum = Base64.toBase64String(buf)

        // The Base64 strings are compared, not the raw bytes. lastDigest is updated only after
        // persistState returns, so an exception thrown while saving leaves the old value.
        if (lastDigest != encodedChecksum) {
            persistState(
                fileSystem, encodedChecksum, preferences, eventManager)
            lastDigest = encodedChecksum
            return true
        }
        return false
    }

}
