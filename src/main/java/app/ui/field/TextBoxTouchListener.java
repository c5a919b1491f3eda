package app.ui.field;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.zenlaro.client.android.ui.textitem.widget.TextItemTextBox;

/**
 * Touches on a text box: a tap on its end icon reports the box's text to its listener at once,
 * and is consumed when the box says so; other touches go on to the box.
 */
public class TextBoxTouchListener implements View.OnTouchListener {

    public final TextItemTextBox box;

    public TextBoxTouchListener(TextItemTextBox box) {
        this.box = box;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Drawable icon = box.endDrawable;
        if (icon == null || !box.isEnabled()) {
            return false;
        }
        int iconLeft = box.getWidth() - box.getPaddingRight() - icon.getBounds().width() - box.clickTolerance;
        if (event.getX() < iconLeft) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && box.valueChangeListener5 != null) {
            box.valueChangeListener5.onItemClicked(box, box.getText().toString());
        }
        return box.consumeEvent;
    }
}
