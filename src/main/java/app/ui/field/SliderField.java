/*
 * Maps an integer range onto seek bar indices of one step each and shows the chosen value as
 * floating text above a two-color track, with min and max labels. The constructor inflates the
 * layout, builds a state-dependent thumb and the track drawables, and calls bindValue. bindValue
 * computes the index range, sets the texts and colors the thumb depending on whether the field is
 * editable. Drags update valueText and progress. The interaction listener hears when a touch
 * starts, and the value listener gets the shown text when the touch ends. Global layout callbacks
 * from the bar and the text reposition valueText over the thumb through updateValueLayout.
 */
package app.ui.field;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.ui.form.group.DismissListener;
import app.ui.form.group.ItemClickListener;
import app.ui.input.ViewStyles;
import app.ui.widget.WidgetDimens;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.commons.CustomSeekBar;

public class SliderField extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener {


    public StateListDrawable thumbState;
    public LayerDrawable thumbIdle;
    public LayerDrawable thumbPressed;
    public TextView maxText;
    public TextView minText;
    public CustomSeekBar seekBar;
    public TextView valueText;
    /**
     * Highest seek bar index: (max - min) / stepSize, with integer division.
     */
    public int maxIndex;
    public int stepSize;
    public int startIndex;
    /**
     * Holds an index, not a value; the shown value is progress * stepSize + minValue.
     */
    public int progress;
    public final Metrics colorSettings;
    public ItemClickListener valueListener;
    public DismissListener interactionListener;
    public boolean pendingLayout = true;//indicates that onGlobalLayout must recalculate the value text position
    /**
     * Seek bar width seen on the last layout pass; a different width forces the text to be
     * repositioned.
     */
    public int lastWidth=0;
    public LinearLayout.LayoutParams valueParams;
    /**
     * When true, bindValue hides valueText and drags do not make it visible, although its text
     * still updates.
     */
    public boolean valueLocked = false;
    /**
     * Offset added back to index * stepSize, because the seek bar itself always counts from 0.
     */
    public int minValue=0;


