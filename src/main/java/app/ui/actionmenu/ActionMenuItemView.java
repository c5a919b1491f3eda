/*
 * Builds one clickable action-menu entry from a survey item. It inflates the item layout and fills
 * its icon from the item's value, cast to a Bitmap, and its text from the item's label. Whichever
 * of the two is absent is removed, and the result is wrapped in a background built from the given
 * colors. The view is clickable but not focusable, so taps land on the entry as a whole.
 */
package app.ui.actionmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.wire.survey.SurveyItem;
import app.ui.input.ViewStyles;
import app.ui.widget.WidgetDimens;
import image.header.view.ViewFactory;
import image.header.StringUtils2;

import com.zenlaro.client.android.muve.street.app.R;

public class ActionMenuItemView extends LinearLayout {

    /**
     * Constructor for a complete menu item.
     *
     * @param ctx Context to create the view
     * @param item container with data to create the view
     * @param maxTextLines If larger zero, text will be truncated with ellipsis after maxTextLines
     */
    public ActionMenuItemView(Context ctx, int[] colors, SurveyItem item, int maxTextLines) {
        super(ctx);
        setFocusable(false);
        setFocusableInTouchMode(false);
        setClickable(true);

        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.actionmenu_item, null);

        ImageView icon = (ImageView) itemLayout.findViewById(R.id.ActionMenuItemIcon);
        // item.value must be a Bitmap or null; any other type makes this cast throw
        // ClassCastException.
        Bitmap bitmap = (Bitmap) item.value;
        if (bitmap != null) {
            icon.setImageBitmap(bitmap);
        } else {
            // The icon is removed rather than hidden, so a missing image leaves no empty slot
            // before the text.
            itemLayout.removeView(icon);
        }

        TextView text = (TextView) itemLayout.findViewById(R.id.ActionMenuItemText);
        if (maxTextLines > 0) {
            text.setMaxLines(maxTextLines);
            text.setEllipsize(TextUtils.TruncateAt.END);
        }
        ViewStyles.styleTextView(text, item.itemType);
        text.setText(item.itemLabel);
        text.setMinimumHeight(WidgetDimens.iconSize);

        // The text is styled and sized first, and a blank or null label only drops the view
        // afterwards.
        if (StringUtils2.isBlank(item.itemLabel)) {
            itemLayout.removeView(text);
        }

        setBackground(ViewFactory.createBackground((byte) 0, colors));
        addView(itemLayout);
    }


}
