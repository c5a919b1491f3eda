/*
 * Shows a link to the URL held by a NamedHolder screen and hands YouTube, video and PDF targets to
 * other apps through VIEW intents. The constructor builds the layout and calls refresh, which runs
 * resolveUrl to normalise and validate url. refresh then picks a label for showLink and, on
 * phones, calls openExternal at once, while tablets wait for a tap that onClick routes to
 * openExternal. The message, warning and link views share one container, and removeViews detaches
 * them before each new display.
 */
package app.screen.base;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;

import app.camera3.ClientProxy;
import app.common.engine.core.content.event.listener.ActionButtonListener;
import app.common.engine.core.content.event.listener.BarcodeInputListener;
import app.common.engine.core.content.event.listener.ScreenEventListener;
import app.error.CodedException;
import app.files.FileUtils;
import app.model.element.NamedHolder;
import app.synevel.screen.SynevelScreen;
import app.session.engine.StartupDelegate;
import app.ui.form.group.DismissListener;
import app.ui.form.group.ProgressDialog;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import app.util.ByteUtils;
import app.wire.survey.ScreenGroup;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

public abstract class WebScreenView extends BaseScreen implements BarcodeInputListener, ActionButtonListener, ScreenEventListener, DialogInterface.OnCancelListener, View.OnClickListener {
	public final String tag = WebScreenView.class.getSimpleName();
	public final NamedHolder content;
	public boolean urlValid = false;
	public ViewGroup container;
	public ProgressDialog dialog;
	public TextView messageView;
	public TextView warningView;
	public TextView linkView;
	public String url;
	public final SynevelScreen callbacks;
	
	public WebScreenView(View paramView, ScreenGroup paramScreenGroup, boolean paramBoolean, SynevelScreen paramSynevelScreen, DismissListener paramDismissListener, StartupDelegate paramStartupDelegate, SynevelScreen paramSynevelScreen0) {
		super(paramView, paramScreenGroup, paramBoolean, paramSynevelScreen, paramDismissListener, paramStartupDelegate);
		// The cast requires every ScreenGroup given to this screen to be a NamedHolder; other
		// types throw ClassCastException before any view is built.
		content = (NamedHolder) paramScreenGroup;
		callbacks = paramSynevelScreen0;
		// On tablets the header bar is added into the new container; on phones createHeaderBar
		// runs first and the container is added afterwards.
		if(isTablet) {
			container = ViewFactory.createTabletContainer(getContext());
			addView(container);
			addHeaderBar(content, container);
		} else {
			createHeaderBar(content);
			container = ViewFactory.createPhoneContainer();
			addView(container);
		}
		// content and callbacks are assigned above because refresh reads content and may call
		// openExternal during construction.
		refresh();
		setContentDescription("WebScreenView");
	}
	
	@Override
	public boolean hasFooter() {
		return true;
	}
	
	@Override
	public void onRefresh() {
	}
	
	@Override
	public void onResumeScreen() {
	}
	
	@Override
	public void onShow() {
	}
	
	@Override
	public void onHide() {
	}
	
	@Override
	public void refresh() {
		removeViews();
		// Screens without a URL show nothing, since the views removed above are not replaced.
		if(content.hasUrl()) {
			resolveUrl();
			if(urlValid && url.contains("youtube")) {
				showLink("Youtube", true);
				if(!isTablet) {
					openExternal();
				}
				
				return;
			}
			
			if(urlValid && ViewFactory.isVideoUrl(url)) {
				if(ViewFactory.isLocalFileUrl(url) && FileUtils.exists3(url.substring("file://".length()))) {
					showLink("Video", true);
					if(!isTablet) {
						openExternal();
					}
					
				} else {
					showLink("The provided link is pointing to a file that does not exist.", false);
				}
				
			} else {
				if(urlValid && ViewFactory.isPdfUrl(url)) {
					// Remote PDF URLs pass without a check; only local ones must exist on disk.
					if(!ViewFactory.isLocalFileUrl(url) || FileUtils.exists3(url.substring("file://".length()))) {
						showLink("PDF", true);
						if(!isTablet) {
							openExternal();
						}
						
					} else {
						showLink("The provided link is pointing to a file that does not exist.", false);
					}
					
				} else {
					if(!urlValid) {
						// An invalid but non-blank URL shows the theme's validation text; a blank
						// one leaves the screen empty.
						if(!StringUtils2.isBlank(url)) {
							showLink(theme.getText("validation-error-url"), true);
						}
						
					} else {
						openExternal();
					}
					
				}
			}
		}
	}
	
	@Override
	public void applyLayout(Size2 paramSize2) {
	}
	
	public void showError(String paramString) {
		// The message view is created once and reused; after removeViews it is only re-attached.
		if(messageView == null) {
			messageView = new TextView(getContext());
			messageView.setText(paramString);
			ViewStyles.applyInnerPadding(messageView);
			ViewStyles.styleTextView(messageView, content.getTextStyle());
		}
		
		if(messageView.getParent() == null) {
			container.addView(messageView);
		}
	}
	
