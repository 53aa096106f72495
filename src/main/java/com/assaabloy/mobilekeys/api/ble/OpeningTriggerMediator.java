/*
 * Root trigger that fans decisions out to its child triggers. A scanner is attached with create
 * and dropped with destroy, while start and stop gate whether scan results are evaluated at all.
 * For each reader seen, the first child that asks for an opening wins, and OpeningDispatcher
 * decides whether it goes over BLE or the network. Session endings go to every child, and reader
 * lists and explicit openings are forwarded to the attached scanner when there is one.
 */
package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import app.keystore.OpeningDispatcher;
import app.keystore.OpeningRoute;

/**
 * The root trigger of a scan configuration: asks its triggers about each reader the scan sees, picks the route of the
 * opening (BLE or network), and hands openings and reader lists to the scanner it was created for.
 */
public class OpeningTriggerMediator extends OpeningTrigger {
    private final OpeningTrigger[] triggers;
    /**
     * Null before create and after destroy; the forwarding methods then return an empty list or do
     * nothing.
     */
    private BleScanner scanner;
    private boolean started;

    public OpeningTriggerMediator(OpeningTrigger[] triggers) {
        // Cloned so later changes to the caller's array don't change which triggers are asked.
        this.triggers = triggers.clone();
    }

    /** The route and the opening for a reader the scan has seen; {@link OpeningRoute#NONE} asks for nothing. */
    public static final class Result {
        private final OpeningRoute route;
        private final OpeningTriggerAction action;

        Result(OpeningRoute route, OpeningTriggerAction action) {
            this.route = route;
            this.action = action;
        }

        public OpeningRoute getRoute() {
            return route;
        }

        public OpeningTriggerAction getAction() {
            return action;
        }
    }

    public void create(BleScanner scanner) {
        this.scanner = scanner;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void destroy() {
        started = false;
        scanner = null;
    }

    public void readersInRange() {
    }

    public void noReadersInRange() {
    }

    public Result onScanReceivedInternal(Context context, Reader reader) {
        // Before start or after stop, every reader gets NONE without any trigger being asked.
        if (started) {
            // Order matters: the first trigger that returns an action wins, and the triggers after
            // it are not asked about this reader.
            for (OpeningTrigger trigger : triggers) {
                OpeningTriggerAction action = trigger.onScanReceived(context, reader);
                if (action == null) {
                    continue;
                }
                // A one-element array, so the lambda that OpeningDispatcher calls when it picks
                // the network can set the route. If neither path sets it, the result is NONE with
                // a non-null action.
                OpeningRoute[] route = {OpeningRoute.NONE};
                if (OpeningDispatcher.shouldUseBle(context, trigger, action.openingType(), reader,
                        (r, type, fallbackToBle) -> route[0] = fallbackToBle ? OpeningRoute.NETWORK_WITH_BLE_FALLBACK : OpeningRoute.NETWORK,
                        null)) {
                    // A true result overrides whatever the callback set: if the callback had set
                    // NETWORK and the dispatcher then returns true, the route becomes BLE.
                    route[0] = OpeningRoute.BLE;
                }
                return new Result(route[0], action);
            }
        }
        return new Result(OpeningRoute.NONE, null);
    }

    @Override
    public void sessionFinished(String readerAddress, OpeningStatus status, OpeningType openingType) {
        // Every trigger is told, not only the one that asked for the opening.
        for (OpeningTrigger trigger : triggers) {
            trigger.sessionFinished(readerAddress, status, openingType);
        }
    }

    public List<Reader> listReaders() {
        // Read once into a local, so the null check and the call use the same scanner.
        BleScanner current = scanner;
        return current == null ? Collections.emptyList() : current.listReaders();
    }

    public void openReader(Reader reader, OpeningType openingType) {
        BleScanner current = scanner;
        if (current != null) {
            current.open(reader, openingType);
        }
    }
}
