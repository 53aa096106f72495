/*
 * Adapts an input stream into a function; each call reads the next object, possibly null.
 */
package app.keystore

import com.assaabloy.seos.access.domain.SeosInputStream
import com.assaabloy.seos.access.domain.SeosObject

class ObjectReader(private val input: SeosInputStream) : () -> SeosObject? {
    override fun invoke(): SeosObject? {
        return input.readObject()
    }
}
