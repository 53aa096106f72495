/*
 * Contract for controlling reader openings: switches for host card emulation and for network
 * openings started over NFC, getters for the scan, NFC and network parameters in use, the readers
 * currently seen, explicit openings of a BLE reader or of a network reader by address, and
 * starting scanning, in the foreground with a notification or in the background, or stopping it.
 */
package com.assaabloy.mobilekeys.api;

import android.app.Notification;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.assaabloy.mobilekeys.api.network.NetworkParameters;

import java.util.List;

/** Scanning for readers and opening them over BLE, NFC and the network. */
public interface ReaderConnectionController {
    void enableHce();

    void disableHce();

    void enableNetworkOpeningsViaNfc();

    void disableNetworkOpeningsViaNfc();

    ScanConfiguration getScanConfiguration();

    NfcParameters getNfcParameters();

    NetworkParameters getNetworkParameters();

    boolean isScanning();

    int countReaders();

    List<Reader> listReaders();

    void openReader(Reader reader, OpeningType openingType);

    void openNetworkReader(String address);

    void startForegroundScanning(Notification notification);

    void startScanning();

    void stopScanning();
}
