/*
 * Chrome client that dismisses the owning fragment's loading dialog once page progress reaches
 * 100; lower progress, or no dialog, leaves things unchanged.
 */
package app.calendar.view;

import android.webkit.WebView;

import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class ProgressChromeClient extends SystemWebChromeClient {

	public final KeyboardAwareWebFragment owner;

	public ProgressChromeClient(final KeyboardAwareWebFragment context, final SystemWebViewEngine parentEngine) {
		super(parentEngine);
		owner = context;
	}

	@Override
	public void onProgressChanged(final WebView view, final int newProgress) {

		if ((owner.dialog != null) && newProgress == 100) {
			owner.dialog.dismiss();
		}
	}
}
