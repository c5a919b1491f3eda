package app.ui.form.group.element;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Container of a menu screen's element rows, one under the other, full width.
 */
public class ElementGroup extends LinearLayout {

    public ElementGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
