/*
 * Single-line, non-typeable choice field whose options come from ClientAnswer data and open in a
 * dropdown list. setupOptions, run from the constructor, rebuilds the OptionItem list, takes the
 * last pre-selected answer as selectedIndex, and wires in OptionItemAdapter and
 * OptionClickListener. That listener and the arrow keys update selectedIndex and selectedText. The
 * field keeps its own dropDownShowing flag, which showDropDown, dismissDropDown, taps and key
 * handling all consult. It shows selectedText cut to its width after layout, selection and
 * configuration change, and sizeItemView widens the dropdown to fit long option text, up to the
 * screen width.
 */
package app.ui.dropdown;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.synevel.screen.Callback;
import app.resources.ImageSpec;
import app.ui.form.group.RequiredCheck;
import app.ui.input.KeyboardUtils;
import app.ui.input.ViewStyles;
import app.ui.list.ListItemClickListener;
import app.ui.widget.WidgetDimens;
import app.wire.survey.ClientAnswer;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.commons.edittext.CustomEditText;

import java.util.ArrayList;
import java.util.List;

public abstract class DropDownEditText extends CustomEditText implements
		ListItemClickListener, View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener,
        RequiredCheck
{
	public static final int initialIndex = 0;
    public final Settings2 settings;
    /**
     * Set by showDropDown, cleared by dismissDropDown and by a tap while the list is open;
     * showDropDown returns early while it is true.
     */
    public boolean dropDownShowing;
    /**
     * Time and position of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    public long lastTouchTime;
    public Callback keyHandler;
    public float downX;
    public float downY;
    public Orientation style;

	public List<OptionItem> options;
	public OptionAdapter adapter;

	public boolean focusable;
	public boolean acceptsInput;

	/**
	 * -1 means nothing is chosen; otherwise it is an index into options.
	 */
	public int selectedIndex = -1;
	/**
	 * Widest dropdown width applied so far. It only grows until a configuration change resets it
	 * to 0.
	 */
	public int dropDownWidth = 0;

	/**
	 * Full text of the chosen option; the field itself shows a width-cut copy.
	 */
	public String selectedText = "";

	public DropDownEditText(
            Context context, String key, Orientation orientation, byte align, String hint,
			ClientAnswer[] options, boolean focusable, Orientation settings, byte
			textAlign, int ignored2,
            Settings2 viewSettings,
            Callback handler, boolean acceptInput, String optionHint,
			boolean optionFlag)
	{
		// The light theme wrapper is applied to whatever context the caller passes.
		super(new ContextThemeWrapper(context, R.style.ThemeLight));

        // Must be assigned before setupOptions runs, because that method reads this field for the
        // anchor icon.
        this.settings = viewSettings;
		keyHandler = handler;

		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		setSingleLine(true);
		// Without a key listener the text cannot be typed, so the value changes only through
		// option selection.
		setKeyListener(null);
		setCursorVisible(false);
        setCompoundDrawablePadding(WidgetDimens.iconPadding);

		setupOptions(options, focusable, settings, textAlign, acceptInput, optionHint, optionFlag);
	}

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(int index, Object ignored) {
        // When KeyboardUtils reports no hard keyboard, focus is cleared after a choice; otherwise
        // focus stays on the field.
        if (!KeyboardUtils.hasHardKeyboard(getContext())) {
            clearFocus();
        }
    }

	public boolean isInvalid() {
        // Only fields that accept input count as invalid, and only while no option is chosen.
        return acceptsInput && selectedIndex == -1;
    }

    @Override
	public void dismissDropDown()
	{
		Log.i("movii", " dismissDropDown() ");
		super.dismissDropDown();
		// Clearing the flag lets the next showDropDown get past its early-return guard.
		dropDownShowing = false;
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                final float x = event.getX();
                final float y = event.getY();
                final float dX = Math.abs(this.downX - x);
                final float dY = Math.abs(this.downY - y);
                final long time = System.currentTimeMillis() - this.lastTouchTime;
                // A tap needs under 15 px of movement on each axis and no more than 300 ms.
                // Example: down at (100,50) and up at (110,60) after 200 ms gives dX 10 and dY 10,
                // so it counts as a click.
                final boolean clicked = dX <= 15f && dY <= 15f && time <= 300;
                if (!clicked) break;
                // A tap while the list is open only clears the flag, so the next tap opens the
                // list again.
                if (this.dropDownShowing) {
                    this.dropDownShowing = false;
                } else if (this.focusable) {
                    this.requestFocusFromTouch();
                    this.requestFocus();

                    if (this.focusable) {
                        this.showDropDown();
                    }
                }
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                this.lastTouchTime = System.currentTimeMillis();
                this.downX = event.getX();
                this.downY = event.getY();
            }
        }
        // Each event is still passed to the superclass, whether or not it counted as a tap.
        return super.dispatchTouchEvent(event);
    }


	public void setupOptions(ClientAnswer[] options, boolean auto, Orientation s, byte a,
			boolean acceptInput, String hint, boolean ignored)
	{
		this.focusable = auto;
        selectedIndex = -1;

		this.acceptsInput = acceptInput;
		this.style = s;

		ViewStyles.styleText(this, s, a, s.color);
		setHeight(WidgetDimens.iconSize);
        setCompoundDrawablesWithIntrinsicBounds(null, null,
                ViewStyles.createBitmapDrawable(settings.getAnchor(),
                        this.focusable), null);

        // Adopt data if available.
		int optionCount = options.length;
		this.options = new ArrayList<>();
		selectedIndex = -1;
        // Make sure to clear any current contents of the text field.
        setText("");
        selectedText = "";
		if (optionCount > 0)
		{
			// Every pre-selected answer overwrites selectedIndex and the text, so the last one
			// wins. Example: with answers 1 and 3 both marked, selectedIndex ends as 3.
			for (int i = 0; i < optionCount; i++)
				{
				OptionItem item = new OptionItem(options[i]);
				this.options.add(item);

				// If this field represents the current selection, mark it accordingly.
				if (item.selected)
				{
					selectedIndex = i;
					setText(selectedText = item.source.answerText.toString());
				}
			}
		}

		setFocusable(auto);
		setFocusableInTouchMode(auto);
		setCursorVisible(auto);

		setFocusable(auto);
		setFocusableInTouchMode(auto);

		setOnFocusChangeListener(this);
		setOnKeyListener(this);

		// A new adapter is created on every call and shares this.options, so flag changes made
		// here show in rows on the next bind.
		adapter =  new OptionItemAdapter(this, getContext(), android.R.layout.simple_list_item_1, this.options);
		setOnItemClickListener(new OptionClickListener(this));
		setAdapter(adapter);

		// A threshold of 0 lets the list open with no typed characters.
		setThreshold(0);
	}

    /**
     * Styles the passed drop down item view like this field and widens the drop down
     * if the item's text needs more space. Should be called during binding of list view elements.
     *
     * @param mteView               concrete list item view instance; should be a list item view
     * @param wirSiteView parent view whose root view paddings are added to the needed width
     */
    public final void sizeItemView(TextView mteView, View wirSiteView)
    {
        mteView.setMinimumHeight(0);
        mteView.setMinHeight(0);
        // Each row takes this field's current height, so rows are sized to match the field.
        mteView.setHeight(getHeight());
        mteView.setTextColor(getCurrentTextColor());
        // getTextSize returns pixels, so it is set as pixels and the row text matches this field.
        mteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
        mteView.setTypeface(getTypeface());

        // Adopt width or maximum content width as view width.
        int availableWidth = getWidth();
        String answerText = mteView.getText().toString();
        int neededWidth = ViewFactory.measureText(answerText, style, getContext());
        // Each side's total padding is counted twice.
        neededWidth += mteView.getTotalPaddingLeft() * 2;
        neededWidth += mteView.getTotalPaddingRight() * 2;
        neededWidth += wirSiteView.getRootView().getPaddingLeft();
        neededWidth += wirSiteView.getRootView().getPaddingRight();

        // Example: field 300 px wide, text 350 px, 8 px total padding on each side, root paddings
        // 0: needed is 350+16+16 = 382, max gives 382, and on a 1080 px screen the width stays
        // 382.
        int width = Math.max(availableWidth, neededWidth);
        width = Math.min(width, getContext().getResources().getDisplayMetrics().widthPixels);
        // The dropdown is only widened, never narrowed, so the longest row bound so far sets its
        // width.
        if (dropDownWidth < width)
        {
            // Update drop down width.
            setDropDownWidth(width);
            dropDownWidth = width;
        }
    }

	public String getDropDownValue() {
		return selectedText;
	}

	public String getSelectedAnswerItemClientKey() {
        if (selectedIndex > -1) {
            // The key comes from the chosen option's answer; an empty string is returned when
            // nothing is chosen.
            String clientKey = this.options.get(selectedIndex).source.answerId;
            return clientKey;
        }
        return "";
    }

	public int getSelectedAnswerItemIndex() {
        return selectedIndex;
    }

	/** Shows the selected text again, cut to the field's current width. */
	public void refreshVisibleView() {
		// Example: measured width 400, padding 10 on each side, icon 48 px: 400 - 20 - 10 - 48 =
		// 322 px available for the text.
		int w = getMeasuredWidth() - getPaddingLeft() * 2 - getPaddingRight()
				- ImageSpec.TIER2.scaled(getResources().getDisplayMetrics().density);
		setText(ViewFactory.ellipsize(this, w, selectedText));
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);

		// The text is recut after 100 ms, using the width measured at that point.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				int w = getMeasuredWidth()
						- getPaddingLeft() * 2
						- getPaddingRight()
						- ImageSpec.TIER2.scaled(getResources().getDisplayMetrics().density);
				setText(ViewFactory.ellipsize(DropDownEditText.this,
						w, selectedText));
			}
		}, 100);

		if (dropDownShowing) {
			// Resetting the width lets sizeItemView size the rows from scratch for the new screen.
			dropDownWidth = 0; // force recalculated size
			dismissDropDown();
			// dismissDropDown has cleared the flag, so the delayed showDropDown is not stopped by
			// its guard.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					showDropDown();
				}
			}, 200);
		}
	}

	@Override
	public void onFocusChange(View v, boolean focused) {
		// Whenever the field, or whatever view reports the change, holds focus, the soft keyboard
		// is hidden.
		if (v != null && v.hasFocus()) {
			KeyboardUtils.hideKeyboard(v);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
        // In touch mode every key is left to default handling.
        if (v.isInTouchMode()) {
        	return false;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: {
                // Up is consumed only while the first list row is highlighted; otherwise it passes
                // on.
                return getListSelection() == 0;
            }
            case KeyEvent.KEYCODE_ENTER: {
                // MotionEvent action constants share values with KeyEvent's (down 0, up 1), so
                // this tests for the key's release.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (dropDownShowing) {
                        // The highlighted list row becomes the selection before the completion
                        // runs.
                        selectedIndex = getListSelection();
                        performCompletion();
                        return true;
                    }

                    return KeyboardUtils.handleKeyDismiss(v, event, keyHandler);
                }
                // Other enter actions are handled like space and center.
            }
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            // In a non-focusable field, space and center fall to the final return false.
            if (!focusable) {
                break;
            }
            // Only the release acts: it commits the highlighted row if the list is open, or opens
            // it otherwise. Both press and release are consumed.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (dropDownShowing) {
                    selectedIndex = getListSelection();
                    performCompletion();
                } else {
                    KeyboardUtils.hideCurrentKeyboard();
                    if (focusable) {
                        showDropDown();
                    }
                }
            }
            return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (dropDownShowing) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        setListSelection(getListSelection() + 1);
                    }
                    return true;
                }

                // With the list closed, right steps to the next option and stops at the last one.
                // Example: with 3 options, -1 goes to 0 and 2 stays at 2. Right is consumed in
                // every case.
                if (event.getAction() == MotionEvent.ACTION_DOWN &&
                        selectedIndex < options.size() - 1) {
                    selectedIndex++;
                    setText(options.get(selectedIndex).source.answerText);
                    options.get(selectedIndex).selected = true;
                    selectedText = getText().toString();
                    onItemClick(selectedIndex, null);
                }
            }
            return true;
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                if (dropDownShowing) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        setListSelection(getListSelection() - 1);
                    }
                    return true;
                }

                // Left stops at index 0, so it cannot pick anything while the selection is -1.
                if (event.getAction() == MotionEvent.ACTION_DOWN && selectedIndex > 0) {
                    selectedIndex--;
                    setText(options.get(selectedIndex).source.answerText);
                    options.get(selectedIndex).selected = true;
                    selectedText = getText().toString();
                    onItemClick(selectedIndex, null);
                }
            }
            return true;
        }

		return false;
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// On each layout the chosen text is recut to the new bounds, with the same padding and
		// icon allowance as elsewhere.
		int w = right - left
                - getPaddingLeft() * 2
                - getPaddingRight()
                - ImageSpec.TIER2.scaled(getResources().getDisplayMetrics().density);
		setText(ViewFactory.ellipsize(this, w, selectedText));
	}

	public void showDropDown() {
		if (dropDownShowing) {
			return;
		}
		Log.i("movii", " showDropDown() ");
		super.showDropDown();

		// After 250 ms the list highlight is moved to the current choice, if there is one.
		postDelayed(new Runnable() {
			public void run() {
				if (selectedIndex > -1) {
					setListSelection(selectedIndex);
				}
			}
		}, 250L);
		
		// The flag is set only after the superclass has shown the list.
		dropDownShowing = true;
	}
}
