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
        private val empty = Box<Any?>()

        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun <T> empty(): Box<T> {
            return empty as Box<T>
        }
    }
}
