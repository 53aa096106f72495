package com.oblevex.justinmobile.obscured

/**
 * Identifies a file of a key by its BER-TLV tag (all tag bytes, big-endian).
 */
data class FileIdentifier(val tagId: Int)
