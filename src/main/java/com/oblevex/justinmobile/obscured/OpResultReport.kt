package com.oblevex.justinmobile.obscured

/**
 * The lock's answer to a key operation: its response code, "01" when it accepted the key.
 */
internal class OpResultReport(val responseCode: String) {
    /**
     * Exact match: an empty or longer code is never accepted.
     */
    val accepted: Boolean
        get() = responseCode == "01"
}
