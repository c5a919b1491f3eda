package app.ssl.dialog;

import android.view.View;
import android.view.ViewGroup;

import app.synevel.screen.SynevelScreen;
import app.screen.base.BaseScreen;
import survey.screen.ScreenData;
import app.wire.survey.ScreenGroup;

import java.util.ArrayList;
import java.util.List;

/** Monitors focus events on the UI.
 * Fires focus change events by registering a handler on all focusable views.
 *
 * */
public class FocusHelper {

    public final String /*NLS*/
        logTag = FocusHelper.class.getSimpleName();
    public List<View> focusableViews = null;
    public SynevelScreen host = null;

    public FocusHelper(SynevelScreen host)
    {
        this.host = host;
        this.focusableViews = new ArrayList<View>();
    }

    /**
     * Refresh the listing of focusable views for the current item. This
     * method re-collects the focusable view instances and hooks up the listeners for notification
     * of focus events.
     *
     * @param parent container that holds the current item being displayed on the UI
     * @param item the item displayed on the UI that holds the focusable views information
     */
    public void refresh(ViewGroup parent, ScreenGroup item)
    {
        // Cleared even when item is not ScreenData, so no views from the previous item stay
        // tracked.
        focusableViews.clear();
        if (item instanceof ScreenData) {
            ScreenData d = (ScreenData) item;
            collectFocusable(parent, d);
        }
    }

    /**
     * Refreshes Focusable instances for a specific item. Focus events will be sent
     * when the focused view changes.
     * @param item the item whose view focus event listeners are altered.
     */
    public void refreshItem(ScreenGroup item, BaseScreen[] views)
    {
        // The screen id is used directly as an index into views, so it must be less than
        // views.length.
        int ix = item.getScreenId();
        BaseScreen v = views[ix];
        if (item instanceof ScreenData) {
            ScreenData d = (ScreenData) item;
            refresh(v, d);
        }
    }

    /** Recursively attach to views to focus event */
    public final void collectFocusable(ViewGroup host, ScreenData group)
    {
        // Navigate the hierarchy:
        for (int i = host.getChildCount() - 1; i >= 0; i--) {
            // Children are walked last to first. Nested groups are recursed into and are never
            // tracked themselves. Plain View instances are skipped.
            View v = host.getChildAt(i); //Retrieve a view at a specific level in the tree.
            if (v instanceof ViewGroup) {
                //Call collectFocusable again.  This will collect all focusables in a nested ViewGroup
                collectFocusable((ViewGroup)v, group);
            } else if (v != null && v.isFocusable() && v.getClass() != View.class) {
                // Track focusable views
                focusableViews.add(v);
                // Running this again on the same view wraps the current wrapper, so each refresh
                // adds another layer.
                View.OnFocusChangeListener old = v.getOnFocusChangeListener();
                // Replace the focus change listener by a delegate (keeps the same functionality for others):
                v.setOnFocusChangeListener(new FocusListenerWrapper(this, old, group));
                //The previous focus listener may be null
            }
        }
    }

    /**
     * Views whose tag is unset are left alone. Otherwise the listener stored under that tag is set
     * back when it differs from the current one.
     */
    public void restoreListeners(){
        for(View focusable: focusableViews){
            View.OnFocusChangeListener old = (View.OnFocusChangeListener) focusable.getTag(67108864);
            if(old != null){
                View.OnFocusChangeListener curFoc = focusable.getOnFocusChangeListener();
                if(curFoc != old) {
                    focusable.setOnFocusChangeListener(old); //replace old focus listener
                }
            }
        }
    }

}
