package com.oblevex.justinmobile.sdk.model

import com.oblevex.justinmobile.obscured.KeyTagContainer

/**
 * A digital key: the TLV files of a key, given in hex.
 */
class DigitalKey(hexData: String) : KeyTagContainer(hexData)
