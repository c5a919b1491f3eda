/*
 * Plays a video for an options element, taken from a URI, a local file or document reference, or a
 * URL. URL videos are first downloaded into a cache file. refresh removes earlier views, resets
 * state and sorts the reference into videoUri or downloadUrl. A URL starts a DownloadTask with a
 * progress dialog, and this view is the task's callback: it supplies the URL, output stream and
 * proxy settings, and receives progress, completion and cancellation. onComplete points videoUri
 * at the cache file and calls playVideo. playVideo inflates the player and controller, puts them
 * in a centered RelativeLayout and starts playback. onPrepared sizes the controller after layout
 * and applies any seek position saved by onPrepare.
 */
package app.calendar.view;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.video.FensterVideoView;
import com.zenlaro.client.android.ui.video.SimpleMediaFensterPlayerController;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import app.screen.base.BaseScreen;
import app.wire.survey.ScreenGroup;
import app.model.element.OptionsHolder;
import app.synevel.screen.SynevelScreen;
import app.ui.form.group.DismissListener;
import app.ui.form.group.ProgressDialog;
import app.session.engine.StartupDelegate;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import app.camera3.ClientProxy;
import app.files.DownloadTask;
import app.files.FileUtils;
import app.error.CodedException;
import app.wire.stream.RouteInfo;
import image.header.StringUtils2;
import app.common.engine.core.content.event.listener.BarcodeInputListener;
import app.common.engine.core.content.event.listener.ActionButtonListener;
import app.common.engine.core.content.event.listener.ScreenEventListener;
import image.header.view.ViewFactory;
import c.h.a.a.w.player.ControlMarker;

