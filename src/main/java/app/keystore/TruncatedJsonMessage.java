/*
 * Builds a JsonMessage whose body is a copy of the given JSON, shrunk until MessageSizer measures
 * it at MAX_LENGTH or less. Each pass finds the entry with the longest string value and either
 * drops it or cuts its tail, sending a note through MessageSender for each change. The loop
 * repeats until the size fits.
 */
package app.keystore;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * JsonMessage subclass that truncates its JSON body to at most MAX_LENGTH
 * and reports how much was dropped.
 */
public class TruncatedJsonMessage extends JsonMessage {

    public static final int MAX_LENGTH = 8_000;

    public TruncatedJsonMessage(MessageType type, JSONObject json) throws JSONException {
        super(type, XorDecoder.decode("",
                (char) (StringSeedPrimary.seed() ^ 0x756a7),
                (char) (StringSeedSecondary.seed() ^ 0xe746d24e)), truncate(json));
    }

    private static String truncate(JSONObject json) throws JSONException {
        // Parsing the caller's JSON from its string form gives an independent copy, so removals
        // and cuts never touch the object passed in.
        JSONObject shorterJson = new JSONObject(json.toString());

        while (true) {
            String jsonString = shorterJson.toString();

            if (MessageSizer.measure(jsonString) <= MAX_LENGTH) {
                return jsonString;
            }

            // Falls back to the first key when every value is empty
            String longestKey = shorterJson.names().get(0).toString();
            // Starting empty means a value wins only if it is strictly longer, so on ties the
            // earlier key in names() order is kept.
            String longestValue = "";

            for (int i = 0, len = shorterJson.names().length(); i < len; ++i) {
                String key = shorterJson.names().get(i).toString();
                String value = shorterJson.get(key).toString();

                if (value.length() > longestValue.length()) {
                    longestKey = key;
                    longestValue = value;
                }
            }

            // This is the excess as MessageSizer measures it; for example, a measure of 8,300
            // gives 300 to remove.
            int tooLong = MessageSizer.measure(jsonString) - MAX_LENGTH;

            // If the excess is at least the longest value's length, trimming that value alone
            // cannot fit, so the whole entry is removed and the loop measures again.
            if (tooLong >= longestValue.length()) {
                shorterJson.remove(longestKey);
                MessageSender.send(new StringBuilder().append(XorDecoder.decode("",
                        (char) (StringSeedPrimary.seed() ^ 0x7564a),
                        (char) (StringSeedTertiary.seed() ^ 0x7f185ee6)))
                        .append(longestKey).append(XorDecoder.decodeWide("",
                        (char) (StringSeedPrimary.seed() ^ 0x756a5),
                        (char) (StringSeedQuaternary.seed() ^ 0x9c699735),
                        (char) (StringSeedTertiary.seed() ^ 0x7f185ee5)))
                        .append(MAX_LENGTH).append(XorDecoder.decode("",
                        (char) (StringSeedTertiary.seed() ^ 0x7f185e7b),
                        (char) (StringSeedPrimary.seed() ^ 0x75638)))
                        .toString());
            } else {
                // Cuts tooLong characters from the end, so 300 cut from a 1,000-character value
                // leaves 700. The loop then measures again, since the measured size need not drop
                // by exactly the number of characters cut.
                shorterJson.put(longestKey, longestValue.substring(0, longestValue.length() - tooLong));
                MessageSender.send(new StringBuilder().append(XorDecoder.decodeWide("",
                        (char) (StringSeedQuaternary.seed() ^ 0x9c6997da),
                        (char) (StringSeedTertiary.seed() ^ 0x7f185e42),
                        (char) (StringSeedQuaternary.seed() ^ 0x9c699736))).append(longestKey)
                        .append(XorDecoder.decode("",
                        (char) (StringSeedTertiary.seed() ^ 0x7f185eea),
                        (char) (StringSeedTertiary.seed() ^ 0x7f185ee7))).append(tooLong)
                        .append(XorDecoder.decode("",
                        (char) (StringSeedSecondary.seed() ^ 0xe746d240),
                        (char) (StringSeedTertiary.seed() ^ 0x7f185ee1))).append(MAX_LENGTH)
                        .append(XorDecoder.decodeWide("",
                        (char) (StringSeedTertiary.seed() ^ 0x7f185e80),
                        (char) (StringSeedSecondary.seed() ^ 0xe746d2d5),
                        (char) (StringSeedPrimary.seed() ^ 0x7563d))).toString());
            }
        }
    }
}
