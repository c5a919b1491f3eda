/*
 * Base for modal dialogs. It holds the listener that subclasses notify and maps the D-pad center
 * and space keys to a delayed click.
 */
package ui.dialog;

import android.view.KeyEvent;
import android.view.View;

import app.ui.dialog.ModalDialog;
import app.ui.input.ClickRunnable;
import app.layout.style.Theme;

public abstract class KeyAwareDialog extends ModalDialog implements View.OnKeyListener {

  public ActionListener listener;

  public KeyAwareDialog( ActionListener onClick, Theme theme ) {
    super( theme );
    listener = onClick;
  }

  @Override
  public boolean onKey( View view, int keyCode, KeyEvent event ) {
    boolean handled;
    // Both keys are consumed, but only ACTION_DOWN posts a ClickRunnable for the view after 200
    // ms, so a press and release posts it once. Other keys return false and fall through to
    // default handling.
    if( keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_SPACE ) {
      if( event.getAction() == KeyEvent.ACTION_DOWN && view != null ) {
        Runnable clickRunnable = new ClickRunnable( view );
        view.postDelayed( clickRunnable, 200L );
      }
      handled = true;
    } else {
      handled = false;
    }
    return handled;
  }
}
