// Stand-in for the luch beacon library (aga.android.luch, not served by a registry): only what KisiBeaconTracker uses.
package aga.android.luch;

import java.util.Arrays;
import java.util.List;

/** One beacon: the fields of its advertisement, in the order of the parser's layout. */
public final class Beacon {
    final List<byte[]> identifiers;

    public Beacon(List<byte[]> identifiers) {
        this.identifiers = identifiers;
    }

    /** The field's bytes as an unsigned big-endian number. */
    public int getIdentifierAsInt(int index) {
        int value = 0;
        for (byte b : identifiers.get(index)) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Beacon && Arrays.deepEquals(identifiers.toArray(), ((Beacon) other).identifiers.toArray());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(identifiers.toArray());
    }
}
