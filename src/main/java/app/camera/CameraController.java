package app.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import app.barcode.BarcodeResult;
import app.log.ErrorLogger;
import app.scanner.ScanCoordinator;
import app.scanner.ScanView;

import com.honeywell.barcode.DecodeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Singleton that owns the one opened Camera, its preview buffer and the per-frame decode loop.
 * CameraPreview and BarcodeReader share its fields.
 */
public class CameraController
{
  // Class Variables
  public Camera camera;
  public Boolean useFrontCamera = false;
  public Boolean cameraOpened = false;
  public static CameraController instance = null;
  public Context context = null;
  public Boolean flashOn = false;
  public byte[] lastFrame = null;
  public int previewWidth = 0;
  public int previewHeight = 0;
  public int cameraId = -1;
  public int backCameraId = -1;
  public int frontCameraId = -1;
  public int frameCounter = 1;
  /**
   * Autofocus is requested after this many consecutive frames without a result.
   */
  public static int focusInterval = 8;
  /**
   * NV21 size for 1920x1080: 2,073,600 luma bytes plus half as many chroma bytes gives 3,110,400
   * bytes.
   */
  public byte frame[] = new byte[1920 * 1080 * 3 / 2]; // NV21 buffer for 1080p
  public DecodeManager decodeManager = null;
  public boolean autoFocusSupported = false;
  public boolean initialized = false;
  public boolean previewing = false;

  /**
   * Error callback
   */
  public Camera.ErrorCallback errorCallback = new Camera.ErrorCallback()
  {
    @Override
    public void onError(int error, Camera camera)
    {
      Log.e("HSMLog", "ERROR: " + error);
      // When the media server dies, the Camera object is unusable, so it is released and a new one
      // opened. When evicted, the device went to another client, so it is only released.
      if (error == Camera.CAMERA_ERROR_SERVER_DIED)
      {
        // Camera needs to be recreated
        releaseCamera();
        openCamera();
      }
      else if (error == Camera.CAMERA_ERROR_EVICTED)
      {
        // Just release the camera
        releaseCamera();
      }
    }
  };

  /**
   * Preview capture callback
   */
  public Camera.PreviewCallback previewCallback = new Camera.PreviewCallback()
  {
    @Override
    public void onPreviewFrame(byte[] imageData, Camera camera)
    {
      try
      {
        // With setPreviewCallbackWithBuffer, the buffer must be handed back after every frame or
        // no more frames arrive. Below, that happens only while the camera is open.
        if (cameraOpened && imageData != null)
        {
          Camera.Size size = camera.getParameters().getPreviewSize();
          final int width = size.width;
          final int height = size.height;
          final int length = width * height;
          // Only the luma plane is checked, so 640x480 needs more than 307,200 bytes. An exactly
          // equal length is also rejected. Returning here skips handing back the buffer, so frames
          // stop.
          if (imageData.length <= length)
          {
            String message = "Preview Size Is Not Valid!\r\nThe set preview size is " + width + "x" + height + "\r\nThe image returned is " + imageData.length + "bytes but should be at least " + length;
            Toast t = Toast.makeText(context, message, Toast.LENGTH_LONG);
            t.show();
            return;
          }

          // Create a copy to work with
          final byte[] imageCopy = new byte[length];
          System.arraycopy(imageData, 0, imageCopy, 0, imageCopy.length);

          // Decoding runs synchronously on the preview callback thread, before the views see the
          // frame.
          decodeFrame(CameraController.this, imageCopy, width, height);

          // Dispatch new frame to all windows
          List<ScanView> views = ScanCoordinator.views;
          try
          {
            // Views receive the shared buffer, not the copy. It is refilled after
            // addCallbackBuffer, so views must not keep it past the call.
            synchronized (ScanCoordinator.views)
            {
              for (ScanView view : ScanCoordinator.views)
                if (ScanCoordinator.active)
                  view.onPreviewFrame(imageData, width, height);
            }
          }
          catch (Exception e)
          {
            ErrorLogger.logException(e);
          }
        }

        // Clear callback
        if (cameraOpened)
          camera.addCallbackBuffer(frame);
      }
      catch (Exception e)
      {
        ErrorLogger.logException(e);
      }
    }
  };

