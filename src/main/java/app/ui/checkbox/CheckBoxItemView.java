/*
 * Base view for a selectable check box row: a horizontal row holding the compound button inside a
 * wrapper layout, plus a text label for item type 60. Selection lives in the button's selected
 * flag. Clicks and the space or D-pad center keys toggle it, but only while the enabled flag is
 * set. The enabled state is shown by swapping between two state backgrounds that are built once in
 * the constructor. Enter is handed, together with the model, to a keyboard helper, and gaining
 * focus on the button hides the soft keyboard.
 */
package app.ui.checkbox;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.synevel.screen.Callback;
import app.ui.input.KeyboardUtils;
import app.ui.input.ViewStyles;
import app.ui.widget.WidgetDimens;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;

public abstract class CheckBoxItemView extends LinearLayout implements View.OnKeyListener, View.OnFocusChangeListener, View.OnClickListener {


    /**
     * Passed to the keyboard helper when Enter is released; see onKey.
     */
    public final Callback model;
    public byte itemType;
    public final ZenlaroCompoundButton checkBox;
    public final LinearLayout highlightLayout;
    public StateListDrawable selectedBackground;
    public StateListDrawable unselectedBackground;
    /**
     * Guards toggling in onClick; it is written through setState, so the flag and the button
     * background stay in step.
     */
    public boolean enabled;

    /**
     * Null unless itemType is 60, so callers of getCheckBoxLabel must handle null.
     */
    public TextView checkBoxLabel;

    public CheckBoxItemView(Context context, boolean center, boolean isGroupSurvey, boolean autoAdvance, boolean snapshotPreview, byte itemType, Settings2 resources, Metrics dateSettings, Callback model, String checkBoxText, boolean enabled) {
        super(context);
        this.model = model;
        this.itemType = itemType;

        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.setMinimumHeight(WidgetDimens.iconSize);
        this.setOrientation(HORIZONTAL);

        checkBox = new ZenlaroCompoundButton(getContext());
        checkBox.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The params set just above are replaced at once by params that also center the button
        // vertically in the row.
        LinearLayout.LayoutParams checkBoxParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        checkBoxParams.gravity = Gravity.CENTER_VERTICAL;
        checkBox.setLayoutParams(checkBoxParams);


        highlightLayout = new LinearLayout(getContext());
        // Kept unfocusable so that key focus lands on the button rather than on its wrapper.
        highlightLayout.setFocusable(false);
        highlightLayout.setFocusableInTouchMode(false);
        LinearLayout.LayoutParams highlightLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        highlightLayoutParam.gravity = Gravity.CENTER_VERTICAL;
        highlightLayout.setLayoutParams(highlightLayoutParam);
        highlightLayout.addView(checkBox);
        addView(highlightLayout);

        // Only item type 60 gets a separate text label
        if (this.itemType == 60) {

            checkBoxLabel = new TextView(getContext());
            checkBoxLabel.setMinimumHeight(WidgetDimens.iconSize);
            checkBoxLabel.setPadding(WidgetDimens.paddingMedium, 0, 0, 0);
            addView(checkBoxLabel);
            // Only the label gets this click listener here, so a tap on the label toggles the
            // button through onClick.
            checkBoxLabel.setOnClickListener(this);
        }

        // Both backgrounds must exist before setBackgroundDrawable runs, since it only picks one
        // of them and would otherwise set null.
        selectedBackground = ViewFactory.createStateDrawable(center, resources, dateSettings, true, snapshotPreview);
        unselectedBackground = ViewFactory.createStateDrawable(center, resources, dateSettings, false, snapshotPreview);
        // This first choice, based on autoAdvance, is replaced by setState inside applyState.
        setBackgroundDrawable(autoAdvance);

        // Arguments go by position: isGroupSurvey fills applyState's first parameter and so sets
        // the initial selection, while autoAdvance fills the second and becomes the enabled flag.
        applyState(isGroupSurvey, autoAdvance, checkBoxText, enabled);
    }

    /**
     * true picks selectedBackground and false picks unselectedBackground; the button carries it,
     * not the row.
     */
    private void setBackgroundDrawable(boolean enabled) {
        if (enabled) {
            checkBox.setBackground(selectedBackground);
        } else {
            checkBox.setBackground(unselectedBackground);
        }
    }

    /**
     * The second argument sets the enabled flag and background, the first sets the selection, and
     * this view is registered for the button's focus and key events.
     */
    public void applyState(boolean autoAdvance, boolean snapshotPreview, String checkBoxText, boolean enabled) {
        setState(snapshotPreview);
        checkBox.setSelected(autoAdvance);
        checkBox.setOnFocusChangeListener(this);
        checkBox.setOnKeyListener(this);
    }

    public void setLabelText(String checkBoxText, Orientation labelAppearance, byte labelStyle) {
        // Does nothing for rows without a label, that is, item types other than 60.
        if (this.checkBoxLabel != null) {
            this.checkBoxLabel.setText(checkBoxText);
            ViewStyles.styleText(this.checkBoxLabel, labelAppearance, labelStyle, labelAppearance.color);
        }
    }

    public ZenlaroCompoundButton getCheckBoxButton() {
        return this.checkBox;
    }

    public TextView getCheckBoxLabel() {
        return this.checkBoxLabel;
    }

    public LinearLayout getHighlightCheckBoxItemLayout() {
        return this.highlightLayout;
    }

    /**
     * Reports the button's selected flag instead of the row's own View state.
     */
    @Override
    public boolean isSelected() {
        this.getClass().getSimpleName();
        checkBox.isSelected();
        return checkBox.isSelected();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            // Flips the current flag, so selected becomes unselected and back; clicks from other
            // views, or any click while disabled, change nothing.
            if (enabled && (v.equals(checkBox) || v.equals(highlightLayout) || v.equals(checkBoxLabel))) {
                checkBox.setSelected(!checkBox.isSelected());
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v != null) {
            if (v.equals(checkBox) && hasFocus) {
                KeyboardUtils.hideCurrentKeyboard();
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false in touch mode leaves key events to default handling.
        if (v.isInTouchMode()) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                // Enter is consumed on press, so only the release reaches the helper, whose result
                // is returned.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return KeyboardUtils.handleKeyDismiss(v, event, model);
                }
                return true;
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Space and D-pad center act like a tap on release and are also consumed on press.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    onClick(v);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * The single place that updates the enabled flag and the background together.
     */
    public void setState(boolean enabled) {
        this.enabled = enabled;
        setBackgroundDrawable(enabled);
    }
}
