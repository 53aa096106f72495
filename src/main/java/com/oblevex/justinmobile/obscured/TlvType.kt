package com.oblevex.justinmobile.obscured

/**
 * Indicates the type of content: a primitive value or constructed from other elements
 */
internal enum class TlvType(val contentType: Byte) {
  /**
   * The content type byte is 0 for a primitive value and 1 for a constructed one.
   */
  Primitive(0x00.toByte()),
  Constructed(0x01.toByte())
}
