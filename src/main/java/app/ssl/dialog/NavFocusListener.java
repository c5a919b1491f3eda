/*
 * Passes each focus change on to the listener stored under the view's tag and keeps the
 * LayoutHelper's tab timing state. Losing focus sets focusLost; gaining focus stamps lastKeyTime
 * and records the focused view.
 */
package app.ssl.dialog;

import android.view.View;

// NavFocusListener
//   forwards focus changes to the original listener and lets the
//   LayoutHelper know when the focus changes
// -------------------------------------------------------

public class NavFocusListener implements View.OnFocusChangeListener
{

    public final LayoutHelper layout;

    public NavFocusListener(LayoutHelper layout)
    {
        this.layout = layout;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        LayoutHelper layout = this.layout;
        // Skips the stored listener when it is already the view's current listener, so the call
        // cannot come back to itself.
        if(v.getTag(83886080) != null && v.getOnFocusChangeListener() != v.getTag(83886080)) {
            ((View.OnFocusChangeListener)v.getTag(83886080)).onFocusChange(v, hasFocus);
        }
        if (!hasFocus) {
            layout.focusLost = true;
            return;
        }
        // LayoutHelper's tab handling ignores a tab that arrives within 300 ms of this stamp,
        // unless focus was lost.
        layout.lastKeyTime = System.currentTimeMillis();
        layout.focusedView = v;
        v.setTag(50331648, v.getTag(50331648));
    }

}
