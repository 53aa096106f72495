package com.evdevio.mobilebadge.mbref.ui;

import com.evdevio.mobilebadge.mbref.enums.ConnectionStatus;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * The app-wide badge state: the connection status that ScanManager publishes.
 */
public class AppController {
    /**
     * Made when the class loads, so getInstance needs no locking.
     */
    private static final AppController instance = new AppController();
    private final BehaviorSubject<ConnectionStatus> connectionStatus =
            BehaviorSubject.createDefault(ConnectionStatus.DISCONNECTED);

    public static AppController getInstance() {
        return instance;
    }

    /** The current status first, then each change. */
    public Observable<ConnectionStatus> getConnectionStatus() {
        // The subject replays the latest status to each new subscriber; repeats, such as
        // READER_FOUND on every scan result, are dropped.
        return connectionStatus.distinctUntilChanged();
    }

    public void setConnectionStatus(ConnectionStatus status) {
        connectionStatus.onNext(status);
    }
}
