package app.keystore

internal object ToStringFn : (Any?) -> String {
    override fun invoke(p1: Any?): String {
        return p1.toString()
    }
}
