/*
 * A date input field that opens its picker dialog on click, but only while focusable. It hides the
 * soft keyboard whenever it gains focus. After the parent has processed a date change, it passes
 * the date as text from getDateAsString to an optional listener. execute() focuses and clicks it
 * after 200 ms so a form can open the picker from code.
 */
package app.ui.field;

import android.content.Context;
import android.view.View;

import app.synevel.screen.Callback;
import app.ui.form.group.Executable;
import app.ui.form.group.ItemClickListener;
import app.ui.input.KeyboardUtils;
import app.datepicker.DateValue;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.layout.style.Theme;

public class DateTimeField extends app.ui.datetime.DateInputField implements Executable, View.OnClickListener, View.OnFocusChangeListener {

	public ItemClickListener valueChangeListener;

	public DateTimeField(Context context, byte type, byte format, String value, Orientation dateText, Callback product, Metrics dateOptions, Settings2 dismissDelay, Theme selectedIndex) {
		super(context, type, format, value, dateText, product, dateOptions, dismissDelay, selectedIndex);
	}

	@Override
	public void onDateChanged(DateValue date, long timestamp) {
		// The parent is updated before the listener reads getDateAsString.
		super.onDateChanged(date, timestamp);

		if (valueChangeListener != null) {
			valueChangeListener.onItemClicked(this, getDateAsString());
		}
	}

	@Override
	public void execute() {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				requestFocus();
				callOnClick();
			}
		}, 200);
	}

	@Override
	public void onClick(View v) {
		// Fields that are not focusable ignore clicks and show no dialog.
		if (!this.focusable) {
			return ;
		}


		showDialog();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus is handled. Losing focus does nothing, and the parent's focus
		// handling is not called from here.
		if (hasFocus) {
			KeyboardUtils.hideCurrentKeyboard();
		}
	}

	public void setValueChangeListener(ItemClickListener valueChangeListener) {
		this.valueChangeListener = valueChangeListener;
	}
}
