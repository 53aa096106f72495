package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.sdk.common.DigitalKeyRetrieveParams
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.DigitalKey

/**
 * The caller's side of a key operation: it supplies the key for the identified lock and gets the
 * result or the error.
 */
internal interface KeyOperationCallback {
    fun retrieve(digitalKeyRetrieveParams: DigitalKeyRetrieveParams): DigitalKey?

    fun reportError(ex: JustinException, retryWith: DigitalKey?)

    /**
     * Carries the lock's answer, accepted or not; transport and protocol errors go to reportError
     * instead.
     */
    fun reportResult(opResultReportData: OpResultReport)
}
