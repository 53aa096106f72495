/*
 * Adapts a mobile-keys reader session to the ApduChannel interface by passing raw command APDUs to
 * the session and returning the response bytes. openSession must succeed before processApdu is
 * used, and getAtr is the interface call that triggers it. Without a session, processApdu throws a
 * StatusWordException, which transmitApdu and getAtr turn into a BleException. The session and the
 * sessionReady flag are set together by openSession and cleared together by closeSession, which
 * also schedules a readback. SELECT AID commands are filtered: only AIDs that SelectAidHandler
 * recognises go ahead, and only after the SEOS applet has been selected on the session.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult
import com.assaabloy.seos.access.apdu.SeosApduFactory
import com.assaabloy.seos.access.apdu.StatusWord
import com.assaabloy.seos.access.util.SeosConstants
import java.io.Closeable
import org.slf4j.Logger

class SeosReaderChannel(
    private val mobileKeys: MobileKeys,
    private val channelType: ChannelType
) : ApduChannel, Closeable {
    private val logger: Logger = LoggerProvider.getLogger(SeosReaderChannel::class.java)
    private var session: ReaderSession? = null
    /**
     * Makes openSession a no-op once a session exists; isOpen needs this flag and the session
     * reporting itself open.
     */
    private var sessionReady = false

    override fun close() {
        closeSession()
    }

    override fun transmitApdu(apdu: ByteArray): ByteArray {
        return try {
            processApdu(apdu).responseBytes
        } catch (e: StatusWordException) {
            throw BleException(e.message)
        }
    }

    override fun getMaxApduLength(): Int = 0

    override fun isReady(): Boolean {
        return session?.isSessionOpen == true
    }

    /**
     * Used to open the session rather than to read an ATR: it returns null on success.
     */
    override fun getAtr(): ByteArray? {
        return try {
            openSession()
            null
        } catch (e: StatusWordException) {
            throw BleException(e.message)
        }
    }

    override fun getReaderName(): String? = null

    override fun isOpen(): Boolean {
        return isReady() && sessionReady
    }

    /**
     * The copy gets no session and shares the same MobileKeys instance, so openSession must be
     * called on it again.
     */
    override fun copy(): ApduChannel {
        return SeosReaderChannel(mobileKeys, channelType)
    }

    fun openSession() {
        if (sessionReady) return

        try {
            session = mobileKeys.openReaderSession()
            sessionReady = true
        } catch (e: MobileKeysException) {
            // Both failure kinds become StatusWordException with UNKNOWN status and keep the
            // original cause; sessionReady stays false, so a later call tries again.
            throw StatusWordException(
                StringDecoder.decodeWithThreeKeys(
                    "",
                    (StringKeyGamma.value() xor 0x9c6997c5.toInt()).toChar(),
                    (StringKeyBeta.value() xor 0x75693).toChar(),
                    (StringKeyAlpha.value() xor 0x7f185ee7).toChar()
                ),
                e,
                StatusWord.UNKNOWN
            )
        } catch (e: RuntimeException) {
            throw StatusWordException(
                StringDecoder.decodeWithTwoKeys(
                    "",
                    (StringKeyAlpha.value() xor 0x7f185e21).toChar(),
                    (StringKeyAlpha.value() xor 0x7f185ee4).toChar()
                ),
                e,
                StatusWord.UNKNOWN
            )
        }
    }

    fun requestReadback() {
        mobileKeys.scheduleReadback()
    }

    /**
     * Can be called with no session open, and a readback is scheduled in either case.
     */
    fun closeSession() {
        session?.close()
        session = null
        sessionReady = false
        mobileKeys.scheduleReadback()
    }

    fun processApdu(apdu: ByteArray): ApduResponse {
        // Every path inside this block returns, so the throw below is reached only when no session
        // is set.
        session?.let {
            try {
                val command = ApduCommand.parse(apdu)
                val result: ApduResult

                if (command.isSelectAid) {
                    val requestedAid = command.data

                    // A SELECT for an AID that is not recognised gets FILE_NOT_FOUND straight away
                    // and never reaches the session.
                    result = if (SelectAidHandler.isSeosAid(requestedAid)) {
                        // Select the SEOS applet first; the requested AID is answered only on success
                        val selectSeosCommand = SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid())

                        val seosResult = it.process(selectSeosCommand)
                        // When the SEOS select succeeds, the reply for the requested AID comes
                        // from SelectAidHandler, not the session; any failing status from the SEOS
                        // select is returned unchanged.
                        if (seosResult.status() == StatusWord.NO_ERROR) {
                            SelectAidHandler.selectAid(requestedAid)
                        } else {
                            seosResult
                        }
                    } else {
                        return ApduResponse(
                            StatusWord.FILE_NOT_FOUND.toBytes(),
                            StatusWord.FILE_NOT_FOUND
                        )
                    }
                } else {
                    result = it.process(command)
                }
                return ApduResponse(result.toBytes(), result.status())
            } catch (e: RuntimeException) {
                (mobileKeys as ReportingMobileKeys).errorReporter().report(ChannelErrorReport(channelType, e))
                return ApduResponse(
                    StatusWord.WRONG_LENGTH.toBytes(),
                    StatusWord.WRONG_LENGTH
                )
            }
        }
        throw StatusWordException(
            StringDecoder.decodeWithTwoKeys(
                "",
                (StringKeyDelta.value() xor 0xe746d293.toInt()).toChar(),
                (StringKeyAlpha.value() xor 0x7f185ee1).toChar()
            ),
            StatusWord.FILE_NOT_FOUND
        )
    }

    /**
     * Pairs the raw response bytes with their parsed status word so callers can read either one.
     */
    class ApduResponse(val responseBytes: ByteArray, val statusWord: StatusWord)
}
