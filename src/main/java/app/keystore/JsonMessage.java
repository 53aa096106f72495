package app.keystore;

import org.slf4j.Logger;

import java.nio.charset.StandardCharsets;

/** A log message whose body is a JSON text: its kind, its name and the body. */
public class JsonMessage {
    protected final MessageType type;
    protected final String name;
    protected final String body;

    public JsonMessage(MessageType type, String name, String body) {
        this.type = type;
        this.name = name;
        this.body = body;
    }

    /** The kinds of message; no message names one yet. */
    public enum MessageType { }

    /** The size a message takes: its UTF-8 bytes. */
    public static final class MessageSizer {
        /**
         * Only static helpers; no instances.
         */
        private MessageSizer() {
        }

        /**
         * Counts bytes, not chars: "é" is 1 char but 2 bytes.
         */
        public static int measure(String text) {
            return text.getBytes(StandardCharsets.UTF_8).length;
        }
    }

    /** Where notes on the messages go: the log. */
    public static final class MessageSender {
        private static final Logger LOGGER = LoggerProvider.getLogger(JsonMessage.class);

        private MessageSender() {
        }

        public static void send(String text) {
            // Every note goes out at warn level.
            LOGGER.warn(text);
        }
    }
}
