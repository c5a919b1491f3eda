/*
 * Forwards every key event to SelectionItemView.handleKey for its owner row, consuming only the
 * keys that method reports as handled.
 */
package app.ui.list;

import android.view.KeyEvent;
import android.view.View;

public class KeyListenerAdapter implements View.OnKeyListener {

  public final SelectionItemView owner;

  public KeyListenerAdapter(final SelectionItemView  owner) {
    this.owner = owner;
  }

  @Override
  public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
 	
	if(SelectionItemView.handleKey(owner, v, keyCode, event))
      return true;
	  return false;
  }
}
