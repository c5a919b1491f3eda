/*
 * Shows the live camera preview in a single SurfaceView child and opens the camera through the
 * CameraManager2 singleton when constructed. Measuring copies the manager's preview size, and
 * layout later reads it, so onMeasure must run before onLayout uses the unmatched-aspect branch.
 * Layout either stretches the surface over the whole display or centres it at a width scaled to
 * the view's height. Creating the surface starts the preview on it, and destroying the surface
 * stops the preview and closes the driver.
 */
package camera.ui.option;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.camera4.CameraManager2;
import app.ui.input.DisplayUtils;

public class CameraPreviewView extends ViewGroup implements SurfaceHolder.Callback {
	public final String tag = CameraPreviewView.class.getSimpleName();
	public final SurfaceView surfaceView;
	public final SurfaceHolder surfaceHolder;
	public Camera.Size previewSize;
	public final Context context;
	public boolean cameraOpened = false;
	
	public CameraPreviewView(Context ctxt, String[] flashModes, String[] whiteBalanceModes) {
		super(ctxt);
		context = ctxt;
		
		surfaceView = new SurfaceView(ctxt);
		addView(surfaceView);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Older platform versions need the push-buffers type for a camera preview surface; newer
		// ones set it themselves.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		try {
			// Any exception while opening is logged, and cameraOpened keeps its false default.
			cameraOpened = CameraManager2.getInstance().openDriver(ctxt, flashModes, whiteBalanceModes);
		} catch (Exception e) {
			Log.e(tag, Log.getStackTraceString(e));
		}
	}

	/**
	 * Returns the inner SurfaceView's holder, which is the one registered with this callback.
	 */
	public SurfaceHolder getHolder() {
		return surfaceHolder;
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		View child = getChildAt(0);
		Log.i("SURFACE", "onMeasure onLayout() changed=" + changed + " l=" + l + " t=" + t + " r=" + r + " b=" + b);
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (CameraManager2.getInstance().isPreviewAspectMatched()) {
			// When the aspect matches, the child is sized to the full display rather than to this
			// view's bounds.
			child.layout(0, 0, display.getWidth(), display.getHeight());
		} else {
			int width = r - l;
			int height = b - t;
			
			// center the preview horizontally at its scaled width
			int padding = (width - DisplayUtils.scaleSize(previewSize.width, previewSize.height, (float)height / (float)previewSize.height).width) / 2;
			
			// If the scaled width is 960 in a view 1280 wide, padding is (1280 - 960) / 2 = 160,
			// so the child spans x 160 to 1120 at full height.
			child.layout(padding, 0, width - padding, height);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Refreshed on every measure pass so that the following layout pass scales against the
		// manager's current preview size.
		previewSize = CameraManager2.getInstance().previewSize;
		Log.i("SURFACE", "onMeasure surfaceViewSize=" + previewSize);
		
		// With a zero-ish suggested minimum, the final size is effectively whatever the parent's
		// measure spec allows.
		int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		Log.i("SURFACE", "onMeasure setMeasuredDimension() width=" + width + " height=" + height);
		setMeasuredDimension(width, height);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.i("SURFACE", "onSurfaceChanged format=" + format + " width=" + width + " height=" + height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("SURFACE", "surfaceCreated() holder=" + holder);
		CameraManager2 manager = CameraManager2.getInstance();
		if (manager.camera != null) {
			// The previewing flag keeps a recreated surface from calling startPreview a second
			// time on a camera that is already previewing.
			if (!manager.previewing) {
				try {
					manager.camera.setPreviewDisplay(holder);
				} catch (Exception e) {}
				manager.camera.startPreview();
				manager.previewing = true;
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("SURFACE", "surfaceDestroyed()");
		// The preview is stopped before the driver is closed.
		CameraManager2.getInstance().stopPreview();
		CameraManager2.getInstance().closeDriver2();
		cameraOpened = false;
	}

}
