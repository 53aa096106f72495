package com.oblevex.justinmobile.sdk.common

/**
 * Marks a class that tests may extend or mock.
 */
annotation class OpenForTesting
