/*
 * Single method that takes a key code and its KeyEvent and returns a boolean.
 */
package app.ui.form.group;

import android.view.KeyEvent;

public interface KeyHandler
{
	boolean handleKey(int keyCode,final KeyEvent keyEvent);
}
