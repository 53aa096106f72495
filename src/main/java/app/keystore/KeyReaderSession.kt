package app.keystore

import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult
import com.assaabloy.seos.access.apdu.StatusWord
import com.assaabloy.seos.access.internal.util.FluentOutputStream
import com.assaabloy.seos.access.util.SeosConstants

/**
 * A reader session answered from the stored keys. The reader selects the credential applet by its AID, then reads
 * key n with GET DATA (`00 CA 00 n`): the answer is the key as one element (tag 0x61, BER length, the key's bytes).
 * A key that is not there, or a GET DATA before the SELECT, is FILE_NOT_FOUND; any other command is UNKNOWN.
 */
class KeyReaderSession(private val keys: List<ByteArray>) : ReaderSession {
    private var open = true
    private var selected = false

    override fun process(command: ApduCommand): ApduResult {
        val bytes = command.toBytes()
        if (command.isSelectAid) {
            // A SELECT of any other AID clears the selection, so GET DATA fails until the applet
            // is selected again.
            selected = command.data.contentEquals(SeosConstants.getSeosAppletAid())
            return status(if (selected) StatusWord.NO_ERROR else StatusWord.FILE_NOT_FOUND)
        }
        // bytes[1] is the INS byte. INS_GET_DATA is a Byte because 0xCA is negative as a signed
        // byte.
        if (bytes[1] != INS_GET_DATA) {
            return status(StatusWord.UNKNOWN)
        }
        // P2 is read unsigned, so 0x80 means index 128, not -128. An index past the list gives
        // null. P1 is not checked.
        val key = keys.getOrNull(bytes[3].toInt() and 0xFF)
        if (!selected || key == null) {
            return status(StatusWord.FILE_NOT_FOUND)
        }
        val out = FluentOutputStream()
        out.write(KEY_TAG)
        // One length byte below 0x80, two from there: a 16-byte key takes one, a 200-byte key two.
        out.writeLength(key.size, if (key.size < 0x80) 1 else 2)
        out.write(key)
        out.write(StatusWord.NO_ERROR.toBytes())
        return ApduResult(out.toByteArray())
    }

    override fun isSessionOpen(): Boolean = open

    override fun close() {
        open = false
        // Closing clears the selection. open is never set back, so a closed session stays closed.
        selected = false
    }

    private fun status(word: StatusWord) = ApduResult(word.toBytes())

    companion object {
        private const val INS_GET_DATA = 0xCA.toByte()
        private const val KEY_TAG = 0x61.toByte()
    }
}
