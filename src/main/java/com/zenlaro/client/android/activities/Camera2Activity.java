/*
 * Runs a full-screen, portrait-locked still-photo screen on the camera2 API. onCreate reads label
 * overrides from the intent and saved choices from shared preferences, picks the last
 * rear-or-external camera that has a stream map, builds the standard and screen-ratio JPEG size
 * lists, and assembles the view tree. onStart starts a background handler thread; once the
 * TextureView surface exists, setupCamera sizes the ImageReader and preview, requests the camera
 * permission and opens the device. A capture click drives the state machine in captureCallback
 * (focus lock, optional exposure precapture, still capture), and imageListener hands the JPEG to
 * ImageSaver. cameraLock, a single permit, orders opening against closing, and closeCamera saves
 * the chosen indices and format to preferences on every close.
 */
package com.zenlaro.client.android.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenlaro.client.android.muve.street.app.R;

import app.camera3.BaseActivity;
import app.camera3.ClientProxy;
import camera.overlay.AspectTextureView;
import camera.overlay.CameraOptionsView;
import camera.overlay.ImageSaver;
import camera.overlay.OrientationCallback;
import camera.overlay.OrientationListener;
import camera.overlay.SizeAreaComparator;
import app.camera2.CaptureResultCallback;
import app.camera2.PreviewStartCallback;
import app.camera2.SessionReadyCallback;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.error.CodedException;
import app.session.engine.StartupDelegate;
import image.header.StringUtils2;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@TargetApi(21)
public class Camera2Activity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, OrientationCallback {

	public static final String TAG = Camera2Activity.class.getSimpleName();
	/**
	 * Ratios are rounded to two decimals so that screenAspectRatio and the ratios computed in
	 * filterSizesByAspect can be compared with ==; the comma is replaced before parsing because
	 * locales with a comma decimal separator would make Double.valueOf throw.
	 */
	public static final DecimalFormat ASPECT_FORMAT = new DecimalFormat("#.00");
	/**
	 * Maps Surface rotation constants to degrees; takePicture adds sensorOrientation and 270 to
	 * the looked-up value to get the JPEG orientation.
	 */
	public static final SparseIntArray ORIENTATIONS = new SparseIntArray();
	
	static 
	{
		ORIENTATIONS.append(Surface.ROTATION_0, 90);
		ORIENTATIONS.append(Surface.ROTATION_90, 0);
		ORIENTATIONS.append(Surface.ROTATION_180, 270);
		ORIENTATIONS.append(Surface.ROTATION_270, 180);
	}
    
	public CameraManager cameraManager;

    /**
     * Private app file that ImageSaver receives for every captured JPEG; assigned near the end of
     * onCreate, before onStart can open the camera.
     */
    public File tempImageFile;
    public AspectTextureView textureView;
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    /**
     * Preview request builder shared by the focus, flash, zoom and precapture code; a change takes
     * effect only once the builder is built and sent again, as updatePreview does.
     */
    public CaptureRequest.Builder requestBuilder;

    /**
     * switchRatio ignores calls less than 2000 ms after this time; because it starts at 0, the
     * layout call from onCreate always passes.
     */
    public long lastToggleTime = 0;
    public long lastResolutionChangeTime = 0;
    /**
     * Set in onCreate when one of the two size families is empty; updateButtons then removes the
     * ratio switch button.
     */
    public boolean ratioSwitchDisabled;
    public boolean flashAvailable;

	public Size normalPreviewSize;
	public Size widePreviewSize;
    /**
     * Preview buffer size actually used; setupCamera takes normalPreviewSize when it exists and
     * widePreviewSize otherwise, and configureTransform returns early while this is null.
     */
    public Size previewSize;

    public int previewOffset;

    /**
     * JPEG sizes whose rounded ratio is exactly 1.33, limited to 320..2048 by 240..1536 and sorted
     * by ascending area; resolutionIndex indexes this list.
     */
    public List<Size> normalSizes;
    /**
     * Same filtering against screenAspectRatio; wideResolutionIndex indexes this list.
     */
    public List<Size> wideSizes;
    /**
     * Best-matching JPEG size per family from chooseSizeByAspect; it supplies the aspect reference
     * for chooseOptimalSize and for the default resolution search.
     */
    public Size defaultNormalSize;
    public Size defaultWideSize;

    /**
     * Option labels for the focus popup; setupCamera refills it with the flash Off and On labels.
     */
    public List<String> autoFocusModes;
    public List<String> flashModes;

    /**
     * These labels are both shown to the user and compared by applyFlashMode to decide the mode,
     * so intent extras that override them also change the matching; if two labels are equal, the
     * first matching branch in applyFlashMode wins.
     */
    public String flashOffMode = "Off";
    public String flashAutoMode = "Auto";
    public String flashOnMode = "On";
    public String flashTorchMode = "Torch";

    public LinearLayout topButtonBar;
    public ImageView flashButtonImage;
    public ImageView autoFocusButtonImage;
    public ImageView brightnessButtonImage;
    public ImageView resolutionButtonImage;
    public LinearLayout captureButton;
    public ImageView captureButtonImage;
    public LinearLayout rightButtonBar;
    public RelativeLayout rootLayout;
    public LinearLayout containerLayout;
    public CameraOptionsView optionsPopup;
	public LinearLayout flashButton;
	public LinearLayout autoFocusButton;
    public LinearLayout resolutionButton;
    public LinearLayout brightnessButton;
    public LinearLayout switchRatioButton;
    public LinearLayout previewLayout;
	public RelativeLayout topLayout;
	public RelativeLayout bottomLayout;
	public ImageView switchRatioButtonImage;

	public CameraCharacteristics characteristics;
	public StreamConfigurationMap configMap;

	public Handler backgroundHandler;
	public ImageReader imageReader;
	public HandlerThread backgroundThread;
	/**
	 * One permit: openCamera takes it, waiting at most 3500 ms, and every cameraStateCallback
	 * branch releases it; closeCamera acquires and releases it, so a close waits for a pending
	 * open to report back.
	 */
	public Semaphore cameraLock = new Semaphore(1);
	public String cameraId;
	public int sensorOrientation;
	public boolean autoFocusSupported;
	/**
	 * Set in onCreate when the display rotation and the configuration orientation disagree; it
	 * shifts sensor orientation indices by three and swaps the buffer dimensions in
	 * configureTransform.
	 */
	public boolean reverseLandscape;
	public int backgroundColor;
	/**
	 * Last autofocus state seen in the preview case, so only changes of state are acted on.
	 */
	public Integer lastAfState;
    /**
     * Becomes true after the first lockFocus call; from then on a locked autofocus state in the
     * preview case calls lockFocus again, which moves the machine to STATE_WAITING_LOCK.
     */
    public boolean autoFocusTriggered = false;
	/**
	 * Selects which size list and index apply; flipped by switchRatio, persisted by closeCamera
	 * and forced in onCreate when one family is empty.
	 */
	public boolean wideFormat;

    public boolean switchingFormat = false;

	/**
	 * Display height over width rounded to two decimals, for example 1920 / 1080 = 1.777… which
	 * becomes 1.78; used as the wide-family target ratio.
	 */
	public double screenAspectRatio;
	public int screenHeightPixels;

    /**
     * Current step of the capture state machine in captureCallback.process; the constants below
     * are its values.
     */
    public int captureState = STATE_PREVIEW;
    private static final int STATE_PREVIEW = 0;
    private static final int STATE_WAITING_LOCK = 1;
    private static final int STATE_WAITING_PRECAPTURE = 2;
    private static final int STATE_WAITING_NON_PRECAPTURE = 3;
    private static final int STATE_PICTURE_TAKEN = 4;

    /**
     * Popup types passed to CameraOptionsView and back into applyOption.
     */
    private static final int CAM_OPTION_FLASH = 0;
    private static final int CAM_OPTION_FOCUS = 1;
    private static final int CAM_OPTION_RESOLUTION = 2;

    public int currentOrientation;
    public String flashLabel = "Flash";
    public String autoFocusLabel = "Auto focus";
    public String resolutionLabel = "Resolution";
    public int autoFocusIndex = 0;
    public int flashIndex = 0;
    /**
     * -1 means no resolution chosen yet; onCreate replaces a negative value with the index of the
     * default resolution when one exists.
     */
    public int resolutionIndex = -1;
    public int wideResolutionIndex = -1;
    /**
     * Type of the most recently opened popup; showOptionsPopup uses it so that pressing the same
     * button again closes that popup.
     */
    public int popupType = -1;
	/**
	 * Finger spacing from the previous multi-touch event; 0 means there is no baseline yet, so the
	 * first pinch event only records it.
	 */
	public float lastPinchDistance = 0;
    /**
     * Moves by zoomStep per pinch event, rising only while below maxZoom and falling only while
     * above 1, so starting from 1 in steps of 0.5 it never drops below 1.
     */
    public double zoomFactor = 1;
	public double zoomStep = .5;
	/**
	 * Angle the icons were last animated to; it becomes the start angle of the next rotation.
	 */
	public float rotationAngle;
	/**
	 * Crop rectangle from the last pinch, copied into the still request by takePicture; null until
	 * the first pinch.
	 */
	public Rect cropRegion;

