package app.ui.field;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.ui.input.ViewStyles;
import app.ui.widget.WidgetDimens;
import app.wire.survey.ValueSpec;

/**
 * A read-only list of texts, one line each, in the item's text style and alignment. A value's
 * first and second numbers, when not 0, are its text and background colours.
 */
public class TextItemListLayout extends LinearLayout {

    public TextItemListLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void populateItems(Context context, Orientation orientation, byte alignment, ValueSpec[] items, Metrics ui) {
        if (items == null) {
            return;
        }
        for (ValueSpec item : items) {
            TextView line = new TextView(context);
            line.setText(item.text);
            line.setPadding(0, WidgetDimens.paddingSmall, 0, WidgetDimens.paddingSmall);
            ViewStyles.styleText(line, orientation, alignment, line.getCurrentTextColor());
            if (item.firstValue != 0) {
                line.setTextColor(item.firstValue);
            }
            if (item.secondValue != 0) {
                line.setBackgroundColor(item.secondValue);
            }
            addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
