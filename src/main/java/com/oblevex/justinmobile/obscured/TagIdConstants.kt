package com.oblevex.justinmobile.obscured

/**
 * The tags of a digital key's files (context-specific, primitive).
 */
internal object TagIdConstants {
    /**
     * One-byte tags, so KeyTagCodec reads and writes them without extra tag bytes.
     */
    fun authenticationTag(): Int = 0x81

    fun dataTag(): Int = 0x82
}
