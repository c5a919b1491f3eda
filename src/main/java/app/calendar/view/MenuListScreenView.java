package app.calendar.view;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import app.synevel.screen.SynevelScreen;
import app.session.engine.StartupDelegate;
import app.ui.form.group.DismissListener;
import app.ui.input.Size2;
import app.wire.survey.ItemLayout;
import app.wire.survey.ScreenGroup;

/**
 * Base of the list menu screens: a TaggedGroupContainer whose item views the menus reach as
 * itemViews, inserted and removed through insertItemView/removeItemView.
 */
public abstract class MenuListScreenView extends TaggedGroupContainer {

    /** The container's childViews: the real view of every index. */
    public final List<View> itemViews;

    public MenuListScreenView(View view, ScreenGroup object, boolean isRemote, SynevelScreen screen, DismissListener dismissListener, StartupDelegate delegate, boolean isEditable, Size2 model) {
        super(view, object, isRemote, screen, dismissListener, delegate, isEditable, model);
        itemViews = childViews;
    }

    public void insertItemView(ViewGroup group, ItemLayout layout, ItemLayout parentObject, int index) {
        insertItem(group, layout, parentObject, index);
    }

    public void removeItemView(ViewGroup group, int index) {
        removeItem(group, index);
    }
}
