package app.ui.field;

import android.view.KeyEvent;
import android.view.View;

import com.zenlaro.client.android.ui.textitem.widget.TextItemTextBox;

/**
 * The Enter key in a text box reports the box's text to its listener, as leaving the box does; the
 * key itself still reaches the box.
 */
public class TextBoxEnterKeyListener implements View.OnKeyListener {

    public final TextItemTextBox box;

    public TextBoxEnterKeyListener(TextItemTextBox box) {
        this.box = box;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP && box.valueChangeListener5 != null) {
            box.valueChangeListener5.onItemClicked(box, box.getText().toString());
        }
        return false;
    }
}
