/*
 * A single-choice group of GroupRadioButton options built from a CommandQuery. populate clears
 * earlier state and creates one button per answer, tagging each with its index and preselecting
 * answers marked selected. A click comes back through onItemClicked, which moves the selected
 * state, forwards the chosen answerId to the outer listener and reports the field index to the
 * error callback. isInvalid and getCheckedRadioButtonKey both read checkedIndex, where -1 means no
 * choice.
 */
package app.ui.form.group;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import app.api.query.CommandQuery;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.synevel.screen.Callback;
import app.wire.survey.ClientAnswer;

import com.zenlaro.client.android.muve.street.app.R;

import java.util.ArrayList;

public class RadioChoiceGroup extends RadioGroup implements ItemClickListener,RequiredCheck
{
	public final Metrics style;
	public final Settings2 theme;

	public RadioChoiceGroup(Context context,ItemClickListener clickListener,Settings2 theme,Metrics style,Callback screen,boolean stretch)
	{
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		setOrientation(VERTICAL);
		setContentDescription("RadioButtonGroup");
		compact = stretch;
		this.style = style;
		this.theme = theme;
		listener = clickListener;
	}

	public boolean compact;
	public ArrayList<ClientAnswer> options = new ArrayList<ClientAnswer>();
	/**
	 * -1 means nothing is chosen; otherwise it indexes both options and the child buttons, which
	 * populate keeps in step.
	 */
	public int checkedIndex = -1;
	public final ItemClickListener listener;
	public boolean required;

	@Override
	public void onItemClicked(View sender,Object userData)
	{
		// The old button must be cleared, because GroupRadioButton uses setSelected to ignore
		// repeat clicks.
		if (checkedIndex > -1)
		{
			((GroupRadioButton)getChildAt(checkedIndex)).setSelected(false);
		}
		// Reads the index tag that populate set. For example, clicking the third answer sets
		// checkedIndex to 2 and sends options.get(2).answerId.
		checkedIndex = (Integer)sender.getTag(R.id.tag_view_index);
		((GroupRadioButton)getChildAt(checkedIndex)).setSelected(true);
		if (listener != null)
		{
			listener.onItemClicked(this,options.get(checkedIndex).answerId);
		}
		if (errorCallback != null)
		{
			// The error callback is called only when this group itself carries a tag_view_index.
			Integer fieldIdx = (Integer)getTag(R.id.tag_view_index);
			if (fieldIdx != null)
			{
				errorCallback.onInputError(fieldIdx);
			}
		}
	}

	public void populate(CommandQuery commandQuery,int cursor)
	{
		// Resetting first stops an old index from pointing into the new option list.
		options.clear();
		checkedIndex = -1;
		removeAllViews();
		Orientation itemStyle = commandQuery.getChoiceOrientation(cursor);
		Settings2 itemSettings = theme;
		byte alignment = commandQuery.getAlignment(cursor);
		final boolean isEnabled = commandQuery.isEnabled(cursor);
		required = commandQuery.isRequired(cursor);

		ClientAnswer[] localItems = commandQuery.getAnswers(cursor);
		for (int itemIdx = 0,itemCount = localItems.length; itemIdx < itemCount; itemIdx++)
		{
			ClientAnswer cItem = localItems[itemIdx];
			options.add(cItem);
			GroupRadioButton currentButton = new GroupRadioButton(getContext());
			currentButton.setLayoutParams(new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			currentButton.bind(null,cItem.selected,isEnabled,compact,cItem.answerText,itemStyle,alignment,itemSettings,this);
			// If several answers are marked selected, the last one sets checkedIndex, while each
			// button keeps the selected state bind gave it.
			if (cItem.selected)
			{
				checkedIndex = itemIdx;
				check(itemIdx);
			}
			currentButton.setTag(R.id.tag_view_index,itemIdx);
			addView(currentButton);
		}
	}

	@Override
	public boolean isInvalid()
	{
		// A required group with no options is never invalid. A required group with 3 options and
		// none chosen is invalid.
		return required && checkedIndex == -1 && options.size() > 0;
	}

	public String getCheckedRadioButtonKey()
	{
		// Returns null when nothing is chosen.
		return ((checkedIndex == -1) ? null:options.get(checkedIndex).answerId);
	}

	public void setInputErrorCallback(InputErrorCallback errorCallback)
	{
		this.errorCallback = errorCallback;
	}

	public InputErrorCallback errorCallback;
}
