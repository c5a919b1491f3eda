/*
 * Shows one rounded, colored text badge inside this layout. init sets the layout's gravity from an
 * alignment code, then builds the single TextView and passes it to updateLabel. updateLabel clears
 * the layout and adds the badge back only when the spec has non-blank text. init must run before
 * updateLabel or getTextItemTextView, because label is null until init creates it.
 */
package app.ui.field;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.ui.input.ViewStyles;
import app.ui.widget.WidgetDimens;
import app.wire.survey.ValueSpec;
import image.header.StringUtils2;

public class LabelView extends LinearLayout {

    /**
     * Created once in init and reused by every updateLabel call; it is a child of this layout only
     * while the spec has text.
     */
    public TextView label;

    public LabelView(Context context) {
        super(context);
    }

    public void init(Context context, Orientation fontSize, byte alignText, ValueSpec valueEntrySpec, Metrics colorSetting) {
        this.setFocusable(true);
        this.setFocusableInTouchMode(false);
        Log.i("newUI", "labelAlign = " +alignText);
        // Code 0 and any unknown code align left, 1 aligns right, and 2 centers both ways; the
        // non-centered cases still center vertically.
        switch (alignText) {

            case 0:
                setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            case 1:
                setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
            case 2:
                setGravity(Gravity.CENTER);
                break;
            default:
                setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
        }

        label = new TextView(context);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setPadding(WidgetDimens.paddingLarge, WidgetDimens.paddingLarge, WidgetDimens.paddingLarge, WidgetDimens.paddingLarge);
        // The minimum height is set on this container, not on the label, so the row keeps its
        // height even when updateLabel leaves it empty.
        setMinimumHeight(WidgetDimens.iconSize);
        updateLabel(fontSize, valueEntrySpec);
    }

    public void updateLabel(Orientation fontSize, ValueSpec valueEntrySpec) {
        // Clearing first means repeated calls never stack a second copy of the label; a null spec
        // or blank text leaves the layout empty.
        removeAllViewsInLayout();
        if (valueEntrySpec!=null && !StringUtils2.isBlank(valueEntrySpec.text)) {
            // Any text color set by this styling call is replaced further down by secondValue.
            ViewStyles.styleText(label, fontSize, (byte) 2, fontSize.color);
            label.setText(valueEntrySpec.text);
            int background = valueEntrySpec.firstValue;
            int radius = WidgetDimens.elevationLow;
            // All eight radii are equal (an x and a y radius for each of the four corners), and
            // the null inset makes a filled rectangle painted with firstValue as its ARGB color.
            ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null));
            shape.getPaint().setColor(background);
            label.setBackground(shape);
            label.setTextColor(valueEntrySpec.secondValue);
            addView(label);
        }

    }
    public TextView getTextItemTextView() {
        return label;
    }
}
