/*
 * Binds the lock_to_unlock_item layout, a CardView root with one deviceName text view. inflate
 * builds the item view, attaches it to parent only when asked, and passes it to bind, which
 * returns the binding or throws a NullPointerException naming the missing id.
 */
package com.github.ellevex.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.ellevex.ui.R;

public final class LockToUnlockItemBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final TextView deviceName;

    private LockToUnlockItemBinding(@NonNull CardView rootView, @NonNull TextView deviceName) {
        this.rootView = rootView;
        this.deviceName = deviceName;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static LockToUnlockItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LockToUnlockItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToParent false, the card gets the parent's layout params but stays
        // unattached.
        View root = inflater.inflate(R.layout.lock_to_unlock_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LockToUnlockItemBinding bind(@NonNull View rootView) {
        // On a missing view, 'id' holds the id to report.
        int id;
        missingId: {
            id = R.id.deviceName;
            TextView deviceName = ViewBindings.findChildViewById(rootView, id);
            if (deviceName == null) {
                break missingId;
            }

            // The root must itself be a CardView, or this cast throws ClassCastException after
            // deviceName has been found.
            return new LockToUnlockItemBinding((CardView) rootView, deviceName);
        }
        // Example: with no deviceName in the layout, id is still R.id.deviceName, and its resource
        // name ends the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
