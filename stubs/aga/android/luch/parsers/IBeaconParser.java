// Stand-in for the luch beacon library (aga.android.luch, not served by a registry): only what KisiBeaconTracker uses.
package aga.android.luch.parsers;

import aga.android.luch.Beacon;

/** Reads a beacon out of one manufacturer-specific data block (company id first, little-endian). */
public interface IBeaconParser {
    /** The beacon, or null when the block is not of this layout. */
    Beacon parse(byte[] manufacturerData);
}
