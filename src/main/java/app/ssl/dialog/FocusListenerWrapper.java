/*
 * Focus listener put in place of a view's earlier one. It forwards every change to that listener
 * and, when the view gains focus, builds a NavEvent from the screen id and the answer value and
 * client key for the view's id, then enqueues it on the owner's host.
 */
package app.ssl.dialog;

import android.util.Log;
import android.view.View;

import survey.screen.ScreenData;
import app.wire.event.NavEvent;

/** Forwards focus changes to the previous listener and sends a navigation event
 * to the host when a view receives focus */
public class FocusListenerWrapper implements View.OnFocusChangeListener {

    public final FocusHelper owner;
    public final View.OnFocusChangeListener delegate;
    public final ScreenData item;

    public FocusListenerWrapper(FocusHelper owner, View.OnFocusChangeListener delegate, ScreenData item)
    {
        this.owner = owner;
        this.delegate = delegate;
        this.item = item;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        // Tags the view with this wrapper on each change, under the key that
        // FocusHelper.restoreListeners reads back.
        view.setTag(67108864, this);
        if(delegate != null){
            delegate.onFocusChange(view, hasFocus);
        }
        if(hasFocus){
            // An exception from the lookup or the enqueue is logged and does not propagate into
            // the view's focus handling.
            try{
                int index = view.getId();
                Log.i(owner.logTag, "view index =  " + index);
                NavEvent focus = new NavEvent(item.getScreenId(), item.getAnswerValueId(index), item.getAnswerClientKey(index));
                owner.host.enqueue(focus);
            }catch(Exception e){
                Log.e(owner.logTag, "Exception in " + owner.logTag + ": " + e.toString());
            }
        }
    }

}
