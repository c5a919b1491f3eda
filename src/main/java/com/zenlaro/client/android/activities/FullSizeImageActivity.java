/*
 * Shows a stored JPEG full screen and lets the user pan it with one finger, pinch-zoom it with
 * two, and close it with a double tap or the Back or Enter key. onCreate reads the temp file only
 * when the intent extra says it was stored, decodes it with a size-based factor, and centres it
 * through matrix. onTouch moves between touchMode 0 (idle), 1 (drag) and 2 (pinch), rebuilding
 * matrix from savedMatrix on each move. tapHandler, timer and doubleTapPending share the
 * double-tap state. Every close path recycles bitmap, and onDestroy also cancels timer.
 */
package com.zenlaro.client.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.camera3.BaseActivity;
import app.camera3.ClientProxy;
import app.timer.HandlerTimerTask;
import image.header.view.ViewFactory;
import image.header.ImageInfo;
import image.header.ImageSniffer;

import com.zenlaro.client.android.muve.street.app.R;

import java.util.Timer;

public class FullSizeImageActivity extends BaseActivity implements View.OnTouchListener {

    public final static int DEFAULT_STATE = 0;
    /**
     * True from the first qualifying release until tapHandler gets the double_tap_timeout message
     * (about 200 ms later), or until a pinch release clears it; a release while true counts as the
     * second tap.
     */
    public boolean doubleTapPending = false;
    public Timer timer;
    public ImageView imageView;
    public final Matrix matrix = new Matrix();
    /**
     * Matrix snapshot taken when a gesture starts; each ACTION_MOVE applies the whole drag or
     * scale to this snapshot, so changes do not build up across events.
     */
    public final Matrix savedMatrix = new Matrix();
    public int touchMode = DEFAULT_STATE;
    public Bitmap bitmap = null;
    // Remember some things for zooming
    public final PointF startPoint = new PointF();
    public final PointF midPoint = new PointF();
    /**
     * Finger distance when the pinch began. It is only used as a divisor after passing the
     * 10-pixel check, so it is never near zero when scaling.
     */
    public float oldSpacing = 1f;
    public LinearLayout imageLayout = null;
    public HandlerTimerTask tapTimerTask;
    /**
     * Clears the pending double tap when the timer task fires, so a later single tap starts a new
     * window and does not close the activity.
     */
    public final Handler tapHandler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            if (message.what == R.id.double_tap_timeout) {
                doubleTapPending = false;
            }
        }
    };

    public final void showLoadError() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Image could not be loaded!");
        dialog.setMessage("Press OK to return.");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    /**
     * Euclidean distance between pointers 0 and 1; the caller must make sure the event has at
     * least two pointers.
     */
    public final float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.synevel_image_screen_fullsize_imageview);

        imageView = (ImageView) findViewById(R.id.FullSizeImageView);
        imageLayout = (LinearLayout) findViewById(R.id.FullSizeImageViewLayout);
        imageLayout.setFilterTouchesWhenObscured(true);

        Bundle bundle = getIntent().getExtras();
        byte[] fullSizeImageData = null;
        // If the flag is missing or false, fullSizeImageData stays null and the error dialog is
        // shown.
        boolean fullSizeImageIsStored = bundle.getBoolean("fullSizeImageStored");
        if (fullSizeImageIsStored)
            fullSizeImageData = ViewFactory.readFile(getBaseContext(), "FullSizeImageTemp.jpg");

        if (fullSizeImageData != null) {
            try {
                // if the larger side exceeds 1000 pixels, reduce size
                ImageInfo info = ImageSniffer.parseInfo(fullSizeImageData);
                // Integer division picks the factor, e.g. a 2500x1800 image gives 2500/1000 = 2,
                // while 1999 pixels gives 1, so the larger side can still end above 1000.
                int compressionFactor = 1;
                int maxDimension = Math.max(info.width, info.height);
                if (maxDimension > 1000)
                    compressionFactor = maxDimension / 1000;
                bitmap = ViewFactory.decodeBitmap(fullSizeImageData, compressionFactor);
                imageView.setImageBitmap(bitmap);
                imageView.setOnTouchListener(this);
                // savedMatrix has not been changed yet, so this resets matrix to identity before
                // the centring translation.
                matrix.set(savedMatrix);

                // translate to center the image
                float xImage = bitmap.getWidth();
                float yImage = bitmap.getHeight();
                float xView = getResources().getDisplayMetrics().widthPixels;
                float yView = getResources().getDisplayMetrics().heightPixels;
                // The cast applies to the difference before the integer division: display width
                // 1080 and bitmap width 801 give (int)279.0/2 = 139. An image larger than the
                // screen gives a negative offset.
                int centerX = (int) (xView - xImage) / 2;
                int centerY = (int) (yView - yImage) / 2;
                matrix.postTranslate(centerX, centerY);
                imageView.setImageMatrix(matrix);
            } catch (OutOfMemoryError e) {
                ClientProxy.showMemoryError("Image data too large.", this);
                System.gc();
            } catch (Exception ex) {
                showLoadError();
            }
        } else
            showLoadError();
    }

    @Override
    public void onDestroy() {
        // Cancelling stops a pending tap timeout from reaching tapHandler after the activity is
        // gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        imageLayout.removeAllViewsInLayout();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER) {
            imageLayout.removeAllViewsInLayout();
            imageLayout.invalidate();
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            finish();
            return true;
        } else
            return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
            // The mask removes the pointer-index bits, so ACTION_POINTER_DOWN/UP match for any
            // finger.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    savedMatrix.set(matrix);
                    startPoint.set(event.getX(), event.getY());
                    touchMode = 1;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    oldSpacing = spacing(event);
                    // Pinch mode starts only when the fingers are more than 10 pixels apart, which
                    // keeps the scale divisor away from zero. Closer fingers leave the mode as it
                    // was.
                    if (oldSpacing > 10f) {
                        savedMatrix.set(matrix);
                        midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event
                                .getY(1)) / 2);
                        touchMode = 2;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // A second release inside the window closes the activity if no pinch was going
                    // on; a pinch release only cancels the pending tap.
                    if (doubleTapPending){
                        if (touchMode == DEFAULT_STATE || touchMode == 1){
                            imageLayout.removeAllViewsInLayout();
                            imageLayout.invalidate();
                            if (bitmap != null) {
                                bitmap.recycle();
                                bitmap = null;
                            }
                            finish();
                        } else if (touchMode == 2){
                            doubleTapPending = false;
                        }
                    } else {
                        // Any release that does not end a pinch starts the 200 ms window. The
                        // Timer is created lazily and reused for later taps.
                        if (touchMode != 2) {
                            tapTimerTask = new HandlerTimerTask(tapHandler, R.id.double_tap_timeout);
                            if (timer == null)
                                timer = new Timer();
                            timer.schedule(tapTimerTask, 200);
                            doubleTapPending = true;
                        } else {
                            doubleTapPending = false;
                        }
                    }

                    // Each release, including a lifted second finger, resets the mode, so a pinch
                    // does not turn into a drag with the leftover finger.
                    touchMode = DEFAULT_STATE;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchMode == 1) {
                        matrix.set(savedMatrix);
                        matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                    } else if (touchMode == 2) {
                        float newSpacing = spacing(event);
                        if (newSpacing > 10f) {
                            matrix.set(savedMatrix);
                            // Scale is relative to the start of the pinch, e.g. 100 px growing to
                            // 150 px gives 1.5, applied about the starting midpoint.
                            float scale = newSpacing / oldSpacing;
                            matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        }
                    }
                    break;
            }
            imageView.setImageMatrix(matrix);
            return true;
        }
}
