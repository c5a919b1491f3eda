package app.ui.form.group.element;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * One element row of a menu screen: icon, texts and value laid out side by side.
 */
public class ElementView extends LinearLayout {

    public ElementView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }
}
