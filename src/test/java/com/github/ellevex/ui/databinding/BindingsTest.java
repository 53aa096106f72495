/*
 * Inflates each generated view binding under an AppCompat theme and checks one view from each. It
 * also shows that bind on a view tree without a required view throws NullPointerException, whose
 * message ends with that view's resource id name.
 */
package com.github.ellevex.ui.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.ellevex.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    /**
     * Every layout is inflated with an AppCompat light theme wrapped around the application
     * context.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
    private final LayoutInflater inflater = LayoutInflater.from(context);

    @Test
    public void inflatesEachScreen() {
        assertEquals(R.id.rlContent, ActivityListOfDevicesToUnlockBinding.inflate(inflater).rlContent.getId());
        assertNotNull(ActivityNfcBinding.inflate(inflater).nfcImage.getDrawable());
        assertNotNull(ActivityQrScanBinding.inflate(inflater).qr);
        assertEquals(R.id.rlContent, ActivityUnlockBinding.inflate(inflater).rlContent.getId());
        assertEquals("Resend code", ActivityVerifyDeviceBinding.inflate(inflater).tvReSendCode.getText().toString());
        FrameLayout list = new FrameLayout(context);
        // With attachToParent set to true, the row is added to list, and getRoot is that added
        // child.
        LockToUnlockItemBinding row = LockToUnlockItemBinding.inflate(inflater, list, true);
        assertEquals(row.getRoot(), list.getChildAt(0));
    }

    @Test
    public void bindReportsTheFirstMissingView() {
        // The tree holds only ivTile, so bind fails at nfc_image, the first view it cannot find.
        RelativeLayout root = new RelativeLayout(context);
        ImageView tile = new ImageView(context);
        tile.setId(R.id.ivTile);
        root.addView(tile);

        NullPointerException missing = assertThrows(NullPointerException.class, () -> ActivityNfcBinding.bind(root));
        assertTrue(missing.getMessage(), missing.getMessage().endsWith("id/nfc_image"));
    }
}