  /**
   * Decodes the image data if possible
   */
  public static void decodeFrame(CameraController controller, byte[] imageData, int width, int height)
  {
    // Locking on the controller serializes decodes along with updates of lastFrame and the preview
    // size.
    synchronized (controller)
    {
      try
      {
        controller.lastFrame = imageData;
        controller.previewWidth = width;
        controller.previewHeight = height;

        // Ask barcode library to decode the frame
        BarcodeResult[] barcodeResults = controller.decodeManager.decodeResults(imageData, width, height);
        // A result resets the refocus counter. A miss lets it advance toward focusInterval.
        if (barcodeResults.length > 0)
        {
          ScanCoordinator.dispatchResults(barcodeResults);
          controller.refocusIfNeeded(true);
        }
        else
        {
          ScanCoordinator.resumeAll();
          controller.refocusIfNeeded(false);
        }
      }
      catch (Exception e)
      {
        ErrorLogger.logException(e);
      }
    }
  }

  /**
   * Constructor
   */
  public CameraController(Context ctx)
  {
    context = ctx;
    decodeManager = DecodeManager.getInstance(ctx);
    openCamera();
  }

  /**
   * Gets an instance of this object
   * @param ctx    The application context
   * @return The instance of this object
   */
  public static CameraController getInstance(Context ctx)
  {
    // This is not synchronized, and the context from the first call is kept.
    if (instance == null)
      instance = new CameraController(ctx);
    return instance;
  }

  /**
   * Release the Camera resources
   */
  public void releaseCamera()
  {
    try
    {
      // Repeated calls after release do nothing, because camera is then null.
      if (camera != null)
      {
        camera.release();
        cameraOpened = false;
        camera = null;
      }
    }
    catch (Exception e)
    {
      ErrorLogger.logException(e);
    }
  }

  /**
   * Turn on or off the flash light
   * @param turnOn If the flash light should be turned on
   */
  public void setTorch(boolean turnOn)
  {
    try
    {
      // Torch keeps the light on during preview, and ON is the fallback. If the supported list is
      // null, flashOn keeps its previous value. A null camera throws here and is logged.
      Camera.Parameters cameraParameters = camera.getParameters();
      if (turnOn)
      {
        List<String> sFlashModeSet = cameraParameters.getSupportedFlashModes();
        if (sFlashModeSet != null)
        {
          if (sFlashModeSet.contains(Camera.Parameters.FLASH_MODE_TORCH))
          {
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            flashOn = true;
          }
          else if (sFlashModeSet.contains(Camera.Parameters.FLASH_MODE_ON))
          {
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            flashOn = true;
          }
          else
            flashOn = false;
        }
      }
      else
      {
        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        flashOn = false;
      }
      camera.setParameters(cameraParameters);
    }
    catch (Exception e)
    {
      ErrorLogger.logException(e);
    }
  }

  /**
   * Refocus if needed
   */
  public final void refocusIfNeeded(boolean barcodeFound)
  {
    try
    {
      if (!cameraOpened)
        return;
      if (!autoFocusSupported)
        return;

      // If the flag written by setAimerEnabled is false, the counter stays at 1 and autofocus
      // never fires. Otherwise, with focusInterval 8, it fires on every 8th consecutive frame
      // without a result.
      if (!decodeManager.b || barcodeFound)
        frameCounter = 0;

      frameCounter++;
      if (frameCounter >= focusInterval && !barcodeFound)
      {
        frameCounter = 0;
        // A null callback means the focus outcome is not reported.
        camera.autoFocus(null);
      }
    }
    catch (Exception ex)
    {
      ErrorLogger.logException(ex);
    }
  }

