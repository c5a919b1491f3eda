package app.barcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.widget.Toast;

import app.camera.CameraController;
import app.log.ErrorLogger;
import app.scanner.overlay.ResultScanView;

import com.honeywell.barcode.DecodeManager;
import com.honeywell.camera.HSMCameraPreview;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Wraps the decoder and the shared CameraController. getInstance keeps a single instance.
 */
public class BarcodeReader
{
  // Class Variables
  public static BarcodeReader instance = null;
  public Context context = null;
  public CameraController cameraController = null;
  public DecodeManager decodeManager = null;
  public ResultScanView scanSession = null;

  /**
   * Constructor
   */
  public BarcodeReader(Context ctx)
  {
    try
    {
      context = ctx;
      Intent intent = new Intent(ctx, HSMCameraPreview.class);
      cameraController = CameraController.getInstance(ctx);
      decodeManager = DecodeManager.getInstance(ctx);
      // If no decode manager is returned, a notice is shown and construction stops, leaving
      // decodeManager and scanSession null. Later calls that use decodeManager then throw inside
      // their try blocks, get logged, or return -1 or false.
      if (decodeManager == null)
      {
        Toast t = Toast.makeText(ctx, "This app is no longer valid, please contact a representative.", Toast.LENGTH_LONG);
        t.show();
        return;
      }
      if (scanSession == null)
        scanSession = new ResultScanView(ctx);
    }
    catch (Exception e)
    {
      // Log unexpected exceptions
      ErrorLogger.logException(e);
    }
  }

  /**
   * Get a reference to this object's instance
   * @return The instance of this object
   */
  public static BarcodeReader getInstance(Context ctx)
  {
    // This is not synchronized, and the context from the first call is kept. Contexts passed later
    // are ignored.
    if (instance == null)
      instance = new BarcodeReader(ctx);
    return instance;
  }

  /**
   * Disables the specific symbologies in the array
   * @param symsToDisable An array of symbologies to disable
   */
  public void disableSymbologies(int[] symsToDisable)
  {
    try
    {
      HashMap<String, String> hash = new HashMap<String, String>();
      for(int symbology : symsToDisable)
      {
        hash.put("Id", String.valueOf(symbology));
      }

      // Attempt to disable each property
      for (int t = 0; t < symsToDisable.length; t++)
      {
        // Any id from 1 to 30 writes 0 to the same single group property, so the call is identical
        // whichever of those ids is passed.
        if (symsToDisable[t] >= 1 && symsToDisable[t] <= 30) // Ids 1-30 are set through the group property
          decodeManager.SetProperty(437321729, 0);
        else
          decodeManager.SetProperty(symsToDisable[t], 0);
      }
    }
    catch (Exception e)
    {
      // Log unexpected exceptions
      ErrorLogger.logException(e);
    }
  }

  /**
   * Sets the aimer flag on the decode manager
   * @param isEnabled If this should be enabled
   */
  public void setAimerEnabled(boolean isEnabled)
  {
    try
    {
      DecodeManager decode = decodeManager;
      // Does nothing when no decode manager was obtained.
      if(decode != null)
        decode.b = isEnabled;
    }
    catch (Exception e)
    {
      // Log unexpected exceptions
      ErrorLogger.logException(e);
    }
  }

  /**
   * Enable the specific symbologies in the array
   * @param symsToEnable An array of symbologies to enable
   */
  public boolean enableSymbologies(int[] symsToEnable)
  {
    try
    {
      HashMap<String, String> hash = new HashMap<String, String>();
      for(int symbology : symsToEnable)
      {
        hash.put("SymbologyId", String.valueOf(symbology));
      }

      // Attempt to enable each property
      boolean successful = true;
      for (int t = 0; t < symsToEnable.length; t++)
      {
        int value = 0x01;
        // For ids 1 to 30, the id itself is the value written to the group property, with one call
        // per id.
        if (symsToEnable[t] >= 1 && symsToEnable[t] <= 30) // Ids 1-30 are set through the group property
          successful &= decodeManager.SetProperty(437321729, symsToEnable[t]) == 1;
        else
        {
          // The listed ids get a wider value than 0x01. Every other id outside 1 to 30 is written
          // with 0x01.
          switch (symsToEnable[t])
          {
            case 436367361:
            case 436375553:
              value = 0x03;
              break;
            case 436371457:
              value = 0x7F;
              break;
            case 436379649:
              value = 0x0F;
              break;
          }
          successful &= decodeManager.SetProperty(symsToEnable[t], value) == 1;
        }
      }
      return successful;
    }
    catch (Exception e)
    {
      // Log unexpected exceptions
      ErrorLogger.logException(e);
    }
    // Also reached when an exception is logged, for example when decodeManager is null.
    return false;
  }

