/*
 * Builds a 250dp-wide panel, centred in a RelativeLayout parent, that shows a title, the selected
 * entry of a string list, and a minus/plus pair that steps the selection one entry at a time. The
 * panel removes itself from its parent two seconds after it is created or after the last touch or
 * click. scheduleHide starts a Timer whose task targets hideHandler, and every touch-down or click
 * cancels the pending timer before a new one starts. Press feedback swaps each button's icon on
 * touch down and up, and applyRotation counter-rotates the whole panel to follow the display
 * rotation.
 */
package camera.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlaro.client.android.muve.street.app.R;

import app.timer.HandlerTimerTask;
import app.ui.input.DisplayUtils;
import image.header.view.ViewFactory;

import java.util.List;
import java.util.Timer;

public class CameraOptionsView extends LinearLayout implements View.OnTouchListener, View.OnClickListener {

    public TextView valueView;

    public LinearLayout plusContainer;
    public LinearLayout minusContainer;

    public ImageView plusIcon;
    public ImageView minusIcon;

    public Context context;

    /**
     * Position in values of the shown entry; it starts at defaultValueIndex, and selectPrevious
     * and selectNext only move it within the list bounds.
     */
    public int index;
    public List<String> values;

    public String label;

    /**
     * Timer and task of the pending auto-hide; both are null between a cancel and the next
     * scheduleHide.
     */
    public Timer hideTimer;

