package app.keystore

import com.assaabloy.seos.access.apdu.ApduResult
import com.assaabloy.seos.access.apdu.StatusWord
import com.assaabloy.seos.access.util.SeosConstants

/** Answers a reader's SELECT of the credential applet. */
object SelectAidHandler {
    /** The AID is the applet's, or a prefix of it (a partial select). */
    fun isSeosAid(aid: ByteArray): Boolean {
        // An AID is accepted only if it is not empty, is no longer than the applet's AID, and
        // matches its first bytes. A 5-byte AID matches when it equals the applet AID's first five
        // bytes.
        val applet = SeosConstants.getSeosAppletAid()
        return aid.isNotEmpty() && aid.size <= applet.size && applet.copyOf(aid.size).contentEquals(aid)
    }

    /** The selected AID and NO_ERROR. */
    fun selectAid(aid: ByteArray): ApduResult = ApduResult(aid + StatusWord.NO_ERROR.toBytes())
}