	public void showLink(String paramString, boolean paramBoolean) {
		removeViews();
		warningView = ViewFactory.createTextView();
		ViewStyles.applyInnerPadding(warningView);
		ViewStyles.styleTextView(warningView, content.getTextStyle());
		warningView.setText(paramString);
		container.addView(warningView);
		SpannableString localSpannableString = ViewFactory.isLocalFileUrl(url) ? new SpannableString(url.replace("file://mnt/", "file://")) : new SpannableString(url);
		localSpannableString.setSpan(new UnderlineSpan(), 0, localSpannableString.length(), 0);
		linkView = ViewFactory.createTextView();
		linkView.setText(localSpannableString);
		ViewStyles.applyInnerPadding(linkView);
		ViewStyles.styleTextView(linkView, content.getTextStyle());
		// With false the link is displayed, but taps on it are ignored.
		if(paramBoolean) {
			linkView.setOnClickListener(this);
		}
		
		container.addView(linkView);
	}
	
	public void resolveUrl() {
		url = content.getUrl();
		if(StringUtils2.isBlank(url)) {
			url = "";
		}
		
		String str = url;
		boolean isHttp = (StringUtils2.isBlank(str)) || ((!str.startsWith("http://")) && (!str.startsWith("https://"))) ? false : true;
		boolean isRemoteDocument = isHttp && ((str.endsWith("pdf")) || (str.endsWith("ppt")) || (str.endsWith("doc")) || (str.endsWith("docx")));
		
		// Remote office documents are opened through the Google Docs viewer.
		if(isRemoteDocument) {
			url = "https://docs.google.com/viewer?url=" + url;
		}else if (ViewFactory.isLocalFileUrl(url)){
			try {
				url = ViewFactory.resolveFileUrl(url);
			} catch (Exception e) {
				// A failed local-file resolution leaves url unchanged; it is reported as code 297
				// for screen type 12 and 298 for type 32, and is not reported for any other type.
				byte b = content.getScreenType();
				if(b == 12) {
					appCallbacks.reportException(new CodedException((short)297, e.getMessage(), (byte)2, content.getScreenId()));
				} else {
					if(b == 32) {
						appCallbacks.reportException(new CodedException((short)298, e.getMessage(), (byte)2, content.getScreenId()));
					}
				}
			}
			
		}
		
		// urlValid ends false after a blank URL, a failed isValidUrl check or any exception thrown
		// by it.
		try {
			if((StringUtils2.isBlank(url)) || (!isValidUrl(url))) {
				urlValid = false;
				return;
			}
			
			urlValid = true;
			return;
		} catch (Exception e) {
			urlValid = false;
		}
		
	}
	
	public boolean openExternal() {
		// Returns true without doing anything for a blank URL; otherwise true means a YouTube,
		// video or PDF intent was attempted, and false means the URL matched none of these.
		if(StringUtils2.isBlank(url)) {
			return true;
		}
		
		Intent intent;
		if(url.contains("youtube")) {
			intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
			try {
				ClientProxy.getInstance().activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				showError("The current media format is not supported on your device, please download and install the Youtube app.");
			}
			return true;
		}
		
		if(ViewFactory.isVideoUrl(url)) {
			intent = new Intent("android.intent.action.VIEW");
			// Only mp4 and 3gp set a MIME type; other video URLs send a VIEW intent without data.
			if(ViewFactory.isMp4Url(url)) {
				intent.setDataAndType(Uri.parse(url), "video/mp4");
			} else {
				if(ViewFactory.is3gpUrl(url)) {
					intent.setDataAndType(Uri.parse(url), "video/3gp");
				}
			}
			
			try {
				ClientProxy.getInstance().activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				showError("The current media format is not supported on your device, please download and install a suitable app to play videos.");
			}
			return true;
		}
		
		if(ViewFactory.isPdfUrl(url)) {
			intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
			try {
				ClientProxy.getInstance().activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				showError("The current media format is not supported on your device, please download and install a suitable PDFViewer app.");
			}
			return true;
		}
		
		return false;
	}
	
	public boolean isValidUrl(String paramString) {
		// file: URLs are accepted as they are; http and https URLs must also pass
		// ByteUtils.isWellFormedUrl.
		return (URLUtil.isFileUrl(paramString)) || (((URLUtil.isHttpUrl(paramString)) || (URLUtil.isHttpsUrl(paramString))) && (ByteUtils.isWellFormedUrl(paramString)));
	}
	
	public void removeViews() {
		// Views are detached but the fields keep them, so showError can re-add the same message
		// view later.
		if(messageView != null) {
			container.removeView(messageView);
		}
		
		if(warningView != null) {
			container.removeView(warningView);
		}
		
		if(linkView != null) {
			container.removeView(linkView);
		}
	}
	
	@Override
	public Object getEventData() {
		return null;
	}
	
	@Override
	public void onCancel(DialogInterface paramDialogInterface) {
		// Shows the theme's cancel text with a clickable link so the user can retry through
		// openExternal.
		showLink(theme.getText("webview-canceled-loading"), true);
	}
	
	@Override
	public boolean isScrollable() {
		return false;
	}
	
	@Override
	public void onClick(View paramView) {
		if((paramView != null) && (paramView.equals(linkView))) {
			removeViews();
			openExternal();
		}
	}
	
	@Override
	public void release() {
		// Posted to the view's message queue so the dialog is dismissed on the UI thread.
		post(new Runnable() {
			@Override
			public void run() {
				if((dialog != null) && (dialog.isShowing())) {
					dialog.dismiss();
				}
				
			}
		});
	}
}
