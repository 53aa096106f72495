package app.keystore

/** The kind of scan a [ScanResult2] reports; no scan reports one yet. */
enum class ScanType
