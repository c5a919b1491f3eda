package app.ssl.dialog;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.synevel.screen.SynevelScreen;
import app.screen.base.BaseScreen;
import app.ui.input.EditTextUtils;
import app.wire.survey.ScreenGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/** Control the TextView focus during arrow and tab key events. Use a grouping structure where a group is a set of TextView */
public class LayoutHelper {

    /**
     * Keyed by screen id; the TreeMap makes findNextIndex visit groups in ascending id order.
     */
    public SortedMap<Integer, ViewState> groups = null;
    public boolean wrapAround = false;
    public boolean forward = false;
    public SynevelScreen host = null;
    public View focusedView = null;
    public long lastKeyTime = 0;
    public boolean focusLost = false;

    /**
     * Passing backwards swaps which axis, up/down or left/right, findNextIndex treats as runs of
     * groups.
     */
    public LayoutHelper(final SynevelScreen host, final boolean backwards, final boolean wrapAround)
    {
        this.host = host;
        this.groups = new TreeMap<Integer,ViewState>();
        this.wrapAround = wrapAround;
        this.forward = !backwards;
    }

    /**
     * Finds the group to move to from the given view.
     * @param from the view that has the focus
     * @param nextNav 0 = left, 1 = up, 2 = right, 3 = down, 4 = tab
     * @return the group to move to, or the group of the view if there is no other
     */
    public final int findNextIndex(final View from, int nextNav)
    {
        int outIndex = -1;
        int step = -1;
        // The view must carry the record written by collectFocusables: group id, start index,
        // original key listener. Without it this throws.
        int group = (Integer)((Object[]) from.getTag(50331648))[0];
        int index = (Integer)((Object[]) from.getTag(50331648))[1];
        List<Integer> indices = new ArrayList<Integer>();
        for (Map.Entry<Integer,ViewState> e: groups.entrySet()) {
            ViewState vs = e.getValue();
            if (vs.views.size() > 0) {
                // Only groups that have views become candidates, so a returned group always has a
                // first view.
                switch (nextNav) {
                    // Up and down:
                    case 1: // Fall into
                    case 3: {
                        if(forward) {
                            // Forward up/down takes one candidate per run of consecutive groups
                            // sharing a start index, namely the run's first group. When the run
                            // matches the view's start index, that group becomes the reference
                            // point.
                            if (vs.startIndex != outIndex) {
                                indices.add(vs.endIndex);
                                outIndex = vs.startIndex;
                                if (index == outIndex) {
                                    group = vs.endIndex;
                                }
                            }
                        }
                        else {
                            // Backward up/down takes every group that shares the view's start
                            // index.
                            if (vs.startIndex == index) {
                                indices.add(vs.endIndex);
                            }
                        }
                    }
                    break;
                    // Left and right:
                    case 0: // Fall into
                    case 2: {
                        if(forward) {
                            if(vs.startIndex == index) {
                                indices.add(vs.endIndex);
                            }
                        }
                        else{
                            if (vs.startIndex != outIndex) {
                                indices.add(vs.endIndex);
                                outIndex = vs.startIndex;
                                if (index == outIndex) {
                                    group = vs.endIndex;
                                }
                            }
                        }
                    }
                    break;
                    // Tab looks at all groups:
                    case 4:
                        indices.add(vs.endIndex);
                        break;
                }
            }
        }
        // Up and left step -1; right, down and tab step +1.
        if (nextNav != 1 && nextNav != 0) {
            step = 1;
        }
        if (indices.size() > 1) {
            // Step to the neighbour of the current group:
            Collections.sort(indices); //Sort them into the right order
            int cri = indices.indexOf(group);
            // The step wraps around: with [2, 5, 9], group 9 and step +1 gives 2, and group 2 and
            // step -1 gives 9. If group is absent, indexOf returns -1, so +1 lands on the first
            // entry and -1 on the second.
            int out = (indices.size() + cri + step) % indices.size();
            group = indices.get(out);
        }
        // With fewer than two candidates the reference group is returned unchanged; callers
        // compare it with the current group.
        return group;
    }

