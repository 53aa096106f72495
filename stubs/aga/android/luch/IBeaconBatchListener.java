// Stand-in for the luch beacon library (aga.android.luch, not served by a registry): only what KisiBeaconTracker uses.
package aga.android.luch;

import java.util.Collection;

/** Gets the beacons in range at the end of each scan window, on the main thread. */
public interface IBeaconBatchListener {
    void onBeaconsDetected(Collection<Beacon> beacons);
}
