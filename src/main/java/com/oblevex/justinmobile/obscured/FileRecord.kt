package com.oblevex.justinmobile.obscured

import java.util.Arrays

/**
 * File data: identifier, raw bytes, access flags and legacy marker
 */
data class FileRecord(
  val identifier: FileIdentifier,
  var rawData: ByteArray,
  val flags: List<AccessFlag>?,
  val isLegacyTag: Boolean
) {
  /**
   * Returns the raw file data in Hex format
   */
  fun getRawDataHex(): String = HexUtils.toHexString(rawData)

  /**
   * Equality compares raw bytes by content, flag lists element by element, and the identifier by
   * value.
   */
  override fun equals(other: Any?): Boolean {
    if (other == null) {
      return false
    }

    if (other !is FileRecord) {
      return false
    }

    if (identifier != other.identifier) {
      return false
    }

    if (!Arrays.equals(rawData, other.rawData)) {
      return false
    }
    // Flags must be both null or both present
    if (flags == null && other.flags != null || flags != null && other.flags == null) {
      return false
    }
    if (flags != null && other.flags != null && !ListUtils.areListsEqual(flags, other.flags)) {
      return false
    }
    if (isLegacyTag != other.isLegacyTag) {
      return false
    }

    return true
  }

  override fun hashCode(): Int {
    var result = identifier.hashCode()
    // Uses content hashing for the byte array to match the content comparison in equals.
    result = 31 * result + Arrays.hashCode(rawData)
    result = 31 * result + (flags?.hashCode() ?: 0)
    result = 31 * result + isLegacyTag.hashCode()
    return result
  }

  override fun toString(): String {
    val rawDataString = HexUtils.toHexString(rawData)
    val sb = StringBuilder("$identifier-$rawDataString")
    flags?.forEach { f -> sb.append(" (${f.name})") }
    return sb.toString()
  }

  /**
   * Access flags. Maps to flagValue property that is a bitfield
   */
  enum class AccessFlag(var flagValue: Byte) {
    /**
     * Each flag is a distinct bit, so several flags can be ORed into one byte, e.g. WRITABLE or
     * READABLE gives 0x0C.
     */
    WRITE_WITHOUT_SECURITY(0x20), // 0010 0000, writable without security
    READ_WITHOUT_SECURITY(0x10), // 0001 0000 readable without security
    WRITABLE(0x08), // 0000 1000
    READABLE(0x04), // 0000 0100
    REMOVE_IF_ABSENT(0x02), // 0000 0010
    OVERWRITE_IF_PRESENT(0x01) // 0000 0001
  }
}