    /**
     * Finds all views that can be navigated to with arrow keys within views in parent and builds a
     * list of them.
     * @param parent the container view that contains all views that need to have focus flags set.
     * @param out view list to populate with all views that can be navigated to
     * @param groupIndex the index of the group that these views are part of.
     * @param startIndex the start index stored for the group.
     */
    public final void collectFocusables(ViewGroup parent, List<View> out, int groupIndex, int startIndex)
    {
        // Only VISIBLE children are considered, so a hidden container skips its whole subtree.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View c = parent.getChildAt(i); //gets a specific view from the viewgroup
            if(c.getVisibility() == View.VISIBLE){
                if (c instanceof ViewGroup) {
                    //Call collectFocusables again.
                    collectFocusables((ViewGroup)c, out, groupIndex, startIndex);
                } else if (c.isFocusable() && c.getClass() != View.class && c.getVisibility() == View.VISIBLE) {
                    // Only TextViews get the record, the listeners and the wrapper, because the
                    // wrapper needs a KeyListener slot.
                    if (c.getVisibility() == View.VISIBLE && c instanceof TextView) {
                        //Whether layout values were already stored on the view.
                        boolean hasValues = c.getTag(50331648) != null;
                        //get the KeyListener.  If the view already has layout values stored, it will use those.  If not, it will take the view's current keyListener value.
                        KeyListener on = c.getTag(50331648) != null ? ((Object[]) c.getTag(50331648))[2] != null ? (KeyListener)((Object[]) c.getTag(50331648))[2] : null : null;
                        // On a first visit the view's own key listener is kept as the original. On
                        // later visits the stored one is reused, so a wrapper from an earlier pass
                        // is not recorded as the original.
                        if(on == null && c.getTag(50331648) == null) {
                            on = ((TextView) c).getKeyListener();
                        }
                        //Add the data to the layout values record.
                        c.setTag(50331648, new Object[]{groupIndex, startIndex, on});
                        //Default focus change listener (used in conjunction w/ NavFocusListener)
                        c.setTag(83886080, hasValues ? (View.OnFocusChangeListener) c.getTag(83886080) : c.getOnFocusChangeListener());
                        //Add navigable listeners
                        c.setOnFocusChangeListener(new NavFocusListener(this));
                        //Children are visited in reverse, so insert at the front to keep the layout order.
                        out.add(0, c);
                        //Set custom key listener.
                        ((TextView) c).setKeyListener(new KeyListener() {
                            @Override
                            public boolean onKeyDown (View view, Editable text, int keyCode, KeyEvent event)
                            {
                                // Passes this wrapper along so handleKeyDown does not forward the
                                // event back to itself.
                                return handleKeyDown(view, keyCode, event, this);
                            }

                            @Override
                            public boolean onKeyUp (View view, Editable text, int keyCode, KeyEvent event)
                            {
                                // Dispatch keyUp
                                boolean eaten = false;

                                final KeyListener oldLis = (KeyListener) ((Object[]) view.getTag(50331648))[2]; //original key listener from the view

                                // With wrapAround, tab moves focus here and is always consumed.
                                // Other keys go to the original listener and to the host.
                                if(keyCode == KeyEvent.KEYCODE_TAB && wrapAround){
                                    long currentTime = System.currentTimeMillis();
                                    long timeSinceLastPress = currentTime - lastKeyTime;
                                    if(timeSinceLastPress >= 300 || focusLost) { //Only move if the focus did not change within the last 300 ms or was lost before
                                        // Relies on focusedView having been set by
                                        // NavFocusListener; tab is measured from the focused view,
                                        // not from view.
                                        int groupIndex = (Integer) ((Object[]) focusedView.getTag(50331648))[0]; //group of the focused view
                                        ViewState group = groups.get(groupIndex); //get the ViewState
                                        // If the view is not in its group list, indexOf returns
                                        // -1, so the next index is 0 and the group's first view
                                        // gets focus.
                                        int viewIndex = group.views.indexOf(focusedView);
                                        viewIndex++;
                                        //If the next index is still within the array of views for the group, move focus.
                                        if (viewIndex < group.views.size()) {
                                            focusView(group.views.get(viewIndex));
                                        }//Otherwise, get the next group to go to and move the focus.
                                        else {
                                            int next = findNextIndex(focusedView, 4);
                                            // When no other group is found, the event is passed to
                                            // handleKeyDown as a down-arrow key.
                                            if (groupIndex == next) {
                                                return handleKeyDown(focusedView, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.changeAction(event, KeyEvent.ACTION_DOWN), this);
                                            }
                                            focusView(groups.get(next).views.get(0));
                                        }
                                    }
                                    return true;
                                }else {
                                    // If a special key listener is registered in place for this View, send the
                                    // keystroke to it:
                                    if (oldLis != null && this != oldLis) {
                                        TextView txt = (TextView) view;
                                        Editable ed = (txt.getText() instanceof Editable) ? (Editable) txt.getText() : new SpannableStringBuilder(txt.getText()); //spannable so changes reflect
                                        oldLis.onKeyUp(view, ed, keyCode, event);
                                    }
                                    // Let the host handle the key as well:
                                    host.onKeyDown(keyCode, event);
                                }
                                // This path always reports the key as not consumed.
                                return eaten;
                            }

                            @Override
                            public boolean onKeyOther (View view, Editable text, KeyEvent event)
                            {
                                // Forwarded only when an original listener exists and is not this
                                // wrapper. Always returns false.
                                final KeyListener oldLis = (KeyListener) ((Object[]) view.getTag(50331648))[2];
                                if(oldLis != null && oldLis != this) {
                                    oldLis.onKeyOther(view, text, event);
                                }
                                return false;
                            }

                            @Override
                            public void clearMetaKeyState (View view, Editable content, int states)
                            {
                                final KeyListener oldLis = (KeyListener) ((Object[]) view.getTag(50331648))[2];
                                // Forwarded to any stored listener, without the identity check
                                // used for key events.
                                if(oldLis != null) {
                                    oldLis.clearMetaKeyState(view, content, states);
                                }
                            }

                            @Override
                            public int getInputType ()
                            {
                                // Reads the input type live from the captured view, so later
                                // changes to it are seen.
                                return ((TextView) c).getInputType();
                            }
                        });
                    }
                }
            }
        }

    }

    /**
     * Handles key presses down as part of the view's original KeyListener
     * @param host View that key press will be executed on.
     * @param keyCode KeyCode corresponding to the key pressed.
     * @param event KeyEvent
     * @param listener View's custom KeyListener
     * @return boolean
     */
    public final boolean handleKeyDown(final View host, int keyCode, KeyEvent event, KeyListener listener){
        // The original listener is looked up before the action check, so the fallthrough path
        // below can use it.
        final KeyListener oldLis = (KeyListener) ((Object[]) host.getTag(50331648))[2]; //original key listener from the view
        //Check if event action is a key press down
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only ACTION_DOWN events navigate. Any other action goes straight to the original
            // listener and returns false.
            int groupIndex = (Integer) ((Object[]) host.getTag(50331648))[0]; //group of the view
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                ViewState group = groups.get(groupIndex); //get the ViewState
                int viewIndex = group.views.indexOf(host);
                viewIndex++;
                //If the next index is still within the array of views for the group, move focus.
                if (viewIndex < group.views.size()) {
                    focusView(group.views.get(viewIndex));
                }
                //Otherwise, get the next group to go to and move the focus.
                else {
                    // Moving past the last view enters the next group at its first view.
                    int next = findNextIndex(host, 3);
                    focusView(groups.get(next).views.get(0));
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                ViewState group = groups.get(groupIndex);
                int viewIndex = group.views.indexOf(host);
                viewIndex--;
                //If we're within the same group still, move focus.
                if (viewIndex >= 0) {
                    focusView(group.views.get(viewIndex));
                }
                //Otherwise, get the next group to go to and move the focus to its last view.
                else {
                    // Moving above the first view enters the previous group at its last view.
                    int next = findNextIndex(host, 1);
                    group = groups.get(next);
                    focusView(group.views.get(group.views.size() - 1));
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (host instanceof EditText) { // Directional keypress w/in EditText
                    EditText et = (EditText) host;
                    int start = et.getSelectionStart();
                    int end = et.getSelectionEnd();
                    // A selection that ends at the text end collapses to the end. Otherwise the
                    // cursor moves one step right of the selection start, for example from 1 to 2
                    // in "abc". Once the cursor is at the end, the key falls through to moving
                    // between groups.
                    if (end == et.getText().length() && et.getText().length() != 0 && et.hasSelection() == true) { // If the text is already selected go to the end of it
                        et.setSelection(end);
                        return true;
                    } else if (start != et.getText().length()) { // If this isn't the end of the text, move right by one.
                        et.setSelection(start + 1);
                        return true;
                    }
                }
                // Without wrapAround, an arrow at the text edge is consumed and focus stays where
                // it is.
                if (!wrapAround) {
                    return true;
                } //otherwise, move to the next view.
                int next = findNextIndex(host, 2);
                focusView(groups.get(next).views.get(0));
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (host instanceof EditText) { // Directional keypress w/in EditText
                    EditText et = (EditText) host;
                    int start = et.getSelectionStart();
                    int end = et.getSelectionEnd();
                    // A selection that ends at the text end jumps to position 0 rather than
                    // stepping left.
                    if (end == et.getText().length() && et.getText().length() != 0 && et.hasSelection() == true) { // If the text is already selected go to the start
                        et.setSelection(0);
                        return true;
                    } else if (start != 0) { // If this isn't the start  of the text, move left by one.
                        et.setSelection(start - 1);
                        return true;
                    }
                }
                if (!wrapAround) {
                    return true;
                } //otherwise, move to the next view.
                int next = findNextIndex(host, 0);
                focusView(groups.get(next).views.get(0));
                return true;
            } else if(keyCode == KeyEvent.KEYCODE_SPACE && host instanceof EditText){ //Handles spaces in EditText
                EditText et = (EditText) host;
                EditTextUtils.insertText(" ", et);
                return true;
            }
        }
        // If a special key listener is registered in place for this View, send the
        // keystroke to it:
        if(oldLis != null && listener != oldLis) {
            // The cast holds because collectFocusables installs this handling only on TextViews.
            TextView txt = (TextView) host;
            Editable ed = (txt.getText() instanceof Editable) ? (Editable) txt.getText() : new SpannableStringBuilder(txt.getText()); //spannable so changes reflect
            oldLis.onKeyDown(host, ed, keyCode, event);
        }
        // The keystroke is not consumed here:
        return false;
    }

    /**
     * Called when a new group is avaliable for entry. This adds it to the register.
     * @param containerId
     *              the start index stored for the group.
     * @param parent
     *              the containing ScreenGroup.
     * @param containerSet
     *              the screen that holds the views of the group.
     */
    public void addGroup(final int containerId, final ScreenGroup parent, final BaseScreen containerSet)
    {
        // Keyed by the parent's screen id, so adding a group again replaces its entry. containerId
        // becomes the start index.
        int group = parent.getScreenId();
        int index = containerId;
        final List<View> views = new ArrayList<View>();
        //Seek all instances of focusable views within the layout.
        this.collectFocusables(containerSet, views, group, index);
        //Store information into a ViewState.
        ViewState vs = new ViewState(views, index, group);
        //add the ViewState to the view group.
        groups.put(group, vs);
    }


    /**
     * Rebuilds the focusable views of an existing group from the given screens.
     * @param group        the group that is rebuilt
     */
    public void refreshGroup(final int group, final BaseScreen[] newViews)
    {
        // The group must already have been added; its start index is kept. newViews is indexed by
        // group id.
        int index = groups.get(group).startIndex;
        final BaseScreen v = newViews[group];
        final List<View> views = new ArrayList<View>();
        //Finds all instances of focusable views within the layout and records them into views to use.
        this.collectFocusables(v, views, group, index);
        //Store information into a ViewState.
        ViewState vs = new ViewState(views, index, group);
        //add the ViewState to the view group.
        groups.put(group, vs);
    }

    /**
     * Requests focus for the view, posted to the view's message queue.
     *
     * @param v
     *              view to focus on
     */
    public final void focusView(final View v)
    {
        // Posting through the view's message queue makes focus change only after the current key
        // event has been handled.
        v.post(new Runnable() {
            @Override
            public void run()
            {
                v.requestFocus();
            }
        });
    }

}
