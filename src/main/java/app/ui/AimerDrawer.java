package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Drawing and geometry shared by the scanner overlays: the aimer cross, the display rotation and
 * the mapping of view points onto the camera preview. Also holds the one beep player.
 */
public class AimerDrawer {

    /** Beep of a successful scan, created on first use. */
    public static MediaPlayer beepPlayer;

    public static Paint defaultPaint;

    /** Draws the default red aimer. */
    public static void drawAimer(Canvas canvas, int x, int y, int size) {
        if (defaultPaint == null) {
            defaultPaint = new Paint();
            defaultPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            defaultPaint.setColor(Color.argb(255, 238, 49, 36));
            defaultPaint.setStrokeWidth(2.0f);
        }
        drawAimer(canvas, x, y, size, defaultPaint);
    }

    /** Draws a cross of the given size centred on x, y, with a small dot in its middle. */
    public static void drawAimer(Canvas canvas, int x, int y, int size, Paint paint) {
        int half = size / 2;
        canvas.drawLine(x - half, y, x + half, y, paint);
        canvas.drawLine(x, y - half, x, y + half, paint);
        canvas.drawCircle(x, y, Math.max(2, size / 10), paint);
    }

    /** The rotation of the default display in degrees: 0, 90, 180 or 270. */
    public static int getDisplayRotation(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (manager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Maps a point of the view onto the (landscape) camera preview, for a back camera mounted at 90
     * degrees. At rotation 90 view and preview run the same way; the other rotations turn the point
     * before scaling.
     */
    public static Point mapPoint(Point point, int viewWidth, int viewHeight, int previewWidth, int previewHeight, int rotation) {
        if (viewWidth <= 0 || viewHeight <= 0) {
            return new Point(0, 0);
        }
        switch (rotation) {
            case 0:
                return new Point(point.y * previewWidth / viewHeight, (viewWidth - point.x) * previewHeight / viewWidth);
            case 180:
                return new Point((viewHeight - point.y) * previewWidth / viewHeight, point.x * previewHeight / viewWidth);
            case 270:
                return new Point((viewWidth - point.x) * previewWidth / viewWidth, (viewHeight - point.y) * previewHeight / viewHeight);
            default:
                return new Point(point.x * previewWidth / viewWidth, point.y * previewHeight / viewHeight);
        }
    }
}
