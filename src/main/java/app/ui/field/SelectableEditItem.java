/*
 * A checkbox row that makes the checkbox, not the row, the key-focus target and reports each
 * enabled click to an optional listener. Clicks hide the keyboard, run the parent's click
 * handling, pull focus onto the checkbox if a TextItemEditText still holds it, and then pass "X"
 * or "" according to the selection state.
 */
package app.ui.field;

import android.content.Context;
import android.view.View;

import app.camera3.ClientProxy;
import app.synevel.screen.Callback;
import app.ui.form.group.ItemClickListener;
import app.ui.checkbox.CheckBoxItemView;
import app.ui.input.KeyboardUtils;
import app.layout.style.Metrics;
import app.layout.style.Settings2;

import com.zenlaro.client.android.ui.textitem.widget.TextItemEditText;

public class SelectableEditItem extends CheckBoxItemView {
    /**
     * Optional; when null, clicks still run the parent handling but report nothing.
     */
    public ItemClickListener valueChangeListener; // listener used when value changed

    public SelectableEditItem(Context context, boolean enabled, boolean selected,
                              boolean isTodoGroup, boolean useEditableCheckbox, byte
                                      checkboxPosition, Settings2 settings, Metrics itemConfig,
                              Callback controller, String inputValue, boolean dependenciesActive) {
        super(context, enabled, selected, isTodoGroup, useEditableCheckbox, checkboxPosition,
                settings, itemConfig, controller, inputValue, dependenciesActive);
    }

    @Override
    public void applyState(boolean enabled, boolean selected, String selectedText,
                           boolean usesSelectedText) {
        super.applyState(enabled, selected, selectedText, usesSelectedText);

        // Applied after the parent's state update so these settings win: the checkbox takes key
        // focus but not touch focus, the row takes none, and the checkbox sends its clicks to this
        // view.
        checkBox.setFocusable(true);
        checkBox.setFocusableInTouchMode(false);

        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        checkBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Null views and disabled items are ignored entirely.
        if (v != null && enabled) {
            getClass().getSimpleName();
            String result = "onClick() v=" + v;

            KeyboardUtils.hideKeyboard(v);
            super.onClick(v);

            // If a text field still holds focus in the activity from ClientProxy's instance, the
            // checkbox requests focus from touch so the field gives it up.
            View focused = ClientProxy.getInstance().activity.getCurrentFocus();
            if (focused != null && focused instanceof TextItemEditText) {
                checkBox.requestFocusFromTouch();
            }

            if (valueChangeListener != null) {
                String selectedText;
                // The reported value follows the selection state as it stands after super.onClick
                // has run.
                if (super.isSelected()) {
                    selectedText = "X";
                    valueChangeListener.onItemClicked(this, selectedText);

                } else {
                    selectedText = "";
                    valueChangeListener.onItemClicked(this, selectedText);
                }
            }
        }
    }

    public void setValueChangeListener(ItemClickListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }
}
