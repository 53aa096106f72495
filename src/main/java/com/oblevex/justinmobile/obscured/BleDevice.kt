package com.oblevex.justinmobile.obscured

/**
 * The JustIN unit that a flow connects to, by its Bluetooth address.
 */
internal class BleDevice(val address: String)
