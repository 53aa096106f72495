package app.keystore

import com.assaabloy.seos.access.domain.SeosInputStream
import com.assaabloy.seos.access.domain.SeosObject

class ObjectReader(private val `is`: SeosInputStream) : () -> SeosObject? {
    override fun invoke(): SeosObject? {
        return `is`.readObject()
    }
}