  /**
   * Returns the ideal preview size
   * @return The preview size that most likely to work
   */
  public Camera.Size getPreviewSize2()
  {
    // Returns the first supported size if none pass the filters or an exception occurs.
    List<Camera.Size> allSizes = camera.getParameters().getSupportedPreviewSizes();
    Camera.Size currentSize = allSizes.get(0);
    int currentMinDiff = Integer.MAX_VALUE;
    try
    {
      WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
      Display display = manager.getDefaultDisplay();
      // Putting the larger side first makes the ratio independent of orientation and at least 1,
      // like camera sizes.
      Point screenSize = new Point(Math.max(display.getWidth(), display.getHeight()), Math.min(display.getWidth(), display.getHeight()));
      float screenRatio = (float)screenSize.x / (float)screenSize.y;
      float tolerance = 0.4f; // Tolerance for ratio in aspect ratio
      final int pixelLimit = 1000000; // Target amount of pixels
      final int minAmountOfPixels = 280 * 280; // Minimum distance below the target
      final int maxAmountOfPixels = 1920 * 1080; // Max amount of pixels
      final int idealAmountOfPixels = 640 * 480; // Min amount of pixels
      for (Camera.Size size : allSizes)
      {
        float newRatio = (float)size.width / (float)size.height;
        // Accepted sizes match the screen ratio within 0.4 and have between 307,200 and 921,600
        // pixels, which is at least 78,400 below 1,000,000. The largest such size wins. On a
        // 1920x1080 screen, 1280x720 (921,600) passes. 640x480 fails, because its ratio 1.333 is
        // 0.444 away from 1.778.
        int newMinDiff = pixelLimit - (size.width * size.height);
        if (Math.abs(screenRatio - newRatio) <= tolerance) // Same ratio
        {
          if (newMinDiff < minAmountOfPixels) // Stay far enough below the target
            continue;
          if (size.width * size.height > maxAmountOfPixels) // Accept resolutions up to 1080p
            continue;
          if (size.width * size.height < idealAmountOfPixels) // Accept resolution greater then or equal to VGA
            continue;
          if (Math.abs(newMinDiff) < currentMinDiff) // Smallest difference from the target
          {
            currentSize = size;
            currentMinDiff = Math.abs(newMinDiff);
          }
        }
      }
    }
    catch (Exception e)
    {
      ErrorLogger.logException(e);
    }
    return currentSize;
  }

