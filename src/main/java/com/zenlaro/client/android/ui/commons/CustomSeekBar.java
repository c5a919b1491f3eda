/*
 * SeekBar that keeps the last drawable given to setThumb, so callers can read the thumb back later
 * through getSeekBarThumb.
 */
package com.zenlaro.client.android.ui.commons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class CustomSeekBar extends SeekBar {

    public Drawable seekBarThumb;

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Drawable getSeekBarThumb(){
        return seekBarThumb;
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        // Stored after the superclass call, so the field always holds the drawable most recently
        // passed to setThumb.
        this.seekBarThumb = thumb;
    }
}
