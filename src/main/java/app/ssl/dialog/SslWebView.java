package app.ssl.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Web view that remembers whether it was destroyed, so that tasks posted to it can tell.
 */
public class SslWebView extends WebView {

    public boolean destroyed = false;

    public SslWebView(Context context) {
        super(context);
    }

    public SslWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void destroy() {
        destroyed = true;
        super.destroy();
    }
}