  /**
   * Get a reference to the active Camera object
   * @return Reference to the active Camera object
   */
  public Camera getCamera()
  {
    try
    {
      if (cameraController == null)
        return null;
      // This may acquire the device, since openCamera opens it if it is not already open. It
      // returns null if opening failed.
      cameraController.openCamera();
      return cameraController.camera;
    }
    catch (Exception e)
    {
      // Log unexpected exceptions
      ErrorLogger.logException(e);
    }
    return null;
  }

  /**
   * Gets the status of the flash light
   * @return Status of the flash light
   */
  public boolean isFlashOn()
  {
    boolean isFlashOn = false;
    try
    {
      if (cameraController != null)
        isFlashOn = cameraController.flashOn;
    }
    catch (Exception e)
    {
      // Log unexpected exceptions
      ErrorLogger.logException(e);
    }
    return isFlashOn;
  }

  /**
   * Set a Honeywell SDK property to a value
   * @param property The property to set
   * @param value The value to set
   * @return The result of SetProperty, or -1 if it could not be called
   */
  public int setProperty(int property, int value)
  {
    try
    {
      if (decodeManager != null)
        return decodeManager.SetProperty(property, value);
    }
    catch (Exception e)
    {
      // Log unexpected exceptions
      ErrorLogger.logException(e);
    }
    // Also returned after a logged exception, so -1 does not always mean the decoder is absent.
    return -1;
  }
  
  /**
   * Sets the centering mode of the decoder
   * @param mode The centering mode to use
   */
  public void setCenteringMode(CenteringMode mode)
  {
    try
    {
      // Each mode maps to one value of the same decoder property: 0, 2 or 3. A null mode throws at
      // the switch and is logged.
      switch (mode)
      {
        case OFF:
          setProperty(436211723, 0);
          break;
        case CENTERING:
          setProperty(436211723, 2);
          break;
        case WINDOWING:
          setProperty(436211723, 3);
          break;
      }
    }
    catch (Exception e)
    {
      // Log unexpected exceptions
      ErrorLogger.logException(e);
    }
  }

  /** The decode window in percent of the preview (left, top, right, bottom); null for the whole frame. */
  public int[] windowPercentages = null;

  /**
   * Sets the decode window that the WINDOWING centering mode uses, in percent of the preview.
   */
  public void setWindowPercentages(int left, int top, int right, int bottom)
  {
    windowPercentages = new int[] {left, top, right, bottom};
  }

  /**
   * Turns on or off the camera flash light
   * @param turnOn If the flash light should be turned on
   */
  public void setFlash(boolean turnOn)
  {
    try
    {
      // Does nothing when no controller exists.
      if (cameraController != null)
        cameraController.setTorch(turnOn);
    }
    catch (Exception e)
    {
      // Log unexpected exceptions
      ErrorLogger.logException(e);
    }
  }

  /**
   * The last camera frame that was decoded, as a bitmap; null when there is none.
   */
  public Bitmap getImage()
  {
    try
    {
      CameraController cc = cameraController;
      if (cc == null || cc.lastFrame == null || cc.previewWidth <= 0 || cc.previewHeight <= 0)
        return null;
      synchronized (cc)
      {
        // The frames are NV21; they go through JPEG to become a bitmap.
        YuvImage yuv = new YuvImage(cc.lastFrame, ImageFormat.NV21, cc.previewWidth, cc.previewHeight, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        yuv.compressToJpeg(new Rect(0, 0, cc.previewWidth, cc.previewHeight), 90, out);
        byte[] jpeg = out.toByteArray();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
      }
    }
    catch (Exception e)
    {
      // Log unexpected exceptions
      ErrorLogger.logException(e);
      return null;
    }
  }
}
