/*
 * A multi-line text box with an optional right-hand icon, which can also be given focus on
 * request. configure() sets the background, text, line count, focusability, hint and icon.
 * beforeTextChanged stores the caret position that configure restores after replacing the text.
 * Scan results replace the text and select it all. Focus loss sends the text to
 * valueChangeListener5 with no validity check.
 */
package com.zenlaro.client.android.ui.textitem.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import app.barcode2.ScanCallback;
import app.ui.form.group.Executable;
import app.ui.form.group.ItemClickListener;
import app.ui.form.group.RequiredCheck;
import app.ui.edittext.ValidatedEditText;
import app.ui.input.KeyboardUtils;
import app.ui.input.ViewStyles;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.muve.street.app.R;

/**
 * Multi-line text box with an optional icon on the right.
 */
public class TextItemTextBox extends ValidatedEditText implements Executable, RequiredCheck, ScanCallback {

    public boolean consumeEvent = false;
    public int clickTolerance = 5;
    public byte drawableType = 0;

    /**
     * Receives the text on focus loss and, when notifyOnFocusLoss is set, from
     * handleBlurValidation while focused.
     */
    public ItemClickListener valueChangeListener5;
    public boolean notifyOnFocusLoss = false;
    /**
     * Settings passed to ViewStyles.createIconDrawable; configure reads it but does not set it.
     */
    public Settings2 textContext;
    public Drawable endDrawable;
    public Drawable currentDrawable;

    public TextItemTextBox(Context context) {
        super(context);
    }

    public TextItemTextBox(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void handleBlurValidation(boolean notify) {
        if (valueChangeListener5 != null && !notify && hasFocus() && notifyOnFocusLoss) {
            valueChangeListener5.onItemClicked(this, getText().toString());
        }
        if (!StringUtils2.isEmpty(getText().toString())) {
            Integer i = (Integer) getTag(R.id.tag_view_index);
            if (i != null) {
                inputErrorCallback.onInputError(i);
            }
        }
    }


    public void configure(Orientation orientation,
                          String initialText,
                          int lineCount,
                          boolean isFocusable,
                          String errorMessage,
                          int hintOption,
                          boolean styleFlag,
                          int index,
                          Orientation metricsOrientation,
                          byte iconType) {
        // The background is built once per call, and there is no invalid variant for this box.
        setBackground(ViewFactory.createValidBackground(this.highlightSource, styleFlag, index, isFocusable));
        drawableType = iconType;
        focusable = isFocusable;

        setText(initialText);
        setMaxLines(lineCount);
        // setLines fixes the height at lineCount lines, and setMaxLines caps it at the same value.
        setLines(lineCount);
        // Moves the caret to the position recorded by beforeTextChanged before the last text
        // change, limited to the length of the new text.
        setSelection(Math.min(selectionStart, getText().length()));
        ViewStyles.applyTextStyle(this, orientation);

        final boolean enabled = focusable;
        setFocusable(enabled);
        setFocusableInTouchMode(enabled);
        setCursorVisible(enabled);

        ViewStyles.setHintStyle(errorMessage, hintOption, this, metricsOrientation);


        // A drawableType of 0 removes any icon; otherwise the created icon is shown when
        // createIconDrawable returns one.
        if (drawableType != 0) {
            getContext();
            Drawable drawable = ViewStyles.createIconDrawable(textContext, drawableType);
            currentDrawable = drawable;
            if (drawable != null) {
                setCompoundDrawables(null, null, drawable, null);
            }
        } else {
            clearCompoundDrawables();
        }
    }

    /**
     * Caret position saved before every text change and read by configure.
     */
    public int selectionStart;

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        selectionStart = getSelectionStart();
    }

    @Override
    public void onResultWithImage(String resultText, Bitmap img) {
    }

    @Override
    public void onResultWithoutImage(String resultText) {
        setText(resultText);
        selectAll();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);
        if (!hasFocus && valueChangeListener5 != null) {
            setSelection(0);
            valueChangeListener5.onItemClicked(this, getText().toString());
        }
    }

    /**
     * Sizes the right drawable to its intrinsic size minus one, since setCompoundDrawables uses
     * existing bounds. A null right leaves endDrawable unchanged.
     */
    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if (right != null) {
            endDrawable = right;

            if (right != null) {
                final int intrinsicWidth = right.getIntrinsicWidth();
                final int intrinsicHeight = right.getIntrinsicHeight();
                final int w = intrinsicWidth > 0 ? intrinsicWidth - 1 : 0;
                final int h = intrinsicHeight > 0 ? intrinsicHeight - 1 : 0;
                if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                    endDrawable.setBounds(0, 0, w, h);
                }
            }
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    public void setConsumeEvent(boolean consumeEvent) {
        this.consumeEvent = consumeEvent;
    }

    @Override
    public void setValueChangeListener(ItemClickListener listener) {
        this.valueChangeListener5 = listener;
    }

    @Override
    public void execute() {
        postDelayed(new Runnable() {

            @Override
            public void run() {
                requestFocus();
                KeyboardUtils.showKeyboardForType(TextItemTextBox.this, (byte) 0);
            }
        }, 200);
    }

    @Override
    public void clearCompoundDrawables() {
        post(new Runnable() {

            @Override
            public void run() {
                TextItemTextBox.this.setCompoundDrawables(null, null, null, null);
            }
        });

    }
}
