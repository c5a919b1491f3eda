package app.web;

import android.content.Context;
import android.webkit.WebView;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

import app.calendar.view.KeyboardAwareWebFragment;

/**
 * The web view client of a web app screen: Cordova's client, which also tells the screen when the
 * app fails to load, so that the screen drops its loading dialog and shows the error.
 */
public class CordovaWebViewClientBase extends SystemWebViewClient {

    public final KeyboardAwareWebFragment screen;
    public final Context context;

    public CordovaWebViewClientBase(SystemWebViewEngine engine, KeyboardAwareWebFragment screen, Context context) {
        super(engine);
        this.screen = screen;
        this.context = context;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (screen.dialog != null) {
            screen.dialog.dismiss();
        }
        screen.showError(description);
    }
}
