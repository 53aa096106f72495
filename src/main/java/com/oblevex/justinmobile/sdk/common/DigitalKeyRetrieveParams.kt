package com.oblevex.justinmobile.sdk.common

/**
 * Identifies the lock that a digital key is asked for.
 */
class DigitalKeyRetrieveParams(val primaryId: String?, val secondaryId: String?)
