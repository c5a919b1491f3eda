package app.sidebar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.controller.event.SidebarEventData;
import app.dataaccess.model.HierarchyKey;
import app.dataaccess.model.PreparedMenuHierarchy;
import app.layout.style.Orientation;
import app.synevel.screen.DeviceSettings;
import app.session.engine.Payload;
import app.session.engine.SimplePayload;
import app.ui.input.ViewStyles;
import app.ui.widget.WidgetDimens;

import com.zenlaro.client.android.muve.street.app.R;

import j.a.a.h_2;
import j.a.a.i_2;

import java.util.Hashtable;

/**
 * The adapter to bind the data with the sidebar ListView.
 */
public class SidebarAdapter extends j.a.a.a_2<Long> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Keyed by the same Long ids as the data. Every id shown needs an entry, since bindItem and
     * onClick use it without a null check.
     */
    public final Hashtable<Long, SidebarItem> itemStates;            // Caches the state of each item
    public final SidebarListener clickHandler;                                            // The click event handler
    public boolean compactLabels;                                        // Defines, if labels should be displayed compactly
    public final LayoutInflater inflater;                                            // The inflater for loading each item layout
    public final int iconMargin;                                                    // The margin right of the icons
    public int selectedColor;
    public Orientation textStyle;

    /**
     * Creates a new SidebarAdapter instance.
     *
     * @param context      the context that initializes the inflater
     * @param state        shared item state store
     * @param resourceId   the resource Id of the list item layout
     * @param data         the cursor containing the data
     * @param clickHandler the click handler for each item
     */
    public SidebarAdapter(Activity context, Hashtable<Long, SidebarItem> state, int resourceId, i_2<Long> data, SidebarListener
            clickHandler, int selectedSeparatorColor, Orientation textStyle, boolean compact) {
        // clickHandler must be a DeviceSettings in practice, because onClick casts it.
        super(context, data, resourceId);
        this.inflater = LayoutInflater.from(context);
        this.itemStates = state;
        this.clickHandler = clickHandler;
        this.iconMargin = WidgetDimens.paddingLarge;
        this.compactLabels = compact;
        this.selectedColor = selectedSeparatorColor;
        this.textStyle = textStyle;
    }

    /**
     * Creates a new view for the given list item.
     *
     * @param convertView the reused item view
     * @param view        the data of the item
     * @return the created view
     */
    @Override
    public View c(View convertView, h_2<Long> view) {
        // Always inflates a fresh view and ignores convertView. With a null root, the inflater
        // does not apply the layout's root layout params.
        LinearLayout item = (LinearLayout) this.inflater.inflate(R.layout.sidebar_icon_text_item, null);
        Long id = view.a;
        SidebarItem info = itemStates.get(id);
        // The id in the tag is how onClick and onLongClick find the item again.
        item.setTag(view.a);
        item.setOnClickListener(this);
        item.setOnLongClickListener(this);

        ImageView icon = (ImageView) item.findViewById(R.id.SideBarItemIcon);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout
                .LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, this.iconMargin, 0);
        icon.setLayoutParams(params);

        TextView text = (TextView) item.findViewById(R.id.SideBarItemText);
        // Long labels wrap to at most two lines, then end with an ellipsis.
        text.setMaxLines(2);
        text.setEllipsize(TextUtils.TruncateAt.END);

        bindItem(id, item, icon, text, info);
        return item;
    }

    /**
     * Binds the data to the reused view for this item.
     *
     * @param convertView the reused view
     * @param data        the data object which contains the data to bind
     */
    @Override
    public void g(View convertView, h_2<Long> data) {
        Long id = data.a;
        SidebarItem info = itemStates.get(id);
        // convertView must be a view created by c, because the casts and child lookups assume its
        // layout.
        LinearLayout item = (LinearLayout) convertView;

        ImageView icon = (ImageView) item.findViewById(R.id.SideBarItemIcon);
        TextView text = (TextView) item.findViewById(R.id.SideBarItemText);

        bindItem(id, item, icon, text, info);
    }

    /**
     * Sets an identifier for a specific row in the data set.
     *
     * @param position the position for which an identifier should be returned
     */
    @Override
    public long getItemId(int position) {
        Long item = null;
        try {
            // Any failure here, including a position out of range, yields id 0 instead of an
            // exception.
            item = ((j.a.a.c_2<Long>) b).k().get(position);
        } catch (Exception e) {
            // No entry at this position, the id falls back to 0
        }
        if (item == null) {
            return 0;
        } else {
            return item.longValue();
        }
    }

    /**
     * Binds the data to the reused view for this item.
     *
     * @param convertView the reused view
     * @param icon        the ImageView containing the icon of the item
     * @param text        the TextView containing the text of the item
     * @param data        the sidebar item data
     */
    public final void bindItem(Long id, LinearLayout convertView, ImageView icon, TextView text, SidebarItem data) {
        convertView.setTag(id);

        int selectedSeparatorColor = this.selectedColor;
        GradientDrawable nonselectableItem = new GradientDrawable();
        nonselectableItem.setColor(0x00000000);
        GradientDrawable selectableItem = new GradientDrawable();
        selectableItem.setColor(selectedSeparatorColor);
        // Create the state list drawable
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first matching entry, so a pressed item is transparent even
        // when selected. The empty set last is the fallback, and reordering changes which state
        // wins.
        states.addState(new int[] {android.R.attr.state_pressed}, nonselectableItem);
        states.addState(new int[] {android.R.attr.state_selected}, selectableItem);
        states.addState(new int[] {}, nonselectableItem);
        convertView.setBackground(states);

        // Read the icon of the item
        PreparedMenuHierarchy hierarchy = data.data;
        // When no bitmap is found, the ImageView is left as it is.
        Bitmap iconBmp = (Bitmap) hierarchy.owner.getCustomIcon(hierarchy.icon);
        if (iconBmp != null) {
            icon.setImageBitmap(iconBmp);
        }

        text.setText(data.getLabel(this.compactLabels));

        ViewStyles.styleTextView(text, this.textStyle);

        // The selected state is what switches the background to selectedColor.
        convertView.setSelected(data.selected);
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        h_2<Long> item = ((j.a.a.c_2<Long>) b).i((Long) tag);
        // The event below is posted whether or not this branch runs.
        if (item.c_4 && !item.e) {
            String message = "handleItemClick: " + tag;
            b(tag);
        }
        SidebarItem data = this.itemStates.get(tag);

        // trigger click
        SidebarListener handler = clickHandler;
        HierarchyKey source = data.getSource();
        // Throws ClassCastException if clickHandler is not a DeviceSettings. A null payload sends
        // a null value.
        DeviceSettings settings = (DeviceSettings) handler;
        Payload payload = settings.currentPayload();
        Object value = payload != null ? payload.getValue() : null;
        SidebarEventData eventData = new SidebarEventData(source, value);
        settings.loadingListener.handleEvent(settings.sceneId, 100, new SimplePayload(eventData));
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long press, so no click follows it.
        Object tag = view.getTag();
        String message = "handleLongItemClick: " + tag;
        b(tag);
        return true;
    }

}
