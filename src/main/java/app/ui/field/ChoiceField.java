/*
 * A dropdown-backed choice field that passes every constructor argument on to its dropdown parent.
 * A click opens the dropdown, but only while the field is editable. After the parent has handled a
 * selection, the field reports the chosen answer text to an optional listener. execute() lets a
 * form open the field from code by focusing it and simulating a click 200 ms later.
 */
package app.ui.field;

import android.content.Context;
import android.view.View;

import app.synevel.screen.Callback;
import app.ui.form.group.Executable;
import app.ui.form.group.ItemClickListener;
import app.ui.dropdown.DropDownEditText2;
import app.ui.dropdown.OptionItem;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.layout.style.Theme;
import app.wire.survey.ClientAnswer;

public class ChoiceField extends DropDownEditText2 implements Executable, View.OnClickListener, View.OnFocusChangeListener {
	public ItemClickListener valueChangeListener;

	public ChoiceField(Context context, String size, Orientation dropDownText, byte border, String dropDownValue, ClientAnswer[] dropDownLabel, boolean size2, boolean size3, Orientation item, byte value, int dropDownStyle, Callback dropDownItem, Metrics dropDownTextStyle, Settings2 backgroundColor, Theme selectedBackgroundColor, String color, boolean selectedTextStyle) {
		super(context, size, dropDownText, border, dropDownValue, dropDownLabel, size2, size3, item, value, dropDownStyle, dropDownItem, dropDownTextStyle, backgroundColor, selectedBackgroundColor, color, selectedTextStyle);
		new Integer(selectedIndex).intValue();
	}

	@Override
	public void onItemClick(int position, Object id) {
		// The parent handles the selection first. The clicked position then indexes answerItems,
		// and the listener receives that item's answer text rather than the position. This fires
		// on every click, including a click on the item already selected.
		super.onItemClick(position, id);

		if (valueChangeListener != null) {
			OptionItem view = this.answerItems.get(position);
			valueChangeListener.onItemClicked(this, view.source.answerText);
		}
	}

	@Override
	public void execute() {
		// The focus request and click run later on the view's message queue. callOnClick goes
		// through the view's registered click listener, so the dropdown opens only when onClick
		// here is that listener.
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
		// Fields that are not editable ignore clicks, so execute() opens nothing for them either.
		if (!this.editable) {
			return ;
		}

		showDropDown();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		super.onFocusChange(v, hasFocus);
	}

	public void setValueChangeListener(ItemClickListener valueChangeListener) {
		this.valueChangeListener = valueChangeListener;
	}
}
