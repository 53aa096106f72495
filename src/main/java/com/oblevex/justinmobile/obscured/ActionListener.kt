package com.oblevex.justinmobile.obscured

/**
 * Receives the BLE service's GATT events: an action and, for read data, its value in hex.
 */
internal interface ActionListener {
    /**
     * KeyTransferOperation receives these through BleServiceEventManager.
     */
    fun onAction(action: String, data: String?)
}
