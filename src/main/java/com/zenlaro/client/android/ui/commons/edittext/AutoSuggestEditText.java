/*
 * Text field with a drop-down of fixed suggestion strings that checks typed text against them and
 * reports results through listener and error callbacks inherited from TextItemEditText.
 * configureAutoSuggest has to run first: it copies the suggestions, builds the adapter, wires the
 * click, item and key listeners and computes the first validity. Text changes, clicks and focus
 * gains all lead to showSuggestions, which counts matches itself and only then filters and opens
 * the popup after a delay. dropDownShowing mirrors the popup state so showDropDown does not reopen
 * an open popup. refreshValidState recomputes validity and swaps the valid or invalid background.
 */
package com.zenlaro.client.android.ui.commons.edittext;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.camera3.ClientProxy;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.layout.style.Theme;
import app.synevel.screen.Callback;
import app.ui.edittext.SuggestionAdapter;
import app.ui.edittext.SuggestionAdapterBase;
import app.ui.input.KeyboardUtils;
import app.ui.input.ViewStyles;
import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.textitem.widget.TextItemEditText;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AutoSuggestEditText extends TextItemEditText
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Last array accepted by updateValues; it is compared element by element so a repeated
     * identical array does not refilter.
     */
    public String[] lastValues;
    /**
     * Null until configureAutoSuggest gets a non-empty array; while null,
     * getAutoSuggestValuesArray also returns null to validation.
     */
    public List<String> suggestions;
    /**
     * Stays null without suggestions, and then showSuggestions opens nothing and updateValues does
     * nothing.
     */
    public SuggestionAdapterBase suggestionAdapter;
    /**
     * Set in showDropDown, cleared in dismissDropDown and the dismiss listener; it guards against
     * a second showDropDown and decides what Enter does in onKey.
     */
    public boolean dropDownShowing;
    public Theme validationRule;
    public AutoSuggestEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A touch outside closes the popup without dismissDropDown, so the flag is cleared here too.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                dropDownShowing = false;
            }
        });
    }

    /**
     * Sums the total horizontal padding of a throwaway list row styled like this field with twice
     * this field's own left and right padding, e.g. row 16+16 and field 8+8 give 32 + 32 = 64; it
     * needs the activity held by ClientProxy.
     */
    private int getAutosuggestViewPadding() {
        LayoutInflater inflater = (LayoutInflater) ClientProxy.getInstance().activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView fake = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, null);
        setAutoSuggestViewProperties(fake);
        return fake.getTotalPaddingRight() + fake.getTotalPaddingLeft() + (getPaddingLeft() + getPaddingRight()) * 2;
    }

    /**
     * Copies height, colour, size and typeface so a suggestion row looks like the field; both
     * minimum heights are zeroed first so setHeight is not raised by a larger minimum.
     */
    private void setAutoSuggestViewProperties(TextView view) {
        view.setMinimumHeight(0);
        view.setMinHeight(0);
        view.setHeight(getHeight());
        view.setTextColor(getCurrentTextColor());
        // getTextSize is in pixels, so it is set as pixels and the row text matches this field.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
        view.setTypeface(getTypeface());
    }

    /**
     * Static entry points to the private row helpers for code that holds a reference to the field.
     */
    public static void applyViewProperties(AutoSuggestEditText view, TextView target) {
        view.setAutoSuggestViewProperties(target);
    }

    public static int getViewPadding(AutoSuggestEditText view) {
        return view.getAutosuggestViewPadding();
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        if (!hasFocus()) {
            requestFocus();
        }
        if (StringUtils2.isBlank(s.toString()) || !isPopupShowing()) {
            showSuggestions();
        }
    }

    @Override
    public void dismissDropDown() {
        // Clearing the flag lets the next showDropDown pass its guard.
        Log.i("movii", " dismissDropDown() ");
        dropDownShowing = false;
        super.dismissDropDown();
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // With a soft keyboard, a Back press that is not a key-up closes an open popup and is
        // consumed, so the IME does not handle it as well. Back key-up events return false without
        // reaching super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !KeyboardUtils.hasHardKeyboard(getContext())) {
            if (event.getAction() != KeyEvent.ACTION_UP) {
                if (isPopupShowing()) {
                    dismissDropDown();
                    return true;
                }
                return super.dispatchKeyEventPreIme(event);
            }
            return false;
        }
        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * Returns a fresh array copy of the suggestions, or null when none were configured.
     */
    public String[] getAutoSuggestValuesArray() {
        if (suggestions == null) {
            return null;
        }
        return suggestions.toArray(new String[0]);
    }

    @Override
    public void handleBlurValidation(boolean delayValidation) {
        refreshValidState();
        if (valueChangeListener != null && !delayValidation && hasFocus() && notifyOnChange) {
            valueChangeListener.onItemClicked(this, getText().toString());
        }
    }

    /**
     * Counting is skipped for blank text, so a blank field filters and opens every suggestion.
     * Otherwise matches are counted case-insensitively: matchMode 0 tests contains, any other mode
     * tests startsWith. For suggestions Berlin and Bern with text "rl", mode 0 counts 1 and opens,
     * a prefix mode counts 0 and nothing opens.
     */
    public void showSuggestions() {
        if (!isPopupShowing()) {
            String text = getText().toString();
            boolean numSuggestionsGreaterZero = true;
            if (suggestionAdapter == null) {
                numSuggestionsGreaterZero = false;
            } else if (!StringUtils2.isBlank(text)) {
                int count = 0;
                if (text == null) {
                    numSuggestionsGreaterZero = false;
                } else {
                    List<String> values = suggestions;
                    byte type = suggestionAdapter.matchMode;
                    if (StringUtils2.isBlank(text)) {
                        count = values.size();
                    } else {
                        for (String value : values) {
                            boolean match = type == 0
                                            ? value.toLowerCase().contains(text.toLowerCase())
                                            : value.toLowerCase().startsWith(text.toLowerCase());
                            if (match) {
                                count++;
                            }
                        }
                    }
                    if (count <= 0) {
                        numSuggestionsGreaterZero = false;
                    }
                }
            }
            if (numSuggestionsGreaterZero) {
                // Filtering starts at once; the drop-down opens 500 ms later, and only if the
                // field still has focus by then.
                suggestionAdapter.valueFilter.filter(text);
                postDelayed(new Runnable() {
                    public void run() {
                        if (AutoSuggestEditText.this.isFocused()) {
                            AutoSuggestEditText.this.showDropDown();
                        }
                    }
                }, 500);
            }
            // Runs whether or not the popup opens: a non-empty selection is collapsed and then
            // widened to the whole text.
            post(new Runnable() {
                public void run() {
                    int start = getSelectionStart();
                    int end = getSelectionEnd();
                    if (end - start != 0) {
                        setSelection(0);
                        setSelection(0, getText().toString().length());
                    }
                }
            });
        }
    }

    /**
     * With isLink the base configure receives type 2, while validationType keeps the original type
     * for validation. The suggestions are copied into a mutable ArrayList, and threshold 1 makes a
     * single character enough to filter. The adapter is set before refreshValidState so that the
     * first check already sees the suggestions.
     */
    public void configureAutoSuggest(byte type, boolean integerOnly, boolean focusable, boolean selected, int styleIndex,
            String value, Orientation orientation, byte horizontal, boolean timerBased,
            Callback operation, String[] suggestions, byte nonDirectional, boolean isLink,
            Metrics metrics, Settings2 vstyle, Theme cellStyle,
            String hint, boolean notifyOnChange, boolean forceCommit) {
        configure(
            isLink ? (byte) 2 : type, (byte) 0, integerOnly, focusable, selected, styleIndex,
                value, orientation, horizontal, timerBased, operation, metrics, vstyle, hint,
                notifyOnChange, forceCommit, false
        );
        this.validationType = type;
        this.validationRule = cellStyle;
        if (suggestions != null && suggestions.length > 0) {
            this.suggestions = new ArrayList<>(Arrays.asList(suggestions));
            suggestionAdapter = new SuggestionAdapter(this, getContext(),
                    android.R.layout.simple_list_item_1, this.suggestions, nonDirectional, inputMode
            );
            setAdapter(suggestionAdapter);
            setThreshold(1);
        }
        errorText = ClientProxy.getInstance().translator.getText("validation-error-autosuggest-choose");
        setOnClickListener(this);
        setOnItemClickListener(this);
        setOnKeyListener(this);
        refreshValidState();
        ViewStyles.applyScrollViewStyle(this, validationRule);
    }

    @Override
    public void onClick(View view) {
        // Only a focusable field with a closed popup reacts. Input mode 1 hides the keyboard. Mode
        // 2 shows it unless input is restricted. Any other mode leaves the keyboard alone before
        // suggestions are shown.
        if (focusable && !isPopupShowing()) {
            switch (KeyboardUtils.getInputMode(getContext())) {
                case 1:
                    KeyboardUtils.hideCurrentKeyboard();
                break;
                case 2:
                    if (this.inputRestricted || !this.focusable) {
                        KeyboardUtils.hideCurrentKeyboard();
                    } else {
                        KeyboardUtils.showKeyboard(view);
                    }
                break;
            }
            showSuggestions();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (isPopupShowing()) {
            dismissDropDown();
            postDelayed(new Runnable() {
                public void run() {
                    showDropDown();
                    AutoSuggestEditText.this.suggestionAdapter.valueFilter
                            .filter(AutoSuggestEditText.this.getText());
                }
            }, 200);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onFocusChange(View view, boolean gainFocus) {
        super.onFocusChange(view, gainFocus);
        if (view != null && gainFocus) {
            performClick();
        }
    }

    /**
     * Choosing a suggestion revalidates the text and makes sure the listener hears the new value
     * once.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        handleBlurValidation(false);
        // handleBlurValidation has told the listener already when focused with notifyOnChange set.
        if (valueChangeListener != null && !(hasFocus() && notifyOnChange)) {
            valueChangeListener.onItemClicked(this, getText().toString());
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && !KeyboardUtils.hasHardKeyboard(ClientProxy.getInstance().activity)) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (dropDownShowing) {
                    performCompletion();
                    dismissDropDown();
                    KeyboardUtils.hideKeyboard(view);
                } else {
                    performClick();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Does nothing without an adapter or with a null or empty array. suggestions becomes a
     * fixed-size Arrays.asList view backed by the caller's array, unlike the ArrayList built in
     * configureAutoSuggest.
     */
    public void updateValues(String[] values, byte adapterType) {
        if (suggestionAdapter != null && values != null && values.length > 0) {
            if (!Arrays.deepEquals(lastValues, values)) {
                lastValues = values;
                List asList = suggestions = Arrays.asList(values);
                suggestionAdapter.setValues(asList, adapterType);
                suggestionAdapter.valueFilter.filter(getText());
            }
        }
    }

    /**
     * Validity depends on the text, validationType, required and the suggestions. The error
     * callback is used only when the view carries an index tag. Invalid text reports errorText.
     * Valid text clears the error only while isInvalid() is false. The background is swapped in
     * every case.
     */
    public final void refreshValidState() {
        valid = ViewFactory.isValidValue(
            this.getText().toString(),
            validationType,
            required,
            getAutoSuggestValuesArray()
        );
        if (inputErrorCallback != null) {
            Integer key = (Integer) getTag(R.id.tag_view_index);
            if (key != null) {
                if (!valid) {
                    inputErrorCallback.onInputErrorText(key, errorText);
                } else if (valid && !isInvalid()) {
                    inputErrorCallback.onInputError(key);
                }
            }
        }
        if (valid) {
            setBackground(validBackground);
        } else {
            setBackground(invalidBackground);
        }
    }

    @Override
    public void showDropDown() {
        if (!dropDownShowing) {
            Log.i("movii", " showDropDown() ");
            dropDownShowing = true;
            super.showDropDown();
        }
    }
}
