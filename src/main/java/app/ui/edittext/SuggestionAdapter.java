/*
 * Sizes and styles the suggestion dropdown of an AutoSuggestEditText. adjustDropDownWidth measures
 * each suggestion with the field's typeface and text size, caps each width at the screen width,
 * and sets the dropdown to the widest result but no narrower than the field, plus the view
 * padding. getView lets the base adapter build each row and then copies the field's text
 * properties onto it.
 */
package app.ui.edittext;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlaro.client.android.ui.commons.edittext.AutoSuggestEditText;

import java.util.List;

public class SuggestionAdapter extends SuggestionAdapterBase {

    public final AutoSuggestEditText textField;

    public SuggestionAdapter(final AutoSuggestEditText textField, Context ctx, int resource, List<String> items, byte textSize, byte typeface) {
        super(ctx, resource, items, textSize, typeface);
        this.textField = textField;
    }

    @Override
    public void adjustDropDownWidth(List<String> items) {
        int viewPadding = AutoSuggestEditText.getViewPadding(textField);

        // Measure text field because dropdown must be at least as wide as text field
        int fieldWidth = textField.getMeasuredWidth();
        int suggestionWidth = 0;

        // Iterate over all items to find the maximum width needed to display all possible suggestions
        for(String item : items) {
            Paint paint = new Paint();
            Rect bounds = new Rect();
            paint.setTypeface(textField.getTypeface());
            paint.setTextSize(textField.getTextSize());
            paint.getTextBounds(item, 0, item.length(), bounds);
            // filter too long elements
            final int desiredWidth = Math.min(bounds.width(), getContext().getResources().getDisplayMetrics().widthPixels);
            // A width at or above both the running maximum and the field width becomes the new
            // maximum; otherwise the maximum is raised to at least the field width. For a 300 px
            // field with items 250 and 420 px wide, the first gives 300 and the second 420. An
            // empty list leaves the width at the padding alone.
            if (suggestionWidth <= desiredWidth && desiredWidth >= fieldWidth) {
                suggestionWidth = desiredWidth;
                continue;
            }
            suggestionWidth = Math.max(fieldWidth, suggestionWidth);
        }

        textField.setDropDownWidth(suggestionWidth + viewPadding);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base row is cast to TextView, so the layout resource must produce one.
        View oView = super.getView(position, convertView, parent);
        final TextView view = (TextView) oView;

        AutoSuggestEditText.applyViewProperties(textField, view);

        return view;
    }

}
