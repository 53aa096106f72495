package app.keystore;

import java.util.Map;

/**
 * An SDK event as the analytics side sees it: its type, its numbers and its properties.
 */
public interface SdkEvent {

    /**
     * Two values are the same type only if they are the same object, since equals is not
     * overridden.
     */
    EventType getEventType();

    Map<String, Number> getNumbers();

    Map<String, Object> getProperties();

    /**
     * The type of an event. The fixed types are listed by {@link #values()}; a protocol step that has no fixed type
     * gets one by {@link #unknownStep(String)}, named after the step.
     */
    final class EventType {
        public static final EventType DURATION = new EventType("DURATION");
        public static final EventType DECRYPT_DURATION = new EventType("DECRYPT_DURATION");
        public static final EventType EMPTY = new EventType("EMPTY");
        public static final EventType ERROR = new EventType("ERROR");
        public static final EventType KEY_COUNT = new EventType("KEY_COUNT");
        public static final EventType MIGRATION = new EventType("MIGRATION");
        public static final EventType HTTP_STATUS = new EventType("HTTP_STATUS");
        public static final EventType POLLING_STATUS = new EventType("POLLING_STATUS");
        public static final EventType API_EXCEPTION = new EventType("API_EXCEPTION");
        public static final EventType CHANNEL_ERROR = new EventType("CHANNEL_ERROR");
        public static final EventType START_STEP = new EventType("START_STEP");
        public static final EventType STEP_COUNTER = new EventType("STEP_COUNTER");
        public static final EventType STEP_PROGRESS = new EventType("STEP_PROGRESS");
        public static final EventType TOO_MANY_AKE = new EventType("TOO_MANY_AKE");
        public static final EventType SCAN_RESULT = new EventType("SCAN_RESULT");

        /**
         * The unknown-step types made by unknownStep are never in this array.
         */
        private static final EventType[] VALUES = {
            DURATION, DECRYPT_DURATION, EMPTY, ERROR, KEY_COUNT, MIGRATION, HTTP_STATUS, POLLING_STATUS,
            API_EXCEPTION, CHANNEL_ERROR, START_STEP, STEP_COUNTER, STEP_PROGRESS, TOO_MANY_AKE, SCAN_RESULT
        };

        private final String name;

        private EventType(String name) {
            this.name = name;
        }

        public static EventType[] values() {
            // This is a copy, so a caller that changes the returned array leaves VALUES as it was.
            return VALUES.clone();
        }

        /**
         * Each call makes a new object, so unknownStep("DURATION") is not DURATION, and two calls
         * with the same step are not equal.
         */
        public static EventType unknownStep(String step) {
            return new EventType(step);
        }

        public String getName() {
            return name;
        }

        /** The name the event is tracked and allowed under. */
        public String eventName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
