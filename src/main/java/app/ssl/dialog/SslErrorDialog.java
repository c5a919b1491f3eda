/*
 * Modal dialog for an SSL error that settles the WebView's SslErrorHandler by the button pressed.
 * With proceedOnConfirm it offers Cancel and OK, and OK proceeds. Without it only a
 * cancel-labelled confirm button exists, and that button cancels. Every click dismisses the
 * dialog, and setCancelable(false) blocks back-key dismissal.
 */
package app.ssl.dialog;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.SslErrorHandler;

import app.layout.style.Theme;
import app.connect.Localizer;
import app.ui.dialog.ModalDialog;

public class SslErrorDialog extends ModalDialog implements View.OnClickListener{
	
	public SslErrorHandler sslHandler;
	
	public boolean proceedOnConfirm = false;
	
	public SslErrorDialog(String message, SslErrorHandler sslHandler, Localizer localizer, boolean proceedOnConfirm, Theme theme){
		super(theme);
		this.sslHandler = sslHandler;
		this.proceedOnConfirm = proceedOnConfirm;
		setCancelable(false);
		setHeader(theme.getDefaultSettings().getHeaderIcon(), localizer.getText("validation-error"), false, theme);
		setMessage(message, theme);
		if(this.proceedOnConfirm)
			setButtons(localizer.getText("command-cancel"), localizer.getText("command-ok"), theme);
		else
			setButtons(null, localizer.getText("command-cancel"), theme);
	}

	@Override
	public void onClick(View view) {
		if(view.equals(confirmButton)){
			if(proceedOnConfirm)
				sslHandler.proceed();
			else
				sslHandler.cancel();
		}else if(view.equals(cancelButton))
			sslHandler.cancel();
		this.dismiss();
	}

}
