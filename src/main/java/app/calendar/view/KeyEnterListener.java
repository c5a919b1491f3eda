/*
 * Catches the Enter key (Android key code 66) and, on key down, inserts a newline into the
 * screen's textEdit instead.
 */
package app.calendar.view;

import android.view.KeyEvent;
import android.view.View;

import app.ui.input.EditTextUtils;

public class KeyEnterListener implements View.OnKeyListener {
    public final FullTextScreenView screen ;

    public KeyEnterListener(FullTextScreenView screen) {
        this.screen = screen;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if(keyCode==66){
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Perform action on key press
                EditTextUtils.insertText("\n", screen.textEdit);
            }
            // Both down and up events for Enter are consumed, so the view's own Enter handling
            // does not run.
            return true;
        }else{
            return false;
        }

    }
}
