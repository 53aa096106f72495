/*
 * One boolean query, and each implementation decides what counts as connected.
 */
package app.keystore

interface ConnectivityChecker {
    fun isConnected(): Boolean
}
