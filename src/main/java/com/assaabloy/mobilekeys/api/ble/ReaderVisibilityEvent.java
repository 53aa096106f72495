/*
 * Immutable event naming a reader and whether it appeared, changed or left range. Only the three
 * factory methods can create one, since the constructor and the change enum are private, so
 * outside code reads the change only through toString.
 */
package com.assaabloy.mobilekeys.api.ble;

/** Sent when a reader comes into range, changes, or goes out of range. */
public final class ReaderVisibilityEvent {
    private enum Change { APPEARED, UPDATED, DISAPPEARED }

    private final Change change;
    private final Reader reader;

    private ReaderVisibilityEvent(Change change, Reader reader) {
        this.change = change;
        this.reader = reader;
    }

    public static ReaderVisibilityEvent readerAppeared(Reader reader) {
        return new ReaderVisibilityEvent(Change.APPEARED, reader);
    }

    public static ReaderVisibilityEvent readerUpdated(Reader reader) {
        return new ReaderVisibilityEvent(Change.UPDATED, reader);
    }

    public static ReaderVisibilityEvent readerDisappeared(Reader reader) {
        return new ReaderVisibilityEvent(Change.DISAPPEARED, reader);
    }

    @Override
    public String toString() {
        return "ReaderVisibilityEvent(" + change + ", " + reader + ")";
    }
}
