/*
 * A dropdown field that reports a selection's answer text to an optional listener only when the
 * chosen position differs from the last one recorded. selectedIndex2 holds that last position and
 * starts from the parent's selectedIndex. execute() focuses and clicks the field at once, without
 * the 200 ms delay the other fields use. Clicks themselves do nothing here.
 */
package app.ui.field;

import android.content.Context;
import android.view.View;

import app.synevel.screen.Callback;
import app.ui.form.group.Executable;
import app.ui.form.group.ItemClickListener;
import app.ui.dropdown.DropDownEditText;
import app.ui.input.KeyboardUtils;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.wire.survey.ClientAnswer;

public class DropDownField extends DropDownEditText implements Executable, View.OnClickListener, View.OnFocusChangeListener {
	public ItemClickListener valueChangeListener;
	public int selectedIndex2;

	public DropDownField(Context context, String value, Orientation option, byte autoComplete, String optionImage, ClientAnswer[] optionLabel, boolean editor, Orientation dropDownText, byte size, int dropDownSettings, Metrics activity, Settings2 view, Callback priceOptions, boolean hasFocus, String optionId, boolean buttonStyle) {
		super(context, value, option, autoComplete, optionImage, optionLabel, editor, dropDownText, size, dropDownSettings, view, priceOptions, hasFocus, optionId, buttonStyle);
		// The tracker starts at the parent's initial selection, so picking that same item first
		// sends no event.
		selectedIndex2 = new Integer(selectedIndex);
	}

	@Override
	public void onItemClick(int position, Object id) {
		// Without a hardware keyboard, focus is dropped after a pick. With one, focus stays on the
		// field.
		if (!KeyboardUtils.hasHardKeyboard(getContext())) {
			this.clearFocus();
		}

		// Example: with selectedIndex2 at 2, picking position 2 again sends nothing, while picking
		// 4 sends option 4's answer text. In both cases the new position is recorded, even when no
		// listener is set.
		if (valueChangeListener != null && selectedIndex2 != position) {
			valueChangeListener.onItemClicked(this, options.get(position).source.answerText);
		}

		selectedIndex2 = position;
	}

	@Override
	public void execute() {
		requestFocus();
		callOnClick();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		super.onFocusChange(v, hasFocus);
	}

	public void setValueChangeListener(ItemClickListener valueChangeListener) {
		this.valueChangeListener = valueChangeListener;
	}
}
