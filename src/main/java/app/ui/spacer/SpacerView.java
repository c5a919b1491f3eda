/*
 * Builds a form spacer by inflating a layout resource, then sets up a title block and two
 * separator lines from one row of an IntQuery. The constructor chooses the title alignment and the
 * top line's first state from the row's style byte, then calls bind. Bind applies the color, line
 * visibility, text style and optional icon, and it can be called again with another row to reuse
 * the view. Padding given to this view is passed on to the title block, so only the title area
 * moves.
 */
package app.ui.spacer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.query.IntQuery;
import app.layout.style.Orientation;
import app.ui.input.ViewStyles;
import app.ui.widget.WidgetDimens;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.muve.street.app.R;

/**
 * Spacer element of a form: a title row with optional lines above and below it.
 */
public class SpacerView extends LinearLayout {

    public final LinearLayout root;
    public final LinearLayout titleLayout;
    public final View lineTop;
    public final View lineBottom;
    public final TextView titleText;


    public SpacerView(final Context context, final IntQuery query, final int row) {

        super(context);
        setFocusable(false);
        setFocusableInTouchMode(false);

        // Inflating with a null parent means the layout_ attributes on the resource's root element
        // are not applied; the inflated root becomes the only child when it is added at the end of
        // the constructor.
        root = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.spacer,
                null);
        // The product with zero is always zero, so no minimum height is imposed.
        root.setMinimumHeight(WidgetDimens.iconSize * 0);

        titleLayout = (LinearLayout) root.findViewById(R.id.SpacerTitleLayout);
        titleLayout.setOrientation(LinearLayout.VERTICAL);

        lineTop = root.findViewById(R.id.SpacerLineTop);
        lineBottom = root.findViewById(R.id.SpacerLineBottom);

        final LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Bind reads the style again and resets the line states it covers, so for styles 1 to 4
        // the visibility chosen here is overwritten; only for other style values does the GONE set
        // here remain.
        byte lineStyle = query.getStyle(row);
        final byte lineDisplay = query.getMode(row);
        final byte titleAlignment = query.getAccent(row);

        // the title alignment only applies to line style 2, the other styles fix it themselves
        switch (lineStyle) {
            case 1:
                lineTop.setVisibility(View.GONE);

                titleLayoutParams.gravity = Gravity.CENTER;
                titleLayout.setGravity(Gravity.CENTER);
                break;
            case 2:
                if (lineDisplay == 1) {
                    lineTop.setVisibility(View.GONE);
                } else {
                    lineTop.setBackgroundColor(query.getStep(row));
                }
                // Alignment 1 gives right, 2 gives center, and any other value gives left; for
                // example, alignment 2 sets CENTER on both the layout params and the content
                // gravity.
                switch (titleAlignment) {
                    case 1:
                        titleLayoutParams.gravity = Gravity.RIGHT;
                        titleLayout.setGravity(Gravity.RIGHT);
                        break;
                    case 2:
                        titleLayoutParams.gravity = Gravity.CENTER;
                        titleLayout.setGravity(Gravity.CENTER);
                        break;
                    default:
                        titleLayoutParams.gravity = Gravity.LEFT;
                        titleLayout.setGravity(Gravity.LEFT);
                        break;
                }
                break;
            case 4:
                lineTop.setVisibility(View.GONE);

                titleLayoutParams.gravity = Gravity.RIGHT;
                titleLayout.setGravity(Gravity.RIGHT);
                break;
            default:
                lineTop.setVisibility(View.GONE);

                titleLayoutParams.gravity = Gravity.LEFT;
                titleLayout.setGravity(Gravity.LEFT);
                break;
        }

        titleLayout.setLayoutParams(titleLayoutParams);

        titleText = (TextView) root.findViewById(R.id.SpacerTitleText);
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);

        // Bind writes to all four child fields, so it must run after they are all looked up.
        bind(query, row);

        addView(root);

    }


    /**
     * Applies title, icon, text style, color and line settings of the given query row.
     */
    public void bind(final IntQuery query, final int row) {

        final String title = query.getHeader(row);
        final Bitmap titleIcon = (Bitmap) query.getRaw(row);

        final Orientation textStyle = query.getAxis(row);

        final byte lineDisplay = query.getMode(row);
        final byte lineStyle = query.getStyle(row);
        final int color = query.getStep(row);

        lineTop.setBackgroundColor(color);
        lineBottom.setBackgroundColor(color);

        // Display mode 1 hides both lines and uses the color as the root's background fill
        // instead. Both the root and this view get width-filling params.
        if (lineDisplay == 1) {

            lineTop.setVisibility(View.GONE);
            lineBottom.setVisibility(View.GONE);

            root.setBackgroundColor(color);

            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            root.setLayoutParams(params);
            setLayoutParams(params);


        } else {

            // Resetting to transparent clears a fill left by an earlier bind that used display
            // mode 1.
            root.setBackgroundColor(Color.TRANSPARENT);

            // Style values outside 1 to 4 leave line visibility as the constructor or a previous
            // bind left it.
            switch (lineStyle) {

                case 1:
                    lineTop.setVisibility(View.GONE);
                    lineBottom.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    lineTop.setVisibility(View.VISIBLE);
                    lineBottom.setVisibility(View.VISIBLE);
                    break;

                case 3:
                case 4:
                    lineTop.setVisibility(View.GONE);
                    lineBottom.setVisibility(View.VISIBLE);
                    break;

            }
        }

        titleText.setText(title);
        // Visibility is restored on every bind because an earlier bind with a blank title may have
        // hidden the text.
        titleText.setVisibility(VISIBLE);
        ViewStyles.styleTextColor(titleText, textStyle, textStyle.color);

        if (titleIcon != null) {
            final Bitmap resized = ViewFactory.scaleBitmap(titleIcon, 0.75f);
            final Drawable titleIcon2 = ViewStyles.createBitmapDrawable(resized, true);
            titleText.setCompoundDrawablesWithIntrinsicBounds(titleIcon2, null, null, null);
        } else {
            titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // The text is hidden only when there is no icon and the title is blank; with an icon
            // it stays visible so the icon still shows.
            if (StringUtils2.isBlank(title)) {
                titleText.setVisibility(GONE);
            }
        }
    }

    @Override
    public void setPadding(final int left, final int top, final int right, final int bottom) {
        // Only the title block takes the padding; the outer LinearLayout's own padding is never
        // changed through this method.
        titleLayout.setPadding(left, top, right, bottom);
    }


}
