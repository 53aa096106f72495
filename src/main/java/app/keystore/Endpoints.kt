package app.keystore

import com.assaabloy.mobilekeys.api.tsm.Environment

/** The environments that a client pins by default: none. */
object Endpoints {
    /**
     * A static field, so Java callers read it without the object instance.
     */
    @JvmField
    val EMPTY: List<Environment>? = emptyList()
}