public class VideoScreenView extends BaseScreen implements BarcodeInputListener, ActionButtonListener
		, ScreenEventListener, DownloadTask.DownloadCallback, DialogInterface.OnCancelListener, MediaPlayer.OnErrorListener
		, View.OnClickListener, MediaPlayer.OnPreparedListener, ControlMarker {
	/**
	 * Log tag used by playVideo.
	 */
	public static final String TAG = VideoScreenView.class.getSimpleName();
	public ViewGroup container;
	public final OptionsHolder item;
	public RelativeLayout videoContainer;
	public FensterVideoView videoView;
	public SimpleMediaFensterPlayerController controller;
	public TextView titleText;
	public TextView errorText;
	/**
	 * refresh sets at most one of videoUri and downloadUrl; onComplete later sets videoUri to the
	 * downloaded file.
	 */
	public Uri videoUri = null;
	public URL downloadUrl = null;
	// Download state
	public AsyncTask<DownloadTask.DownloadCallback, Integer, Void> downloadTask;
	public ProgressDialog progressDialog;
	public String progressMessage;
	// -1 means there is no pending seek
	public int seekPosition = -1;
	public TextView linkText;
	public Size2 layoutInfo;

	public VideoScreenView(final View view, final ScreenGroup element, final boolean animate, final SynevelScreen calendarActivity,
												 final DismissListener dismissListener, final StartupDelegate parentSpecificHandler,
												 Size2 layoutInfo) {
		super(view, element, animate, calendarActivity, dismissListener, parentSpecificHandler);
		this.item = (OptionsHolder) element;
		// Its width is passed to the video view in playVideo, and applyLayout replaces it.
		this.layoutInfo = layoutInfo;
		setOrientation(LinearLayout.VERTICAL);
		container = this;
		if (hasSpecialLayout) {
			setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			addHeaderBar(item, container);
		} else {
			contentView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			createHeaderBar(item);
		}
		addQuestionText(item.getQuestionText(), container);
		refresh();
		setContentDescription("VideoScreenView");
	}

	@Override
	public void onPrepare() {
		if (videoView != null) {
			// Saves the current position so onPrepared can seek back to it. A refresh before then
			// resets it to -1.
			seekPosition = videoView.getCurrentPosition();
			videoView.isPlaying();
		}
	}

	@Override
	public void refresh() {
		// Removes state and views from an earlier run so refresh can run again, as it does when
		// the link is clicked, without adding duplicate views.
		videoUri = null;
		downloadUrl = null;
		seekPosition = -1;
		// Stops and detaches any existing player and sets videoView to null, so playVideo builds a
		// new one.
		if (videoContainer != null && videoView != null) {
			if (videoView.isPlaying()) {
				videoView.h();
				videoView.e(false);
				videoView.setLayoutParams(new RelativeLayout.LayoutParams(0,0));
				videoView.invalidate();
			}
			videoContainer.removeView(videoView);
			videoView = null;
			container.removeView(videoContainer);
		}
		if (titleText != null) {
			container.removeView(titleText);
		}
		if (errorText != null) {
			container.removeView(errorText);
		}
		if (linkText != null) {
			container.removeView(linkText);
		}
		// Without media, the screen keeps only its header and question text.
		if (!item.hasMedia()) {
			return;
		}

		try {
			String ref = item.getReference();
			// An empty reference leaves both videoUri and downloadUrl null, so playVideo has
			// nothing to play.
			if (!StringUtils2.isEmpty(ref)) {
				if (item.isUriReference()) {
					videoUri = Uri.parse(ref);
				} else if (item.isUrlReference()) {
					downloadUrl = new URL(ref);
				} else if (item.isFileReference() || item.isDocumentReference()) {
					// A missing file shows an error and is reported; videoUri stays null.
					if (!FileUtils.exists3(ref)) { // Verify if file still exists
						showError(theme.getText("document-invalid-reference") + ": " + item.getReference());
						CodedException ex = new CodedException((short) 295, "InvalidDocumentReference: " + "File " + item.getReference() + " not exists.", null, (byte) 2);
						appCallbacks.reportException(ex);
					} else {
						videoUri = Uri.parse(ref);
					}
				}
			}
		}
		catch (Exception e) {
			// Any failure while reading the reference, such as a malformed URL in new URL, shows
			// the same error text.
			showError(theme.getText("document-invalid-reference") + ": " + item.getReference());
			CodedException ex = new CodedException((short) 295, StringUtils2.appendAndBuild(e, StringUtils2.newBuilder("InvalidDocumentReference: ")), null, (byte) 2);
			appCallbacks.reportException(ex);
		}

		// A URL is downloaded first, and playback starts from onComplete; other references play at
		// once.
		URL url = getDownloadURL();
		if (url != null) {
			progressMessage = theme.getText("document-downloading");
			// Passing this as the cancel listener means cancelling the dialog reaches onCancel.
			progressDialog = ProgressDialog.createAndShow(StringUtils2.concatTwo(new StringBuilder(), progressMessage, "\n "), theme.getText("command-cancel"), this, item);
			DownloadTask downloadTask = new DownloadTask();
			// The download runs on the thread pool, with this view as its callback.
			this.downloadTask = downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
		} else {
			playVideo();
		}
	}

	@Override
	public void applyLayout(Size2 layout) {
		// The stored layout is used the next time playVideo runs; a player that already exists is
		// stretched to fill.
		this.layoutInfo = layout;
		if (videoView != null) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			videoView.setLayoutParams(lp);
			invalidate();
		}
	}

	/**
	 * Creates the title and link views once and reuses them, adding both to the container on each
	 * call; refresh removes them. A clickable link leads to onClick, which retries the load.
	 */
	public final void showLinkMessage(String message, String link, final boolean clickable) {
		if(this.titleText == null) {
			this.titleText = ViewFactory.createTextView();
			ViewStyles.applyInnerPadding(this.titleText);
			ViewStyles.styleTextView(titleText, this.item.getTextStyle());
		}
		this.titleText.setText(message);
		this.container.addView(titleText);

		SpannableString content = new SpannableString(link);
		content.setSpan( new UnderlineSpan(), 0, content.length(), 0);

		if(this.linkText == null){
			this.linkText = ViewFactory.createTextView();
			ViewStyles.applyInnerPadding(linkText);
			ViewStyles.styleTextView(this.linkText, this.item.getLinkStyle());
		}
		this.linkText.setText(content);
		if (clickable) {
			this.linkText.setOnClickListener(this);
		}
		this.container.addView(this.linkText);
	}


	/**
	 * Needs downloadUrl to be set. The name is "tmpvideo" plus the lowercased extension of the URL
	 * path, taken only from the last segment. For example, /media/clip.MP4 gives tmpvideo.mp4, and
	 * /v1.2/clip gives tmpvideo, because the dot comes before the last slash.
	 */
	public final File getCacheFile() throws Exception {
		File cache = getContext().getExternalCacheDir();
		String extension = "";
		String fullPath = getDownloadURL().getPath();
		if (!StringUtils2.isEmpty(fullPath)) {
			int idx = fullPath.lastIndexOf(".");
			extension = idx > 0 && idx > fullPath.lastIndexOf('/') ? fullPath.substring(idx, fullPath.length()).toLowerCase() : "";
		}
		String filename = StringUtils2.newBuilder("tmpvideo").append(extension).toString();
		File cacheFile = new File(cache, filename);

		// The file has to be inside the app-specific directory
		if(!cacheFile.getAbsolutePath().contains(getContext().getPackageName())){
			throw new Exception("Client requires external SDCARD to download external documents from the internet.");
		}

		return cacheFile;
	}

	/**
	 * Reports the reference together with the failure message.
	 */
	public final void reportDownloadError(Exception e) {
		CodedException ex1 = new CodedException((short) 295, StringUtils2.newBuilder("Error on downloading file from ").append(item.getReference()).append(": ").append(e.getMessage()).toString());
		appCallbacks.reportException(ex1);
	}

	public final void playVideo() {
		// Set when a downloaded file turns out unusable, which blocks playback below.
		boolean isDownloadImpossible = false;

		if (getDownloadURL() != null) {
			try {
				File file = getCacheFile();

				// An existing cache file of zero length means the download gave no data. A retry
				// link is shown and playback is skipped.
				if(file.exists() && file.length() == 0) {
					isDownloadImpossible = true;
					showLinkMessage(theme.getText("document-download-failed"), item.getReference(), true);
					throw new Exception("Error accessing temporary file: " +
							file.getAbsolutePath());
				}
			} catch (Exception e) {
				reportDownloadError(e);
			}
		}

		if (videoUri != null && !StringUtils2.isEmpty(videoUri.toString()) && !isDownloadImpossible) {
			if (videoView == null) {
				if (videoView == null) {
					try {
						// The player and controller come from an inflated layout. They are later
						// detached from that temporary parent and moved into videoContainer.
						RelativeLayout container = (RelativeLayout) ClientProxy.getInstance().getLayoutInflater().inflate(R.layout.video_view_main, null);
						videoView = (FensterVideoView) container.findViewById(R.id.play_video_texture);
						controller = (SimpleMediaFensterPlayerController) container.findViewById(R.id.play_video_controller);
						controller.setCustomizationColors(item.getColors());
					// Set only the width first so the height can follow from it
					videoView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					// videoView has not been measured yet, so this starts at 0x0.
					// onPrepared and onConfigurationChanged resize the controller after a layout pass.
					controller.setLayoutParams(new RelativeLayout.LayoutParams(videoView.getMeasuredWidth(),
							videoView.getMeasuredHeight()));
					controller.setVisibilityListener(this);
						videoView.setMediaController(controller);
						videoView.setOnPlayStateListener(controller);
						videoView.setOnErrorListener(this);
						videoView.setOnPreparedListener(this);
						// Needs layoutInfo to be non-null.
						videoView.setViewWidth(layoutInfo.width);
						videoView.setOnKeyListener(new KeyFilterListener(this));
						videoView.setOnClickListener(new ResizeClickListener(this));
					} catch (Exception e) {
						StringUtils2.logWithCause(e, StringUtils2.newBuilder("xception in _initVideo "), TAG);
					}
				}
			}
			try {
				RelativeLayout.LayoutParams wrapWrapParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				videoView.setLayoutParams(wrapWrapParams);

				// A new centered container is created on each call; refresh removes the previous
				// one.
				videoContainer = new RelativeLayout(getContext());
				videoContainer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				videoContainer.setGravity(Gravity.CENTER);
				((ViewGroup) videoView.getParent()).removeView(videoView);
				((ViewGroup) controller.getParent()).removeView(controller);
				videoContainer.addView(videoView);
				videoContainer.addView(controller);
				container.addView(videoContainer);
				// Keeps the screen on while the video view is shown.
				videoView.setKeepScreenOn(true);
				videoUri.getPath();
				videoView.f(videoUri,0);
				videoView.requestFocus();
				videoView.start();
			} catch (Exception e) {
				e.toString();
			}
		}
	}

	public final void showError(String message) {
		if (this.errorText == null) {
			this.errorText = ViewFactory.createTextView();
			ViewStyles.applyInnerPadding(errorText);
			ViewStyles.styleTextView(errorText, item.getTextStyle());
		}
		errorText.setText(message);
		container.addView(errorText);
	}

	@Override
	public void onProgress(int progress) {
		if (progressDialog != null && progressDialog.isShowing()) {
			// Non-negative progress is shown as a percentage; negative values are converted as
			// written. For example, 42 gives "42 %", and -2048000 gives 2048000 / 1024 / 100 = 20,
			// so "20 kB".
			String text = (progress >= 0) ? progress + " %" : -progress / 1024 / 100 + " kB";
			progressDialog.updateTitle(StringUtils2.concatThree(new StringBuilder(), progressMessage, "\n", text), null);
		}
	}

	@Override
	public URL getDownloadURL() {
		return downloadUrl;
	}

	/**
	 * Replaces any old cache file with an empty one and returns a stream to it. On failure it
	 * reports the error and returns null.
	 */
	@Override
	public FileOutputStream getOutputFile() {
		FileOutputStream outputStream;
		try {
			File outputFile = getCacheFile();
			if (outputFile.exists()) {
				outputFile.delete();
			}
			outputFile.createNewFile();
			outputStream = new FileOutputStream(outputFile);
		} catch (Exception e) {
			reportDownloadError(e);
			outputStream = null;
		}
		return outputStream;
	}

	@Override
	public RouteInfo getProxySettings() {
		// The download uses the element's proxy settings.
		return item.getProxySettings();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Stops the download and shows a cancelled message with a link; clicking the link
		// refreshes and starts the download again.
		downloadTask.cancel(true);
		showLinkMessage(theme.getText("document-download-cancelled"), item.getLinkText(), true);
	}

	@Override
	public void onClick(View v) {
		// Only clicks on the link trigger a retry.
		if (v != null && v.equals(linkText)) {
			refresh();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (videoView != null) {
			// The measured size is only valid after the next layout pass. The listener removes
			// itself, so the controller is resized once to match the video view.
			videoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					videoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					controller.setLayoutParams(new RelativeLayout.LayoutParams(videoView.getMeasuredWidth(),videoView.getMeasuredHeight()));
				}
			});
		}
	}

	@Override
	public boolean handleBack(boolean isTouch) {
		return true;
	}

	@Override
	public boolean hasFooter() {
		return true;
	}

	@Override
	public void requestInitialFocus() {
	}

	@Override
	public void release() {
		// Empties the whole external cache directory and ignores failures; then cancels any
		// running download.
		try {
			FileUtils.deleteContents(getContext().getExternalCacheDir());
		} catch (Exception ex) {}

		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
		// The player and dialog cleanup is posted to run later on the view's message queue.
		post(new Runnable() {
			@Override
			public void run() {
				// Kill any video refs
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (videoView != null && videoView.isPlaying()) {
					videoView.h();
					videoView.e(false);
				}
			}
		});
	}

	@Override
	public boolean isScrollable() {
		return false;
	}

	@Override
	public void onComplete() {
		// downloadUrl is still set here, so playVideo checks the cache file's length before
		// playing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		try {
			videoUri = Uri.parse(getCacheFile().getAbsolutePath());
			playVideo();
		} catch (Exception e) {
			reportDownloadError(e);
		}
	}

	@Override
	public void onResumeScreen() {
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (videoView.isPlaying()) {
			videoView.h();
			videoView.e(false);
		}
		mp.reset();
		videoView.setLayoutParams(new RelativeLayout.LayoutParams(0,0));
		videoView.invalidate();
		showError(theme.getText("video-error-playing"));
		return true;
	}

	@Override
	public Object getEventData() {
		return null;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		mediaPlayer.getVideoWidth();
		mediaPlayer.getVideoHeight();

		// Once prepared, the video view fills its container.
		RelativeLayout.LayoutParams wrapWrapParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		videoView.setLayoutParams(wrapWrapParams);
		// One-time resize of the controller after layout, in the same way as
		// onConfigurationChanged.
		videoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				videoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				controller.setLayoutParams(new RelativeLayout.LayoutParams(videoView.getMeasuredWidth(), videoView.getMeasuredHeight()));
			}
		});

		// Dismisses the progress dialog when the player reports a video size.
		mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});

		if (!mediaPlayer.isPlaying()) {
			mediaPlayer.start();
			// Applies a pending seek once and clears it. For example, a position of 12000 saved by
			// onPrepare seeks to 12000 ms, then resets to -1.
			if (seekPosition != -1) {
				mediaPlayer.seekTo(seekPosition);
				seekPosition = -1;
			}
		}
	}

	@Override
	public void onHide() {
	}
}
