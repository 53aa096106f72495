/*
 * Declares a contract for enabling or disabling channel support and for opening a ChannelHandle.
 */
package app.keystore

import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

import javax.crypto.NoSuchPaddingException

public interface ChannelOpener{

    /**
     * Toggling may fail with the listed cryptographic setup errors, which Java callers are made to
     * handle.
     */
    @Throws(
        IllegalStateException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        NoSuchPaddingException::class
    )
    open fun setEnabled(enable: Boolean)

    @Throws(ClassNotFoundException::class, IllegalAccessException::class, NoSuchMethodException::class)
    open fun openChannel(): ChannelHandle

}
