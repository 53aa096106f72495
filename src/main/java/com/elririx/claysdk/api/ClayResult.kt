package com.elririx.claysdk.api

/**
 * The outcome of sending a digital key: CANCELLED when the key was not valid or the lock refused it.
 */
enum class ClayResult {
    SUCCESS,
    FAILURE,
    /**
     * Also the result of JustIN error 402, besides an invalid or refused key.
     */
    CANCELLED
}
