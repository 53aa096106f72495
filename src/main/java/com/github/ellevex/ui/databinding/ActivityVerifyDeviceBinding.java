/*
 * Ties the activity_verify_device layout to thirteen typed child views plus the RelativeLayout
 * root: six digit EditTexts, a close image, a LinearLayout and five text views. inflate creates
 * the tree, attaches it only when asked, and hands it to bind. bind searches for the children by
 * id in declaration order and constructs the binding only after all thirteen are found, so every
 * public field is non-null once an instance exists. The first id that cannot be found ends the
 * search with a NullPointerException carrying its resource name.
 */
package com.github.ellevex.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.ellevex.ui.R;

public final class ActivityVerifyDeviceBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * The six digit fields are separate views with separate ids; bind resolves them in order from
     * edDigit1 to edDigit6.
     */
    @NonNull
    public final EditText edDigit1;

    @NonNull
    public final EditText edDigit2;

    @NonNull
    public final EditText edDigit3;

    @NonNull
    public final EditText edDigit4;

    @NonNull
    public final EditText edDigit5;

    @NonNull
    public final EditText edDigit6;

    @NonNull
    public final ImageView ivClose;

    @NonNull
    public final TextView tvReSendCode;

    /**
     * Held as a LinearLayout, not a TextView, and bind looks it up with that type, so the layout
     * must use a LinearLayout or a subclass under this id.
     */
    @NonNull
    public final LinearLayout tvReSendCodeSent;

    @NonNull
    public final TextView tvSend;

    @NonNull
    public final TextView tvTimer;

    @NonNull
    public final TextView tvVerifyDesc;

    @NonNull
    public final TextView tvVerifyTitle;

    /**
     * Fourteen parameters in a fixed order, passed positionally by bind, so adding or reordering a
     * view means changing both places together.
     */
    private ActivityVerifyDeviceBinding(@NonNull RelativeLayout rootView, @NonNull EditText edDigit1,
            @NonNull EditText edDigit2, @NonNull EditText edDigit3, @NonNull EditText edDigit4,
            @NonNull EditText edDigit5, @NonNull EditText edDigit6, @NonNull ImageView ivClose,
            @NonNull TextView tvReSendCode, @NonNull LinearLayout tvReSendCodeSent,
            @NonNull TextView tvSend, @NonNull TextView tvTimer, @NonNull TextView tvVerifyDesc,
            @NonNull TextView tvVerifyTitle) {
        this.rootView = rootView;
        this.edDigit1 = edDigit1;
        this.edDigit2 = edDigit2;
        this.edDigit3 = edDigit3;
        this.edDigit4 = edDigit4;
        this.edDigit5 = edDigit5;
        this.edDigit6 = edDigit6;
        this.ivClose = ivClose;
        this.tvReSendCode = tvReSendCode;
        this.tvReSendCodeSent = tvReSendCodeSent;
        this.tvSend = tvSend;
        this.tvTimer = tvTimer;
        this.tvVerifyDesc = tvVerifyDesc;
        this.tvVerifyTitle = tvVerifyTitle;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityVerifyDeviceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityVerifyDeviceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Giving parent without attaching lets the inflater build layout params for the root from
        // that parent; addView below then attaches the view carrying them.
        View root = inflater.inflate(R.layout.activity_verify_device, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityVerifyDeviceBinding bind(@NonNull View rootView) {
        // On a missing view, 'id' holds the id to report.
        int id;
        // Each step sets id before its lookup, so after a break id names the view that was
        // missing.
        missingId: {
            // Digit fields are checked first: if edDigit3 is missing, edDigit1 and edDigit2 have
            // been found, the remaining ten lookups never run, and the message names edDigit3.
            id = R.id.edDigit1;
            EditText edDigit1 = ViewBindings.findChildViewById(rootView, id);
            if (edDigit1 == null) {
                break missingId;
            }

            id = R.id.edDigit2;
            EditText edDigit2 = ViewBindings.findChildViewById(rootView, id);
            if (edDigit2 == null) {
                break missingId;
            }

            id = R.id.edDigit3;
            EditText edDigit3 = ViewBindings.findChildViewById(rootView, id);
            if (edDigit3 == null) {
                break missingId;
            }

            id = R.id.edDigit4;
            EditText edDigit4 = ViewBindings.findChildViewById(rootView, id);
            if (edDigit4 == null) {
                break missingId;
            }

            id = R.id.edDigit5;
            EditText edDigit5 = ViewBindings.findChildViewById(rootView, id);
            if (edDigit5 == null) {
                break missingId;
            }

            id = R.id.edDigit6;
            EditText edDigit6 = ViewBindings.findChildViewById(rootView, id);
            if (edDigit6 == null) {
                break missingId;
            }

            id = R.id.ivClose;
            ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
            if (ivClose == null) {
                break missingId;
            }

            id = R.id.tvReSendCode;
            TextView tvReSendCode = ViewBindings.findChildViewById(rootView, id);
            if (tvReSendCode == null) {
                break missingId;
            }

            id = R.id.tvReSendCodeSent;
            // The lookup's type comes from the assignment target, so a view of another class under
            // this id fails with ClassCastException rather than the missing-view error.
            LinearLayout tvReSendCodeSent = ViewBindings.findChildViewById(rootView, id);
            if (tvReSendCodeSent == null) {
                break missingId;
            }

            id = R.id.tvSend;
            TextView tvSend = ViewBindings.findChildViewById(rootView, id);
            if (tvSend == null) {
                break missingId;
            }

            id = R.id.tvTimer;
            TextView tvTimer = ViewBindings.findChildViewById(rootView, id);
            if (tvTimer == null) {
                break missingId;
            }

            id = R.id.tvVerifyDesc;
            TextView tvVerifyDesc = ViewBindings.findChildViewById(rootView, id);
            if (tvVerifyDesc == null) {
                break missingId;
            }

            id = R.id.tvVerifyTitle;
            TextView tvVerifyTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvVerifyTitle == null) {
                break missingId;
            }

            // Reached only when all thirteen lookups returned views; the root cast throws
            // ClassCastException if the root is not a RelativeLayout.
            return new ActivityVerifyDeviceBinding((RelativeLayout) rootView, edDigit1, edDigit2,
                    edDigit3, edDigit4, edDigit5, edDigit6, ivClose, tvReSendCode,
                    tvReSendCodeSent, tvSend, tvTimer, tvVerifyDesc, tvVerifyTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
