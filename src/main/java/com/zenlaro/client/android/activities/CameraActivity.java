/*
 * Shows a full-screen camera preview between two button bars, opens a timed option panel for
 * flash, focus, zoom, brightness and resolution, switches the aspect ratio, and hands a captured
 * image back to the calling activity. onCreate measures the display, sizes the bars, drops buttons
 * for features the camera lacks, and registers orientation sensors. Every click goes through
 * onClick: option buttons put a SeekbarOptionView into optionsContent and arm a timer whose
 * message hides it again; the capture button runs optional autofocus, then takePicture, and the
 * resulting image_data message sets the result and finishes. Camera state lives in the
 * CameraManager2 instance, whose fields this activity reads and writes directly. onPause closes
 * the driver, onResume reopens it only after a pause, and onDestroy stops the timer and
 * unregisters the sensors.
 */
package com.zenlaro.client.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import image.header.StringUtils2;
import app.camera4.CameraManager2;
import app.orientation.OrientationListener;
import app.orientation.OrientationTracker;
import app.ui.input.DisplayUtils;
import app.ui.input.Size2;
import camera.ui.option.CameraPreviewView;
import camera.ui.option.SeekbarOptionView;
import app.util.bitmap.BitmapUtil;
import app.timer.HandlerTimerTask;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.multimedia.camera.CameraSurfaceBorder;

import java.util.Timer;

