/*
 * Keeps a list of item views index-aligned with the children of a parent ViewGroup while items are
 * inserted and removed. The ItemLayout sorts each item into one of three kinds: a horizontal group
 * container, an item belonging to such a group, or a plain item. Containers are stored by group
 * id, while a group item is kept in the list, the parent gets a hidden placeholder at its index,
 * and its group id is queued. refreshGroups later rebuilds every stored group or only the queued
 * ones, handing each group the full item list. Subclasses supply item views through
 * createItemView.
 */
package app.calendar.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenlaro.client.android.muve.street.app.R;

import app.error.input.KeyListener;
import app.layout.style.Insets;
import app.layout.style.Orientation;
import app.synevel.screen.SynevelScreen;
import app.screen.base.ScrollingScreenView;
import app.session.engine.StartupDelegate;
import app.ui.form.group.DismissListener;
import app.ui.form.group.HorizontalGroupLayout;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import app.ui.input.ViewUtils;
import app.ui.widget.WidgetDimens;
import app.wire.survey.ItemLayout;
import app.wire.survey.ScreenGroup;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public abstract class TaggedGroupContainer extends ScrollingScreenView implements KeyListener {

    /**
     * Same order and length as the parent group's children, because each insert and remove changes
     * both at the same index; for a group item the entry is the real view while the parent holds a
     * placeholder.
     */
    public final List<View> childViews;

    /**
     * One container per group id, added when a group layout is inserted and removed with it;
     * refreshGroup skips any id that is not here.
     */
    public final Hashtable<Byte, HorizontalGroupLayout> groupViews;

    public int selectedIndex;

    public Size2 model;

    /**
     * Group ids whose items changed since the last partial refresh, held without duplicates.
     */
    public List<Byte> pendingGroupIds;

    public abstract View createItemView(int index);

    public TaggedGroupContainer(View view, ScreenGroup object, boolean isRemote, SynevelScreen screen, DismissListener dismissListener, StartupDelegate delegate, boolean isEditable, Size2 model) {
        super(view, object, isRemote, screen, dismissListener, delegate, isEditable);
        childViews = new ArrayList<View>();
        groupViews = new Hashtable<>();
        selectedIndex = -1;
        pendingGroupIds = new ArrayList<Byte>();
        this.model = model;
    }

    public void insertItem(ViewGroup group, ItemLayout layout, ItemLayout parentObject, int index) {
        byte groupId = layout.getGroupId(index);
        boolean isGroupLayout = layout.isGroupLayout(index);
        boolean isGroupItem = layout.isGroupItem(index);

        View childView = null;
        if(isGroupLayout) {
            // The grid is sized by measureFreeSpace for this group and the border comes from
            // parentObject at this index; margins and padding are not set here but in
            // refreshGroup.
            LinearLayout groupView = new HorizontalGroupLayout(
                    getContext(),
                    parentObject.buildItemGrid(groupId,
                            measureFreeSpace(model, screenDef, parentObject, groupId), this, ViewUtils.getInstance()),
                    false,
                    parentObject.getGroupAlignment(groupId), parentObject.getGroupSpacing(groupId));
            // removeItem reads both tags back to tell the kinds apart and to find the group id.
            groupView.setTag("HORGROUP");
            groupView.setTag(R.id.tag_group_id, groupId);

            ViewStyles.setViewBorder(groupView,
                    parentObject.hasBorder(index),
                    parentObject.getBorderColor(index),
                    parentObject.getBorderStyle(index),
                    WidgetDimens.cornerRadius);

            ((Hashtable) groupViews).put(groupId, groupView);
            childViews.add(index, groupView);
            group.addView(groupView, index);
        } else if(isGroupItem) {
            childView = createItemView(index);
            childView.setTag("HORGROUPITEM");
            childView.setTag(R.id.tag_group_id, groupId);

            childViews.add(index, childView);

            // Queued so that the next partial refreshGroups rebuilds the group that received the
            // item.
            if (!pendingGroupIds.contains(groupId))
                pendingGroupIds.add(groupId);

            // Hidden placeholder keeps the item's index in the parent group
            View dummyView = new View(getContext());
            dummyView.setVisibility(View.GONE);

            group.addView(dummyView, index);
        } else {
            childView = createItemView(index);
            childView.setTag("NORMALITEM");
            childViews.add(index, childView);
            group.addView(childView, index);
        }

        // Only item views get the per-index margins and padding; childView stays null for a group
        // container.
        if (childView != null) {
            Insets insets = layout.getMargins(index);
            ViewStyles.applyMarginsToViews(insets, childView);

            Insets padding = layout.getPadding(index);
            ViewStyles.applyPaddingToViews(padding, childView);
        }
    }

    /**
     * Uses the tags set by insertItem: a removed container drops its map entry, and a removed
     * group item queues its group id. Removing index 3 takes the parent's child 3 and list entry 3
     * together, so later entries shift down in step.
     */
    public void removeItem(ViewGroup group, int index) {
        View foundView = childViews.get(index);

        String tag = (String) foundView.getTag();
        if(StringUtils2.equalsSafe(tag, "HORGROUP")) {
            Byte id = (Byte) foundView.getTag(R.id.tag_group_id);
            groupViews.remove(id);
        } else if(StringUtils2.equalsSafe(tag, "HORGROUPITEM")) {
            Byte id = (Byte) foundView.getTag(R.id.tag_group_id);
            if (!pendingGroupIds.contains(id))
                pendingGroupIds.add(id);
        }
        group.removeViewAt(index);
        childViews.remove(index);
    }

    // Re-applies margins, padding and items of a horizontal group, if its view exists.
    public void refreshGroup(ItemLayout object, byte groupId) {
        HorizontalGroupLayout groupView = groupViews.get(groupId);

        if(groupView != null) {
            Insets insets = object.getInsetsFor(groupId);
            Insets padding = object.getGroupInsets(groupId);

            ViewStyles.applyMarginsToViews(insets, groupView);
            ViewStyles.applyPaddingToViews(padding, groupView);

            // The whole item list is passed to refreshItems along with the rebuilt grid.
            groupView.refreshItems(object.buildItemGrid(groupId, measureFreeSpace(model, screenDef, object, groupId), this, ViewUtils.getInstance()), childViews);
        }
    }

    /**
     * Does nothing when refreshAll is false and nothing is queued. A full refresh visits every
     * stored group but leaves the queue as it is; a partial refresh handles the queued ids in
     * order and then empties the queue.
     */
    public void refreshGroups(ItemLayout object, boolean refreshAll) {
        if(refreshAll || pendingGroupIds.size() > 0)
        {
            if (refreshAll)
            {
                Enumeration<Byte> keys = groupViews.keys();
                while(keys.hasMoreElements()) {
                    byte groupId = keys.nextElement();
                    refreshGroup(object, groupId);
                }
            }
            else {
                for (int i = 0; i < pendingGroupIds.size(); i++)
                    refreshGroup(object, pendingGroupIds.get(i).byteValue());

                pendingGroupIds.clear();
            }
        }
    }

    @Override
    public int measureText(String text, Orientation orientation) {
        return ViewFactory.measureText(text, orientation, getContext());
    }
}
