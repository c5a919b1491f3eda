/*
 * Drops touch events that carry the window-obscured flag, meaning another window covered this one
 * when the touch happened; all other events go through the normal EditText filtering.
 */
package app.ui.edittext;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.EditText;

public class SecureEditText extends EditText {

    public SecureEditText(Context context) {
        super(context);
    }

    @Override
    public boolean onFilterTouchEventForSecurity(MotionEvent event) {
        if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) == MotionEvent.FLAG_WINDOW_IS_OBSCURED) {
            // Ignore touches while the window is obscured
            return false;
        } else {
            return super.onFilterTouchEventForSecurity(event);
        }

    }
}
