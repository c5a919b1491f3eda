/*
 * Builds a list dialog whose header is either filled in (background colour, icon, title of at most
 * two lines) or taken out of the layout. One clickable `ActionMenuItemView` row is added per
 * `ListItem`, and each row carries the item's tag. A click dismisses the dialog and sends that
 * row's tag, wrapped in a `SimplePayload`, to `listener` as event 100. `rootView` and `settings`
 * come from the superclass constructor, so they must be ready before the header code runs.
 */
package app.table.rows;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.actionmenu.ActionMenuItemView;
import app.ui.form.group.DefaultFormItem;
import app.ui.input.ViewStyles;
import app.ui.list.ListItem;
import app.ui.widget.WidgetDimens;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.synevel.screen.AbstractScreen;
import app.synevel.screen.MainMenuCategoryScreen;
import app.session.engine.SimplePayload;
import image.header.StringUtils2;

import com.zenlaro.client.android.muve.street.app.R;

import java.util.ArrayList;

/**
 * List menu dialog with an optional header.
 */
public class ListViewDialog extends app.ui.dialog.ListViewDialog {
    /**
     * Receives selections, but `onClick` casts it to `MainMenuCategoryScreen`, so the object
     * passed in must be an instance of that screen.
     */
    public final SelectionListener listener;

    public ListViewDialog(final String title, final Metrics metrics, final ArrayList<ListItem> items, SelectionListener listener,
                          Bitmap titleIcon, final Orientation titleOrientation, final Orientation itemOrientation, boolean addSpace, boolean wrapList2Content, Settings2 settings) {
        super(metrics, wrapList2Content, settings);
        this.listener = listener;

        // Drawable shown in the header when no `titleIcon` bitmap is passed.
        Integer titleIconResource = R.drawable.i77;

        // Add optional header...
        if (addSpace && !StringUtils2.isBlank(title)) {
            final LinearLayout headLayout = (LinearLayout)this.rootView.findViewById(R.id.ListViewDialogHeader);
            headLayout.setBackgroundColor(this.settings.getHeaderColor());
            headLayout.setMinimumHeight(WidgetDimens.rowMinHeight);            
            ImageView imageView = (ImageView)this.rootView.findViewById(R.id.ListViewDialogHeaderIcon);
            // A supplied bitmap takes precedence over the drawable resource.
            if (titleIcon == null){
                if (titleIconResource != null){
                    imageView.setImageResource(titleIconResource);
                }else{
                    imageView.setVisibility(View.GONE);
                }
            }else{
                imageView.setImageBitmap(titleIcon);
            }
            TextView textView = (TextView)this.rootView.findViewById(R.id.ListViewDialogHeaderTitle);
            textView.setText(title);
            textView.setMaxLines(2);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            ViewStyles.styleText(textView, titleOrientation, (byte) 0, titleOrientation.color);            
            // OR-ing keeps the horizontal gravity that `styleText` set and adds vertical centring.
            textView.setGravity(textView.getGravity()|Gravity.CENTER_VERTICAL);
        } else {
            LinearLayout linearLayout = (LinearLayout)this.rootView.findViewById(R.id.ListViewDialogHeader);
            ViewGroup parent = (ViewGroup)linearLayout.getParent();
            // The header is removed from its parent rather than hidden, so it takes no space in
            // the dialog.
            parent.removeView(linearLayout);
        }

        // Three columns: the first has width 0 and the other two share the metrics column width.
        int [] columnWidths = new int[]{0, metrics.getColumnWidth(), metrics.getColumnWidth()};

        // Adding the items to the list.
        for (ListItem item : items) {
            LinearLayout itemLayout = new ActionMenuItemView(getContext(), columnWidths,
                    new DefaultFormItem(item.icon, item.label, itemOrientation, item.extra, StringUtils2.equalsSafe(item.label, item.extra)), -1);
            // This tag is what `onClick` later forwards to the listener.
            itemLayout.setTag(item.tag);
            // Only the right padding is replaced, with `spacingSmall`; the left, top and bottom
            // keep their values.
            itemLayout.setPadding(itemLayout.getPaddingLeft(), itemLayout.getPaddingTop(), WidgetDimens.spacingSmall, itemLayout.getPaddingBottom());
            itemLayout.setOnClickListener(this);            
            addItemView(itemLayout);            
        }
    }

    /**
     * Dismisses the list and passes the tag of the clicked item to the
     * screen that opened this list.
     */
    @Override
    public void onClick(View v) {
        // Focus moves to the clicked row and the dialog closes before the event goes out, so the
        // screen handles it with the dialog already dismissed.
        v.requestFocus();
        dismiss();
        SelectionListener selectionListener = this.listener;
        Object tag = v.getTag();
        AbstractScreen screen = (MainMenuCategoryScreen) selectionListener;
        screen.handleEvent(100, new SimplePayload(tag));
    }
    
    public interface SelectionListener{
    }
}