  /**
   * Resets the focus
   */
  public void resetFocus()
  {
    try
    {
      // The focus mode is switched to another mode and back so the driver restarts focusing from
      // the original mode. If none of the three modes is supported, the same mode is written
      // twice. A null mode list throws and is logged.
      camera.cancelAutoFocus();

      // Update parameters to get current focus mode
      Camera.Parameters params = camera.getParameters();
      String focusModeOld = params.getFocusMode();

      // Bounce focus mode to another mode
      List<String> focusModes = params.getSupportedFocusModes();
      if (focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY))
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
      else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
      else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
      camera.setParameters(params);

      // Return to original focus mode
      params.setFocusMode(focusModeOld);
      camera.setParameters(params);
    }
    catch (Exception e)
    {
      ErrorLogger.logException(e);
    }
  }

  /**
   * Open the camera for use
   */
  public void openCamera()
  {
    try
    {
      // Does nothing when the camera is already open, so the preview and the reader can call it
      // repeatedly.
      if (!cameraOpened)
      {
        boolean isAnyCameraOpen = false;

        // Search for camera Ids
        for (int cameraIndex = 0; ; cameraIndex++)
        {
          try
          {
            if (cameraIndex >= Camera.getNumberOfCameras())
              break;
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraIndex, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
              frontCameraId = cameraIndex;
            else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
              backCameraId = cameraIndex;
          }
          catch (Exception e)
          {
            ErrorLogger.logException(e);
            break;
          }
        }
        // When both facings exist, useFrontCamera keeps its current value, which is false by
        // default. The ids persist across calls.
        if (frontCameraId >= 0 && backCameraId == -1)
          useFrontCamera = true;
        else if (frontCameraId == -1 && backCameraId >= 0)
          useFrontCamera = false;
        else if (frontCameraId == -1 && backCameraId == -1)
        {
          // NO CAMERAS ARE AVAILABLE
          return;
        }
        if (useFrontCamera)
        {
          try
          {
            // Lets try to open the front camera
            for (int cameraIndex = 0; cameraIndex < Camera.getNumberOfCameras(); cameraIndex++)
            {
              Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
              Camera.getCameraInfo(cameraIndex, cameraInfo);
              if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
              {
                // Found the front camera, lets open it
                camera = Camera.open(cameraIndex);
                cameraId = cameraIndex;
                isAnyCameraOpen = true;
                break;
              }
            }
          }
          catch (Exception e)
          {
            ErrorLogger.logException(e);
          }
        }

        // Make sure we at least have one camera available
        if (!isAnyCameraOpen)
        {
          // No-argument open takes the first back-facing camera. Up to 10 attempts one second
          // apart can block the caller about 10 seconds. If every attempt fails, camera stays
          // null.
          for (int t = 0; t < 10; t++) // Retry 10 times
          {
            try
            {
              // Attempt to open the Camera
              camera = Camera.open();
            }
            catch (Exception e)
            {
              Thread.sleep(1000); // Wait 1 second
              continue;
            }
            break; // Success
          }
          if (camera == null)
            return;
          // cameraId becomes 0 whichever camera open() chose. Orientation in CameraPreview uses
          // this id.
          cameraId = 0; // Default camera
        }

        // We did open a camera
        cameraOpened = true;

        // Set proper error callback
        camera.setErrorCallback(errorCallback);

        // Initialize. Parameters are configured on every open, since a reopened camera starts
        // with defaults.
        configureParameters();
        if (!initialized)
        {
          initialized = true;
        }
      }
    }
    catch (Exception e)
    {
      ErrorLogger.logException(e);
    }
  }

  @TargetApi(9)
  public final void configureParameters()
  {
    try
    {
      // Configure parameters
      Camera.Parameters params = camera.getParameters();
      String model = Build.MODEL.toLowerCase(Locale.ENGLISH);
      // For these models, the first listed size and a fixed 30 fps are used. Fps ranges are in
      // frames per second times 1000.
      if (model.contains("glass"))
      {
        // ON GLASS CHOOSE THE FIRST SIZE
        List<Camera.Size> prevSizes = params.getSupportedPreviewSizes();
        Camera.Size preferredSize = prevSizes.get(0);
        params.setPreviewSize(preferredSize.width, preferredSize.height);
        params.setPreviewFpsRange(30000, 30000);
      }
      else
      {
        Camera.Size previewSize = getPreviewSize2();
        params.setPreviewSize(previewSize.width, previewSize.height);
        try
        {
          List<int[]> fpsRanges = params.getSupportedPreviewFpsRange();
          if (fpsRanges != null)
          {
            // Use the last supported range
            int[] preferredRange = fpsRanges.get(fpsRanges.size() - 1);
            params.setPreviewFpsRange(preferredRange[0], preferredRange[1]);
          }
        }
        catch (Exception e)
        {
          ErrorLogger.logException(e);
        }

        // Prefer ISO 800 when available
        String isoValues = params.get("iso-values");
        if (isoValues != null)
        {
          String[] isoValuesArray = isoValues.split(",");
          if (isoValuesArray != null && isoValuesArray.length > 0)
          {
            for (String isoStr : isoValuesArray)
            {
              if (isoStr.equals("800") || (isoStr.toUpperCase()).equals("ISO800"))
              {
                // USE ISO800
                params.set("iso", isoStr);
                break;
              }
            }
          }
        }
      }

      try
      {
        // Set the focus areas only if device supports it
        if (params.getMaxNumFocusAreas() > 0)
        {
          List<Camera.Area> arrFocusArea = new ArrayList<Camera.Area>();
          // Focus coordinates span -1000 to 1000 across the frame, so ±333 covers the middle third
          // on each axis. 1000 is the maximum weight.
          int nFocusWidth = 333;
          Rect focusRect = new Rect(-nFocusWidth, -nFocusWidth, nFocusWidth, nFocusWidth);
          arrFocusArea.add(new Camera.Area(focusRect, 1000));
          params.setFocusAreas(arrFocusArea);
        }
      }
      catch (Exception e)
      {
        ErrorLogger.logException(e);
      }

      // Set AutoFocus over default
      List<String> focusModes = params.getSupportedFocusModes();
      // Macro is preferred over auto. If neither is supported, autoFocusSupported stays false and
      // refocusIfNeeded never triggers autofocus.
      if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO))
      {
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
        autoFocusSupported = true;
      }
      else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
      {
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        autoFocusSupported = true;
      }

      // Color channels types
      List<Integer> prevFormats = params.getSupportedPreviewFormats();
      // The frame buffer and the luma-size check assume NV21 layout.
      if (prevFormats != null && prevFormats.contains(ImageFormat.NV21))
        params.setPreviewFormat(ImageFormat.NV21);

      // Adjust Zoom level
      if (params.isZoomSupported())
        params.setZoom(0);

      // Adjust picture size
      List<Camera.Size> picSizes = params.getSupportedPictureSizes();
      if (picSizes != null && picSizes.size() > 0)
      {
        Camera.Size preferredSize = params.getSupportedPictureSizes().get(0);
        params.setPictureSize(preferredSize.width, preferredSize.height);
      }
      // Affects only still pictures, not preview frames.
      params.setJpegQuality(100);

      // Set the parameters
      camera.setParameters(params);
    }
    catch (Exception e)
    {
      ErrorLogger.logException(e);
    }
  }
}
