package com.oblevex.justinmobile.obscured

import android.text.TextUtils
import com.oblevex.justinmobile.sdk.common.OpenForTesting
import com.oblevex.justinmobile.sdk.exceptions.JustinException

// This class is made open for testing only, so that it can be mocked in tests.
@OpenForTesting
abstract class KeyTagContainer(hexData: String) {

    /**
     * Compared against the length of the hex string, so 32 hex characters means a 16-byte
     * authentication value.
     */
    private val AUTHENTICATION_LENGTH: Byte = 32

    internal val keyTags: MutableMap<FileIdentifier, FileRecord>

    init {
        // Malformed hex is reported as JustinException(402) instead of leaking the
        // IllegalArgumentException to callers.
        val data = try {
            hexStringToByteArray(hexData)
        } catch (e: IllegalArgumentException) {
            throw JustinException(402)
        }
        keyTags = KeyTagCodec.decode(data).toMutableMap()
    }

    fun buildHexData() : String {
        return KeyTagCodec.encode(keyTags)
    }

    /**
     * Allows to iterate through known file IDs
     */
    internal val tagSet: Set<FileIdentifier>
        get() = keyTags.keys

    /**
     * Allows to iterate through known file IDs and content
     */
    internal val tags: Map<FileIdentifier, FileRecord>
        get() = keyTags

    /**
     * Check, if a file with a concrete ID is known
     * @param tagId the file ID
     * @return true, if a file with the given ID is known in the container
     */
    internal fun containsKeyTag(tagId: FileIdentifier) = keyTags.containsKey(tagId)

    /**
     * Get a tag by ID
     * @param tagId the ID of the file containing the tag
     * @return the FileRecord if the file is known to the container
     */
    internal fun getKeyTag(tagId: FileIdentifier): FileRecord? = keyTags[tagId]

    /**
     * Replaces or adds a tag without allowing to change file attributes
     * @param tag the file to add to the container
     */
    internal fun updateKeyTag(tag: FileRecord) {
        // Keyed by the record's own identifier, so a record with an existing identifier replaces
        // the stored one rather than adding a duplicate.
        keyTags[tag.identifier] = tag
    }

    /**
     * Valid only if both the authentication and data tags exist with non-empty hex content, and
     * the authentication hex is exactly AUTHENTICATION_LENGTH characters long.
     */
    fun isValid(): Boolean {
        val authenticationTagId = FileIdentifier(TagIdConstants.authenticationTag())
        val dataTagId = FileIdentifier(TagIdConstants.dataTag())

        // Check authentication tag
        if (!keyTags.containsKey(authenticationTagId)
            || TextUtils.isEmpty(keyTags[authenticationTagId]!!.getRawDataHex())
            || !isHexString(keyTags[authenticationTagId]!!.getRawDataHex())
            || keyTags[authenticationTagId]!!.getRawDataHex().length != AUTHENTICATION_LENGTH.toInt()
        ) {
            return false
        }

        // Check data tag
        if (!keyTags.containsKey(dataTagId)
            || TextUtils.isEmpty(keyTags[dataTagId]!!.getRawDataHex())
            || !isHexString(keyTags[dataTagId]!!.getRawDataHex())
        ) {
            return false
        }
        return true
    }

    /**
     * Equality looks only at the set of file identifiers, not at the record contents, so
     * containers with the same IDs but different data compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || javaClass != other.javaClass) {
            return false
        }
        val keyTagHolder = other as KeyTagContainer
        return keyTags.keys == keyTagHolder.keyTags.keys
    }

    /**
     * Folds identifier hashes in map iteration order; a container with no tags hashes to 0.
     */
    override fun hashCode(): Int {
        return keyTags.keys.map { it.hashCode() }.fold(0) {acc, i -> acc*17+i }
    }
}
