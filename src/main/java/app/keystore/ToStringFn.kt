/*
 * Default joinWith transform; a null value becomes the text "null".
 */
package app.keystore

internal object ToStringFn : (Any?) -> String {
    override fun invoke(value: Any?): String {
        return value.toString()
    }
}
