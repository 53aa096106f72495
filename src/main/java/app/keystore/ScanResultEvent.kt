/*
 * Packages one scan outcome as an analytics event of type SCAN_RESULT. The primary constructor
 * hands BaseEvent ten key/value pairs, one per field, with each key string assembled at runtime by
 * a helper from computed characters. getNumbers reports a fixed one-entry map, independent of the
 * fields. equals, hashCode and toString are written out by hand over all ten fields. The companion
 * object builds twelve label strings the same way when the class is first initialised.
 */
package app.keystore

import java.util.Collections

/**
 * All ten properties are private, so callers outside this class cannot read them back; the fields
 * are visible only through the pairs given to BaseEvent, through toString, and through equality.
 * The pairs are evaluated once, in the super-constructor call, so the payload reflects the
 * constructor arguments as passed. Keys for type and the numeric fields use the two-character
 * helper or the three-character one; changing a key means changing its character list here and in
 * toString together.
 */
data class ScanResultEvent(
    private val type: ScanType,
    private val rssi: Int,
    private val secondsScanning: Long,
    private val message: String,
    private val rssiAvg: Long,
    private val rssiDev: Long,
    private val rssiMaxDelay: Long,
    private val scanResponseData: String,
    private val encryptFsDuration: Int?,
    private val persistFsDuration: Int?,
) : BaseEvent(
    SdkEvent.EventType.SCAN_RESULT,
    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
        "",
        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e5b).toChar(),
        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d243.toInt()).toChar()
    ) to type.name,
    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
        "",
        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e64).toChar(),
        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24d.toInt()).toChar()
    ) to rssi,
    u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
        "",
        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756ec).toChar(),
        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e93).toChar(),
        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee0).toChar()
    ) to secondsScanning,
    u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
        "",
        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d259.toInt()).toChar(),
        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997b7.toInt()).toChar(),
        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699731.toInt()).toChar()
    ) to message,
    u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
        "",
        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699788.toInt()).toChar(),
        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d232.toInt()).toChar(),
        (0xe746d24d.toInt() xor u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D()).toChar()
    ) to rssiAvg,
    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
        "",
        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d253.toInt()).toChar(),
        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75637).toChar()
    ) to rssiDev,
    u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
        "",
        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699733.toInt()).toChar(),
        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e30).toChar(),
        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563f).toChar()
    ) to rssiMaxDelay,
    u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
        "",
        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e94).toChar(),
        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699749.toInt()).toChar(),
        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699736.toInt()).toChar()
    ) to scanResponseData,
    // Missing durations are reported as -1
    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
        "",
        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756fe).toChar(),
        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699730.toInt()).toChar()
    ) to (encryptFsDuration ?: -1),
    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
        "",
        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d27e.toInt()).toChar(),
        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee0).toChar()
    ) to (persistFsDuration ?: -1)
) {
    // Passes null for both durations, so the payload carries -1 for each while toString shows them
    // as null. Such an event equals one built through the primary constructor with explicit nulls,
    // but not one built with explicit -1 values, even though the two payloads match.
    constructor(
        type: ScanType,
        rssi: Int,
        secondsScanning: Long,
        message: String,
        rssiAvg: Long,
        rssiDev: Long,
        rssiMaxDelay: Long,
        scanResponseData: String,
    ) : this(type, rssi, secondsScanning, message, rssiAvg, rssiDev, rssiMaxDelay, scanResponseData, null, null)

    // Collections.singletonMap gives an immutable map with exactly one entry, whose value is the
    // Int 1 boxed as a Number. put or remove on it throws UnsupportedOperationException. None of
    // the scan values (rssi, averages or durations) reach this map; they travel only in the pairs
    // given to BaseEvent.
    override fun getNumbers(): Map<String, Number> = Collections.singletonMap(
        u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
            "",
            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e00).toChar(),
            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee5).toChar()
        ),
        1
    )

    // Compares every constructor field, including the two nullable durations. Equality therefore
    // follows the inputs and not the BaseEvent payload, where null durations have already been
    // turned into -1.
    override fun equals(
        other: Any?
    ): Boolean {
        // Reference check first, so comparing an event with itself skips the ten field tests.
        if (this === other) return true
        // A data class is final by default, so this test accepts only ScanResultEvent instances
        // and keeps equals symmetric.
        if (other !is ScanResultEvent) return false
        if (type != other.type) return false
        if (rssi != other.rssi) return false
        if (secondsScanning != other.secondsScanning) return false
        // String comparison goes through the == operator, so message and scanResponseData compare
        // by content, not by reference.
        if (message != other.message) return false
        if (rssiAvg != other.rssiAvg) return false
        if (rssiDev != other.rssiDev) return false
        if (rssiMaxDelay != other.rssiMaxDelay) return false
        if (scanResponseData != other.scanResponseData) return false
        // Nullable Int comparison: null equals only null. A null duration and a -1 duration are
        // unequal here, although both appear as -1 in the payload.
        if (encryptFsDuration != other.encryptFsDuration) return false
        if (persistFsDuration != other.persistFsDuration) return false
        return true
    }

    // Folds the fields in declaration order with multiplier 31, so it agrees with equals: equal
    // events get equal hashes. Int overflow wraps silently, which is expected. With a type hash of
    // h and rssi -50, the second step gives 31*h - 50.
    override fun hashCode(): Int {
        var result = type.hashCode()
        // For an Int, hashCode is the value itself, so rssi adds to the running result unchanged.
        result = (31 * result) + rssi.hashCode()
        // Long.hashCode folds the high 32 bits into the low ones, so two large secondsScanning
        // values can collide. That is allowed, because equals still separates them.
        result = (31 * result) + secondsScanning.hashCode()
        result = (31 * result) + message.hashCode()
        result = (31 * result) + rssiAvg.hashCode()
        result = (31 * result) + rssiDev.hashCode()
        result = (31 * result) + rssiMaxDelay.hashCode()
        result = (31 * result) + scanResponseData.hashCode()
        // A null duration contributes 0, the same as a duration of 0. Hashes may collide on those,
        // and equals tells the two apart.
        result = (31 * result) + (encryptFsDuration?.hashCode() ?: 0)
        result = (31 * result) + (persistFsDuration?.hashCode() ?: 0)
        return result
    }

    // Alternates helper-built separator text with each field value in declaration order and ends
    // with a closing parenthesis. Absent durations print as the text null here, not -1. message
    // and scanResponseData are inserted verbatim with no escaping, so separator characters inside
    // them make the output ambiguous to split.
    override fun toString(
    ): String = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
        "",
        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2a9.toInt()).toChar(),
        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756bb).toChar(),
        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24a.toInt()).toChar()
    ) + type +
            u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                "",
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d20f.toInt()).toChar(),
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24b.toInt()).toChar()
            ) + rssi +
            u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                "",
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75604).toChar(),
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699783.toInt()).toChar(),
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75639).toChar()
            ) + secondsScanning +
            u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                "",
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d267.toInt()).toChar(),
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699768.toInt()).toChar(),
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee7).toChar()
            ) + message +
            u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                "",
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ecd).toChar(),
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d248.toInt()).toChar()
            ) + rssiAvg +
            u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                "",
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75619).toChar(),
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563b).toChar(),
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563c).toChar()
            ) + rssiDev +
            u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                "",
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756c1).toChar(),
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24c.toInt()).toChar()
            ) + rssiMaxDelay +
            u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                "",
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7565f).toChar(),
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997a6.toInt()).toChar(),
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee4).toChar()
            ) + scanResponseData +
            u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                "",
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d27d.toInt()).toChar(),
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699733.toInt()).toChar()
            ) + encryptFsDuration +
            u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                "",
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699737.toInt()).toChar(),
                (0x9c699737.toInt() xor u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D()).toChar()
            ) + persistFsDuration + ")"

    // Each label is computed once, when the companion object is initialised, by the same character
    // helpers used for the event keys. @JvmField exposes each one to Java as a static field on
    // ScanResultEvent, with no getter.
    companion object {
        @JvmField
        val FIRST_LABEL: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
            "",
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997d4.toInt()).toChar(),
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75639).toChar()
        )

        /**
         * Built with the three-character helper, unlike FIRST_LABEL, which takes two characters.
         */
        @JvmField
        val SECOND_LABEL: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
            "",
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c69970d.toInt()).toChar(),
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997b5.toInt()).toChar(),
            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee5).toChar()
        )

        @JvmField
        val THIRD_LABEL: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
            "",
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997dc.toInt()).toChar(),
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699736.toInt()).toChar()
        )

        @JvmField
        val FOURTH_LABEL: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
            "",
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2b2.toInt()).toChar(),
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699736.toInt()).toChar()
        )

        @JvmField
        val FIFTH_LABEL: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
            "",
            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e17).toChar(),
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75638).toChar()
        )

        @JvmField
        val SIXTH_LABEL: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
            "",
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997b1.toInt()).toChar(),
            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee5).toChar()
        )

        @JvmField
        val SEVENTH_LABEL: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
            "",
            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ef4).toChar(),
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24c.toInt()).toChar()
        )

        @JvmField
        val EIGHTH_LABEL: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
            "",
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997b1.toInt()).toChar(),
            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee4).toChar()
        )

        /**
         * Another three-character label. Its first character comes from the same call-and-constant
         * pair as SEVENTH_LABEL's first character.
         */
        @JvmField
        val NINTH_LABEL: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
            "",
            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ef4).toChar(),
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699770.toInt()).toChar(),
            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee2).toChar()
        )

        @JvmField
        val TENTH_LABEL: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
            "",
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756dd).toChar(),
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563e).toChar()
        )

        @JvmField
        val ELEVENTH_LABEL: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
            "",
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756e3).toChar(),
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75637).toChar()
        )

        /**
         * The last of the twelve labels, built with the two-character helper like most of them. A
         * new label added here is initialised in the same pass as the others.
         */
        @JvmField
        val TWELFTH_LABEL: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
            "",
            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e7d).toChar(),
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699738.toInt()).toChar()
        )
    }
}
