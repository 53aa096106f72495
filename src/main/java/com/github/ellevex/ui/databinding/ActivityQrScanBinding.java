/*
 * Wraps the activity_qr_scan layout: a RelativeLayout root holding an image tile, a QRcodeView and
 * three text views. inflate builds the view tree from the layout resource, attaches it to parent
 * only on request, and delegates to bind. bind checks the five children in declaration order and
 * constructs the binding only after every one is found. The first absent id ends the search and is
 * reported by name in a NullPointerException.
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

import com.ellevex.sdk.ui.qrcode.QRcodeView;
import com.github.ellevex.ui.R;

public final class ActivityQrScanBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView ivTile;

    /**
     * The scanner view's class comes from another package, and the layout must use that class for
     * this id, or the assignment in bind fails with a ClassCastException.
     */
    @NonNull
    public final QRcodeView qr;

    @NonNull
    public final TextView tvDismiss;

    @NonNull
    public final TextView tvScanSub;

    @NonNull
    public final TextView tvScanTitle;

    /**
     * Private, so instances come only from bind, which passes views it has already checked for
     * null.
     */
    private ActivityQrScanBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivTile,
            @NonNull QRcodeView qr, @NonNull TextView tvDismiss, @NonNull TextView tvScanSub,
            @NonNull TextView tvScanTitle) {
        this.rootView = rootView;
        this.ivTile = ivTile;
        this.qr = qr;
        this.tvDismiss = tvDismiss;
        this.tvScanSub = tvScanSub;
        this.tvScanTitle = tvScanTitle;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityQrScanBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityQrScanBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_qr_scan, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityQrScanBinding bind(@NonNull View rootView) {
        // On a missing view, 'id' holds the id to report.
        int id;
        missingId: {
            id = R.id.ivTile;
            ImageView ivTile = ViewBindings.findChildViewById(rootView, id);
            if (ivTile == null) {
                break missingId;
            }

            id = R.id.qr;
            QRcodeView qr = ViewBindings.findChildViewById(rootView, id);
            if (qr == null) {
                break missingId;
            }

            id = R.id.tvDismiss;
            TextView tvDismiss = ViewBindings.findChildViewById(rootView, id);
            if (tvDismiss == null) {
                break missingId;
            }

            id = R.id.tvScanSub;
            TextView tvScanSub = ViewBindings.findChildViewById(rootView, id);
            if (tvScanSub == null) {
                break missingId;
            }

            id = R.id.tvScanTitle;
            TextView tvScanTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvScanTitle == null) {
                break missingId;
            }

            // The root is cast to RelativeLayout only here, after all five lookups have succeeded.
            return new ActivityQrScanBinding((RelativeLayout) rootView, ivTile, qr, tvDismiss,
                    tvScanSub, tvScanTitle);
        }
        // For example, if tvDismiss is absent after ivTile and qr were found, id is R.id.tvDismiss
        // and its resource name ends the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
