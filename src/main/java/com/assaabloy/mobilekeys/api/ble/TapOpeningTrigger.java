package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Opens a reader when the phone is brought near it: once each time the reader's signal turns near, again only after
 * it has been seen far away.
 */
public class TapOpeningTrigger extends OpeningTrigger {
    private final Set<String> opened = new HashSet<>();

    /**
     * The context is not used.
     */
    public TapOpeningTrigger(Context context) {
    }

    @Override
    protected OpeningTriggerAction onScanReceived(Context context, Reader reader) {
        // Any reading that is not near clears the reader, so the next near reading opens it again.
        if (!reader.proximity().state().isNear()) {
            opened.remove(reader.address());
            return null;
        }
        // add is false when the reader is already opened, so a reader held near opens only once.
        return opened.add(reader.address()) ? OpeningTriggerAction.openReader(reader, OpeningType.PROXIMITY) : null;
    }
}