	/**
	 * Snapshot of currentOrientation taken when capture is clicked.
	 */
	public int captureOrientation = 0;

	public OrientationListener orientationListener;

	/**
	 * Installed by onStart only while the surface is not ready: the first surface calls
	 * setupCamera with its size, and later size changes only rerun configureTransform. Returning
	 * true lets the TextureView release the SurfaceTexture itself.
	 */
	public final TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener()
    {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
        {
            setupCamera(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
        {
            configureTransform(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
        {
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface)
        {
        }
    };

	/**
	 * openCamera registers this on backgroundHandler, so it runs on the background thread. Every
	 * branch first ensures that thread exists and releases the permit that openCamera took.
	 */
	public final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
		@Override
		public void onOpened(CameraDevice camera) {
			startBackgroundThread();
			cameraLock.release();
			cameraDevice = camera;

			try {
				// The preview buffer is sized to previewSize and both the preview surface and the
				// ImageReader surface go into the session, so that takePicture can later target
				// the reader without building a new session; the configured session is delivered
				// to PreviewStartCallback.
				SurfaceTexture texture = textureView.getSurfaceTexture();
				texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
				Surface previewSurface = new Surface(texture);
				requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
				requestBuilder.addTarget(previewSurface);

				cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()),
						new PreviewStartCallback(Camera2Activity.this), null);
			} catch (Exception e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}

		@Override
		public void onDisconnected(CameraDevice camera) {
			startBackgroundThread();
			cameraLock.release();
			camera.close();
			cameraDevice = null;

			// Device loss and device errors both end the screen with RESULT_CANCELED and
			// error=true, while the back key sends error=false.
			Intent returnIntent = new Intent();
			returnIntent.putExtra("error", true);
			setResult(Activity.RESULT_CANCELED, returnIntent);
			finish();
		}

		@Override
		public void onError(CameraDevice camera, int error) {
			startBackgroundThread();
			cameraLock.release();
			camera.close();
			cameraDevice = null;

			Intent returnIntent = new Intent();
			returnIntent.putExtra("error", true);
			setResult(Activity.RESULT_CANCELED, returnIntent);
			finish();
		}
	};

	public final ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener() {
		@Override
		public void onImageAvailable(ImageReader imageReader) {
			// Each image is taken from the reader here and written to tempImageFile by ImageSaver
			// on the background thread; the reader was created with a limit of two images.
			backgroundHandler.post(new ImageSaver(imageReader.acquireNextImage(), tempImageFile));
		}
	};

    /**
     * Shared by the repeating preview request, the focus trigger captures and the precapture
     * capture; partial and complete results both go through process, and isFinished tells them
     * apart.
     */
    public CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
		@Override
		public void onCaptureProgressed(CameraCaptureSession session,
										CaptureRequest request,
										CaptureResult partialResult) {
			process(partialResult, request, false);
		}

		@Override
		public void onCaptureCompleted(CameraCaptureSession session,
									   CaptureRequest request,
									   TotalCaptureResult result) {
			process(result, request, true);
		}

		// Example of a capture on an autofocus camera: the first lockFocus call sends an AF start
		// and arms autoFocusTriggered while the state stays PREVIEW; when AF reports
		// FOCUSED_LOCKED or NOT_FOCUSED_LOCKED, lockFocus runs again and sets WAITING_LOCK; the
		// next locked result with converged exposure sets PICTURE_TAKEN and calls takePicture.
		private void process(CaptureResult result, CaptureRequest request, boolean isFinished) {
			switch (captureState) {
				case STATE_PREVIEW:
					Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
					if (afState != null && !afState.equals(lastAfState)) {
						lastAfState = afState;
						// Once focus has locked after a capture request, continue with the capture
						if ((CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState || CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) && autoFocusTriggered) {
							lockFocus();
						}
					}
					break;
				case STATE_WAITING_LOCK:
					Integer afFocusMode = request.get(CaptureRequest.CONTROL_AF_MODE);
					Integer af = result.get(CaptureResult.CONTROL_AF_STATE);
					// A result with no autofocus state shoots at once and leaves captureState
					// unchanged.
					if (af == null) {
						takePicture(Camera2Activity.this);
					} else if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == af || CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == af ||
							(isFinished && !autoFocusSupported)) {
						Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
						// A missing exposure state counts as converged; otherwise an unconverged
						// exposure first runs the precapture sequence.
						if (aeState != null && aeState != CaptureResult.CONTROL_AE_STATE_CONVERGED) {
							captureState = STATE_WAITING_PRECAPTURE;
							runPrecaptureSequence();
						} else {
							captureState = STATE_PICTURE_TAKEN;
							takePicture(Camera2Activity.this);
						}
					}
					break;
				case STATE_WAITING_PRECAPTURE:
					Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
					// Waits until exposure reports that precapture has started or that flash is
					// needed; a missing state also advances.
					if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE ||
							aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) {
						captureState = STATE_WAITING_NON_PRECAPTURE;
					}
					break;
				case STATE_WAITING_NON_PRECAPTURE:
					aeState = result.get(CaptureResult.CONTROL_AE_STATE);
					// Then waits until exposure leaves PRECAPTURE before shooting.
					if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
						captureState = STATE_PICTURE_TAKEN;
						takePicture(Camera2Activity.this);
					}
					break;
			}
		}
	};

    /**
     * Picks, among sizes whose width/height is within 0.1 of the target, the one whose height is
     * closest to screenHeightPixels; ties keep the earlier size. Example with target 1.33 and a
     * 1920-pixel screen: 4000x3000 differs by 1080 and 1600x1200 by 720, so 1600x1200 wins. Null
     * choices give null.
     */
    public Size chooseSizeByAspect(List<Size> choices, double denominator)
    {
    	if(choices == null)
    		return null;
    	
		double diff = Double.MAX_VALUE;		
    	int desiredHeight = screenHeightPixels;
    	Size result = null;
    	
        for (Size size : choices)
        {
			if (Math.abs(((double)size.getWidth() / size.getHeight()) - denominator) <= 0.1)
			{
				if(Math.abs(size.getHeight() - desiredHeight) < diff)
				{
					diff = Math.abs(size.getHeight() - desiredHeight);
					result = size;
				}
			}
        }

        if(result == null)
        {
        	// The aspect-free fallback runs only for the exact 1.33 target, so a wide target with
        	// no match returns null.
        	if(denominator == 1.33)
        	{
                diff = Double.MAX_VALUE;	
                for (Size size : choices)
                {
                	if(Math.abs(size.getHeight() - desiredHeight) < diff)
    				{
    					diff = Math.abs(size.getHeight() - desiredHeight);
    					result = size;
    				}
                }
        	}
        }
        
        return result;
    }

    /**
     * Narrows choices to those within 0.1 of basicSize's ratio (keeping all when none match), then
     * returns the one whose width is nearest desiredWidth. Widths outside 320..2048 are skipped;
     * if none qualifies, the first element is returned. Example with widths 1280, 1920 and 2048
     * and a target of 2048: 2048 wins with a difference of 0. A null basicSize or empty choices
     * give null.
     */
    public Size chooseSizeNearWidth(Size basicSize, List<Size> choices, int desiredWidth)
    {
    	if(basicSize == null)
    		return null;
    	
    	double basicAspectRatio = ((double)basicSize.getWidth() / basicSize.getHeight());
    	int diff = Integer.MAX_VALUE;

		if((choices == null) || (choices.size() == 0))
		{
			return null;
		}
    	
    	ArrayList<Size> sameAspectSizes = new ArrayList<>();
    	for(Size size : choices)
    	{
    		if(Math.abs(((double)size.getWidth() / size.getHeight()) - basicAspectRatio) <= 0.1)
    		{
    			sameAspectSizes.add(size);
    		}
    	}    	
    	
    	if(!sameAspectSizes.isEmpty())
    		choices = sameAspectSizes;
    	
    	int index = 0;
    	
        for (int i = 0; i < choices.size(); i++)
        {
        	Size size = choices.get(i);
			if (Math.abs(size.getWidth() - desiredWidth) < diff)
			{
				if (size.getWidth() < 320 || size.getWidth() > 2048)
					continue;
				
				diff = Math.abs(size.getWidth() - desiredWidth);
				index = i;
			}
        }
        
        return choices.get(index);
    }
 
    
    /**
     * Runs once the preview surface exists, with the TextureView's width and height. It builds the
     * ImageReader at the selected JPEG size, chooses the preview size, derives the flash and focus
     * option lists, configures the buttons and the transform, then requests the camera permission;
     * only a grant leads to openCamera.
     */
    public final void setupCamera(int width, int height)
{
	boolean swappedDimensions = false;
	try {
		if (characteristics != null) {
			Size largest;
			// The saved or default index picks the JPEG size; an index of -1 makes get throw, the
			// catch below logs it, and the method still continues to configureTransform and the
			// permission request.
			if (wideFormat)
				largest = wideSizes.get(wideResolutionIndex);
			else
				largest = normalSizes.get(resolutionIndex);

			// The listener runs on backgroundHandler, so onStart must have started the thread
			// before this point.
			imageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(), ImageFormat.JPEG, 2);
			imageReader.setOnImageAvailableListener(imageListener, backgroundHandler);

			// Find out if we need to swap dimension to get the preview size relative to sensor
			// coordinate
			int displayRotation = getWindowManager().getDefaultDisplay().getRotation();
			sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
			switch (displayRotation) {
				case Surface.ROTATION_0:
				case Surface.ROTATION_180:
					if (sensorOrientation == 90 || sensorOrientation == 270)
						swappedDimensions = true;
					break;
				case Surface.ROTATION_90:
				case Surface.ROTATION_270:
					if (sensorOrientation == 0 || sensorOrientation == 180)
						swappedDimensions = true;
					break;
				default:
					Log.e(TAG, "Display rotation is invalid: " + displayRotation);
			}

			Point displaySize = new Point();
			getWindowManager().getDefaultDisplay().getSize(displaySize);

			int rotatedPreviewWidth = width;
			int rotatedPreviewHeight = height;
			int maxPreviewWidth = displaySize.x;
			int maxPreviewHeight = displaySize.y;

			if (swappedDimensions) {
				rotatedPreviewWidth = height;
				rotatedPreviewHeight = width;
				maxPreviewWidth = displaySize.y;
				maxPreviewHeight = displaySize.x;
			}

			// Caps apply after the swap, so they limit the sensor-relative width and height.
			if (maxPreviewWidth > MAX_PREVIEW_WIDTH)
				maxPreviewWidth = MAX_PREVIEW_WIDTH;

			if (maxPreviewHeight > MAX_PREVIEW_HEIGHT)
				maxPreviewHeight = MAX_PREVIEW_HEIGHT;

			// Both candidates come from the SurfaceTexture output sizes, each matching the aspect
			// of its family's default JPEG size; the normal candidate is used whenever it exists.
			widePreviewSize = chooseOptimalSize(configMap.getOutputSizes(SurfaceTexture.class), rotatedPreviewWidth, rotatedPreviewHeight, maxPreviewWidth, maxPreviewHeight, defaultWideSize);
			normalPreviewSize = chooseOptimalSize(configMap.getOutputSizes(SurfaceTexture.class), rotatedPreviewWidth, rotatedPreviewHeight, maxPreviewWidth, maxPreviewHeight, defaultNormalSize);

			if (normalPreviewSize != null)
				previewSize = normalPreviewSize;
			else
				previewSize = widePreviewSize;

			// Check if the flash is supported.
			Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
			// A missing FLASH_INFO_AVAILABLE entry counts as no flash.
			flashAvailable = available == null ? false : available;

			// buildFlashModes and updateButtons both read flashAvailable, so it must be set first.
			buildFlashModes(characteristics);

			autoFocusModes.clear();
			autoFocusModes.add(flashOffMode);
			if(autoFocusSupported)
				autoFocusModes.add(flashOnMode);
			
			updateButtons();
			
			// The offset is the longer screen side minus the capture button height, doubled when
			// the top bar still has buttons; for example a 1920 side, a 150-pixel button and a
			// non-empty top bar give 1920 - 300 = 1620.
			previewOffset = 0;
			captureButton.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			int buttonHeight = previewOffset + captureButton.getMeasuredHeight();
			if (topButtonBar.getChildCount() > 0)
				buttonHeight *= 2;

			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int screenHeight = metrics.heightPixels;
			int screenWidth = metrics.widthPixels;
			if (screenHeight <= screenWidth)
				screenHeight = screenWidth;

			previewOffset = screenHeight - buttonHeight;
		}
	} catch (Exception e) {
		Log.e(TAG, Log.getStackTraceString(e));
	}

	// Runs even when the block above failed; it returns early while previewSize is null.
	configureTransform(width, height);

    // запросим user permission
	PermissionHelper.request(new String[] {Manifest.permission.CAMERA}, this, null, new PermissionCallback() {
		@Override
		public void onGranted() {
			openCamera();
		}

		@Override
		public void onDenied(String[] permissions) {
			CodedException codedException = new CodedException((short) 292, "Cannot capture image since the user did not grant the required runtime permission.", null, (byte) 2);
			StartupDelegate delegate = ClientProxy.getInstance().activity.getSession();
			if (delegate != null) {
				delegate.reportException(codedException);
			}
			finish();
		}
	});
}

	/**
	 * Idempotent: onStart and every cameraStateCallback branch call it, and a second call keeps
	 * the existing thread and handler.
	 */
	public final void startBackgroundThread() {
		if (backgroundThread != null)
			return;
		backgroundThread = new HandlerThread("CameraBackground");
		backgroundThread.start();
		backgroundHandler = new Handler(backgroundThread.getLooper());
	}
	
	/**
	 * quitSafely lets already queued messages run and join waits for the thread to end; the fields
	 * are cleared only if join returns, so an interrupt leaves them set.
	 */
	public final void stopBackgroundThread() {
		if (backgroundThread != null) {
			backgroundThread.quitSafely();
			try {
				backgroundThread.join();
				backgroundThread = null;
				backgroundHandler = null;
			} catch (InterruptedException e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}
	}
	
    /**
     * Maps sensor orientation index 0..3 to icon angles 0, -90, ±180 and 90, choosing the sign of
     * 180 to match the current angle. When the two angles differ by more than 180, the start angle
     * is mirrored; for example, going from 180 to -90 animates from -180 to -90. One 250 ms
     * animation set, kept after it ends, is started on every icon that exists.
     */
    public void rotateIcons(int orientation)
    {
    	float newAngle = 0;
    	
        switch (orientation)
        {
            case 1:
                newAngle = -90;
                break;
            case 2: 
            	if (rotationAngle > 0) 
                	newAngle = 180;
                	else 
                	newAngle = -180;
                	break;
            case 3:
                newAngle = 90;
                break;
        }
        
        float oldAngle = rotationAngle;
        if ((oldAngle - newAngle) > 180 || (newAngle - oldAngle) > 180) 
        	oldAngle = oldAngle * -1;
        rotationAngle = newAngle;
        
        {
       	 	AnimationSet axisAnim = new AnimationSet(true);
            axisAnim.setInterpolator(new DecelerateInterpolator());
            axisAnim.setFillAfter(true);
            axisAnim.setFillEnabled(true);
            RotateAnimation rotationAnim = new RotateAnimation(oldAngle, newAngle,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotationAnim.setDuration(250);
            rotationAnim.setFillAfter(true);
            axisAnim.addAnimation(rotationAnim);
            
            if(captureButtonImage != null)
            	captureButtonImage.startAnimation(axisAnim);

            if(flashButtonImage != null)
         	   flashButtonImage.startAnimation(axisAnim);
            
            if(autoFocusButtonImage != null)
            	autoFocusButtonImage.startAnimation(axisAnim);
            
            if(brightnessButtonImage != null)
            	brightnessButtonImage.startAnimation(axisAnim);
            
            if(resolutionButtonImage != null)
            	resolutionButtonImage.startAnimation(axisAnim);
            
            if(switchRatioButtonImage != null)
            	switchRatioButtonImage.startAnimation(axisAnim);           
        }
    }
 
    @Override
	public void onOrientationChanged(int orientation)
    {
	
    	// Shifts the index by three modulo four when the device is reverse landscape, for example
    	// 1 becomes 0 and 0 becomes 3.
    	if(reverseLandscape)
    	{
    		orientation += 3;
    		orientation = orientation % 4;
    	}
    	
    	if(optionsPopup != null)
		{
			optionsPopup.applyRotation(orientation);
		}

		this.currentOrientation = orientation;
		rotateIcons(orientation);
    }
    
	/**
	 * Waits up to 3500 ms for cameraLock and returns without opening if it is not obtained. The
	 * permit stays held until cameraStateCallback releases it, and the callback runs on
	 * backgroundHandler, which must already exist.
	 */
	public final void openCamera()
	{
		CameraManager manager = (CameraManager) getSystemService(CAMERA_SERVICE);
						
		try
		{
			if (!cameraLock.tryAcquire(3500, TimeUnit.MILLISECONDS))
				return;

			manager.openCamera(cameraId, cameraStateCallback, backgroundHandler);
		}
		catch(CameraAccessException e)
		{
			Log.e(TAG, Log.getStackTraceString(e));
		}
		catch (InterruptedException e)
		{
			Log.e(TAG, Log.getStackTraceString(e));
		}
		catch (Exception e)
		{
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}

	/**
	 * Decodes the bitmap again on every call, including each touch down and up.
	 */
	public final void setImageFromResource(ImageView imageView, int resourceId)
	{
		imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), resourceId));
	}  

	/**
	 * Wires the flash button only when flash exists, removes the focus and brightness buttons in
	 * every case, and keeps the ratio switch only when switching is allowed. Removed buttons are
	 * set to null, so later equals checks in onTouch no longer match them.
	 */
	public final void updateButtons()
	{
		if (flashAvailable && flashButton != null)
		{
			flashButton.setOnClickListener(this);
			flashButton.setOnTouchListener(this);
		}
		else
		{
			topButtonBar.removeView(flashButton);
			flashButton = null;
		}

		// Auto focus and brightness options are not offered
		topButtonBar.removeView(autoFocusButton);
		autoFocusButton = null;
		topButtonBar.removeView(brightnessButton);
		brightnessButton = null;

		if (resolutionButton != null)
		{
			resolutionButton.setOnClickListener(this);
			resolutionButton.setOnTouchListener(this);
		}
		else
		{
			topButtonBar.removeView(resolutionButton);
			resolutionButton = null;
		}

		if (!ratioSwitchDisabled && switchRatioButton != null)
		{
			switchRatioButton.setOnClickListener(this);
			switchRatioButton.setOnTouchListener(this);
		}
		else
		{
			topButtonBar.removeView(switchRatioButton);
			switchRatioButton = null;
		}

		captureButton.setOnClickListener(this);
		captureButton.setOnTouchListener(this);
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		// Detects a landscape-natural device: for example ROTATION_0 with a landscape
		// configuration, or ROTATION_90 with a portrait one, sets reverseLandscape.
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int rotation = manager.getDefaultDisplay().getRotation();
		int orientation = getResources().getConfiguration().orientation;
		switch(rotation)
		{
		case Surface.ROTATION_0:
			if(orientation == Configuration.ORIENTATION_PORTRAIT)
				reverseLandscape = false;
			else
				reverseLandscape = true;
			break;
		case Surface.ROTATION_90:
			if(orientation == Configuration.ORIENTATION_PORTRAIT)
				reverseLandscape = true;
			else
				reverseLandscape = false;
			break;
		case Surface.ROTATION_180:
			if(orientation == Configuration.ORIENTATION_PORTRAIT)
				reverseLandscape = false;
			else
				reverseLandscape = true;
			break;
		case Surface.ROTATION_270:
			if(orientation == Configuration.ORIENTATION_PORTRAIT)
				reverseLandscape = true;
			else
				reverseLandscape = false;
			break;
		}

		// The activity is then pinned to portrait, and device rotation is shown by rotating the
		// icons instead.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Window window = getWindow();
		// requestWindowFeature has to run before setContentView, which happens later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if(getIntent().hasExtra("cameraOptionsFlashText"))
        {
        	flashLabel = getIntent().getStringExtra("cameraOptionsFlashText");
        }

        if(getIntent().hasExtra("cameraOptionsAutoFocusText"))
        {
        	autoFocusLabel = getIntent().getStringExtra("cameraOptionsAutoFocusText");
        }

        if(getIntent().hasExtra("cameraOptionsZoomText"))
        {
        	String cameraOptionsZoomText = getIntent().getStringExtra("cameraOptionsZoomText");
        }

        if(getIntent().hasExtra("cameraOptionsBrightnessText"))
        {
        	String cameraOptionsBrightnessText = getIntent().getStringExtra("cameraOptionsBrightnessText");
        }

        if(getIntent().hasExtra("cameraOptionsResolutionText"))
        {
        	resolutionLabel = getIntent().getStringExtra("cameraOptionsResolutionText");
        }

        if(getIntent().hasExtra("cameraOptionsFlashOffText"))
        {
        	flashOffMode = getIntent().getStringExtra("cameraOptionsFlashOffText");
        }

        if(getIntent().hasExtra("cameraOptionsFlashAutoText"))
        {
        	flashAutoMode = getIntent().getStringExtra("cameraOptionsFlashAutoText");
        }

        if(getIntent().hasExtra("cameraOptionsFlashOnText"))
        {
        	flashOnMode = getIntent().getStringExtra("cameraOptionsFlashOnText");
        }

        if(getIntent().hasExtra("cameraOptionsFlashTorchText"))
        {
        	flashTorchMode = getIntent().getStringExtra("cameraOptionsFlashTorchText");
        }
        
        // Restores the previous session's choices, with defaults of normal format, flash index 0
        // and no resolution (-1).
        SharedPreferences preferences = getSharedPreferences("cameraParametersPref", MODE_PRIVATE);                   

        wideFormat = preferences.getBoolean("key_isWideFormat", false);
        flashIndex = preferences.getInt("key_flash_index", 0);
        resolutionIndex = preferences.getInt("key_resolution_index", -1);
        wideResolutionIndex = preferences.getInt("key_wide_resolution_index", -1);  
		
		cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        double screenHeight = display.getHeight();
        double screenWidth = display.getWidth();
        screenAspectRatio = Double.valueOf(ASPECT_FORMAT.format(screenHeight / screenWidth).replace(",", "."));
        screenHeightPixels = displayMetrics.heightPixels;
        
        try
        {
            // Every camera that is not front-facing and has a stream map overwrites
            // characteristics, the size lists and cameraId, so the last qualifying camera in the
            // id list is the one used.
            for (String id : cameraManager.getCameraIdList())
            {
          	    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
		
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // Front facing cameras are skipped
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT)
                    continue;
                
                configMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (configMap == null)
                    continue;

            	
            	this.characteristics = characteristics;
            	int[] caps = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);

        		// More than one listed autofocus mode counts as autofocus support, since a list
        		// holding only OFF has one entry.
        		autoFocusSupported = caps.length > 1;

                List<Size> availablePictureSizes = Arrays.asList(configMap.getOutputSizes(ImageFormat.JPEG));
        		Log.i(TAG, "availablePictureSizes --------------------------------- \n\n\n");
                // Exact match after rounding: 1600x1200 and 1440x1080 both round to 1.33 and are
                // kept, while 1280x720 rounds to 1.78.
                normalSizes = filterSizesByAspect(availablePictureSizes, 1.33);

        		Log.i(TAG, "availablePictureSizesWideFormat --------------------------------- \n\n\n");
                wideSizes = filterSizesByAspect(availablePictureSizes, screenAspectRatio);

                defaultNormalSize = chooseSizeByAspect(availablePictureSizes, 1.33);
                defaultWideSize = chooseSizeByAspect(availablePictureSizes, screenAspectRatio);

                // Default resolution in each family is the size with width closest to 2048.
                Size defaultWideResolution = chooseSizeNearWidth(defaultWideSize, wideSizes, 2048);
                Size defaultNormalResolution = chooseSizeNearWidth(defaultNormalSize, normalSizes, 2048);

                if(defaultNormalResolution != null)
                {
                	// A saved index wins; only a negative one is replaced, and it stays -1 when
                	// the family has no default.
                	if(resolutionIndex < 0)
                		resolutionIndex = normalSizes.indexOf(defaultNormalResolution);
                }

                if(defaultWideResolution != null)
                {
                	if(wideResolutionIndex < 0)
                		wideResolutionIndex = wideSizes.indexOf(defaultWideResolution);
                }
                
        		Log.i(TAG, "defaultWideResolution = " + defaultWideResolution + "  defaultNormalResolution = " + defaultNormalResolution);
                
                // An empty normal family forces wide format and an empty wide family forces
                // normal, both disabling the switch; the normal check comes first.
                if(defaultNormalSize == null || normalSizes == null || normalSizes.isEmpty())
                {
                	ratioSwitchDisabled = true;
    				wideFormat = true;
                }
                else if(defaultWideSize == null || wideSizes == null || wideSizes.isEmpty())
                {
                	ratioSwitchDisabled = true;
                	wideFormat = false;
                }

                cameraId = id;
            }
        }
        catch(Exception e)
        {
			Log.e(TAG, Log.getStackTraceString(e));
        }
        
        backgroundColor = Color.parseColor("#19eeeeee");

		rootLayout = new RelativeLayout(this);
		// Touches are discarded while another visible window covers this one.
		rootLayout.setFilterTouchesWhenObscured(true);
		RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(rootLayoutParams);
		rootLayout.setGravity(Gravity.CENTER);

		containerLayout = new LinearLayout(this);
		containerLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		containerLayout.setOrientation(LinearLayout.VERTICAL);
		containerLayout.setGravity(Gravity.CENTER);

		topLayout = new RelativeLayout(this);
		topLayout.setBackgroundColor(Color.parseColor("#19eeeeee"));
		topLayout.setGravity(Gravity.CENTER);
		topLayout.setContentDescription("MenuTopLayout");

		previewLayout = new LinearLayout(this);
		previewLayout.setOrientation(LinearLayout.VERTICAL);
		StringUtils2.setLayoutSize(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, previewLayout);
		previewLayout.setGravity(Gravity.CENTER);
		previewLayout.setPadding(2, 2, 2, 2);
		previewLayout.setBackgroundColor(Color.WHITE);
		previewLayout.setContentDescription("TextureViewLayout");
		
		LayoutInflater inflater = LayoutInflater.from(this);
		topButtonBar = (LinearLayout)inflater.inflate(R.layout.camera2_view_top_button_bar, null);
		StringUtils2.setLayoutSize(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, topButtonBar);

		flashButton = (LinearLayout)topButtonBar.findViewById(R.id.flashButton);
		flashButtonImage = (ImageView)topButtonBar.findViewById(R.id.flashButtonImage);
		flashButton.setFocusable(false);
		flashButtonImage.setFocusable(false);

		autoFocusButton = (LinearLayout)topButtonBar.findViewById(R.id.autoFocusButton);
		autoFocusButtonImage = (ImageView)topButtonBar.findViewById(R.id.autoFocusButtonImage);
		autoFocusButton.setFocusable(false);
		autoFocusButtonImage.setFocusable(false);
		
		brightnessButton = (LinearLayout)topButtonBar.findViewById(R.id.brightnessButton);
		brightnessButtonImage = (ImageView)topButtonBar.findViewById(R.id.brightnessButtonImage);
		brightnessButton.setFocusable(false);
		brightnessButtonImage.setFocusable(false);
		
		resolutionButton = (LinearLayout)topButtonBar.findViewById(R.id.resolutionButton);
		resolutionButtonImage = (ImageView)topButtonBar.findViewById(R.id.resolutionButtonImage);
		resolutionButton.setFocusable(false);
		resolutionButtonImage.setFocusable(false);
		
		switchRatioButton = (LinearLayout)topButtonBar.findViewById(R.id.switchRatioButton);
		switchRatioButtonImage = (ImageView)topButtonBar.findViewById(R.id.switchRatioButtonImage);
		switchRatioButton.setFocusable(false);
		switchRatioButtonImage.setFocusable(false);

		inflater = LayoutInflater.from(this);
		rightButtonBar = (LinearLayout)inflater.inflate(R.layout.camera_view_right_button_bar, null);
		StringUtils2.setLayoutSize(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, rightButtonBar);
		rightButtonBar.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		captureButton = (LinearLayout)rightButtonBar.findViewById(R.id.captureButton);
		captureButtonImage = (ImageView)rightButtonBar.findViewById(R.id.captureButtonImage);
		captureButton.setFocusable(false);
		captureButtonImage.setFocusable(false);
		// The capture button starts disabled.
		captureButton.setEnabled(false);
		captureButtonImage.setEnabled(false);

		topLayout.addView(topButtonBar);

		textureView = new AspectTextureView(this);		
		previewLayout.addView(textureView);

		{
			bottomLayout = new RelativeLayout(this);
			bottomLayout.setBackgroundColor(Color.parseColor("#19eeeeee"));
			bottomLayout.setGravity(Gravity.CENTER);
			bottomLayout.addView(rightButtonBar);
			bottomLayout.setContentDescription("MenuTopLayout");
		}

        // Lays out the views for the current format without touching the camera; it also stamps
        // lastToggleTime, so a user toggle within 2000 ms of creation is ignored.
        switchRatio(false);
        setContentView(rootLayout);
        // The option lists must exist before onStart reaches setupCamera, which clears and refills
        // them.
        autoFocusModes = new ArrayList<>();
        flashModes = new ArrayList<>();
		// getFileStreamPath resolves the name inside the app's private files directory.
		tempImageFile = getBaseContext().getFileStreamPath("CaptureTempImage.jpg");

		// Both the accelerometer and the rotation vector sensor are registered at normal rate; any
		// failure here is only logged.
		orientationListener = new OrientationListener(this, this);
		try
		{
			orientationListener.sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			orientationListener.rotationSensor = orientationListener.sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
			orientationListener.accelerometer = orientationListener.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (orientationListener.sensorManager != null)
			{
				orientationListener.sensorManager.registerListener(orientationListener, orientationListener.accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
				orientationListener.sensorManager.registerListener(orientationListener, orientationListener.rotationSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
		catch (Exception e)
		{
			Log.e(orientationListener.tag, Log.getStackTraceString(e));
		}
    }

    @Override
	public void onDestroy()
    {
        // closeCamera checks each field for null, so running it again after onStop is harmless; it
        // also saves preferences once more.
        closeCamera();
        super.onDestroy();

		if(orientationListener != null)
		{
			SensorManager sensorManager = orientationListener.sensorManager;
			if(sensorManager != null)
				sensorManager.unregisterListener(orientationListener);
		}
    }

    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Back cancels with error=false; space behaves like a capture click but calls onClick
		// directly, so it works even after the click listener was removed.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent returnIntent = new Intent();
			returnIntent.putExtra("error", false);
			setResult(Activity.RESULT_CANCELED, returnIntent);
			finish();
		    return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_SPACE) 
		{
			onClick(captureButton);
			return true;
		}
		
		return false;
	}

	@Override 
	public void onStart() 
	{       
	    super.onStart();
		Log.i(TAG, "onStart");

		// The thread must exist before setupCamera because the reader listener and openCamera both
		// use backgroundHandler.
		startBackgroundThread();

		// When returning from a stop the surface is usually still available, so setup runs
		// directly instead of waiting for the listener.
		if (textureView.isAvailable())
		{
			setupCamera(textureView.getWidth(), textureView.getHeight());
		}
		else
		{
			textureView.setSurfaceTextureListener(textureListener);
		}
	}
	 
	@Override 
	public void onStop()
	{	    
	    super.onStop();
		Log.i(TAG, "onStop");

		// The camera is closed before the thread stops so that no callback is queued to a handler
		// that has been cleared.
		closeCamera();
		stopBackgroundThread();
	}

    /**
     * Resends the repeating preview request so that builder changes made by applyOption take
     * effect.
     */
    public final void updatePreview()
    {
        try
        {            
    		captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, backgroundHandler);
        }
        catch (Exception e)
        {
			Log.e(TAG, Log.getStackTraceString(e));
        }
    }

	/**
	 * Called on a tap release on the preview: sends one capture carrying an AF start trigger, then
	 * sets the trigger to IDLE and the mode to AUTO on the builder for later requests. Does
	 * nothing until a session and builder exist.
	 */
	public final void triggerAutoFocus()
	{
		if (captureSession != null && requestBuilder != null)
		{
			requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
					CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);

			requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
					CaptureRequest.CONTROL_AF_TRIGGER_START);

			try {
				captureSession.capture(requestBuilder.build(), captureCallback, backgroundHandler);
			} catch (Exception e) {
				e.printStackTrace();
			}

			requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
					CaptureRequest.CONTROL_AF_TRIGGER_IDLE);

			// Вернем режим автофокуса
			setAutoFocusMode(requestBuilder);
		}
	}

	/**
	 * With autofocus support, the first call only starts autofocus and arms autoFocusTriggered,
	 * leaving the state at PREVIEW; any later call, or any call without autofocus support, sets
	 * STATE_WAITING_LOCK before sending, so the result is handled by the lock branch.
	 */
	public final void lockFocus()
	{
		try
		{
			requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);

			if(autoFocusTriggered || !autoFocusSupported)
			{
				requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
				requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, null);
			}

			if(autoFocusTriggered || !autoFocusSupported)
			{
				captureState = STATE_WAITING_LOCK;
			}

			captureSession.capture(requestBuilder.build(), captureCallback, backgroundHandler);

			// Set after the capture is sent so that the preview case of captureCallback reacts to
			// the next FOCUSED_LOCKED state.
			autoFocusTriggered = true; //  нужно чтобы поймать callback captureCallback с AF_STATE_FOCUSED_LOCKED
		}
		catch (Exception e)
		{
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}

	/**
	 * Builds a still request whose only target is the ImageReader, copying the preview's AF
	 * regions, the AUTO focus mode, the current flash setting and the zoom crop. Returns silently
	 * without an open device.
	 */
	public static void takePicture(Camera2Activity activity) {
		try {
			if (null == activity.cameraDevice) {
				return;
			}
			final CaptureRequest.Builder builder = activity.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
			builder.addTarget(activity.imageReader.getSurface());

			MeteringRectangle[] focusMeteringAreas = activity.requestBuilder.get(CaptureRequest.CONTROL_AF_REGIONS);
			if(focusMeteringAreas != null)
				builder.set(CaptureRequest.CONTROL_AF_REGIONS, focusMeteringAreas);

			activity.setAutoFocusMode(builder);
			// restartCamera is false, so the flash settings are written straight into this builder
			// and nothing is sent to the preview.
			activity.applyFlashMode(builder, activity.flashIndex, false);

			int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
			// Example: display rotation 0 maps to 90, and with a sensor orientation of 90 this
			// gives (90 + 90 + 270) % 360 = 90.
			builder.set(CaptureRequest.JPEG_ORIENTATION, (ORIENTATIONS.get(rotation) + activity.sensorOrientation + 270) % 360);
			builder.set(CaptureRequest.SCALER_CROP_REGION, activity.cropRegion);

			CameraCaptureSession.CaptureCallback CaptureCallback = new CaptureResultCallback(activity);

			// The repeating preview stops before the still capture, and CaptureResultCallback
			// receives the capture's results.
			activity.captureSession.stopRepeating();
			activity.captureSession.capture(builder.build(), CaptureCallback, null);
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}

	/**
	 * Sends one AF cancel, sets the trigger back to IDLE, returns the state machine to PREVIEW and
	 * restarts the repeating preview with the shared builder.
	 */
	public static void cancelAutoFocus(Camera2Activity activity) {
		try {
			// Reset the auto-focus trigger
			activity.requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
			activity.captureSession.capture(activity.requestBuilder.build(), activity.captureCallback, activity.backgroundHandler);
			activity.requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
activity.captureState = STATE_PREVIEW;
			activity.captureSession.setRepeatingRequest(activity.requestBuilder.build(), activity.captureCallback, activity.backgroundHandler);
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}

	/**
	 * Always sets AUTO, whatever autoFocusIndex holds.
	 */
	public final void setAutoFocusMode(CaptureRequest.Builder builder) {
		builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
	}

	/**
	 * The state is set before the capture goes out so that its results are handled by the
	 * precapture case; the trigger is reset to IDLE afterwards so later requests built from the
	 * shared builder do not start precapture again.
	 */
	private void runPrecaptureSequence() {
		try {
			// This is how to tell the camera to trigger.
			requestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
			captureState = STATE_WAITING_PRECAPTURE;
			captureSession.capture(requestBuilder.build(), captureCallback, backgroundHandler);
			requestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}

	/**
	 * Called by the popup each time its selection moves. Unchanged values are ignored, and the
	 * resolution index is stored before switchResolution runs because the deferred switch reads
	 * the stored index.
	 */
	public static void applyOption(Camera2Activity activity, int type, int value) {
		switch(type) {
			case CAM_OPTION_FLASH:
				if (activity.flashIndex != value) {
					activity.flashIndex = value;

					activity.applyFlashMode(activity.requestBuilder, value, true);
					activity.updatePreview();
				}

				break;
			case CAM_OPTION_FOCUS:
				if (activity.autoFocusIndex != value) {
					activity.autoFocusIndex = value;

					activity.setAutoFocusMode(activity.requestBuilder);
					activity.updatePreview();
				}

				break;
			case CAM_OPTION_RESOLUTION:
				if(activity.wideFormat) {
					if (activity.wideResolutionIndex != value) {
						activity.wideResolutionIndex = value;
						activity.switchResolution(value);
					}
				}
				else if (activity.resolutionIndex != value) {
					activity.resolutionIndex = value;
					activity.switchResolution(value);
				}

				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.flashButton:
				showOptionsPopup(CAM_OPTION_FLASH, flashModes, flashIndex, flashLabel);
				break;

			case R.id.autoFocusButton:
				showOptionsPopup(CAM_OPTION_FOCUS, autoFocusModes, autoFocusIndex, autoFocusLabel);
				break;

			case R.id.resolutionButton:
				// Popup entries are the Size strings, such as 1600x1200, in the ascending-area
				// order of the list.
				ArrayList<String> cameraResolutions = new ArrayList<>();
				if(wideFormat)
				{
					for(Size s : wideSizes)
					{
						cameraResolutions.add(s.toString());
					}

					showOptionsPopup(CAM_OPTION_RESOLUTION, cameraResolutions, wideResolutionIndex, resolutionLabel);
				}
				else
				{
					for(Size s : normalSizes)
					{
						cameraResolutions.add(s.toString());
					}

					showOptionsPopup(CAM_OPTION_RESOLUTION, cameraResolutions, resolutionIndex, resolutionLabel);
				}
				break;

			case R.id.captureButton:
				captureOrientation = currentOrientation;
				lockFocus();
				// The click listener is removed so further taps cannot restart the capture
				// sequence.
				v.setOnClickListener(null);
				break;

			case R.id.switchRatioButton:
				switchRatio(true);
				break;
		}
	}

    /**
     * Buttons swap between pressed and normal images and return false so the click still fires;
     * the preview consumes every event, starting autofocus on release and passing each event to
     * handleZoom.
     */
    @Override
	public boolean onTouch(View v, MotionEvent motionEvent)
    {
    	if(v.equals(flashButton))
    	{
			int action = motionEvent.getAction();

            switch (action) 
            {
	            case MotionEvent.ACTION_DOWN :
	            	
	            	setImageFromResource(flashButtonImage, R.drawable.co_flash_neg);
	            	break;

	            case MotionEvent.ACTION_UP :
	            	
	            	setImageFromResource(flashButtonImage, R.drawable.co_flash);
	            	break;
			}

            flashButtonImage.invalidate();
    	}
    	else if(v.equals(autoFocusButton))
    	{
			int action = motionEvent.getAction();

			switch (action)
            {
	            case MotionEvent.ACTION_DOWN :

	            	setImageFromResource(autoFocusButtonImage, R.drawable.co_focus_neg);
	            	break;
	            
	            case MotionEvent.ACTION_UP : 
	            	
	            	setImageFromResource(autoFocusButtonImage, R.drawable.co_focus);
	            	break; 
			}

			flashButtonImage.invalidate();
    	}    
    	else if(v.equals(resolutionButton))
    	{
			int action = motionEvent.getAction();

			switch (action)
            {
	            case MotionEvent.ACTION_DOWN :
	   
	            	setImageFromResource(resolutionButtonImage, R.drawable.co_resolution_neg);
	            	break;
	            
	            case MotionEvent.ACTION_UP :

	            	setImageFromResource(resolutionButtonImage, R.drawable.co_resolution);
	            	break; 
            }

		    resolutionButtonImage.invalidate();
    	}    
    	else if(v.equals(brightnessButton))
    	{
			int action = motionEvent.getAction();

			switch (action)
            {
	            case MotionEvent.ACTION_DOWN :
	            	
	            	setImageFromResource(brightnessButtonImage, R.drawable.co_brightness_neg);
	            	break;
	            
	            case MotionEvent.ACTION_UP : 
	            	
	            	setImageFromResource(brightnessButtonImage, R.drawable.co_brightness);
	            	break; 
            }

			brightnessButtonImage.invalidate();
    	}     	
    	else if(v.equals(switchRatioButton))
    	{
			int action = motionEvent.getAction();

			switch (action)
            {
	            case MotionEvent.ACTION_DOWN:

	            	if(wideFormat)
	            		setImageFromResource(switchRatioButtonImage, R.drawable.co_ratio_standard_neg);
	            	else
	            		setImageFromResource(switchRatioButtonImage, R.drawable.co_ratio_wide_neg);
	            	break;
	            
	            case MotionEvent.ACTION_UP : 
	            	
					if(wideFormat)
						setImageFromResource(switchRatioButtonImage, R.drawable.co_ratio_standard);
					else
						setImageFromResource(switchRatioButtonImage, R.drawable.co_ratio_wide);
					break;
            }

			switchRatioButtonImage.invalidate();
    	}
    	else if(v.equals(captureButton))
    	{
    		int action = motionEvent.getAction();

            switch (action)
            {
            	case MotionEvent.ACTION_DOWN:
            	
	            	setImageFromResource(captureButtonImage, R.drawable.co_capture_neg);
	            	break;
	            
	            case MotionEvent.ACTION_UP :
	            	
	            	setImageFromResource(captureButtonImage, R.drawable.co_capture);
	            	break; 
            }

		    brightnessButtonImage.invalidate();
    	}
    	else if(v.equals(textureView))
    	{
    		try
    		{
				int action = motionEvent.getAction();

				switch (action)
				{
					case MotionEvent.ACTION_UP:
						triggerAutoFocus();
						break;
				}

    			handleZoom(motionEvent);
    		}
    		catch(Exception e)
    		{
    			Log.e(TAG, Log.getStackTraceString(e));
    		}

			return true;
    	}
    	
    	return false;
    }

    /**
     * Deferred resolution change: applies the stored index of the current format, and does nothing
     * once the camera has been closed.
     */
    private final Runnable pendingResolutionSwitch = new Runnable()
    {
        @Override
        public void run()
        {
            if (cameraDevice != null)
                switchResolution(wideFormat ? wideResolutionIndex : resolutionIndex);
        }
    };

    /**
     * Changes closer than 500 ms apart are postponed: for example, a call at 1000 ms after one at
     * 800 ms reschedules pendingResolutionSwitch to run 300 ms later, and removeCallbacks keeps
     * only the newest one. Otherwise it rebuilds the ImageReader at the chosen size and creates a
     * new session, which per camera2 replaces the current one; SessionReadyCallback receives the
     * new session.
     */
    public final void switchResolution(int index)
    {
    	long currentTime = System.currentTimeMillis();
    	
    	// Resolution changes closer than 500 ms apart are deferred until the interval has passed,
    	// then the stored index is applied. The index has already been stored by applyOption.
    	if((currentTime - lastResolutionChangeTime) < 500)
    	{
    		textureView.removeCallbacks(pendingResolutionSwitch);
    		textureView.postDelayed(pendingResolutionSwitch, 500 - (currentTime - lastResolutionChangeTime));
    		return;
    	}
    	lastResolutionChangeTime = currentTime;
    	
    	Size largest;
		if(wideFormat)
			largest = wideSizes.get(index);
		else
			largest = normalSizes.get(index);

		if (null != imageReader)
		{
			imageReader.close();
			imageReader = null;
		}

		imageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(), ImageFormat.JPEG, 2);
		imageReader.setOnImageAvailableListener(imageListener, backgroundHandler);		

        SurfaceTexture texture = textureView.getSurfaceTexture();
        texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
        Surface previewSurface = new Surface(texture);
        
        try
        {
			cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()), new SessionReadyCallback(this), null);
        }
        catch (Exception e)
        {
			Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * acquire has no timeout, so a close waits until a pending open has reported back. The flash
     * index is saved only when flash exists, while the resolution indices and format are always
     * saved.
     */
    public final void closeCamera()
    {
		try {
			cameraLock.acquire();

			if (null != captureSession)
			{
				captureSession.close();
				captureSession = null;
			}

			if (null != cameraDevice)
			{
				cameraDevice.close();
				cameraDevice = null;
			}

			if (null != imageReader)
			{
				imageReader.close();
				imageReader = null;
			}
		} catch (InterruptedException e) {
			Log.e(TAG, Log.getStackTraceString(e));
		} finally {
			cameraLock.release();
		}

		SharedPreferences preferences = getSharedPreferences("cameraParametersPref", MODE_PRIVATE);
	    SharedPreferences.Editor editor = preferences.edit();

        if(flashAvailable)
        	editor.putInt("key_flash_index", flashIndex);
 
        editor.putInt("key_resolution_index", resolutionIndex);
        editor.putInt("key_wide_resolution_index", wideResolutionIndex); 
        editor.putBoolean("key_isWideFormat", wideFormat); 
  	    
        editor.commit();
        editor.apply();
    }

	/**
	 * Upper limits for the sensor-relative preview size used by setupCamera.
	 */
	private static final int MAX_PREVIEW_WIDTH = 1920;
	private static final int MAX_PREVIEW_HEIGHT = 1080;
    /**
     * Keeps SurfaceTexture sizes within the limits whose height equals width*h/w in integer
     * arithmetic, splits them by whether they cover the requested preview size, and returns the
     * smallest covering one by area, else the largest non-covering one, else the first size.
     * Example with a 1600x1200 reference: 1440x1080 matches because 1440*1200/1600 = 1080. A null
     * reference throws inside the try and the method returns null.
     */
    public final Size chooseOptimalSize(Size[] sizes, int previewWidth, int previewHeight, int maxWidth, int maxHeight, Size aspectRatio)
    {
    	try
    	{
	        List<Size> bigEnough = new ArrayList<>();
	        List<Size> notBigEnough = new ArrayList<>();
	        int w = aspectRatio.getWidth();
	        int h = aspectRatio.getHeight();
	     
	        for (Size option : sizes)
	        {
	            if (option.getWidth() <= maxWidth && option.getHeight() <= maxHeight && option.getHeight() == option.getWidth() * h / w)
				{
	                if (option.getWidth() >= previewWidth && option.getHeight() >= previewHeight)
					{
	                    bigEnough.add(option);
	                } 
					else
					{
	                    notBigEnough.add(option);
	                }
	            }
	        }
	        
	      	//  Pick the smallest of those big enough. If there is no one big enough, pick the largest of those not big enough.
	    	if (bigEnough.size() > 0)
	    	{
	    		return Collections.min(bigEnough, new SizeAreaComparator());
	    	} 
	    	else if (notBigEnough.size() > 0)
	    	{
	    		return Collections.max(notBigEnough, new SizeAreaComparator());
	    	} 
	    	else 
	    	{
	    		Log.e(TAG, "Couldn't find any suitable preview size");
	    		return sizes[0];
	    	}
    	}
    	catch(Exception e)
    	{
			StringUtils2.logException(e, StringUtils2.prefixed("Exception: "), TAG);
    	}    
    	
    	return null;
    }

	/**
	 * Maps the preview buffer onto the view: the buffer is treated as portrait (height by width)
	 * unless reverseLandscape. For ROTATION_90 and ROTATION_270 the view is mapped onto a centred
	 * buffer rectangle, scaled to fill and rotated by 90*(rotation-2), which is -90 or 90.
	 * ROTATION_180 rotates by 180, and ROTATION_0 keeps the identity matrix.
	 */
	public final void configureTransform(int viewWidth, int viewHeight)
    {
    	if (null == textureView || null == previewSize)
        {
            return;
        }
        
    	int width = previewSize.getHeight();
        int height = previewSize.getWidth();
     
    	if(reverseLandscape)
    	{
    		width = previewSize.getWidth();
            height = previewSize.getHeight();
    	}
    	
        int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight );
        RectF bufferRect = new RectF(0, 0, width, height );
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation)
        {
            bufferRect.offset( centerX - bufferRect.centerX(), centerY - bufferRect.centerY() );
            matrix.setRectToRect( viewRect, bufferRect, Matrix.ScaleToFit.FILL );
            float scale = Math.max((float) viewHeight/width, (float) viewWidth/height);
            matrix.postScale( scale, scale, centerX, centerY );
            matrix.postRotate( 90*(rotation-2), centerX, centerY );
        }
		else if (Surface.ROTATION_180 == rotation)
		{
			matrix.postRotate( 180, centerX, centerY );
        }
         
        textureView.setTransform(matrix);
    }

    /**
     * Sorts a copy because binarySearch needs sorted input and the caller's array must not be
     * reordered.
     */
    public boolean containsMode(int[] modes, int mode) 
    {
        int[] modesCopy = modes.clone();

        Arrays.sort(modesCopy);

        return Arrays.binarySearch(modesCopy, mode) >= 0;
    }

	/**
	 * Lays out the views for the current format; with switchFormat it first closes the camera,
	 * stops the background thread and flips wideFormat. Calls within 2000 ms of the previous one
	 * are ignored.
	 */
	public final void switchRatio(boolean switchFormat)
	{
		long currentTime = System.currentTimeMillis();

		if((currentTime - lastToggleTime) < 2000)
			return;

		lastToggleTime = currentTime;

		if(switchFormat)
		{
			switchingFormat = true;
			closeCamera();
			stopBackgroundThread();
			wideFormat = !wideFormat;
		}

		containerLayout.removeAllViews();
		rootLayout.removeAllViews();

		// Wide format overlays the top and bottom bars on the full preview in a RelativeLayout
		// with the translucent background; normal format stacks them in a vertical LinearLayout
		// where each bar takes an equal share of the space left beside the preview, on black.
		if (wideFormat)
		{
			StringUtils2.setLayoutSize(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, previewLayout);
			textureView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			rootLayout.addView(topLayout);
			rootLayout.addView(previewLayout);
			rootLayout.addView(bottomLayout);

			RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			bottomLayout.setLayoutParams(bottomLayoutParams);

			RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			topLayout.setLayoutParams(topLayoutParams);

			topLayout.bringToFront();
			bottomLayout.bringToFront();

			topLayout.setBackgroundColor(backgroundColor);
			bottomLayout.setBackgroundColor(backgroundColor);
		} else
		{
			topLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
			bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
			StringUtils2.setLayoutSize(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, previewLayout);
			containerLayout.addView(topLayout);
			containerLayout.addView(previewLayout);
			containerLayout.addView(bottomLayout);

			rootLayout.addView(containerLayout);

			topLayout.setBackgroundColor(Color.BLACK);
			bottomLayout.setBackgroundColor(Color.BLACK);
		}

		if (wideFormat)
			setImageFromResource(switchRatioButtonImage, R.drawable.co_ratio_standard);
		else
			setImageFromResource(switchRatioButtonImage, R.drawable.co_ratio_wide);
	}

    /**
     * Order is Off, then Auto and On when the exposure modes allow them, then Torch whenever flash
     * exists; flashIndex refers to positions in this order, so a saved index depends on the same
     * camera capabilities.
     */
    public final void buildFlashModes(CameraCharacteristics characteristics)
    {
		flashModes.clear();
		flashModes.add(flashOffMode);
            
    	if(flashAvailable)
    	{
            int[] autoExposureModes = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
            
    		if (containsMode(autoExposureModes, CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH))
    		{
				flashModes.add(flashAutoMode);
            }
    
    		if (containsMode(autoExposureModes, CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH))
    		{
				flashModes.add(flashOnMode);
            }
    
			flashModes.add(flashTorchMode);
    	}			
	}

	/**
	 * Pressing the button of an open popup closes it, while a different type replaces it. The
	 * subclass forwards every selection step to applyOption straight away.
	 */
	public final void showOptionsPopup(int type, List<String> optionNames, int selectedIndex, String popupTitle)
    {
		boolean alreadyDisplayed = popupType == type && optionsPopup != null && optionsPopup.getParent() != null;

		if(alreadyDisplayed)
		{
			ViewParent parent = optionsPopup.getParent();

			if(parent != null)
				((ViewGroup)parent).removeView(optionsPopup);

			return;
		}

		popupType = type;

		if(optionsPopup != null && optionsPopup.getParent() != null)
			rootLayout.removeView(optionsPopup);

		optionsPopup = new CameraOptionsView(this, type, optionNames, selectedIndex, currentOrientation, popupTitle)
        {
			@Override
			public int selectPrevious()
			{
				int index = super.selectPrevious();

                Camera2Activity.applyOption(Camera2Activity.this, type, index);

				return index;
			}

			@Override
			public int selectNext()
			{
				int index = super.selectNext();
				
				Camera2Activity.applyOption(Camera2Activity.this, type, index);

				return index;
			}
        };

		rootLayout.addView(optionsPopup);
	}

	/**
	 * Stores the index, then looks up the label at that index in flashModes and sets the matching
	 * exposure and flash modes. With restartCamera, the preview is first resent with flash OFF and
	 * the mode is applied 300 ms later through a handler on the calling thread, then resent;
	 * without it, the builder is changed synchronously and nothing is sent.
	 */
	public final void applyFlashMode(CaptureRequest.Builder requestBuilder, final int values_index, boolean restartCamera) {
		this.flashIndex = values_index;

		if (flashAvailable) {
			final CaptureRequest.Builder _requestBuilder = requestBuilder;
			int delay = 0;

			try {
				if(restartCamera) {
					try {
						_requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);

						captureSession.setRepeatingRequest(_requestBuilder.build(), captureCallback, backgroundHandler);
					} catch (CameraAccessException e) {
						Log.e(TAG, Log.getStackTraceString(e));
					}
					delay = 300;
				}

				final boolean repeat = restartCamera;
				Runnable applyMode = new Runnable() {
					@Override
					public void run() {
						if (flashModes.get(values_index).equals(flashAutoMode)) {
							_requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
							_requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_SINGLE);
						} else if (flashModes.get(values_index).equals(flashOnMode)) {
							_requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
							_requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_SINGLE);
						} else if (flashModes.get(values_index).equals(flashTorchMode)) {
							_requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
							_requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
						} else if (flashModes.get(values_index).equals(flashOffMode)) {
							_requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
							_requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
						}

						if (!repeat)
							return;

						try {
							captureSession.setRepeatingRequest(_requestBuilder.build(), captureCallback, backgroundHandler);
						} catch (Exception e) {
							Log.e(TAG, Log.getStackTraceString(e));
						}
					}
				};

				if (repeat)
					new Handler().postDelayed(applyMode, delay);
				else
					applyMode.run();
			}
			catch (Exception e)
			{
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * Keeps sizes within 320..2048 by 240..1536 whose ratio, rounded to two decimals, equals the
	 * target exactly, and returns them sorted by ascending area. Example: 2048x1536 gives 1.33 and
	 * is kept for the normal target, while 2560x1920 is dropped by the bounds.
	 */
	public final List<Size> filterSizesByAspect(List<Size> sizes, double targetAspectRatio) {

		List<Size> filteredSizes = new ArrayList<>();

		if(sizes != null) {
			for	(Size s : sizes) {

				if (s.getWidth() > 2048 || s.getHeight() > 1536 || s.getWidth() < 320 || s.getHeight() < 240) {
					continue;
				}

				boolean matchesAspectRatio = false;

				try {
					double aspectRatio = Double.valueOf(ASPECT_FORMAT.format((double) s.getWidth() / (double) s.getHeight()).replace(",", "."));

					matchesAspectRatio = aspectRatio == targetAspectRatio;

					Log.i(TAG, "Size: " + s.toString() + " aspectRatio: " + aspectRatio + " desiredAspectRatio: " + targetAspectRatio);

				} catch (Exception e) {
					Log.e(TAG, StringUtils2.prefixed("matchesAspectRatio exception: ").append(e.getMessage()).toString());
				}

				if (matchesAspectRatio) {
					filteredSizes.add(s);
				}
			}
		}

		Collections.sort(filteredSizes, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				Size lhsSize = (Size)lhs;
				Size rhsSize = (Size)rhs;
				return lhsSize.getWidth() * lhsSize.getHeight() - rhsSize.getWidth() * rhsSize.getHeight();
			}
		});

		return filteredSizes;
	}

	/**
	 * Pinch changes zoomFactor by one step per event, and the crop shrinks the active array by the
	 * same margin on each side. Example with a 4000x3000 array, maxZoom 40 and zoomFactor 2.5
	 * (truncated to 2): cropW = 3900/100*2 = 78, which becomes 76 after clearing the low two bits;
	 * cropH = 2925/100*2 = 58, which becomes 56; this gives Rect(76, 56, 3924, 2944). Division
	 * happens before multiplication, and margins are rounded down to multiples of four.
	 */
	public final void handleZoom(MotionEvent event) throws Exception
	{
		// The camera's maximum digital zoom times ten, for example 4.0 becomes 40.
		float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) * 10;
		 
		Rect rect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                    
		if (event.getPointerCount() > 1)
		{
		    float currentFingerSpacing = (float) Math.sqrt((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1))
	            + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1)));
		 
		    if (lastPinchDistance != 0)
		    {
			    if (currentFingerSpacing > lastPinchDistance)
		        {
					if (maxZoom > zoomFactor)
						zoomFactor += zoomStep;
		        }
		        else if (currentFingerSpacing < lastPinchDistance)
		        {
					if (zoomFactor > 1)
						zoomFactor -= zoomStep;
		        }

		        int minW = (int) (rect.width() / (maxZoom));
		         
		        int minH = (int) (rect.height() / (maxZoom));
		         
		        int difW = rect.width() - minW;
		         
		        int difH = rect.height() - minH;
		        
		        int cropW = difW / 100 * (int) zoomFactor;
		        
		        int cropH = difH / 100 * (int) zoomFactor;
		        
		        cropW -= cropW & 3;
		        
		        cropH -= cropH & 3;
		        
		        cropRegion = new Rect(cropW, cropH, rect.width() - cropW, rect.height() - cropH);
		        
		        requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
		    }
		    
			lastPinchDistance = currentFingerSpacing;
		}
		 
		// The repeating request is resent on every touch event passed here, including
		// single-finger ones.
		captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, backgroundHandler);
	}
}