    public SliderField(Context context, int minSliderValue, int maxSliderValue, String value, int step, Orientation fontSize, Metrics colorSetting, ItemClickListener valueChangedListener, DismissListener interactionListener, boolean interactEnabled) {
        super(context);
        this.valueListener = valueChangedListener;
        this.interactionListener=interactionListener;
        this.colorSettings=colorSetting;
        setFocusable(false);
        setFocusableInTouchMode(false);
        //this is the view to hold our seek bar and the max/min number text views
        LinearLayout container = (LinearLayout) ((LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate
                (R.layout.slider, null);
        StringUtils2.setLayoutSize(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, container);
        container.setPadding(0, WidgetDimens.paddingLarge, 0, 0);
        this.seekBar = (CustomSeekBar) container.findViewById(R.id.seekBar);
        this.valueText = (TextView) container.findViewById(R.id.textView);
        this.minText=(TextView) container.findViewById(R.id.minValue);
        this.maxText=(TextView) container.findViewById(R.id.maxValue);
        //Drawables from resource
        thumbIdle = (LayerDrawable) ViewFactory.getDrawable(getContext(),R.drawable.seekbar_thumb_idle);
        thumbPressed = (LayerDrawable) ViewFactory.getDrawable(getContext(),R.drawable.seekbar_thumb_pressed);
        addView(container);

            LayerDrawable shadow = thumbIdle;
            LayerDrawable press = thumbPressed;
            StateListDrawable drawable = new StateListDrawable();
            // The first matching state wins: not pressed uses the idle layers, pressed uses the
            // pressed layers, and the empty set is the fallback.
            drawable.addState(new int[]{-android.R.attr.state_pressed}, shadow);
            drawable.addState(new int[]{android.R.attr.state_pressed}, press);
            drawable.addState(new int[]{}, shadow);
            thumbState = drawable;

            this.seekBar.setThumb(thumbState);
            this.seekBar.setThumbOffset(0);

        //build seekbar-style, colored bar both sides of thumb
        int prefixColor = colorSetting.getLeading();
        int postfixColor = colorSetting.getDescent();

        //clipable progress bar
        GradientDrawable prog = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {prefixColor,prefixColor});
        prog.setCornerRadius(5);
        Drawable progressClip = new ClipDrawable(prog, Gravity.LEFT , ClipDrawable.HORIZONTAL);

        //the surrounding background, 'after' the thumb
        int threeDp = WidgetDimens.paddingXLarge;
        GradientDrawable inact = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {postfixColor,postfixColor});
        inact.setCornerRadius(5);
        Drawable track = new InsetDrawable(inact, threeDp,0, threeDp,0);

        // The track is drawn first and the clipped progress layer is painted on top of it.
        LayerDrawable ld = new LayerDrawable(new Drawable[] { track, progressClip });
        this.seekBar.setProgressDrawable(ld);
        // This runs before the change listener is registered, so the setProgress call inside
        // bindValue fires no callback here.
        bindValue(value, minSliderValue, maxSliderValue, step, interactEnabled, fontSize);

        // register listener for value changes
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // notify listener
                if (SliderField.this.interactionListener != null) {
                    // Fired when a drag begins, before any value changes.
                    SliderField.this.interactionListener.onDismissed();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seeBar) {
                // propagate to super view
                if (valueListener != null) {
                    // Reports the displayed text, so the listener receives the real value rather
                    // than the index.
                    valueListener.onItemClicked(SliderField.this, SliderField.this.valueText.getText().toString());
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int newval, boolean fromUser) {
                // Only user drags update the text and progress. For example, with step 5 and min
                // 10, index 3 shows "25". A programmatic setProgress changes neither, but it still
                // sets pendingLayout so the next layout pass moves the text.
                if (fromUser) {
                    //show text and change text
                    if (!SliderField.this.valueLocked)
                        SliderField.this.valueText.setVisibility(TextView.VISIBLE);
                    SliderField.this.valueText.setText(String.valueOf((newval * stepSize) + minValue));
                    SliderField.this.progress=newval;
                }
                SliderField.this.pendingLayout = true;
            }
        });//SeekBarListener

        // Both views are observed, so a layout pass of either one triggers onGlobalLayout.
        seekBar.getViewTreeObserver().addOnGlobalLayoutListener(this);
        valueText.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Centers valueText over the thumb when the text fits to the right of that point; otherwise it
     * pins the text to the right edge.
     */
    public void updateValueLayout() {
        //button should be visible
        valueParams= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Example: thumb center 100 and text width 40 give bPos 80. On a 300-wide bar, 220 > 40,
        // so the left margin is 80. A thumb center of 10 gives -10, which is clamped to 0. A
        // center of 290 gives bPos 270, and 30 is not more than 40, so the text goes right.
        int bPos=this.seekBar.getSeekBarThumb().getBounds().centerX()-(valueText.getMeasuredWidth()/2);
        if (seekBar.getMeasuredWidth()-bPos>valueText.getMeasuredWidth()) {
            //text should fit right side. not disturb the thumb button
            if (bPos<0) bPos=0;
            // just 'centered' if enough space, with margin should stick correctly on
            this.valueParams.gravity=Gravity.LEFT;
            this.valueParams.setMargins(bPos, 0, 0, 0);
        } else {
            valueParams.leftMargin = 0;
            valueParams.gravity = Gravity.RIGHT;
            //moves center pos of text to the right
        }
        valueText.setLayoutParams(valueParams);
    }

