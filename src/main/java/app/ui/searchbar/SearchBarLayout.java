/*
 * Builds a horizontal search bar that holds one SearchBarEditText and passes its text changes on
 * to an outer SearchBarListener. The constructor does all setup, including a zero-size focusable
 * view added first so the edit field does not take focus on start. The layout registers itself as
 * the field's listener and forwards each change with itself as the source view.
 */
package app.ui.searchbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.synevel.screen.Callback;
import app.ui.input.KeyboardUtils;
import app.ui.input.ViewStyles;
import app.ui.widget.WidgetDimens;
import image.header.view.ViewFactory;

/**
 * The layout for the search bar.
 */
public class SearchBarLayout extends LinearLayout implements SearchBarListener {

    /**
     * Outer receiver of text changes; when it is null, changes are dropped.
     */
    public final SearchBarListener listener;
    public final SearchBarEditText editText;

    public SearchBarLayout(Context context, boolean hasFill, boolean showBarcode, Orientation style, Metrics fill,
            Settings2 settings, SearchBarListener listener, Callback activity) {
        super(context);
        this.listener = listener;
        ViewGroup.LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(WidgetDimens.paddingLarge, WidgetDimens.paddingLarge, WidgetDimens.paddingLarge, WidgetDimens.paddingLarge);
        if (hasFill) {
            ViewStyles.applyBackgroundFill(fill.getFill(), this, 0);
        }

        setContentDescription("SearchBar");

        // Add an empty widget to "swallow" the initial focus
        View v = new View(getContext());
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        addView(v);

        StateListDrawable drawable = ViewFactory.createStateDrawable(fill, false, Color.WHITE, true);

        editText = new SearchBarEditText(getContext());
        editText.setBackground(drawable);
        // Mode 0 takes the plain-text default in setup; showBarcode enables the left scan icon,
        // and the empty text leaves the field marked empty.
        editText.setup((byte) 0, "", settings, activity, showBarcode);
        editText.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Set the highlight color from the fill
        editText.setHighlightColor(fill.getTop());
        ViewStyles.styleText(editText, style, (byte) 0, style.color);
        editText.setHeight(WidgetDimens.iconSize);
        editText.setSearchBarListener(this);
        addView(editText);

    }

    /**
     * Gives the search bar the keyboard focus.
     */
    public void requestSearchFocus() {
        // Guarded so that a call while the field is already focused does not toggle the keyboard
        // again.
        if (!editText.isFocused()) {
            editText.requestFocus();
            KeyboardUtils.toggleKeyboard();
        }
    }

    public SearchBarEditText getSearchBarEditText() {
        return editText;
    }

    @Override
    public void onSearchTextChanged(View searchBarView, String text) {
        if (listener != null) {
            // Passes this layout, not the inner field, as the source view.
            listener.onSearchTextChanged(this, text);
        }
    }

    /**
     * Sets the text of the searchbar to the given text.
     *
     * @param isbnText the text to set
     */
    public void setSearchText(final String isbnText) {
        // The text passes through the field's watcher, so the listener receives it after the
        // delay.
        editText.setText(isbnText);
    }

}
