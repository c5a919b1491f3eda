/*
 * Builds a read-only screen from a NoteElement model, showing each item as a TextView, or a spacer
 * view for items of type 9, inside a vertical LinearLayout. It has no click, search or id
 * renumbering handling, and it keeps no separate list of item views. findItemView, updateItemView,
 * insertItem and removeItem all treat an item's index as a child position in messageLayout.
 */
package app.calendar.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.synevel.screen.SynevelScreen;
import app.screen.base.ScrollingScreenView;
import app.ui.widget.WidgetDimens;
import app.ui.form.group.DismissListener;
import app.ui.spacer.SpacerView;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import app.common.engine.core.content.event.listener.ActionButtonListener;
import app.core.event.view.ItemClickListener;
import app.common.engine.core.content.event.listener.RowListener;
import app.common.engine.core.content.event.listener.ScreenEventListener;
import app.wire.survey.ScreenGroup;
import app.model.element.NoteElement;
import app.session.engine.StartupDelegate;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.muve.street.app.R;

/**
 * Screen that shows its items as text lines.
 */
public class MessageScreenView extends ScrollingScreenView implements RowListener, ItemClickListener, ActionButtonListener, ScreenEventListener {

    /**
     * The constructor's ScreenGroup cast to NoteElement; another type makes construction fail with
     * ClassCastException.
     */
    public final NoteElement model;
    /**
     * Child positions in this layout are the item indexes used by every item method.
     */
    public LinearLayout messageLayout;

    public MessageScreenView(View parentScreen, ScreenGroup verticalMergeStream, boolean loadComplete, SynevelScreen backLinkSelection, DismissListener nextScreenAfterFollowUpSelection, StartupDelegate session) {
        // The last argument is passed as false here and is not varied by this class.
        super(parentScreen, verticalMergeStream, loadComplete, backLinkSelection, nextScreenAfterFollowUpSelection, session, false);
        this.model = (NoteElement) verticalMergeStream;
        ViewGroup targetLayout;
        if (hasSpecialLayout) {
            targetLayout = this;
            addHeaderBar(model, this);
        } else {
            createHeaderBar(model);
            View targetView = ViewFactory.inflateScreenLayout(model);
            addView(targetView);
            // Requires the inflated layout to contain SynevelScreenContent; otherwise the later
            // addView throws NullPointerException.
            targetLayout = targetView.findViewById(R.id.SynevelScreenContent);
        }

        addQuestionText(model.getQuestionText(), targetLayout);
        // Vertical orientation stacks the text lines one per row.
        messageLayout = new LinearLayout(getContext());
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        targetLayout.addView(messageLayout);
        int elementCount = model.getItemCount();
        for (int i = 0; i < elementCount; i++) {
            // Each item is added at its own index, so the loop appends; doAnimate is true but
            // insertItem ignores it.
            insertItem(i, true);
        }
        focusIndex = model.getFocusIndex();
        setContentDescription("MessageScreenView");
    }

    @Override
    public View findItemView(int index) {
        // ViewGroup.getChildAt returns null for an index outside the layout.
        return messageLayout.getChildAt(index);
    }

    @Override
    public int getItemOffset(View child) throws Exception {
        View linearLayout = (View) child.getParent();
        int offset = linearLayout.getTop() + child.getTop();
        return offset;
    }

    @Override
    public void applyLayout(Size2 size) {

    }
    @Override
    public void updateItemView(int index) {
        View labelView = messageLayout.getChildAt(index);
        // item type 9 is shown as a spacer
        if (model.getItemType(index) != 9) {
            // The cast assumes the item was built as a text line; a type that moved to or from 9
            // after insertion would not match.
            TextView textView = (TextView) labelView;
            ViewFactory.bindMessageText(textView, model, index);
        }
        else {
            SpacerView spacerView = (SpacerView) labelView;
            spacerView.bind(model, index);
        }
        // Spacing from the model is reapplied after each rebind, for both kinds of view.
        ViewStyles.applyMarginsToViews(model.getMargins(index), labelView);
        ViewStyles.applyPaddingToViews(model.getPadding(index), labelView);
    }

    @Override
    public void removeItem(int index, boolean doAnimate) {
        // An out-of-range index finds no child and is silently skipped.
        if(messageLayout.getChildAt(index) != null) {
            messageLayout.removeViewAt(index);
        }
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void insertItem(int index, boolean doAnimate) {
        View labelView;
        if (model.getItemType(index) != 9) {
            Context context = getContext();
            NoteElement labelElement = model;
            TextView textView = new TextView(context);
            labelView = textView;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            // The id is the insertion index and is never renumbered, because assignIds does
            // nothing.
            textView.setId(index);
            // This fixed padding is set first; applyPaddingToViews runs later on the same view.
            textView.setPadding(WidgetDimens.paddingTiny, WidgetDimens.spacingTiny, WidgetDimens.spacingSmall, WidgetDimens.spacingMicro);
            ViewFactory.bindMessageText(textView, labelElement, index);
        }
        else {
            SpacerView spacerView = ViewFactory.createSpacerView(getContext(), model, index);
            labelView = spacerView;
        }
        // Inserting at an index pushes later lines down by one position.
        messageLayout.addView(labelView, index);
        ViewStyles.applyMarginsToViews(model.getMargins(index), labelView);
        ViewStyles.applyPaddingToViews(model.getPadding(index), labelView);
    }

    @Override
    public Object getEventData() {
        return null;
    }

    @Override
    public boolean isScrollable() {
        // Always not scrollable.
        return false;
    }

    @Override
    public void onResumeScreen() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public boolean handleBack(boolean enabled) {
        // Returns true for either value of enabled.
        return true;
    }

    @Override
    public void cleanup() {

    }

    @Override
    public void assignIds() {

    }

    @Override
    public boolean hasFooter() {
        return true;
    }
}
