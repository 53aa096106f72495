/*
 * Mutable holder for a nullable value; the private constructor is reachable only through empty(),
 * which leaves the value null.
 */
package app.keystore

class Box<T> {
    private var value: T? = null

    private constructor()
    constructor(value: T) {
        this.value = value
    }

    fun getValue(): T? = value

    fun setValue(value: T?) { this.value = value }

    companion object {
        @JvmStatic
        fun <T> empty(): Box<T> {
            return Box()
        }
    }
}