public final class CameraActivity extends Activity implements View.OnClickListener, View.OnTouchListener,
		OrientationListener
{
	/**
	 * Delay in milliseconds handed to Timer.schedule in startTimeout; an option panel left
	 * untouched this long is hidden by the camera_options_timeout message.
	 */
	private static final int CAMERA_OPTIONS_TIMEOUT = 2000;

	public String autoFocusText;
	public ImageView autoFocusImage;
	public LinearLayout autoFocusButton;
	public String[] autoFocusOptions;
	public Size2 leftButtonSize;
	public LinearLayout leftButtonBar;

	public ImageView captureButtonImage;
	public LinearLayout buttonsView;
    public LinearLayout captureButton;
    public LinearLayout spacerView;
    public LinearLayout rightButtonBar;
    public ImageView brightnessImage;
	public LinearLayout flashButton;
	public ImageView flashImage;
	public Size2 rightButtonSize;
	public ImageView resolutionImage;
	public ImageView switchRatioButtonImage;

	public CameraManager2 cameraController;
	public CameraPreviewView cameraView;
	public LinearLayout brightnessButton;
	public String brightnessText;
	public Timer timer;
	public HandlerTimerTask pendingTimerTask;

	public int optionsViewSize;
	public SeekbarOptionView optionsView;

	public String flashText;
	public String zoomText;
	public LinearLayout zoomButton;
	public ImageView zoomImage;
	public OrientationTracker orientationListener;

	/**
	 * Starting value only; onCreate replaces it from the display rotation, and the sensor
	 * callbacks onLandscape and onPortrait keep it current afterwards.
	 */
	public OrientationTracker.Orientation orientation = OrientationTracker.Orientation.LANDSCAPE;
	public boolean wideScreen = false;

	public FrameLayout mainFrame;
    public CameraSurfaceBorder viewfinder;
    /**
     * True from the capture click until the image_data message arrives; onClick returns early
     * while it is set, so a second tap cannot start another picture.
     */
    public boolean capturing = false;

	public LinearLayout optionsContent;

	/**
	 * Set by onPause and cleared by onResume once the driver has been reopened, so the first
	 * onResume after onCreate does not open the camera a second time.
	 */
	public boolean paused = false;

	public String[] flashOptionTexts;
	public String imageDataId = null;

	/**
	 * Captured together with the image id: true when the device was held in portrait at the moment
	 * the picture data arrived, and passed to the caller as the "rotate" extra.
	 */
	public boolean rotateImage = false;

	public int dimmedColor;

	/**
	 * Width of the flash button drawable, used in onCreate as the smallest width either button bar
	 * may have.
	 */
	public int buttonMargin;

	public Size2 spacerSize;

	public LinearLayout resolutionButton;
	public String resolutionText;
    public LinearLayout switchRatioButton;
	public Size2 displaySize;
	public Camera.Size previewSize;
	public DisplayMetrics displayMetrics;
	public String imageFileName = null;

	/**
	 * Records whether sensor listeners were set up in onCreate, so onDestroy only unregisters when
	 * there is something to unregister.
	 */
	public boolean hasSensors = false;

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs the activity and every branch runs on the UI thread. It serves three ids:
	 * the option timeout, the autofocus completion that triggers the actual picture, and the
	 * picture data itself.
	 */
	public final Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			if (message.what == R.id.camera_options_timeout)
			{
				hideOptions();
			} else if (message.what == R.id.auto_focus)
			{
				cameraController.takePicture(messageHandler, R.id.image_data);
			} else if (message.what == R.id.image_data)
			{
				// The bundle carries the image id, file name and an error flag; a missing error
				// flag counts as success because of the false default.
				Bundle data = message.getData();
				imageDataId = data.getString("ImageDataID");
				rotateImage = orientation.equals(OrientationTracker.Orientation.PORTRAIT);
				imageFileName = data.getString("ImageDataFileName");
				// Capture state is reset before the error check, so the viewfinder leaves capture
				// mode whether or not the picture succeeded.
				viewfinder.setCapturing(capturing = false);
                viewfinder.setCaptureMode(false);
                viewfinder.invalidate();
                boolean error = data.getBoolean("ImageDataError", false);
                if (!error)
				{
                    // Only a successful result with an id returns to the caller; the three extras
                    // are the image id, the rotate flag and the file name, and finish() closes the
                    // camera screen.
                    if (imageDataId != null)
					{
						Intent intent = new Intent();
						intent.putExtra("imageData", imageDataId);
						intent.putExtra("rotate", rotateImage);
						intent.putExtra("imageFileName", imageFileName);
						setResult(RESULT_OK, intent);
						finish();
					}

				}

			}
		}
	};

	/**
	 * Decodes the drawable into a new Bitmap on every call; onTouch uses it to swap between the
	 * normal and the pressed ("_neg") artwork of each button.
	 */
	public final void setButtonImage(ImageView view, int resource)
	{
		Bitmap b = BitmapFactory.decodeResource(getResources(), resource);
		view.setImageBitmap(b);
	}

	/**
	 * Arms the auto-hide for an option panel. A new Timer is created each time because stopTimer
	 * cancels the previous one and a cancelled java.util.Timer cannot schedule further tasks. The
	 * task is given messageHandler and the camera_options_timeout id, which handleMessage answers
	 * with hideOptions; turning viewfinder capture mode off here is undone by hideOptions.
	 */
	public void startTimeout()
	{
		viewfinder.setCaptureMode(false);
		pendingTimerTask = new HandlerTimerTask(messageHandler, R.id.camera_options_timeout);
		timer = new Timer();
		timer.schedule(pendingTimerTask, CAMERA_OPTIONS_TIMEOUT);
	}

	/**
	 * Single click handler for every button; views are matched by equals against the fields, and
	 * buttons removed in onCreate are null fields and so never match. Each branch first hides any
	 * open panel, and every option branch ends with startTimeout.
	 */
	@Override
	public void onClick(View view)
	{
		// Cancels any pending auto-hide before acting, so a panel the user just interacted with is
		// not hidden by an older timer.
		stopTimer();
		if (view.equals(captureButton))
		{
			if (capturing)
			{
				return;
			}
			hideOptions();
			capturing = true;
            viewfinder.setCapturing(capturing);
            viewfinder.setCaptureMode(true);
			viewfinder.invalidate();

			// Both button bars are emptied while a picture is taken, so no option can change
			// camera settings in the middle of a capture.
			leftButtonBar.removeAllViews();
            rightButtonBar.removeAllViews();
            leftButtonBar.invalidate();
            rightButtonBar.invalidate();

			if (cameraController.autoFocus)
            {
				// focus first; the auto_focus message then takes the picture
				Camera camera = cameraController.camera;
				if (camera != null && cameraController.previewing)
				{
					// The controller is told which handler and message id to report to, then the
					// camera's autofocus is started with the controller's callback; handleMessage
					// turns the auto_focus id into takePicture.
					cameraController.autoFocusHandler = messageHandler;
					cameraController.autoFocusMessageWhat = R.id.auto_focus;
					camera.autoFocus(cameraController.autoFocusCallback);
				}
            } else
            {
                cameraController.takePicture(messageHandler, R.id.image_data);
            }
        } else if (view.equals(switchRatioButton))
        {
            hideOptions();
			// The preview is stopped before the new preview and picture sizes are written, since
			// the Camera API expects preview size changes to happen while the preview is not
			// running.
			cameraController.stopPreview();
			cameraController.wideFormat = !cameraController.wideFormat;
			StringUtils2.newBuilder("switchRatio() isWideFormat=").append(cameraController.wideFormat).toString();
			// Each format has its own preview size, picture size and list of picture sizes;
			// pictureSizeIndex is looked up again in the list for the new format so the resolution
			// panel opens at a valid position.
			if (cameraController.wideFormat)
			{
				cameraController.previewSize = cameraController.targetPreviewSize;
				cameraController.pictureSize = cameraController.ratioPictureSize;
				cameraController.pictureSizeIndex = cameraController.findPictureSizeIndex(cameraController.ratioPictureSizes);
			} else
			{
				cameraController.previewSize = cameraController.standardPreviewSize;
				cameraController.pictureSize = cameraController.standardPictureSize;
				cameraController.pictureSizeIndex = cameraController.findPictureSizeIndex(cameraController.standardPictureSizes);
			}
			Camera.Parameters parameters = cameraController.camera.getParameters();
			parameters.setPreviewSize(cameraController.previewSize.width, cameraController.previewSize.height);
			parameters.setPictureSize(cameraController.pictureSize.width, cameraController.pictureSize.height);
			cameraController.camera.setParameters(parameters);
			// Wide format uses the translucent dimmedColor behind the bars, the standard format
			// uses opaque black (0xff000000), matching the colours chosen in onCreate.
			if (cameraController.isWideFormat())
            {
				leftButtonBar.setBackgroundColor(dimmedColor);
				rightButtonBar.setBackgroundColor(dimmedColor);
            } else
			{
				leftButtonBar.setBackgroundColor(0xff000000);
				rightButtonBar.setBackgroundColor(0xff000000);
			}
			viewfinder.invalidate();
			SurfaceHolder holder = cameraView.getHolder();
			Camera camera = cameraController.camera;
			// The preview is restarted only when the controller reports it stopped; the surface is
			// attached first so the frames have somewhere to draw.
			if (camera != null && !cameraController.previewing)
			{
				try
				{
					camera.setPreviewDisplay(holder);
				} catch (Exception e)
				{
				}
				cameraController.camera.startPreview();
				cameraController.previewing = true;
			}
			cameraView.forceLayout();
		} else if (view.equals(optionsContent))
		{
			hideOptions();
		} else if (view.equals(flashButton))
		{
			hideOptions();

			// The panel steps run from 0 to size - 1 of the supported flash modes; with three
			// modes the bar has stepCount 2 and the current flashIndex is preselected. The fifth
			// argument tells the panel which option it edits: 0 flash, 1 autofocus, 2 zoom, 3
			// brightness, 4 resolution.
			int selected = cameraController.flashIndex;
			int stepCount = cameraController.supportedFlashModes.size() - 1;
			optionsView = new SeekbarOptionView(this, flashText, stepCount, selected, 0, orientation);
			optionsView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			optionsView.setOrientation(LinearLayout.VERTICAL);
			optionsView.setGravity(Gravity.CENTER);
			optionsContent.removeAllViews();
			optionsContent.addView(optionsView);
			optionsContent.invalidate();

			startTimeout();
		} else if (view.equals(autoFocusButton))
		{
			hideOptions();

			// The click itself flips autofocus; the panel just shows the new state, with 0 meaning
			// on and 1 meaning off, matching the order of autoFocusOptions.
			cameraController.setAutoFocusMode(!cameraController.autoFocus);
			int selected = cameraController.autoFocus ? 0 : 1;
			int stepCount = 0;
			optionsView = new SeekbarOptionView(this, autoFocusText, stepCount, selected, 1, orientation);
			optionsView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			optionsView.setOrientation(LinearLayout.VERTICAL);
			optionsView.setGravity(Gravity.CENTER);
			optionsContent.removeAllViews();
			optionsContent.addView(optionsView);
			optionsContent.invalidate();

			startTimeout();
		} else if (view.equals(zoomButton))
		{
			hideOptions();

			// Zoom and brightness pass the camera's maximum as stepCount directly, so positions
			// run from 0 up to that maximum with the current value preselected.
			int selected = cameraController.zoom;
			int stepCount = cameraController.maxZoom;
			optionsView = new SeekbarOptionView(this, zoomText, stepCount, selected, 2, orientation);
			optionsView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			optionsView.setOrientation(LinearLayout.VERTICAL);
			optionsView.setGravity(Gravity.CENTER);
			optionsContent.removeAllViews();
			optionsContent.addView(optionsView);
			optionsContent.invalidate();

			startTimeout();
		} else if (view.equals(brightnessButton))
		{
			hideOptions();

			int selected = cameraController.brightness;
			int stepCount = cameraController.maxBrightness;
			optionsView = new SeekbarOptionView(this, brightnessText, stepCount, selected, 3, orientation);
			optionsView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			optionsView.setOrientation(LinearLayout.VERTICAL);
			optionsView.setGravity(Gravity.CENTER);
			optionsContent.removeAllViews();
			optionsContent.addView(optionsView);
			optionsContent.invalidate();
			startTimeout();
		} else if (view.equals(resolutionButton))
		{
			hideOptions();

			// The step count comes from whichever picture size list matches the current format; a
			// list of five sizes gives stepCount 4, and pictureSizeIndex marks the current one.
			int selected = cameraController.pictureSizeIndex;
			int sizesCount;
			if (cameraController.wideFormat)
			{
				sizesCount = cameraController.ratioPictureSizes.size();
			}
			else
			{
				sizesCount = cameraController.standardPictureSizes.size();
			}
			int stepCount = sizesCount - 1;
			optionsView = new SeekbarOptionView(this, resolutionText, stepCount, selected, 4, orientation);
			optionsView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			optionsView.setOrientation(LinearLayout.VERTICAL);
			optionsView.setGravity(Gravity.CENTER);
			optionsContent.removeAllViews();
			optionsContent.addView(optionsView);
			optionsContent.invalidate();

			startTimeout();
		}
	}

	/**
	 * Sets up the whole screen once. If the preview view reports the camera could not be opened,
	 * the activity cancels with error=true and returns before any other field is set, so later
	 * code relies on that early exit.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		// requestWindowFeature has to run before setContentView, which is why the window flags and
		// feature come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.camera_activity);

		displayMetrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(displayMetrics);

		int rotation = display.getRotation();
		buttonMargin = BitmapUtil.getResourceSize(getBaseContext(), R.drawable.co_flash).width;
		// Light gray with alpha 64 of 255, about a quarter opacity, so the preview shows through
		// the bars in wide format.
		dimmedColor = Color.argb(64, Color.red(Color.LTGRAY), Color.green(Color.LTGRAY), Color.blue(Color.LTGRAY));
		// wideScreen marks a device whose natural orientation is landscape
		switch (rotation)
		{
			// Example: a display reporting 800x1280 at ROTATION_90 is tall while turned a quarter,
			// so its unrotated shape is wide; orientation becomes PORTRAIT and wideScreen true. A
			// 1280x800 display at ROTATION_0 is LANDSCAPE with wideScreen true.
			case Surface.ROTATION_90:
			case Surface.ROTATION_270:
				if (displayMetrics.heightPixels > displayMetrics.widthPixels)
				{
					orientation = OrientationTracker.Orientation.PORTRAIT;
					wideScreen = true;
				}
				else
				{
					orientation = OrientationTracker.Orientation.LANDSCAPE;
				}
				break;
			case Surface.ROTATION_180:
			case Surface.ROTATION_0:
				if (displayMetrics.widthPixels > displayMetrics.heightPixels)
				{
					orientation = OrientationTracker.Orientation.LANDSCAPE;
					wideScreen = true;
				}
				else
				{
					orientation = OrientationTracker.Orientation.PORTRAIT;
				}
				break;

		}

		mainFrame = (FrameLayout)findViewById(R.id.CameraActivityMainFrameLayout);
		// Touches are ignored while another window covers this one.
		mainFrame.setFilterTouchesWhenObscured(true);

        viewfinder = (CameraSurfaceBorder)findViewById(R.id.CameraActivityViewfinderView);

		// Display texts for the flash modes and autofocus states come from the launching intent
		// and are passed to the preview view; a missing extra leaves a null entry.
		flashOptionTexts = new String[5];
		flashOptionTexts[0] = getIntent().getStringExtra("cameraOptionsFlashOffText");
		flashOptionTexts[1] = getIntent().getStringExtra("cameraOptionsFlashAutoText");
		flashOptionTexts[2] = getIntent().getStringExtra("cameraOptionsFlashOnText");
		flashOptionTexts[3] = getIntent().getStringExtra("cameraOptionsFlashTorchText");
		flashOptionTexts[4] = getIntent().getStringExtra("cameraOptionsFlashRedEyeText");
		autoFocusOptions = new String[2];
		autoFocusOptions[0] = getIntent().getStringExtra("cameraOptionsAutoFocusOnText");
		autoFocusOptions[1] = getIntent().getStringExtra("cameraOptionsAutoFocusOffText");
		cameraView = new CameraPreviewView(this, flashOptionTexts, autoFocusOptions);
		if (!cameraView.cameraOpened)
		{
			Intent intent = new Intent();
			intent.putExtra("error", true);
			setResult(RESULT_CANCELED, intent);
			finish();
			return;
		}
		cameraController = CameraManager2.getInstance();
		// Index 0 puts the preview below every other child of the main frame, so the bars and
		// viewfinder draw on top of it.
		mainFrame.addView(cameraView, 0);

        // Size configuration
        displaySize = cameraController.getScreenSize();
        previewSize = cameraController.previewSize;

        buttonsView = (LinearLayout) findViewById(R.id.CameraActivityButtonsView);

        // Standard preview scaled to the display height; the bars share the remaining width
        Camera.Size standardPreview = cameraController.standardPreviewSize;
        Size2 scaledPreview = DisplayUtils.scaleSize(standardPreview.width, standardPreview.height,
                (float) displaySize.height / standardPreview.height);
        // The preview is scaled to fill the display height and the leftover width is split between
        // the two bars. Example: if the scaled preview is 960 wide on a 1280x720 display, each bar
        // is (1280 - 960) / 2 = 160 and the spacer 1280 - 320 = 960. If buttonMargin is 192, each
        // bar grows to 192 and the spacer shrinks to 896.
        int barWidth = (displaySize.width - scaledPreview.width) / 2;
        if (barWidth < buttonMargin)
        {
            barWidth = buttonMargin;
        }
        leftButtonSize = new Size2(barWidth, displaySize.height);
        rightButtonSize = new Size2(barWidth, displaySize.height);
        spacerSize = new Size2(displaySize.width - barWidth * 2, displaySize.height);

        // Left button Bar
        LayoutInflater inflater = LayoutInflater.from(CameraActivity.this);
        leftButtonBar = (LinearLayout) inflater.inflate(R.layout.camera_view_left_button_bar, null);
        leftButtonBar.setLayoutParams(new LinearLayout.LayoutParams(leftButtonSize.width, leftButtonSize.height));
        leftButtonBar.setGravity(Gravity.LEFT);
        leftButtonBar.setHorizontalGravity(Gravity.FILL_HORIZONTAL);
        if (cameraController.isWideFormat())
        {
            leftButtonBar.setBackgroundColor(dimmedColor);
        } else
        {
            leftButtonBar.setBackgroundColor(0xff000000);
        }

        // Each optional button is wired only when the controller reports the feature; otherwise it
        // is removed from the bar and its field nulled so onClick and onTouch never match it.
        // Resolution and capture buttons are always present.
        flashButton = (LinearLayout) leftButtonBar.findViewById(R.id.flashButton);
        flashImage = (ImageView) leftButtonBar.findViewById(R.id.flashButtonImage);
        if (cameraController.flashSupported)
        {
			flashButton.setOnClickListener(this);
			flashButton.setOnTouchListener(this);
		} else
		{
			leftButtonBar.removeView(flashButton);
			flashButton = null;
		}

		autoFocusButton = (LinearLayout) leftButtonBar.findViewById(R.id.autoFocusButton);
		autoFocusImage = (ImageView) leftButtonBar.findViewById(R.id.autoFocusButtonImage);
		if (cameraController.supportsAutoFocus)
		{
			autoFocusButton.setOnClickListener(this);
			autoFocusButton.setOnTouchListener(this);
		} else
		{
			leftButtonBar.removeView(autoFocusButton);
			autoFocusButton = null;
		}

		zoomButton = (LinearLayout) leftButtonBar.findViewById(R.id.zoomButton);
		zoomImage = (ImageView) leftButtonBar.findViewById(R.id.zoomButtonImage);
		if (cameraController.zoomSupported)
		{
			zoomButton.setOnClickListener(this);
			zoomButton.setOnTouchListener(this);
		} else
		{
			leftButtonBar.removeView(zoomButton);
			zoomButton = null;
		}

		brightnessButton = (LinearLayout) leftButtonBar.findViewById(R.id.brightnessButton);
		brightnessImage = (ImageView) leftButtonBar.findViewById(R.id.brightnessButtonImage);
		if (cameraController.brightnessSupported)
		{
			brightnessButton.setOnClickListener(this);
			brightnessButton.setOnTouchListener(this);
		} else
		{
			leftButtonBar.removeView(brightnessButton);
			brightnessButton = null;
		}

		resolutionButton = (LinearLayout) leftButtonBar.findViewById(R.id.resolutionButton);
		resolutionImage = (ImageView) leftButtonBar.findViewById(R.id.resolutionButtonImage);
		resolutionButton.setOnClickListener(this);
		resolutionButton.setOnTouchListener(this);

		// The ratio button is kept only when the controller has wide sizes to switch to.
		switchRatioButton = (LinearLayout)leftButtonBar.findViewById(R.id.switchRatioButton);
        switchRatioButtonImage = (ImageView)leftButtonBar.findViewById(R.id.switchRatioButtonImage);
        if (cameraController.hasWideSizes())
        {
            switchRatioButton.setOnClickListener(this);
            switchRatioButton.setOnTouchListener(this);
        } else
        {
            leftButtonBar.removeView(switchRatioButton);
            switchRatioButton = null;
        }

        // Add Left button bar
        buttonsView.addView(leftButtonBar);

		// Space
		spacerView = new LinearLayout(this);
		spacerView.setLayoutParams(new LinearLayout.LayoutParams(spacerSize.width, spacerSize.height));
		spacerView.setBackgroundResource(R.color.transparent);
		buttonsView.addView(spacerView);

		// Right button Bar
        rightButtonBar = (LinearLayout) inflater.inflate(R.layout.camera_view_right_button_bar, null);
        rightButtonBar.setLayoutParams(new LinearLayout.LayoutParams(rightButtonSize.width, rightButtonSize.height));
        rightButtonBar.setGravity(Gravity.RIGHT);
        rightButtonBar.setHorizontalGravity(Gravity.FILL_HORIZONTAL);
        if (cameraController.isWideFormat())
        {
            rightButtonBar.setBackgroundColor(dimmedColor);
        } else
        {
            rightButtonBar.setBackgroundColor(0xff000000);
        }

		captureButton = (LinearLayout) rightButtonBar.findViewById(R.id.captureButton);
		captureButtonImage = (ImageView) rightButtonBar.findViewById(R.id.captureButtonImage);
		captureButton.setOnClickListener(this);
		captureButton.setOnTouchListener(this);

		// Add Right button bar
        buttonsView.addView(rightButtonBar);

		timer = new Timer();

		// Options view
		optionsContent = (LinearLayout) findViewById(R.id.CameraActivityOptionsViewContent);
		// Multiplying before dividing keeps the 4/5 from truncating to zero; a 720 pixel tall
		// display gives a 576 by 576 panel.
		optionsViewSize = (displaySize.height * 4 / 5);
		optionsContent.setLayoutParams(new LinearLayout.LayoutParams(optionsViewSize, optionsViewSize));

		// Register orientation listener
		orientationListener = new OrientationTracker(this);
		boolean supported = false;
		// A cached support answer is used when present; otherwise the sensor manager is probed,
		// and an accelerometer or a magnetic sensor is enough to count as supported.
		Boolean knownSupport = orientationListener.supported;
		if (knownSupport == null)
		{
			orientationListener.sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			if (orientationListener.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
					|| orientationListener.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null)
			{
				supported = true;
			}
		} else
		{
			supported = knownSupport;
		}
		hasSensors = supported;
		if (supported)
		{
			orientationListener.wideScreen = wideScreen;
			SensorManager sensorManager = (SensorManager) orientationListener.context.getSystemService(Context.SENSOR_SERVICE);
			orientationListener.sensorManager = sensorManager;
			if (sensorManager != null)
			{
				orientationListener.accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				orientationListener.magneticSensor = orientationListener.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
				Sensor accelerometer = orientationListener.accelerometer;
				// The activity becomes the callback target only when a registration succeeds, so
				// onLandscape and onPortrait are never called if both registrations fail.
				if (accelerometer != null && orientationListener.sensorManager.registerListener(orientationListener,
						accelerometer, SensorManager.SENSOR_DELAY_NORMAL))
				{
					orientationListener.listener = this;
				}
				Sensor magneticSensor = orientationListener.magneticSensor;
				if (magneticSensor != null && orientationListener.sensorManager.registerListener(orientationListener,
						magneticSensor, SensorManager.SENSOR_DELAY_NORMAL))
				{
					orientationListener.listener = this;
				}
			}
		}

		// Get runtime data
		flashText = getIntent().getStringExtra("cameraOptionsFlashText");
		autoFocusText = getIntent().getStringExtra("cameraOptionsAutoFocusText");
		zoomText = getIntent().getStringExtra("cameraOptionsZoomText");
		brightnessText = getIntent().getStringExtra("cameraOptionsBrightnessText");
		resolutionText = getIntent().getStringExtra("cameraOptionsResolutionText");

		// The ratio button shows the format it will switch to: the standard artwork while wide,
		// the wide artwork otherwise.
		if (cameraController.isWideFormat())
		{
			setButtonImage(switchRatioButtonImage, R.drawable.co_ratio_standard);
        } else
        {
            setButtonImage(switchRatioButtonImage, R.drawable.co_ratio_wide);
        }
	}

	/**
	 * Safe to call when no panel is open, since it only checks optionsView before removing it.
	 * Clearing optionsView stops orientation changes from being forwarded to a detached panel, and
	 * capture mode goes back on after startTimeout turned it off.
	 */
	public void hideOptions()
	{
		if (optionsView != null)
		{
			optionsView.setVisibility(View.GONE);
			optionsView = null;
		}
		optionsContent.removeAllViews();
        viewfinder.setCaptureMode(true);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// The timer is stopped so a pending timeout cannot post to the handler of a destroyed
		// activity.
		stopTimer();

		// The callback is cleared before unregistering, so any sensor event already under way no
		// longer reaches this activity.
		if (hasSensors)
		{
			orientationListener.listener = null;
			try
			{
				SensorManager sensorManager = orientationListener.sensorManager;
				if (sensorManager != null)
				{
					sensorManager.unregisterListener(orientationListener);
				}
			} catch (Exception e)
			{
			}
		}
	}

	/**
	 * Space triggers the same path as tapping the capture button. Back cancels with error=false,
	 * which lets the caller tell a user cancel from the camera failures that set error=true.
	 */
	@Override
	public boolean onKeyUp(int keycode, KeyEvent event)
	{
		switch (keycode)
		{
			case KeyEvent.KEYCODE_SPACE:
				onClick(captureButton);
				return true;
			case KeyEvent.KEYCODE_BACK:
				Log.i("Screeen", "onKeyUp KEYCODE_BACK called");
				Intent intent = new Intent();
				intent.putExtra("error", false);
				setResult(RESULT_CANCELED, intent);
				finish();
				return true;
		}
		return false;
	}

	/**
	 * Acts only on an actual change, so repeated sensor reports of the same orientation do not
	 * restart the button animation. The buttons are animated before the field changes, and an open
	 * panel is told to reorient as well.
	 */
	@Override
	public void onLandscape()
	{
		if (!orientation.equals(OrientationTracker.Orientation.LANDSCAPE))
		{
			rotateButtons(OrientationTracker.Orientation.LANDSCAPE);
			orientation = OrientationTracker.Orientation.LANDSCAPE;
			if (optionsView != null)
			{
				optionsView.onLandscape();
			}
		}
	}

	/**
	 * The camera is released whenever the activity leaves the foreground, and paused tells
	 * onResume to reopen it.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		cameraController.stopPreview();
		cameraController.closeDriver2();
		paused = true;
	}

	@Override
	public void onPortrait()
	{
		if (!orientation.equals(OrientationTracker.Orientation.PORTRAIT))
		{
			rotateButtons(OrientationTracker.Orientation.PORTRAIT);
			orientation = OrientationTracker.Orientation.PORTRAIT;
			if (optionsView != null)
			{
				optionsView.onPortrait();
			}
		}
	}

	/**
	 * Reopens the driver only after a pause; if opening throws, the activity cancels with
	 * error=true just as onCreate does when the camera cannot be opened.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if (paused)
		{
			try
			{
				Context context = getBaseContext();
				cameraView.getHolder();
				cameraController.openDriver(context, null, null);
			} catch (Exception e)
			{
				Intent intent = new Intent();
				intent.putExtra("error", true);
				setResult(RESULT_CANCELED, intent);
				finish();
				return;
			}
			paused = false;
		}
	}

	/**
	 * Swaps each button between its pressed and normal artwork on down and up. Returning false
	 * leaves the event unconsumed, so the view still delivers the click to onClick.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (v.equals(captureButton))
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					setButtonImage(captureButtonImage, R.drawable.co_capture_neg);
					break;
				case MotionEvent.ACTION_UP:
					setButtonImage(captureButtonImage, R.drawable.co_capture);
					break;
			}
			captureButtonImage.invalidate();
		} else if (v.equals(flashButton))
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					setButtonImage(flashImage, R.drawable.co_flash_neg);
					break;
				case MotionEvent.ACTION_UP:
					setButtonImage(flashImage, R.drawable.co_flash);
					break;
			}
			flashImage.invalidate();
		} else if (v.equals(autoFocusButton))
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					setButtonImage(autoFocusImage, R.drawable.co_focus_neg);
					break;
				case MotionEvent.ACTION_UP:
					setButtonImage(autoFocusImage, R.drawable.co_focus);
					break;
			}
			autoFocusImage.invalidate();
		} else if (v.equals(resolutionButton))
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					setButtonImage(resolutionImage, R.drawable.co_resolution_neg);
					break;
				case MotionEvent.ACTION_UP:
					setButtonImage(resolutionImage, R.drawable.co_resolution);
					break;
			}
			resolutionImage.invalidate();
		} else if (v.equals(zoomButton))
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					setButtonImage(zoomImage, R.drawable.co_zoom_neg);
					break;
				case MotionEvent.ACTION_UP:
					setButtonImage(zoomImage, R.drawable.co_zoom);
					break;
			}
			zoomImage.invalidate();
		} else if (v.equals(brightnessButton))
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					setButtonImage(brightnessImage, R.drawable.co_brightness_neg);
					break;
				case MotionEvent.ACTION_UP:
					setButtonImage(brightnessImage, R.drawable.co_brightness);
					break;
			}
			brightnessImage.invalidate();
		} else if (v.equals(switchRatioButton))
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    Log.i("mytag", "onTouch called");
                    // The pressed artwork is chosen from the current format, read again at both
                    // down and up.
                    if (cameraController.isWideFormat())
                    {
                        setButtonImage(switchRatioButtonImage, R.drawable.co_ratio_standard_neg);
                    } else
                    {
                        setButtonImage(switchRatioButtonImage, R.drawable.co_ratio_wide_neg);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (cameraController.isWideFormat())
                    {
                        setButtonImage(switchRatioButtonImage, R.drawable.co_ratio_wide);
                    } else
                    {
                        setButtonImage(switchRatioButtonImage, R.drawable.co_ratio_standard);
                    }
                    break;
            }
            switchRatioButtonImage.invalidate();
		}
		return false;
	}


	/**
	 * Loads one rotation animation, forward for portrait and back for landscape, runs it linearly
	 * over 250 ms, and starts the same Animation instance on each button image that is non-null;
	 * any other orientation value does nothing.
	 */
	public  void rotateButtons(OrientationTracker.Orientation orientation)
	{
		if (orientation.equals(OrientationTracker.Orientation.PORTRAIT))
		{
			Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_buttons);
			rotate.setInterpolator(new LinearInterpolator());
			rotate.setDuration(250);

			if (captureButtonImage != null)
			{
				captureButtonImage.startAnimation(rotate);
			}
			if (flashImage != null)
			{
				flashImage.startAnimation(rotate);
			}
			if (autoFocusImage != null)
			{
				autoFocusImage.startAnimation(rotate);
			}
			if (zoomImage != null)
			{
				zoomImage.startAnimation(rotate);
			}
			if (brightnessImage != null)
			{
				brightnessImage.startAnimation(rotate);
			}
			if (resolutionImage != null)
			{
				resolutionImage.startAnimation(rotate);
			}
			if (switchRatioButtonImage != null)
			{
				switchRatioButtonImage.startAnimation(rotate);
			}
		} else
		{
			if (orientation.equals(OrientationTracker.Orientation.LANDSCAPE))
			{
				Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_buttons_back);
				rotate.setInterpolator(new LinearInterpolator());
				rotate.setDuration(250);

				if (captureButtonImage != null)
				{
					captureButtonImage.startAnimation(rotate);
				}
				if (flashImage != null)
				{
					flashImage.startAnimation(rotate);
				}
				if (autoFocusImage != null)
				{
					autoFocusImage.startAnimation(rotate);
				}
				if (zoomImage != null)
				{
					zoomImage.startAnimation(rotate);
				}
				if (brightnessImage != null)
				{
					brightnessImage.startAnimation(rotate);
				}
				if (resolutionImage != null)
				{
					resolutionImage.startAnimation(rotate);
				}
				if (switchRatioButtonImage != null)
				{
					switchRatioButtonImage.startAnimation(rotate);
				}
			}
		}
	}

	/**
	 * Cancels both the timer and its task; the task is cancelled as well so that a task already
	 * handed over cannot still run. Called first in every onClick and in onDestroy.
	 */
	public void stopTimer()
	{
		if (timer != null)
			timer.cancel();
		if (pendingTimerTask != null)
		{
			pendingTimerTask.cancel();
		}
	}
}
