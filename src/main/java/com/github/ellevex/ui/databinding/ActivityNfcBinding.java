/*
 * Connects the activity_nfc layout to four typed child views, held as public finals alongside the
 * RelativeLayout root: an image tile, an NFC image and two text views. inflate creates the view
 * tree, optionally adds it to a parent, and then hands it to bind. bind resolves the children one
 * by one. It either returns a complete binding or throws a NullPointerException naming the first
 * id not found, so callers never see a partly filled object.
 */
package com.github.ellevex.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.ellevex.ui.R;

public final class ActivityNfcBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView ivTile;

    @NonNull
    public final ImageView nfcImage;

    @NonNull
    public final TextView tvDismiss;

    @NonNull
    public final TextView tvScanTitle;

    private ActivityNfcBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivTile,
            @NonNull ImageView nfcImage, @NonNull TextView tvDismiss,
            @NonNull TextView tvScanTitle) {
        this.rootView = rootView;
        this.ivTile = ivTile;
        this.nfcImage = nfcImage;
        this.tvDismiss = tvDismiss;
        this.tvScanTitle = tvScanTitle;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityNfcBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the returned root has no parent layout params until the caller
        // attaches it, for example through setContentView.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityNfcBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_nfc, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityNfcBinding bind(@NonNull View rootView) {
        // On a missing view, 'id' holds the id to report.
        int id;
        // Each step writes id before its lookup, so breaking out of this block leaves id set to
        // the view that failed.
        missingId: {
            id = R.id.ivTile;
            // The lookup's type is inferred from the assignment, so a view with this id but of
            // another class fails with ClassCastException instead of returning null.
            ImageView ivTile = ViewBindings.findChildViewById(rootView, id);
            if (ivTile == null) {
                break missingId;
            }

            id = R.id.nfc_image;
            ImageView nfcImage = ViewBindings.findChildViewById(rootView, id);
            if (nfcImage == null) {
                break missingId;
            }

            id = R.id.tvDismiss;
            TextView tvDismiss = ViewBindings.findChildViewById(rootView, id);
            if (tvDismiss == null) {
                break missingId;
            }

            id = R.id.tvScanTitle;
            TextView tvScanTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvScanTitle == null) {
                break missingId;
            }

            return new ActivityNfcBinding((RelativeLayout) rootView, ivTile, nfcImage, tvDismiss,
                    tvScanTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
