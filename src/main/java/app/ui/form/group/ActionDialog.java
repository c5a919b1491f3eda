/*
 * Builds a modal dialog with one or two buttons, and sends its button presses and keys back to a
 * ProgressScreen held in listener. The constructor picks the button layout from the type argument.
 * onClick and onKey then both use singleButton to choose between two outcomes: a plain
 * dismissDialog, or, for a confirm with two buttons, closing the screen's dialog and sending
 * action 240. onKey starts receiving events once the dialog is set as its own key listener, as
 * KeyListenerPoster does.
 */
package app.ui.form.group;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import app.layout.style.Settings2;
import app.layout.style.Theme;
import app.synevel.screen.ProgressScreen;
import app.ui.dialog.ModalDialog;

public class ActionDialog extends ModalDialog implements DialogInterface.OnKeyListener
{
	public boolean singleButton;
	public ActionDialog(int type,String headTxt,String bodyTxt,String cancelTxt,String confirmTxt,Theme theme)
	{
		super(theme);
		// Only type 1 gives a single button; every other value gives cancel plus confirm.
		singleButton = type == 1;
		final Settings2 defaultSettings = theme.getDefaultSettings();
		setHeader((singleButton ? (Bitmap)defaultSettings.getMargin():(Bitmap)defaultSettings.getQueue()),headTxt,false,theme);
		setMessage(bodyTxt,theme);
		if (singleButton)
		{
			// With one button, cancelTxt goes in the slot that the two-button case fills with the
			// confirm text.
			setButtons(null,cancelTxt,theme);
		}
		else
		{
			setButtons(cancelTxt,confirmTxt,theme);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Cancel only dismisses, and does nothing while listener is null.
		if (v.equals(cancelButton))
		{
			if (listener != null)
			{
				((ProgressScreen)listener).dismissDialog();
			}
		}
		else if (v.equals(confirmButton))
		{
			if (listener != null)
			{
				// With a single button, confirm behaves exactly like cancel.
				if (singleButton)
				{
					((ProgressScreen)listener).dismissDialog();
				}
				else
				{
					// A two-button confirm closes the screen's dialog directly, then sends action
					// 240, instead of going through dismissDialog.
					final ProgressScreen screen = (ProgressScreen)listener;
					screen.dialog.dismiss();
					screen.sendAction(240);
				}
			}
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event)
	{
		// Down and repeat events for back, escape and enter are consumed, so only the up event
		// acts; any other key returns false and passes on.
		if (event.getAction() != KeyEvent.ACTION_UP)
		{
			return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_ENTER;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE)
		{
			// Dismissal runs 200 ms later through a Handler on the current thread's looper, not
			// inside the key callback.
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					((ProgressScreen)listener).dismissDialog();
				}
			},200L);
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_ENTER)
		{
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					// Enter mirrors the confirm button: it dismisses when there is one button, and
					// confirms and sends 240 when there are two.
					if (singleButton)
					{
						((ProgressScreen)listener).dismissDialog();
						return;
					}
					final ProgressScreen screen = (ProgressScreen)listener;
					screen.dialog.dismiss();
					screen.sendAction(240);
				}
			},200L);
			return true;
		}
		return false;
	}

	public static interface Listener
	{
	}

	/**
	 * Every use casts this to ProgressScreen, so the object assigned must be a ProgressScreen or
	 * those casts throw ClassCastException.
	 */
	public Listener listener;
}
