// Stand-in for the luch beacon library (aga.android.luch, not served by a registry): only what KisiBeaconTracker uses.
package aga.android.luch;

/** How long each scan window lasts, and the rest between two windows, in milliseconds. */
public final class ScanDuration {
    final long scanMillis;
    final long restMillis;

    private ScanDuration(long scanMillis, long restMillis) {
        this.scanMillis = scanMillis;
        this.restMillis = restMillis;
    }

    public static ScanDuration preciseDuration(long scanMillis, long restMillis) {
        return new ScanDuration(scanMillis, restMillis);
    }
}
