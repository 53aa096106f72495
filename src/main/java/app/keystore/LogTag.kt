/*
 * Wraps a tag string so that string conversion yields the tag itself.
 */
package app.keystore

internal class LogTag(val tag: String) {
    override fun toString() = tag
}
