/*
 * Hosts a Cordova web view inside a screen view. openExternal parses the Cordova config, builds
 * the engine, both clients and the web view, puts them in the container and posts the URL load;
 * refresh, onCancel and release stop or tear that setup down. onMeasure compares the root height
 * with the visible window frame to detect a soft keyboard, saving the footer bar's layout when it
 * opens and restoring it, with pan mode, when it closes. A shared-preferences flag keeps that work
 * to once per opening. The zoom client and the chrome client reach back into this object's scroll
 * handler and progress dialog.
 */
package app.calendar.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.apache.cordova.Config;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

import app.camera3.ClientProxy;
import app.synevel.screen.SynevelScreen;
import app.screen.base.WebScreenView;
import app.ui.form.group.DismissListener;
import app.ui.form.group.ProgressDialog;
import app.ui.input.KeyboardUtils;
import app.ui.input.ViewStyles;
import app.web.ZenlaroWebView;
import app.wire.survey.ScreenGroup;
import app.model.element.ProjectContext;
import app.session.engine.StartupDelegate;
import image.header.StringUtils2;

public class KeyboardAwareWebFragment extends WebScreenView {

	/** The Constant DEFAULT_ZERO. */
	public static final int DEFAULT_ZERO = 0;

	public final String logTag = KeyboardAwareWebFragment.class.getSimpleName();

	/**
	 * Built in openExternal and null before that, which is why refresh and onCancel check it
	 * before stopping and removing it.
	 */
	public CordovaWebView webView;

	public SystemWebChromeClient chromeClient;

	/** The web view client. */
	public SystemWebViewClient webViewClient;

	/**
	 * Created from the parsed preferences and destroyed in release; both clients cast it to
	 * SystemWebViewEngine.
	 */
	public CordovaWebViewEngine webViewEngine;

	public CordovaInterfaceImpl cordovaInterface;

	public ArrayList<PluginEntry> pluginEntries;

	public CordovaPreferences preferences;

	/**
	 * Updated by onMeasure from the visible-frame check and read through getSoftKeyboardState.
	 */
	public boolean softKeyboardOpen = false;

	/**
	 * savedWidth, savedHeight and savedWeight hold the footer bar layout captured when the
	 * keyboard opens; if width or height is still zero, the close branch restores nothing.
	 */
	public int savedWidth = 0;

	public int savedHeight = 0;

	public float savedWeight = 0;

	/**
	 * True when createFooterBar did not throw at keyboard open; it picks the branch taken in
	 * restoreRunnable.
	 */
	public boolean restoreLayout = false;

	/**
	 * Set by release and cleared at the start of openExternal; the posted URL load checks it so a
	 * released view does not load.
	 */
	public boolean destroyed = false;

