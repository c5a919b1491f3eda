/*
 * Shows a web page inside the inherited container by building a WebView when the superclass does
 * not open the link itself. The chrome client closes an optional loading dialog at full progress.
 * The view client logs load errors, asks for HTTP credentials through an HttpAuthDialog and keeps
 * its handler in authHandler, and turns SSL errors into a localized message for an SslErrorDialog.
 * Hiding, cancelling and removeViews stop or detach the WebView, and release queues dismissal of
 * any open auth dialog.
 */
package app.calendar.view;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import app.camera3.ClientProxy;
import app.screen.base.WebScreenView;
import app.session.engine.StartupDelegate;
import app.synevel.screen.SynevelScreen;
import app.ssl.dialog.DialogWidthFitter;
import app.ssl.dialog.SslErrorDialog;
import app.ui.form.group.DismissListener;
import app.ui.form.group.ProgressDialog;
import app.ui.input.AuthCallback;
import app.ui.input.HttpAuthDialog;
import app.ui.input.KeyboardUtils;
import app.wire.survey.ScreenGroup;

public class WebPageScreen extends WebScreenView implements AuthCallback {

    public final String TAG = WebPageScreen.class.getSimpleName();
    /**
     * Created anew in each openExternal call that builds a page and null until then, which the
     * cleanup methods check.
     */
    public WebView webView;
    public HttpAuthDialog authDialog;
    /**
     * Holds the handler of the most recent auth request; each new request replaces it.
     */
    public HttpAuthHandler authHandler;

    public WebPageScreen(View parent, ScreenGroup screenGroup, boolean elementsEdit, SynevelScreen callbacks, DismissListener listener, StartupDelegate back) {
        super(parent, screenGroup, elementsEdit, callbacks, listener, back, null);
        
        // Only without a special layout is the container stretched to fill both width and height.
        if (!hasSpecialLayout) {
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            container.setLayoutParams(layoutParam);
        }

    }

    @Override
    public void onHide() {
        // Loading is stopped and the view detached before the superclass hides; nothing happens
        // here when no page was built.
        if (webView != null) {
            webView.stopLoading();
            container.removeView(webView);
        }
        super.onHide();
    }

    @Override
    public boolean handleBack(boolean external) {
        return true;
    }

    @Override
    public boolean openExternal() {
        // When the superclass opens the link this returns false; otherwise it builds and loads the
        // WebView and returns true.
        if (!super.openExternal()) {

            // The progress dialog is shown only when content asks for it, and it is stored in the
            // inherited dialog field that the chrome client dismisses.
            if (content.shouldShowProgress()) {
                dialog = ProgressDialog.createAndShow(theme.getText("webview-loading-page"), theme.getText("command-cancel"), this, content);
            }
            webView = new WebView(getContext());

            LinearLayout.LayoutParams webViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(webViewLayoutParams);

            // chrome client
            WebChromeClient webChromeClient = new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // Dismissal happens only at progress 100 and only if a dialog was created;
                    // intermediate values are ignored.
                    if (dialog != null) {
                        if (progress == 100) {
                            dialog.dismiss();
                        }
                    }
                }
            };

            webView.setWebChromeClient(webChromeClient);

            WebViewClient webViewClient = new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    // Load errors are only logged at info level and are not shown to the user by
                    // this code.
                    Log.i("movii", " onReceivedError");

                }


                @Override
                public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, final String host, final String realm) {
                    authHandler = handler;
                    authDialog = new HttpAuthDialog(host, realm, (AuthCallback) WebPageScreen.this, content);
                    // Not cancelable, so the prompt ends only through the dialog's own actions or
                    // release.
                    authDialog.setCancelable(false);
                    // The width is set to the screen size value before show. The focus flags are
                    // cleared after show so the dialog's input fields can take keyboard input, and
                    // then the keyboard is toggled.
                    authDialog.getWindow().setLayout(ClientProxy.getInstance().getScreenSize(), ViewGroup.LayoutParams.WRAP_CONTENT);
                    authDialog.show();
                    authDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    KeyboardUtils.toggleKeyboard();
                }


                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Date-invalid, expired and untrusted errors get their own text ids, and any
                    // other primary error keeps the generic one; the message joins the general SSL
                    // text and the specific text with a blank line.
                    String errorId = "error-ssl-generic";
                    switch (error.getPrimaryError()) {
                        case SslError.SSL_DATE_INVALID:
                            errorId = "error-ssl-date-invalid";
                            break;
                        case SslError.SSL_EXPIRED:
                            errorId = "error-ssl-expired";
                            break;
                        case SslError.SSL_UNTRUSTED:
                            errorId = "error-ssl-untrusted";
                            break;
                    }
                    String errorMessage = theme.getText("error-ssl") + "\n\n" + theme.getText(errorId);
                    // This local dialog shadows the progress dialog field. The SSL handler is
                    // passed to it, and its width fitting is posted on the dialog's own handler.
                    SslErrorDialog dialog = new SslErrorDialog(errorMessage, handler, theme, false, content);
                    dialog.sslHandler.post(new DialogWidthFitter(dialog));

                }

            };

            webView.setWebViewClient(webViewClient);

            // The view is attached before the settings are applied and the url is loaded.
            container.addView(webView);

            // Zoom is supported with built-in gestures but the on-screen buttons are hidden, and
            // wide viewport with overview mode fits wide pages to the view width.
            WebSettings settings = webView.getSettings();
            settings.setBuiltInZoomControls(true);
            settings.setSupportZoom(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            settings.setJavaScriptEnabled(true);
            settings.setLoadsImagesAutomatically(true);

            // keep for backwards compatibility (API < 18)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                settings.setPluginState(WebSettings.PluginState.ON);
            }

            settings.setAllowFileAccess(true);
            settings.setGeolocationEnabled(true);

            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setDisplayZoomControls(false);

            webView.loadUrl(url);
            // Clicks on the WebView go to this screen's click handling.
            webView.setOnClickListener(this);
            return true;
        }
        return false;
    }

    @Override
    public void removeViews() {
        if (webView != null) {
            container.removeView(webView);
        }
        super.removeViews();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the loading dialog stops and detaches the page, then shows the canceled text
        // through showLink.
        if (webView != null) {
            webView.stopLoading();
            container.removeView(webView);
        }
        showLink(theme.getText("webview-canceled-loading"), true);
    }

    @Override
    public void release() {
        super.release();
        // Dismissal is queued on the view rather than done inside the release call.
        post(new Runnable() {
            @Override
            public void run() {
                // The dialog is dismissed only if it exists and is still showing when the posted
                // task runs.
                if (authDialog != null && authDialog.isShowing()) {
                    authDialog.dismiss();
                }
            }
        });
    }

}
