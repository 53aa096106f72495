package com.elririx.claysdk.api

import com.elririx.claysdk.api.error.ClayException

/**
 * Told what becomes of a digital key sent to a lock.
 */
interface IDigitalKeyCallback {
    fun onLockFound()

    fun onSuccess(result: ClayResult, message: String)

    /**
     * Only for Bluetooth missing or off and failed scans; lock errors arrive through onSuccess.
     */
    fun onFailure(e: ClayException)
}
