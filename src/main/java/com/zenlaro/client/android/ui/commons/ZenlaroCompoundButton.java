/*
 * CompoundButton with two helpers: a boolean visibility switch, and a background built from a
 * thumb bitmap and a track bitmap through ViewFactory.
 */
package com.zenlaro.client.android.ui.commons;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import image.header.view.ViewFactory;

public class ZenlaroCompoundButton extends CompoundButton {

    public ZenlaroCompoundButton(Context context) {
        super(context);
    }

    public ZenlaroCompoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * false maps to INVISIBLE rather than GONE, so the hidden button keeps its space in the
     * layout.
     */
    public void setVisibility(boolean visible) {
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * Create a combined background drawable from the two given bitmaps;
     * disables the button if either bitmap is missing.
     */
    public void setCombinedBackground(Bitmap thumbBitmap, Bitmap trackBitmap) {
        // Nothing here re-enables the button, so once disabled by a missing bitmap it stays
        // disabled even after a later call with both bitmaps.
        if (thumbBitmap != null && trackBitmap != null) {
            setBackground(ViewFactory.createCombinedBackground(thumbBitmap, trackBitmap));
        } else {
            setEnabled(false);
        }
    }

}