    public void bindValue(String value, int minSliderValue, int maxSliderValue, int step, boolean editable, Orientation fontSize) {
        // The bar stays disabled while values are rebound and is enabled again only in the
        // editable branch.
        seekBar.setEnabled(false);
        this.minValue=minSliderValue;
        maxSliderValue -= minValue;  // set range to 0..n and add min to progress
        this.stepSize = step;
        int valueReal;
        try {
            valueReal= Integer.parseInt(value);
        } catch(Exception ex) {
            // A null or unparsable value starts at the minimum, which is index 0.
            valueReal=minSliderValue;
        }
        // Integer division truncates. With min 0 and step 5, a value of 12 gives index 2 and shows
        // "10". A stepSize of 0 throws ArithmeticException here.
        this.startIndex = (valueReal - minValue) / stepSize;
        this.progress = startIndex;
        // Example: min 10, max 50, step 5 gives (50 - 10) / 5 = 8 as the highest index.
        this.maxIndex = maxSliderValue / stepSize;
        String text = "" + ((progress * stepSize) + minValue);
        seekBar.setMax(maxIndex);
        seekBar.setProgress(progress);
        // The text is always set, so getValue returns the minimum for a blank value, but it is
        // shown only when a value was passed and the text is not locked.
        if (!StringUtils2.isBlank(value) && !valueLocked)
            valueText.setVisibility(TextView.VISIBLE);
        else
            valueText.setVisibility(TextView.INVISIBLE);
        valueText.setText(String.valueOf((progress * stepSize) + minValue));
        ViewStyles.applyTextStyle(valueText, fontSize);

        minText.setText(String.valueOf(minSliderValue));
        ViewStyles.styleTextColor(minText, fontSize, fontSize.color);
        maxText.setText(String.valueOf(maxSliderValue+minValue));
        ViewStyles.styleTextColor(maxText, fontSize, fontSize.color);

        // Shrinks both labels to 90% of the size minText got from styling.
        float recalcSize=minText.getTextSize()*0.9f;
        minText.setTextSize(TypedValue.COMPLEX_UNIT_PX, recalcSize);
        maxText.setTextSize(TypedValue.COMPLEX_UNIT_PX, recalcSize);

        // The pressed thumb is not recolored here, since a disabled bar does not enter the pressed
        // state through touch.
        if (!editable) {
            ((GradientDrawable) thumbIdle.findDrawableByLayerId(R.id.shapeBorder)).setColor(Color.TRANSPARENT);
            ((GradientDrawable) thumbIdle.findDrawableByLayerId(R.id.shapeContent)).setColor(colorSettings.getDescent());
            valueText.setTextColor(colorSettings.getDescent());
            minText.setTextColor(colorSettings.getDescent());
            maxText.setTextColor(colorSettings.getDescent());
            seekBar.setEnabled(false);

        } else {

            ((GradientDrawable) thumbIdle.findDrawableByLayerId(R.id.shapeBorder)).setColor(Color.TRANSPARENT);
            ((GradientDrawable) thumbIdle.findDrawableByLayerId(R.id.shapeContent)).setColor(colorSettings.getLeading());
            ((GradientDrawable) thumbPressed.findDrawableByLayerId(R.id.shapeBorder)).setColor(colorSettings.getLeading() & 0x2fffffff);
            ((GradientDrawable) thumbPressed.findDrawableByLayerId(R.id.shapeContent)).setColor(colorSettings.getLeading());
            valueText.setTextColor(colorSettings.getLeading());
            seekBar.setEnabled(true);
        }
    }

    /**
     * Reads the displayed text, which holds the current value even while it is invisible.
     */
    public String getValue() {
        try {
            return valueText.getText().toString();
        } catch (Exception ex) {
            return String.valueOf(this.minValue);
        }
    }

    @Override
    public void onGlobalLayout() {
        // The width check catches resizes, and pendingLayout catches progress changes, so both can
        // reposition the text in the same pass.
        int width=SliderField.this.seekBar.getWidth();
        if (width!=lastWidth) {
            lastWidth=width;
            updateValueLayout();
        }
        try {
            if (pendingLayout) {
                // The flag is cleared before repositioning because setLayoutParams asks for
                // another layout. That next callback finds nothing pending and the same width, so
                // the cycle ends.
                pendingLayout = false;
                updateValueLayout();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
