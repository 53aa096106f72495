/*
 * Mutable log of one BLE opening. Callers record each step as a line of text, with fragments in
 * hex marked > when sent and < when received. The status follows the latest end of transaction,
 * timeout or closing with a status. It starts as BLUETOOTH_COMMUNICATION_FAILED, so an opening
 * that never reports otherwise reads as failed.
 */
package com.assaabloy.mobilekeys.api.ble;

import java.util.ArrayList;
import java.util.List;

import app.keystore.EotMessage;
import app.keystore.TimeoutType;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

/** The course of one BLE opening, step by step, and how it ended. */
public final class BleSessionReport {
    private final OpeningTriggerAction action;
    private final List<String> steps = new ArrayList<>();
    private OpeningStatus openingStatus = OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED;

    public BleSessionReport(OpeningTriggerAction action) {
        this.action = action;
    }

    public void logEvent(String event) {
        steps.add(event);
    }

    public void sendingFragment(byte[] fragment) {
        steps.add("> " + HexUtils.toHex(fragment));
    }

    public void fragmentReceived(byte[] fragment) {
        steps.add("< " + HexUtils.toHex(fragment));
    }

    public void onConnect(int connectionAttempts) {
        steps.add("connected, attempts left " + connectionAttempts);
    }

    public void onDisconnect(SessionState state) {
        steps.add("disconnected in " + state);
    }

    public void onEotReceived(EotMessage eot) {
        // A later event overwrites this status: an end of transaction followed by a timeout leaves
        // TIMED_OUT.
        openingStatus = eot.getStatus();
        steps.add("end of transaction " + openingStatus);
    }

    public void onTimeout(TimeoutType type) {
        openingStatus = OpeningStatus.TIMED_OUT;
        steps.add("timeout " + type);
    }

    /**
     * A plain close keeps whatever status was already set.
     */
    public void onClose() {
        steps.add("closed");
    }

    public void onClose(OpeningStatus status) {
        openingStatus = status;
        steps.add("closed " + status);
    }

    public OpeningStatus getOpeningStatus() {
        return openingStatus;
    }

    public List<String> getSteps() {
        // Returns a copy, so callers can't change the recorded steps.
        return new ArrayList<>(steps);
    }
}
