/*
 * Presents one image question and lets the user either pick a JPEG or PNG from the gallery or take
 * a photo. An image type of 33 selects the gallery mode; any other type selects the camera mode.
 * onActionClick launches the picker or the camera through ClientProxy. Results come back through
 * processCapturedImage, which shows a progress dialog and hands the temporary file to
 * CaptureImageHandler, through saveImageData, which sends raw bytes at once, or through
 * onPermissionResult. launchInProgress stops a second camera launch until one of these callbacks
 * or onFlashToggled clears it. release undoes the registered requests, temporary files and preview
 * bitmap.
 */
package app.calendar.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.camera.listener.CameraFocusListener;
import app.camera.listener.FlashListener;
import app.camera3.ClientProxy;
import app.common.engine.core.content.event.listener.ActionButtonListener;
import app.common.engine.core.content.event.listener.BarcodeInputListener;
import app.common.engine.core.content.event.listener.ScreenEventListener;
import app.error.CodedException;
import app.files.StorageUtil;
import app.model.element.ImageElement;
import app.synevel.screen.DeviceSettings;
import app.synevel.screen.DismissDialogTask;
import app.synevel.screen.SynevelScreen;
import app.orientation.OrientationTracker;
import app.screen.base.BaseScreen;
import app.session.engine.StartupDelegate;
import app.ui.form.group.DismissListener;
import app.ui.form.group.ProgressDialog;
import app.ui.input.DisplayUtils;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import app.ui.titlebar.ComplexToolbar;
import app.ui.titlebar.api.ActionListener;
import app.ui.titlebar.api.TitleBarView;
import app.wire.survey.AnswerResponse;
import app.wire.survey.ScreenGroup;
import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.footer.FooterBar;
import image.header.view.ViewFactory;

/**
 * A synevel screen allowing to take an image via the device camera or to choose one from the gallery.
 */
