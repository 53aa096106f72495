// Stand-in for the luch beacon library (aga.android.luch, not served by a registry): only what KisiBeaconTracker uses.
package aga.android.luch;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** The beacons to report: one value per leading field of the layout, where a null field matches any value. */
public final class Region {
    private final List<byte[]> fields;

    private Region(List<byte[]> fields) {
        this.fields = fields;
    }

    boolean matches(Beacon beacon) {
        if (beacon.identifiers.size() < fields.size()) {
            return false;
        }
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i) != null && !Arrays.equals(fields.get(i), beacon.identifiers.get(i))) {
                return false;
            }
        }
        return true;
    }

    public static final class Builder {
        private final List<byte[]> fields = new ArrayList<>();

        public Builder addNullField() {
            fields.add(null);
            return this;
        }

        public Builder addUuidField(UUID uuid) {
            fields.add(ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
                    .putLong(uuid.getLeastSignificantBits()).array());
            return this;
        }

        public Region build() {
            return new Region(new ArrayList<>(fields));
        }
    }
}