	/**
	 * Posted 100 ms after a keyboard opening and cancelled when the keyboard closes. Both branches
	 * set resize mode, and with a footer bar it is also collapsed to a zero size.
	 */
	public Runnable restoreRunnable = new Runnable() {
		@Override
		public void run() {
			if (restoreLayout) {
				ClientProxy.getInstance().activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				createFooterBar().setLayoutParams(new LinearLayout.LayoutParams(0, 0));
			} else {
				ClientProxy.getInstance().activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		}
	};

	public KeyboardAwareWebFragment(final View parent, final ScreenGroup screen, final boolean hasSpecialLayout, final SynevelScreen head, final DismissListener callbacks,
			final StartupDelegate startup, final SynevelScreen back) {
		super(parent, screen, hasSpecialLayout, head, callbacks, startup, back);
	}

	@Override
	public void refresh() {
		// Stops loading and detaches any existing web view first; with no web view yet, only the
		// base refresh runs.
		if (webView != null) {
			((SystemWebView) webView.getView()).stopLoading();
			container.removeView(webView.getView());
		}
		super.refresh();
	}

	@Override
	public void resolveUrl() {
		super.resolveUrl();
		try {
			// urlValid is true only for a non-blank url that isValidUrl accepts; an exception
			// thrown by the check also counts as invalid.
			if (!StringUtils2.isBlank(url) && isValidUrl(url)) {
				urlValid = true;
			} else {
				urlValid = false;
			}
		} catch (Exception e) {
			urlValid = false;
		}
	}

	@Override
	public boolean openExternal() {
		// Cleared first so that a load posted below is not skipped because of an earlier release.
		destroyed = false;
		// The Cordova setup runs only when the base openExternal returns false, and then this
		// returns true; if the base returns true, nothing is built and this returns false.
		if (!super.openExternal()) {
			if (content.isLoadingDialogEnabled()) {
				// ProgressChromeClient dismisses this dialog when page progress reaches 100.
				dialog = ProgressDialog.createAndShow(theme.getText("cordova-loading-app"), theme.getText("command-cancel"), this, content);
			}
			// Empties the container so only the new header and web view remain after a repeated
			// open.
			container.removeAllViews();

			ConfigXmlParser parser = new ConfigXmlParser();
			Activity act = ClientProxy.getInstance().activity;
			parser.parse(act);
			preferences = parser.getPreferences();
			// Intent extras are layered onto the preferences read from the config.
			preferences.setPreferencesBundle(act.getIntent().getExtras());
			parser.getLaunchUrl();
			pluginEntries = parser.getPluginEntries();
			Config.init(act);
			// The engine must exist before the clients and the web view, which all take it.
			webViewEngine = CordovaWebViewImpl.createEngine(ClientProxy.getInstance().activity, preferences);
			webViewClient = new ZoomAwareWebViewClient(this, (SystemWebViewEngine) webViewEngine, this, getContext());
			chromeClient = new ProgressChromeClient(this, (SystemWebViewEngine) webViewEngine);
			webView = new ZenlaroWebView(((ProjectContext) content).getProjectModel(), callbacks, ((ProjectContext) content).getSyncManager(), ((ProjectContext) content).getProjectModel().properties, webViewEngine);
			cordovaInterface = new CordovaInterfaceImpl(ClientProxy.getInstance().activity);
			// init runs only on a web view that is not yet initialized.
			if (!webView.isInitialized()) {
				webView.init(cordovaInterface, pluginEntries, preferences);
			}
			// Wide viewport with overview mode fits the page to the screen width; pinch zoom is
			// enabled while the on-screen zoom buttons stay hidden.
			WebSettings settings = ((SystemWebView) webView.getView()).getSettings();
			settings.setLoadWithOverviewMode(true);
			settings.setUseWideViewPort(true);
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
			settings.setJavaScriptEnabled(true);
			settings.setDisplayZoomControls(false);

			((SystemWebView) webView.getView()).setWebChromeClient(chromeClient);
			((SystemWebView) webView.getView()).setWebViewClient(webViewClient);

			// Called after init, which sets up the plugin manager passed here.
			cordovaInterface.onCordovaInit(webView.getPluginManager());
			// The header is added before the web view, so it sits above it in the container.
			if (hasSpecialLayout) {
				addHeaderBar(content, container);
			}
			container.setPadding(0, 0, 0, 0);
			container.addView(webView.getView());
			// Weight 1 lets both the container and this view take the remaining height.
			container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

			// The load is queued on the view rather than run now; the check inside skips it if
			// release ran in the meantime.
			webView.getView().post(new Runnable() {
				@Override
				public void run() {
					if (webView != null && !destroyed) {
						webView.loadUrl(url);
					}
				}
			});
			ViewStyles.applyMarginsToViews(content.getScreenStyle(), webView.getView());
			return true;
		} else {
			return false;
		}

	}

	public boolean getSoftKeyboardState() {
		return softKeyboardOpen;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		try {
			if (webView != null) {
				((SystemWebView) webView.getView()).stopLoading();
				container.removeView(webView.getView());
			}
		} catch (Exception e) {
			Log.e(logTag, Log.getStackTraceString(e));
		}
		showLink(theme.getText("webview-canceled-loading"), true);

	}

	/** Restores the web view's scroll position after a zoom change. */
	public final Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			int what = msg.what;
			switch (what) {
			// 12345 is the code ZoomAwareWebViewClient sends 750 ms after the last scale change;
			// scrolling to the view's current offsets re-applies its position.
			case 12345:
				if (webView != null && webView.getView() != null) {
					webView.getView().scrollTo(webView.getView().getScrollX(), ((SystemWebView) webView.getView()).getScrollY());
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// With an EditText focused, or with a hardware keyboard, the view measures normally and no
		// keyboard tracking happens.
		if (ClientProxy.getInstance().activity.getCurrentFocus() instanceof EditText) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			if (!KeyboardUtils.hasHardKeyboard(getContext())) {
				final SharedPreferences sharedPreferences = getContext().getSharedPreferences(KeyboardAwareWebFragment.class.getSimpleName(), Context.MODE_PRIVATE);
				Resources res = this.getContext().getResources();
				// The keyboard counts as open when the root is more than 150 dp taller than the
				// visible frame; at density 2.0 the threshold is 300 px, so a root of 1920 with a
				// visible height of 1400 gives 520 and counts as open.
				float threshold = 150 * res.getDisplayMetrics().density;
				View rootView = this.getRootView();

				Rect rect = new Rect();
				rootView.getWindowVisibleDisplayFrame(rect);
				int heightDiff = rootView.getRootView().getHeight() - (rect.bottom - rect.top);

				boolean keyboardIsVisible = heightDiff > threshold;

				if (keyboardIsVisible) {
					softKeyboardOpen = true;
					Log.i(logTag, " keyboard is OPENED");
					// spKey stays true while the keyboard is open, so the footer is saved and the
					// runnable posted once per opening rather than on every measure pass.
					if (!sharedPreferences.getBoolean("spKey", false)) {
						sharedPreferences.edit().putBoolean("spKey", true).apply();
						boolean restore = false;
						try {
							// restore ends up true only if createFooterBar does not throw.
							restore = true;
							createFooterBar();
						} catch (Exception e) {
							restore = false;
						}
						restoreLayout = restore;
						if (restore) {
							// Explicit layout params are used when present; otherwise the measured
							// size is saved and savedWeight keeps its previous value.
							if (createFooterBar().getLayoutParams() != null) {
								savedWidth = ((LinearLayout.LayoutParams) createFooterBar().getLayoutParams()).width;
								savedHeight = ((LinearLayout.LayoutParams) createFooterBar().getLayoutParams()).height;
								savedWeight = ((LinearLayout.LayoutParams) createFooterBar().getLayoutParams()).weight;
							} else {
								savedWidth = createFooterBar().getMeasuredWidth();
								savedHeight = createFooterBar().getMeasuredHeight();
							}
						}
						postDelayed(restoreRunnable, 100);
					}
				} else {
					// Cancels a pending resize switch if the keyboard closes within the 100 ms
					// delay.
					removeCallbacks(restoreRunnable);
					softKeyboardOpen = false;
					Log.i(logTag, "keyboard is CLOSED");
					if (savedWidth != 0 && savedHeight != 0) {
						// Restores only after a recorded opening: the footer gets its saved size
						// and weight back and the window switches to pan mode.
						if (sharedPreferences.getBoolean("spKey", false)) {
							boolean restore = false;
							try {
								createFooterBar();
								restore = true;
							} catch (Exception e) {
								restore = false;
							}
							if (restore) {
								createFooterBar().setLayoutParams(new LinearLayout.LayoutParams(savedWidth, savedHeight, savedWeight));
							}
							ClientProxy.getInstance().activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
						}
					}
					// Cleared on every closed-keyboard pass so the next opening is handled again.
					sharedPreferences.edit().putBoolean("spKey", false).apply();
				}
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

	}

	@Override
	public boolean handleBack(final boolean hardBack) {
		// Always returns true without calling the base implementation.
		return true;
	}


	@Override
	public void release() {
		super.release();
		try {
			// Marked after the base release so a still-pending posted load is skipped. Exceptions,
			// such as null fields when openExternal never built the web view, are swallowed.
			destroyed = true;
			webView.getPluginManager().onDestroy();
			webViewEngine.destroy();
		} catch (Exception e) {

		}
	}

}
