/*
 * Web view client that, on each zoom change, drops any pending scroll message on the owner's
 * handler and queues a new one 750 ms later, so a burst of scale changes yields one scroll reset.
 */
package app.calendar.view;

import android.content.Context;
import android.os.Message;
import android.webkit.WebView;

import org.apache.cordova.engine.SystemWebViewEngine;

import app.web.CordovaWebViewClientBase;

 public class ZoomAwareWebViewClient extends CordovaWebViewClientBase {

	public final KeyboardAwareWebFragment owner;

	/**
	 * owner comes from the first parameter, while the base class receives the third.
	 */
	public ZoomAwareWebViewClient(final KeyboardAwareWebFragment context, final SystemWebViewEngine engine, final KeyboardAwareWebFragment webViewScreenView, final Context ctx) {
		super(engine, webViewScreenView, ctx);
		owner = context;
	}

	@Override
	public void onScaleChanged(final WebView view, final float oldScale, final float newScale) {
		owner.scrollHandler.removeMessages(12345);
		Message msg = Message.obtain(owner.scrollHandler, 12345);
		owner.scrollHandler.sendMessageDelayed(msg, 750L);
		super.onScaleChanged(view, oldScale, newScale);
	}
}
