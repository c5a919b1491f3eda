/*
 * Handles IME actions for text fields bound to one SearchEditText2 host, whose focus it clears;
 * focus moves away from the view passed in, not from the host.
 */
package app.table.dialogs;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.table.field.search.SearchEditText2;
import app.ui.input.KeyboardUtils;

/**
* Clears the host's focus on the DONE action, other actions move the focus.
*/

 public final class EditorActionHandler  implements TextView.OnEditorActionListener {
    public final SearchEditText2 host;

    public EditorActionHandler(SearchEditText2 host) {
        this.host = host;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            host.clearFocus();
        } else {
            KeyboardUtils.moveFocusByKey(view, actionId);
        }
        // Returning false reports the action as unhandled, so the text view's own default handling
        // still runs.
        return false;
    }
}
