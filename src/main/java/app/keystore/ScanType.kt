package app.keystore

/** The kind of scan a [ScanResultEvent] reports; no scan reports one yet. */
enum class ScanType
