/*
 * Runnable that creates a throwaway WebView on ClientProxy's activity and clears its cache, disk
 * files included.
 */
package app.connect;

import android.webkit.WebView;

import app.camera3.ClientProxy;

public class WebViewCacheCleaner implements Runnable {
	public WebViewCacheCleaner(ServiceRegistry sr){
	}

	@Override
	public void run() {
		WebView webView = new WebView(ClientProxy.getInstance().activity);
		webView.clearCache(true);
	}
}
