/*
 * Binds the activity_unlock layout to eight typed fields: two images, a progress bar, four text
 * views, and the root itself exposed again as rlContent. inflate turns the layout resource into a
 * view tree, optionally adds it to parent, and passes it to bind. bind looks up seven children by
 * id in a fixed order and takes rlContent from the root by cast. It returns a binding only when
 * every lookup succeeds; otherwise it throws a NullPointerException naming the first id it could
 * not find.
 */
package com.github.ellevex.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.ellevex.ui.R;

public final class ActivityUnlockBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView circleBack;

    @NonNull
    public final TextView delayLockTimeText;

    @NonNull
    public final TextView keyTitle;

    @NonNull
    public final ImageView lockImage;

    @NonNull
    public final ProgressBar logoSpinner;

    /**
     * Same object as rootView, because bind casts the root instead of finding a child.
     */
    @NonNull
    public final RelativeLayout rlContent;

    @NonNull
    public final TextView tvDismiss;

    @NonNull
    public final TextView unlockStatus;

    /**
     * Argument order must match the call in bind, which passes the views in field order; the
     * constructor does no checks of its own.
     */
    private ActivityUnlockBinding(@NonNull RelativeLayout rootView, @NonNull ImageView circleBack,
            @NonNull TextView delayLockTimeText, @NonNull TextView keyTitle,
            @NonNull ImageView lockImage, @NonNull ProgressBar logoSpinner,
            @NonNull RelativeLayout rlContent, @NonNull TextView tvDismiss,
            @NonNull TextView unlockStatus) {
        this.rootView = rootView;
        this.circleBack = circleBack;
        this.delayLockTimeText = delayLockTimeText;
        this.keyTitle = keyTitle;
        this.lockImage = lockImage;
        this.logoSpinner = logoSpinner;
        this.rlContent = rlContent;
        this.tvDismiss = tvDismiss;
        this.unlockStatus = unlockStatus;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityUnlockBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityUnlockBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated with attachToRoot false, and a true attachToParent is
        // handled by addView below, so in both cases the returned root is the layout's own root.
        View root = inflater.inflate(R.layout.activity_unlock, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityUnlockBinding bind(@NonNull View rootView) {
        // On a missing view, 'id' holds the id to report.
        int id;
        missingId: {
            id = R.id.circle_back;
            ImageView circleBack = ViewBindings.findChildViewById(rootView, id);
            if (circleBack == null) {
                break missingId;
            }

            id = R.id.delay_lock_time_text;
            TextView delayLockTimeText = ViewBindings.findChildViewById(rootView, id);
            if (delayLockTimeText == null) {
                break missingId;
            }

            id = R.id.key_title;
            TextView keyTitle = ViewBindings.findChildViewById(rootView, id);
            if (keyTitle == null) {
                break missingId;
            }

            id = R.id.lock_image;
            ImageView lockImage = ViewBindings.findChildViewById(rootView, id);
            if (lockImage == null) {
                break missingId;
            }

            id = R.id.logo_spinner;
            ProgressBar logoSpinner = ViewBindings.findChildViewById(rootView, id);
            if (logoSpinner == null) {
                break missingId;
            }

            // This cast runs between the logo_spinner and tvDismiss lookups, so a root of the
            // wrong type throws ClassCastException only after the first five children are found.
            RelativeLayout rlContent = (RelativeLayout) rootView;

            id = R.id.tvDismiss;
            TextView tvDismiss = ViewBindings.findChildViewById(rootView, id);
            if (tvDismiss == null) {
                break missingId;
            }

            id = R.id.unlock_status;
            TextView unlockStatus = ViewBindings.findChildViewById(rootView, id);
            if (unlockStatus == null) {
                break missingId;
            }

            return new ActivityUnlockBinding((RelativeLayout) rootView, circleBack, delayLockTimeText,
                    keyTitle, lockImage, logoSpinner, rlContent, tvDismiss, unlockStatus);
        }
        // Example: if only unlock_status is absent, the six earlier steps pass, id is
        // R.id.unlock_status, and the message names it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
