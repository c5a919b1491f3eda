package app.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import app.log.ErrorLogger;
import app.scanner.ScanCoordinator;
import app.scanner.ScanView;

import java.util.List;

/**
 * Surface that runs the preview on the shared controller and tells the ScanCoordinator views when
 * the surface appears and goes away.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
  // Class Variables
  public CameraController controller = null;
  public Context context = null;
  public SurfaceHolder surfaceHolder = null;

  /**
   * Constructor
   * @param ctx The application context
   */
  public CameraPreview(Context ctx)
  {
    super(ctx);

    context = ctx;
    try
    {
      controller = CameraController.getInstance(ctx);
      controller.openCamera();
      SurfaceHolder holder = getHolder();
      holder.addCallback(this);
      // Push buffers were required for camera preview before API 11. Later versions ignore this
      // call.
      holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    catch (Exception e)
    {
      ErrorLogger.logException(e);
    }
  }

  // Starts the preview window
  public final Boolean startPreview(SurfaceHolder holder)
  {
    try
    {
      controller.openCamera();
      controller.camera.setPreviewDisplay(holder);
      // When preview is still running, the display is rebound, but no second buffer is added and
      // preview is not restarted.
      if (!controller.previewing)
      {
        controller.camera.addCallbackBuffer(controller.frame);
        controller.camera.setPreviewCallbackWithBuffer(controller.previewCallback);
        controller.camera.startPreview();
        controller.previewing = true;
      }
      return true;
    }
    catch (Exception e)
    {
      // Log unexpected exceptions
      ErrorLogger.logException(e);
    }
    return false;
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
    // ROTATE PREVIEW IMAGE TO MATCH DEVICE ORIENTATION
    WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

    int rotation = windowManager.getDefaultDisplay().getRotation();
    // cameraId is 0 after the fallback open, whichever facing that camera has.
    setCameraDisplayOrientation(rotation, controller.cameraId);
  }

  // Set the camera orientation to match the device rotation
  @TargetApi(9)
  private void setCameraDisplayOrientation(int rotation, int cameraId)
  {
    try
    {
      // Determine the orientation of the device
      int degrees = 0;
      switch (rotation)
      {
        case Surface.ROTATION_0: degrees = 0; break;
        case Surface.ROTATION_90: degrees = 90; break;
        case Surface.ROTATION_180: degrees = 180; break;
        case Surface.ROTATION_270: degrees = 270; break;
      }

      // Determine the camera orientation and set it properly
      int result = -1;
      try
      {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        // Front cameras are mirrored, so the angle is inverted. A back camera at orientation 90 on
        // a device at 90 gives 0. A front camera at 270 on a device at 0 gives 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
          result = (360 - (info.orientation + degrees) % 360) % 360;
        else
          result = (info.orientation - degrees + 360) % 360;
      }
      catch (Exception e)
      {
        ErrorLogger.logException(e);
        result = -1;
      }
      controller.camera.setDisplayOrientation(result);
    }
    catch (Exception e)
    {
      ErrorLogger.logException(e);
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder)
  {
    surfaceHolder = holder;
    try
    {
      if (this.startPreview(holder))
      {
        List<ScanView> views = ScanCoordinator.views;
        try
        {
          // active is set before the views resume, so frames from previewCallback reach them at
          // once.
          ScanCoordinator.active = true;
          synchronized (ScanCoordinator.views)
          {
            for (ScanView view : ScanCoordinator.views)
              view.onResume2();
          }
        }
        catch (Exception e)
        {
          ErrorLogger.logException(e);
        }
      }
    }
    catch (Exception e)
    {
      ErrorLogger.logException(e);
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder)
  {
    try
    {
      // Views are paused before preview stops, so they stop acting on frames first.
      ScanCoordinator.pauseAll();
      if (controller.cameraOpened)
      {
        controller.resetFocus();
        // On model "C771", preview keeps running and previewing stays true, so the next
        // surfaceCreated only rebinds the display.
        if (!Build.MODEL.equals("C771"))
        {
          controller.previewing = false;
          controller.camera.stopPreview();
        }
      }
    }
    catch (Exception e)
    {
      // Log unexpected exceptions
      ErrorLogger.logException(e);
    }
  }
}
