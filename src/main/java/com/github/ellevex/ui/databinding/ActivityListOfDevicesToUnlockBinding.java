/*
 * Inflates the activity_list_of_devices_to_unlock layout, or takes a view that is already
 * inflated, and exposes its toolbar, list and root as typed final fields. Both inflate overloads
 * end in bind. bind looks up each child by id in a fixed order and builds the object only when all
 * of them are found. A missing view stops the lookups at once and is reported as a
 * NullPointerException naming that id.
 */
package com.github.ellevex.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.ellevex.ui.R;

public final class ActivityListOfDevicesToUnlockBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Toolbar listOfDevicesToUnlockToolbar;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Refers to the same object as rootView, because bind takes it from the root rather than
     * searching for it.
     */
    @NonNull
    public final ConstraintLayout rlContent;

    private ActivityListOfDevicesToUnlockBinding(@NonNull ConstraintLayout rootView,
            @NonNull Toolbar listOfDevicesToUnlockToolbar, @NonNull RecyclerView recyclerView,
            @NonNull ConstraintLayout rlContent) {
        this.rootView = rootView;
        this.listOfDevicesToUnlockToolbar = listOfDevicesToUnlockToolbar;
        this.recyclerView = recyclerView;
        this.rlContent = rlContent;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityListOfDevicesToUnlockBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityListOfDevicesToUnlockBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent without attaching here lets the inflater give the root layout params from
        // that parent; attaching, when asked for, happens separately below.
        View root = inflater.inflate(R.layout.activity_list_of_devices_to_unlock, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityListOfDevicesToUnlockBinding bind(@NonNull View rootView) {
        // On a missing view, 'id' holds the id to report.
        int id;
        missingId: {
            id = R.id.list_of_devices_to_unlock_toolbar;
            Toolbar listOfDevicesToUnlockToolbar = ViewBindings.findChildViewById(rootView, id);
            if (listOfDevicesToUnlockToolbar == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // findChildViewById only searches below the root, so the root-level view is taken by
            // cast; a root that is not a ConstraintLayout throws ClassCastException here.
            ConstraintLayout rlContent = (ConstraintLayout) rootView;

            return new ActivityListOfDevicesToUnlockBinding((ConstraintLayout) rootView,
                    listOfDevicesToUnlockToolbar, recyclerView, rlContent);
        }
        // Example: with no recyclerView in the layout, id still holds R.id.recyclerView, so the
        // message ends in the resource name for id/recyclerView.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
