/*
 * Builds a cancelable list dialog in its constructor. It inflates the selection layout, colours
 * and fills the title bar from the theme, and places a TextListView bound to the given items in
 * the content area. Item clicks go to the supplied ListItemClickListener, and the close button
 * dismisses the dialog through DismissClickListener. The list view watches its own size and
 * shrinks the window once the dialog grows past 70% of the screen height. show resets the window
 * to full width and wrap-content height and anchors it at the bottom before each display.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlaro.client.android.muve.street.app.R;

import app.camera3.ClientProxy;
import image.header.view.ViewFactory;
import image.header.StringUtils2;
import app.layout.style.Orientation;
import app.layout.style.Theme;
import app.ui.input.ViewStyles;
import app.ui.list.ListItemClickListener;
import app.ui.list.ListItem;
import app.ui.list.TextListView;

import java.util.ArrayList;

public class SelectionDialog extends Dialog
{
    public final View contentView;
    public final TextListView listView;

    public SelectionDialog(String title, byte alignment, ArrayList<ListItem> items,
                           ListItemClickListener listener, Theme theme)
    {
        // Both the dialog and the inflater below use the activity held by the ClientProxy
        // singleton as their context.
        super(ClientProxy.getInstance().activity, R.style.DialogThemeNoTitleFullWidth);
        final LayoutInflater inflater = (LayoutInflater) ClientProxy.getInstance().activity
                .getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.selection_dialog, null);
        setContentView(contentView);
        // Build view
        contentView.setFilterTouchesWhenObscured(true);
        setCancelable(true);

        // Build up title bar from theme
        LinearLayout title_layout = (LinearLayout) contentView.findViewById(R.id
                .SelectionDialogTitleLayout);
        title_layout.setBackgroundColor(theme.getSizes().getNominal());

        ImageView close_button = (ImageView) contentView.findViewById(R.id
                .SelectionDialogTitleCloseButton);
        close_button.setImageDrawable(ViewFactory.createStateDrawable(
                theme.getDefaultSettings().getBitmap(false),
                theme.getDefaultSettings().getBitmap(true)
        ));
        // The listener keeps a reference to this dialog and calls dismiss on it.
        close_button.setOnClickListener(new DismissClickListener(this));

        final TextView title_text = (TextView) contentView.findViewById(R.id.SelectionDialogTitle);
        title_text.setMaxLines(1);
        title_text.setEllipsize(TextUtils.TruncateAt.END);
        title_text.setText(StringUtils2.valueOrEmptyCase(title, theme.isTiled()));
        Orientation orientation = theme.getPrimary();
        ViewStyles.styleText(title_text, orientation, alignment, orientation.color);
        final LinearLayout content_layout = (LinearLayout) contentView.findViewById(R.id
                .SelectionDialogContent);
        final int col_gap = theme.getSizes().getExtentX();
        final int row_gap = theme.getSizes().getFrame();
        final int edge = theme.getSizes().getInset();
        // Anonymous subclass so the size callback can reach the enclosing dialog's window; the
        // column gap, row gap, inset and footer all come from the theme sizes.
        listView = new TextListView(
                new ContextThemeWrapper(getContext(), R.style.ScrollBarDialogStyle),
                col_gap,
                theme.getFooter(),
                row_gap,
                edge,
                listener)
        {

            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                // Limit the dialog to 70% of the screen height.
                int decorH = SelectionDialog.this.getWindow().getDecorView().getHeight();
                // Example: with a 2000 px display height the cap is 1400 px. A 1500 px decor view
                // sets the window to MATCH_PARENT width (-1) and 1400 px height, while a 1200 px
                // one leaves the layout unchanged.
                double screenH = Resources.getSystem().getDisplayMetrics().heightPixels * 0.7;
                if (decorH > screenH) {
                    // The cap only ever lowers the height; show puts wrap-content back each time
                    // the dialog is displayed.
                    SelectionDialog.this.getWindow().setLayout(-1, (int)screenH);
                }
            }

        };
        content_layout.addView(listView);
        listView.setListener(listener);

        // Empties the row container without requesting a layout pass, so the bound items are the
        // only rows.
        listView.contentLayout.removeAllViewsInLayout();
        listView.bindItems(items);
        ViewStyles.applyScrollViewStyle(listView, theme);
    }

    @Override
    public void show()
    {
        setCancelable(true);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, which undo any height cap the list's size
        // callback set during an earlier showing.
        getWindow().setLayout(-1, -2);
        getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // The ViewFactory hooks wrap the platform show, one just before it and one just after.
        ViewFactory.beforeShow(this);
        super.show();
        ViewFactory.afterShow(this);
    }


}
