package com.ellevex.sdk.ui.qrcode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view on the QR scan screen where the code is scanned; nothing more of it is used.
 */
public class QRcodeView extends View {

    /**
     * The two-argument constructor lets the view be inflated from a layout XML file.
     */
    public QRcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
