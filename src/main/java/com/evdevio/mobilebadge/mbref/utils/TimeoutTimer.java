/*
 * Runs a callback once after a fixed delay on top of java.util.Timer. A restart does not reuse the
 * current timer: it cancels it if it is running and returns a new TimeoutTimer with the same
 * callback and delay. Callers must keep the returned instance.
 */
package com.evdevio.mobilebadge.mbref.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This associates a callback with a timeout, using a TimerTask.
 * You can stop this timer or restart it via its methods.
 */
public class TimeoutTimer extends Timer {

    private TimeoutCallback timeoutCallback;
    private long timeout;
    /**
     * Set to true only on instances returned by checkAndRestartIfRunning. A timer created directly
     * stays false, so stop() on it does nothing.
     */
    private boolean running = false;

    public TimeoutTimer(TimeoutCallback timeoutCallback, long timeout) {
        this.timeoutCallback = timeoutCallback;
        this.timeout = timeout;
    }

    private boolean isRunning() {
        return running;
    }

    private void setRunning(boolean running) {
        this.running = running;
    }

    public void stop() {
        if (isRunning())
            cancel();
    }

    public TimeoutTimer checkAndRestartIfRunning() {
        if (isRunning())
            cancel();
        // A cancelled Timer rejects further scheduling, so a fresh instance carries the new task.
        TimeoutTimer timer = new TimeoutTimer(timeoutCallback, timeout);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the new timer's background thread, and with a null callback the timeout
                // simply passes.
                if (timeoutCallback != null)
                    timeoutCallback.call();
            }
        }, timeout);
        timer.setRunning(true);
        return timer;
    }

    public interface TimeoutCallback {
        void call();
    }
}