public class CaptureImageScreen
		extends
		BaseScreen
		implements
		BarcodeInputListener,
		ActionButtonListener,
		ScreenEventListener,
		CameraFocusListener,
		FlashListener,
		View.OnClickListener,
		ActionListener {
	public static final int INITIAL_STATE = 0;

	/**
	 * Tag under which release logs a failure to reach the device settings screen.
	 */
	public final String logTag = this.getClass().getSimpleName();


	/**
	 * The screen definition cast to ImageElement; it supplies the answer key, label, step id and
	 * the previously stored image bytes, bitmap and path.
	 */
	public final ImageElement screenModel;
	/**
	 * Created on the constructing thread, so image postprocessing runs on that thread's looper.
	 */
	public Handler imageHandler;

	public ImageView imageView;

	public TitleBarView footer;
	public LinearLayout contentLayout;

	public ViewGroup contentContainer;
	public ProgressDialog progressDialog; // A progress dialog to be displayed while postprocessing the image data
	/**
	 * Path sent with the answer; set by refresh from the model, by processCapturedImage from the
	 * capture, and by the handler when it falls back.
	 */
	public String imagePath = null;
	public String analyticsName;

	public boolean externalCamera = false;
	public boolean chooseMode = true;

	/**
	 * Orientation read just before launching the built-in camera; while it is non-null,
	 * showPendingMessage posts a task that applies the orientation mode from option 3.
	 */
	public OrientationTracker.Orientation pendingRequest;
	public boolean launchInProgress = false;
	/**
	 * Owned by this screen and recycled before each replacement and on release, so at most one
	 * preview bitmap is held.
	 */
	public Bitmap previewBitmap;

	public CaptureImageScreen(final View view, final ScreenGroup screenDef_, final boolean hasSpecialLayout_, final SynevelScreen host_,
			final DismissListener listener_, final StartupDelegate appCallbacks_) {

		super(view, screenDef_, hasSpecialLayout_, host_, listener_, appCallbacks_);


		screenModel = (ImageElement) screenDef_;

		this.chooseMode = screenModel.getImageType() == 33;
		this.analyticsName = chooseMode ? "choose-image" : "capture-image";
		// A missing option unboxes null and throws NullPointerException, and a non-Boolean throws
		// ClassCastException; both leave the external camera off.
		try {
			this.externalCamera = (Boolean) screenModel.getOption(1);
		} catch (final Exception e) {
			externalCamera = false;
		}

		// Postprocesses the captured image data
		imageHandler = new CaptureImageHandler(this);
		Bitmap icon;
		Bitmap activeIcon;

		if (this.chooseMode) {
			icon = dimensions.getChooseIcon(false);
			activeIcon = dimensions.getChooseIcon(true);
		} else {
			icon = dimensions.getCaptureIcon(false);
			activeIcon = dimensions.getCaptureIcon(true);
		}

		// Create the header bar
		if (hasSpecialLayout) {
			contentContainer = this;
			addHeaderBar(screenModel, this);
			footer = addSimpleHeader(icon, activeIcon, this);
		} else {
			createHeaderBar(screenModel);

			// Add our preferred layout to the surrounding box
			final View layout = ViewFactory.createLayout(screenModel);
			addView(layout);

			// Query the content container
			contentContainer = (ViewGroup) layout.findViewById(R.id.SynevelScreenContent);

			// Create and install the footer bar
			final FooterBar footerBar = createFooterBar();
			footer = footerBar;
			footerBar.setActionButtonIcons(icon, activeIcon);
			footer.setActionButtonListener(this);
		}
		footer.setActionButtonVisible(screenModel.isEditable(), analyticsName);

		// Add the question text
		addQuestionText(screenModel.getQuestionText(), contentContainer);

		// Inflated without a root so that refresh can attach it to and detach it from the content
		// container.
		contentLayout = (LinearLayout) inflater.inflate(R.layout.synevel_capture_image_screen_image, null);
		imageView = (ImageView) contentLayout.findViewById(R.id.ImageCaptureScreenImageView);
		imageView.setBackground(ViewStyles.createStrokeDrawable(colors.getBorderColor(), 1.0F));
		imageView.setOnClickListener(this);
		// An editable, available question opens the picker or camera right away and leaves the
		// content layout unattached. Otherwise refresh shows whatever the model already holds.
		if (screenModel.isEditable() && screenModel.isAvailable()) {
			onActionClick();
		} else
			refresh(); // Show whatever image has already been captured

		if (screenModel.isEditable())
			ViewStyles.applyMarginsToViews(screenModel.getMarginSpec(), imageView);

		setContentDescription("CaptureImageScreenView");
	}

	@Override
	public void refresh() {
		// A view that still has a parent cannot be added again, so the image view, footer and
		// layout are detached first; repeated refreshes therefore never duplicate them.
		contentLayout.removeAllViewsInLayout();
		contentContainer.removeView(contentLayout);
		if (previewBitmap != null) {
			previewBitmap.recycle();
			previewBitmap = null;
		}
		// Get the captured image as a bitmap for display
		previewBitmap = screenModel.getImageBitmap();

		// Without a stored bitmap the image view is left out and imagePath keeps its current
		// value.
		if (previewBitmap != null) {
			imageView.setImageBitmap(previewBitmap);
			imagePath = screenModel.getImagePath();
			contentLayout.addView(imageView);
		}
		// In the special layout the footer toolbar sits inside the content layout, below the
		// image.
		if (hasSpecialLayout && screenModel.isEditable())
			contentLayout.addView((ComplexToolbar) footer);
		contentContainer.addView(contentLayout);
		footer.setActionButtonVisible(screenModel.isEditable(), analyticsName);
	}

	public final void showPendingMessage() {
		if (pendingRequest == null)
			return;
		post(new Runnable() {
			@Override
			public void run() {
					DisplayUtils.setOrientationMode((String) screenModel.getOption(3));
			}
		});
	}

	public final void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.cancel();
	}

	/**
	 * Success with mounted external storage starts the camera and returns. Success without storage
	 * reports coded error 292, and failure reports nothing; both then invalidate the container for
	 * non-direct questions.
	 */
	public void onPermissionResult(final boolean success) {
		launchInProgress = false;
		showPendingMessage();
		if (success) {
			if (StorageUtil.isExternalStorageMounted()) {
				ClientProxy.getInstance().startCamera(this, true);
				return;
			}
			appCallbacks.reportException(new CodedException((short) 292,
					"Error on initializing camera / Error on initializing native camera app due to missing access to external storage.",
					null, (byte) 3));
		}
		if (!screenModel.isDirect())
			contentContainer.invalidate();
	}

	/**
	 * A null temporary file means nothing was captured: only the launch flag is reset and no
	 * dialog is shown.
	 */
	public void processCapturedImage(final String tmpFileName, final String filePath, final boolean isFlipped) {
		launchInProgress = false;
		showPendingMessage();
		if (tmpFileName == null)
			return;
		imagePath = filePath;

		// The dialog is dismissed by CaptureImageHandler after postprocessing.
		progressDialog = ProgressDialog.createAndShow(theme.getText("camera-processing-image"), null, null, screenModel);

		if (imageHandler != null) {
			// Create a message.
			final Message message = new Message();
			final Bundle bundle = new Bundle();
			bundle.putString("imageDataFilePath", tmpFileName);
			// The flip state travels as the handler's "rotate" flag.
			bundle.putBoolean("rotate", isFlipped);
			message.setData(bundle);
			imageHandler.sendMessage(message);
		}

	}

	/**
	 * Sends the given bytes and path directly, skipping the handler's rotation, recompression and
	 * progress dialog; the direct or enqueue choice matches the handler's.
	 */
	public void saveImageData(final byte[] rawDataBytes, final String imagePath) {
		launchInProgress = false;
		showPendingMessage();
		final AnswerResponse value = new AnswerResponse(screenModel.getKey(), screenModel.getLabel(), imagePath, rawDataBytes);
		if (screenModel.isDirect())
			this.listener.sendAnswerResponse(value, screenModel.getStepId());
		else
			listener.enqueue(createMenuItem(screenModel.getMenuType(), value));
	}
	

	@Override
	public void onActionClick() {
		// Registers this screen as the proxy's image listener and starts a chooser restricted to
		// JPEG and PNG under request code 5. This mode does not use launchInProgress.
		if (this.chooseMode) {
			final ClientProxy proxy = ClientProxy.getInstance();
			final String title = theme.getText("command-load-image");
			proxy.imageListener = this;
			final Intent intent = new Intent(Intent.ACTION_PICK);
			final String[] mimeTypes = { "image/jpeg", "image/png" };
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

			proxy.activity.startActivityForResult(Intent.createChooser(intent, title), 5);
			proxy.videoActivityOpen = true;
		} else {
			if (launchInProgress)
				return;
			// The external camera is started without touching orientation. For the built-in camera
			// the current orientation is recorded first, and devices below Lollipop are also
			// switched to orientation 4.
			if (externalCamera)
				ClientProxy.getInstance().startCamera(this, true);
			else {
				pendingRequest = DisplayUtils.getScreenOrientation();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
					ClientProxy.getInstance().setOrientation(4);
				ClientProxy.getInstance().startCamera(this, false);
			}
			launchInProgress = true;
		}
	}

	@Override
	public void onFlashToggled(final boolean curState) {
		launchInProgress = false;
	}

	@Override
	public void onClick(final View v) {
		// Tapping the preview opens the model's stored bytes full size.
		if (v.equals(imageView)) {
			ClientProxy.getInstance().showFullSizeImage(screenModel.getImageBytes(), this);
		}
	}

	@Override
	public void release() {
		dismissProgressDialog();
		post(new Runnable() {
			@Override
			public void run() {
				contentContainer.removeAllViewsInLayout();
				// Recycle current bitmap object
				if (previewBitmap != null) {
					previewBitmap.recycle();
					previewBitmap = null;
				}
			}
		});

		ClientProxy.getInstance().clearRequest(0);
		ClientProxy.getInstance().clearRequest(6);
		ClientProxy.getInstance().clearRequest(5);
		ClientProxy.getInstance().clearRequest(1);
		getContext().deleteFile("FullSizeImageTemp.jpg");
		getContext().deleteFile("CaptureTempImage.jpg");
		// Any failure here, such as a screen manager that is not DeviceSettings, is only logged
		// and does not interrupt release.
		try {
			final DeviceSettings deviceSettings = (DeviceSettings) ClientProxy.getInstance().getScreenManager();
			deviceSettings.activeScreen.view.post(new DismissDialogTask(deviceSettings));
		} catch (final Exception e) {
			Log.e(logTag, Log.getStackTraceString(e));
		}

	}
	

	@Override
	public Object getEventData() {
		return null;
	}

	@Override
	public boolean isScrollable() {
		return false;
	}

	@Override
	public boolean handleBack(final boolean useAccessibilityPolicy) {
		return true;
	}

	@Override
	public void applyLayout(final Size2 layoutState) {

	}

	@Override
	public boolean hasFooter() {
		return true;
	}

	@Override
	public void onResumeScreen() {

	}

	@Override
	public void onHide() {

	}

	@Override
	public void onRefresh() {

	}
}
