/*
 * Draws a scanning overlay: a centred aimer mark and a hint line near the bottom edge, both sized
 * from the current view size and orientation. Each draw first recomputes the layout, then paints,
 * then calls invalidate, so the view keeps redrawing. onResume2 gets the shared BarcodeReader, and
 * onPause switches its flash off if it is on. playBeep creates one MediaPlayer on first use, keeps
 * it on AimerDrawer, and rewinds it on later calls. The gesture callbacks all return false, so no
 * touch event is consumed.
 */
package app.scanner;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.media.MediaPlayer;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.ui.AimerDrawer;
import app.barcode.BarcodeReader;
import app.barcode.BarcodeResult;
import app.log.ErrorLogger;

public abstract class AimerView extends ScanView implements GestureDetector.OnGestureListener {

    public Paint aimerPaint, textPaint, hintPaint, outlinePaint, shadowPaint;
    /**
     * Set by updateLayout on every size change and before every draw.
     */
    public int centerX, centerY, aimerSize;
    /**
     * The aimer is drawn only when aimerVisible is true and hideAimer is false; beepEnabled
     * decides whether playBeep does anything.
     */
    public boolean aimerVisible, beepEnabled, hideAimer;
    public String hintText;
    /**
     * Stays null until onResume2 runs, which is why onPause checks for null.
     */
    public BarcodeReader cameraController;
    public Context context = null;

    public AimerView(Context context) {
        super(context);

        // If any step here fails, the error is only logged, and every field set after that step
        // keeps its default value of null or false.
        try {
            this.context = context;

            aimerPaint = new Paint();
            aimerPaint.setStyle(Style.FILL_AND_STROKE);
            aimerPaint.setColor(Color.argb(255, 238, 49, 36));
            aimerPaint.setStrokeWidth(2.0f);

            outlinePaint = new Paint();
            outlinePaint.setStyle(Style.STROKE);
            outlinePaint.setColor(Color.argb(185, 40, 40, 40));
            outlinePaint.setStrokeWidth(6.0f);

            textPaint = new Paint();
            textPaint.setStyle(Style.FILL_AND_STROKE);
            textPaint.setColor(Color.WHITE);
            textPaint.setStrokeWidth(1.0f);
            textPaint.setTextSize(45);
            textPaint.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);

            hintPaint = new Paint();
            hintPaint.setStyle(Style.FILL);
            hintPaint.setColor(Color.WHITE);
            hintPaint.setStrokeWidth(2.0f);
            hintPaint.setTextSize(35);
            hintPaint.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);

            shadowPaint = new Paint();
            shadowPaint.setStyle(Style.FILL_AND_STROKE);
            shadowPaint.setColor(Color.GRAY);
            shadowPaint.setAlpha(75);
            shadowPaint.setShadowLayer(6.0f, -6.0f, 0, Color.BLACK);

            aimerVisible = true;
            beepEnabled = true;
            // setText replaces this default; an empty string stops the hint from being drawn.
            hintText = "Place barcode completely inside viewfinder";
            hideAimer = false;
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    @Override
    public void onResume2() {
        try {
            // Obtained through getInstance rather than constructed; ScanCoordinator.addView calls
            // onResume2 only while the coordinator is active.
            cameraController = BarcodeReader.getInstance(context);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    @Override
    public void onPause() {
        try {
            // Only the flash is changed here; the reader reference is kept for the next resume.
            if (this.cameraController != null && this.cameraController.isFlashOn()) {
                this.cameraController.setFlash(false);
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    public final void updateLayout(int width, int height) {
        try {
            // Portrait uses a larger fraction of the width: a 1080-wide portrait view gives 72,
            // and a 1920-wide landscape view gives 101 (integer division).
            Configuration config = getResources().getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                aimerSize = width / 15;
            } else {
                aimerSize = width / 19;
            }

            // The hint size is width/25, capped at 43: width 1080 gives 43 and width 720 gives 28.
            // The label size is width/42, so 1080 gives 25.
            hintPaint.setTextSize(Math.min(width / 25, 43));
            textPaint.setTextSize(width / 42);

            // Integer halves, so an odd width such as 1081 gives a centre of 540.
            centerX = width / 2;
            centerY = height / 2;
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    public void playBeep() {
        if (beepEnabled) {
            try {
                // the beep player is created once and shared
                if (AimerDrawer.beepPlayer == null) {
                    // The sound is looked up by the raw resource name "hsm_beep". If creation
                    // fails, the exception is logged and the field stays null, so the next call
                    // tries again.
                    AimerDrawer.beepPlayer = MediaPlayer.create(context,
                            context.getResources().getIdentifier("hsm_beep", "raw", context.getPackageName()));
                    AimerDrawer.beepPlayer.setLooping(false);
                }
                // If the previous beep is still playing, it is rewound so that results arriving
                // close together each restart the sound from the beginning.
                if (AimerDrawer.beepPlayer.isPlaying()) {
                    AimerDrawer.beepPlayer.pause();
                    AimerDrawer.beepPlayer.seekTo(0);
                }
                AimerDrawer.beepPlayer.start();
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            // Recomputed on every frame as well as on size change, so a change of orientation
            // applies from the next draw.
            updateLayout(getWidth(), getHeight());

            if (aimerVisible && !hideAimer) AimerDrawer.drawAimer(canvas, centerX, centerY, aimerSize, aimerPaint);

            if (hintText.length() > 0) {
                // Centres the hint: with centerX 540 and a measured width of 600, drawing starts
                // at x = 240. The baseline sits one text size above the bottom edge.
                int w = (int) hintPaint.measureText(hintText);
                canvas.drawText(hintText, centerX - w / 2, getHeight() - hintPaint.getTextSize(), hintPaint);
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }

        // Outside the try, so a redraw is still requested after a drawing failure; this keeps the
        // overlay redrawing.
        invalidate();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            double sa = e1.getRawX();
            double sb = e2.getRawX();
            if (sa < sb) {
                if (sb >= 2 * centerX - 100) {
                    //swipe from left to right
                }
            } else if (sa > sb) {
                if (sa > 2 * centerX - 100) {
                    //swipe from right to left
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
        // Returning false leaves the fling unconsumed whatever the swipe direction.
        return false;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Sets the layout fields before the first onDraw so they are never read unset.
        updateLayout(w, h);
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onResults(BarcodeResult[] barcodes) {
    }

    @Override
    public void onPreviewFrame(byte[] data, int width, int height) {
    }

    // setters ********************************************************************************
    public void setAimerColor(int color) {
        aimerPaint.setColor(color);
    }

    /**
     * Changes only the hint colour; textPaint keeps its white colour.
     */
    public void setTextColor(int color) {
        hintPaint.setColor(color);
    }

    public void setText(String text) {
        // An empty string hides the hint. A null value makes onDraw's length check throw; that
        // exception is logged and the aimer is still drawn.
        hintText = text;
    }

    public void setHideAimer(boolean hide) {
        hideAimer = hide;
    }

    public void setAccentColor(int color) {
    }

}
