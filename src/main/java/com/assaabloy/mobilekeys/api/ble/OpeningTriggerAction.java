package com.assaabloy.mobilekeys.api.ble;

/** An opening that a trigger asks for: what to do, with which reader, and how it was started. */
public final class OpeningTriggerAction {
    /**
     * The only action; the private constructor means every instance comes from openReader.
     */
    public enum Action { OPEN_READER }

    private final Action action;
    private final Reader reader;
    private final OpeningType openingType;

    private OpeningTriggerAction(Action action, Reader reader, OpeningType openingType) {
        this.action = action;
        this.reader = reader;
        this.openingType = openingType;
    }

    public static OpeningTriggerAction openReader(Reader reader, OpeningType openingType) {
        return new OpeningTriggerAction(Action.OPEN_READER, reader, openingType);
    }

    public Action action() {
        return action;
    }

    public Reader reader() {
        return reader;
    }

    public OpeningType openingType() {
        return openingType;
    }

    public String getReaderAddress() {
        // Throws NullPointerException if the action was built with a null reader.
        return reader.address();
    }
}
