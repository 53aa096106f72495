// Stand-in for the luch beacon library (aga.android.luch, not served by a registry): only what KisiBeaconTracker uses.
package aga.android.luch.parsers;

import aga.android.luch.Beacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Makes parsers from layouts such as "m:2-3=0215,i:4-19,p:24-24". */
public final class BeaconParserFactory {
    private BeaconParserFactory() {
    }

    /**
     * Each comma-separated field is "type:start-end" with inclusive byte offsets; an "=hex" value makes the field a
     * matcher that the block must hold. Every field, matcher first, is one identifier of the beacon.
     */
    public static IBeaconParser createFromLayout(String layout) {
        List<int[]> ranges = new ArrayList<>();
        List<byte[]> expected = new ArrayList<>();
        for (String field : layout.split(",")) {
            String[] parts = field.substring(field.indexOf(':') + 1).split("[-=]");
            ranges.add(new int[] {Integer.parseInt(parts[0]), Integer.parseInt(parts[1])});
            expected.add(parts.length > 2 ? hex(parts[2]) : null);
        }
        return data -> {
            List<byte[]> identifiers = new ArrayList<>();
            for (int i = 0; i < ranges.size(); i++) {
                int[] range = ranges.get(i);
                if (range[1] >= data.length) {
                    return null;
                }
                byte[] value = Arrays.copyOfRange(data, range[0], range[1] + 1);
                if (expected.get(i) != null && !Arrays.equals(expected.get(i), value)) {
                    return null;
                }
                identifiers.add(value);
            }
            return new Beacon(identifiers);
        };
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