    public HandlerTimerTask hideTask;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view, so the
     * removal below runs on that thread, which must therefore be one that may change the view
     * tree.
     */
    public final Handler hideHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {

            // Only the camera_options_timeout message, the id scheduleHide hands to
            // HandlerTimerTask, removes the panel; if the panel is already detached, the message
            // does nothing.
            if (message.what == R.id.camera_options_timeout) {
                ViewParent parent = getParent();

                if (parent != null) {
                    ((ViewGroup) parent).removeView(CameraOptionsView.this);
                }
            }
        }
    };

    /**
     * rotation is a Surface.ROTATION_* value handed to applyRotation; defaultValueIndex must be a
     * valid index of values, because values.get(index) below throws otherwise.
     */
    public CameraOptionsView(Context context, int layout, List<String> values, int defaultValueIndex, int rotation, String label) {
        super(context);
        this.context = context;
        this.values = values;
        this.index = defaultValueIndex;
        this.label = label;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) DisplayUtils.dpToPx(250.0F), LayoutParams.WRAP_CONTENT);
        // -1 is the value RelativeLayout treats as true for a verb rule such as CENTER_IN_PARENT.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        this.setLayoutParams(layoutParams);
        this.setGravity(Gravity.CENTER);

        LinearLayout mainLayout = new LinearLayout(context);

        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        mainLayout.setLayoutParams(mainLayoutParams);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        CameraOptionsView.this.addView(mainLayout);

        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setBackgroundColor(Color.parseColor("#99a2a2a2"));
        titleLayout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        titleLayout.setLayoutParams(titleLayoutParams);

        TextView titleView = new TextView(context);

        titleView.setTextColor(ViewFactory.getColor(context, R.color.camera_options_text));
        titleView.setShadowLayer(0.25f, 0.0f, -1.0f, ViewFactory.getColor(context, R.color.camera_options_text_shadow));
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);

        titleLayout.addView(titleView);

        LinearLayout valueLayout = new LinearLayout(context);

        valueLayout.setBackgroundColor(Color.parseColor("#99a2a2a2"));
        valueLayout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams valueLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        valueLayoutParams.topMargin = 5;
        valueLayout.setLayoutParams(valueLayoutParams);

        valueView = new TextView(context);

        valueView.setTextColor(ViewFactory.getColor(context, R.color.camera_options_valuetext));
        valueView.setShadowLayer(0.25f, 0.0f, -1.0f, ViewFactory.getColor(context, R.color.camera_options_valuetext_shadow));
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

        valueLayout.addView(valueView);

        LinearLayout buttonsLayout = new LinearLayout(context);

        buttonsLayout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams buttonsLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        buttonsLayoutParams.topMargin = 5;
        buttonsLayout.setLayoutParams(buttonsLayoutParams);

        plusContainer = new LinearLayout(context);

        // Width 0 with weight 1 on both containers splits the button row into two equal halves;
        // the 5px left margin on the plus side leaves a gap between them.
        LinearLayout.LayoutParams plusContainerParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);

        plusContainerParams.leftMargin = 5;
        plusContainer.setLayoutParams(plusContainerParams);
        plusContainer.setBackgroundColor(Color.parseColor("#99a2a2a2"));
        plusContainer.setGravity(Gravity.CENTER);
        plusContainer.setOnClickListener(this);
        plusContainer.setOnTouchListener(this);

        minusContainer = new LinearLayout(context);

        LinearLayout.LayoutParams minusContainerParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);

        minusContainer.setLayoutParams(minusContainerParams);
        minusContainer.setBackgroundColor(Color.parseColor("#99a2a2a2"));
        minusContainer.setGravity(Gravity.CENTER);
        minusContainer.setOnClickListener(this);
        minusContainer.setOnTouchListener(this);

        plusIcon = new ImageView(context);
        plusIcon.setImageResource(R.drawable.co_plus);
        minusIcon = new ImageView(context);
        minusIcon.setImageResource(R.drawable.co_minus);

        plusContainer.addView(plusIcon);
        minusContainer.addView(minusIcon);
        // Minus is added first, so it sits on the left and plus on the right.
        buttonsLayout.addView(minusContainer);
        buttonsLayout.addView(plusContainer);

        valueView.setText(values.get(index));
        titleView.setText(label);

        mainLayout.removeAllViews();
        mainLayout.addView(titleLayout);
        mainLayout.addView(valueLayout);
        mainLayout.addView(buttonsLayout);
        // Starts the first two-second countdown, so a panel nobody touches disappears on its own.
        scheduleHide();
        applyRotation(rotation);
    }

    /**
     * Moves one entry back and returns the resulting index; at index 0 nothing changes and 0 is
     * returned, so the list does not wrap.
     */
    public int selectPrevious() {
        if (index - 1 >= 0) {
            index--;
            valueView.setText(values.get(index));
        }

        return index;
    }

    /**
     * Example: with three values and index 2, the check 3 < 3 fails, the text stays, and 2 is
     * returned.
     */
    public int selectNext() {
        if (index + 1 < values.size()) {
            index++;
            valueView.setText(values.get(index));
        }

        return index;
    }

    /**
     * Rotates the panel opposite to the display rotation so its text stays upright: ROTATION_90
     * gives -90 degrees and ROTATION_270 gives +90; any other value leaves the current rotation as
     * it is.
     */
    public void applyRotation(int rotation) {

        switch (rotation) {

            case Surface.ROTATION_0: {

                this.setRotation(0.0f);
                break;

            }

            case Surface.ROTATION_90: {

                this.setRotation(-90.0f);
                break;

            }

            case Surface.ROTATION_180: {

                this.setRotation(180.0f);
                break;

            }

            case Surface.ROTATION_270: {

                this.setRotation(90.0f);
                break;

            }

        }

    }

    /**
     * Decodes a new bitmap from the resource on every call, that is on each touch down and up.
     */
    public final void loadIcon(ImageView imageView, int resId) {

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        imageView.setImageBitmap(bitmap);

    }

    /**
     * Each call creates a fresh Timer and task without touching the previous pair, so callers
     * cancel the old pair first, as onClick and onTouch do; the task fires once after 2000 ms.
     */
    public void scheduleHide() {

        hideTask = new HandlerTimerTask(hideHandler, R.id.camera_options_timeout);
        hideTimer = new Timer();
        hideTimer.schedule(hideTask, 2000);
    }

    /**
     * A click follows the ACTION_UP that onTouch already used to reschedule, so that timer is
     * cancelled here and replaced, and the countdown restarts from the click.
     */
    @Override
    public void onClick(View view) {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }

        if (view.equals(minusContainer)) {
            selectPrevious();
        } else if (view.equals(plusContainer)) {
            selectNext();
        }

        scheduleHide();
        this.invalidate();
    }

    /**
     * Down pauses the auto-hide and shows the pressed icon; up restarts the countdown and restores
     * the normal icon. Returning false leaves the event to the container's own touch handling,
     * which is what lets onClick fire.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            if (hideTimer != null) {
                hideTimer.cancel();
                hideTimer = null;
            }
            if (hideTask != null) {
                hideTask.cancel();
                hideTask = null;
            }
        } else if (action == MotionEvent.ACTION_UP) {
            scheduleHide();
        }

        // Other actions, such as ACTION_MOVE, change no icon but still invalidate the touched
        // container.
        if (view.equals(minusContainer)) {

            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    loadIcon(minusIcon, R.drawable.co_minus_neg);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    loadIcon(minusIcon, R.drawable.co_minus);
                    break;
                }
            }

            minusContainer.invalidate();
        } else if (view.equals(plusContainer)) {

            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    loadIcon(plusIcon, R.drawable.co_plus_neg);
                    break;

                }
                case MotionEvent.ACTION_UP: {
                    loadIcon(plusIcon, R.drawable.co_plus);
                    break;
                }
            }

            plusContainer.invalidate();
        }

        return false;
    }

}
