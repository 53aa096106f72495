package app.keystore

/** A failed step of a BLE session; [fatal] ends the connection. */
class BleException(message: String?, val fatal: Boolean = false) : RuntimeException(message)
