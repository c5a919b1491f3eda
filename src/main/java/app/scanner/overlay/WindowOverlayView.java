/*
 * Draws a shaded overlay with an adjustable rectangular scan window over the camera preview and
 * keeps the barcode reader's scan region matched to it. The window Rect is shared state: onDraw
 * creates it at half the view size if it is unset, touch handling edits it in place, and
 * sendWindowToCamera and onResults read it. Each valid change is mapped from view coordinates to
 * preview coordinates with AimerDrawer.mapPoint and sent to the reader as whole percentages. In
 * windowing mode, incoming barcode corners are shifted by the window's mapped offset before
 * listeners receive them. onResume2 pushes the mode and window to the reader, and onPause turns
 * the reader's centering off.
 */
package app.scanner.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.view.MotionEvent;

import app.ui.AimerDrawer;
import app.barcode.BarcodeReader;
import app.barcode.BarcodeResult;
import app.barcode.CenteringMode;
import app.barcode.CornerPoints;
import app.log.ErrorLogger;
import app.scanner.AimerView;
import app.scanner.ResultListener;
import app.scanner.ScanListener;

/**
 * Provides an overlay that shows the user a movable, resizable scanning window.
 */
public class WindowOverlayView extends AimerView
{
    /**
     * Window in view pixels. It is null until onDraw creates the default or setWindow assigns one,
     * and onResults and sendWindowToCamera return early while it is null.
     */
    public Rect window;
    /**
     * Aimer size: one eleventh of the smaller view side, for example 1080 / 11 = 98 on a 1080x1920
     * view.
     */
    public int pointSize;
    /**
     * Last known view size. It is the source size when corners are mapped to the preview and the
     * clamp limit when the window is moved. Both stay 0 until updateSize first runs.
     */
    public int viewWidth = 0, viewHeight = 0;

    /**
     * Pushed to the reader in onResume2. Only WINDOWING makes onResults offset the corner points.
     */
    public CenteringMode windowMode = CenteringMode.CENTERING;
    
    /**
     * When false, onTouchEvent still calls super but then returns false without changing the
     * window.
     */
    public Boolean touchEnabled = true;

    public Context context2;

    /**
     * Black blurred outline of the window; setAccentColor does not change it.
     */
    public Paint boxPaint;
    /**
     * Hint text paint. updateSize rescales its text size to the view, and setTextColor recolors
     * it.
     */
    public Paint textPaint2;
    /**
     * Corner bracket paint; its color follows setAccentColor.
     */
    public Paint cornerPaint;
    /**
     * Default black paint at alpha 100 of 255, used to dim everything outside the window.
     */
    public Paint shadePaint;

    /**
     * Reused on every draw for the four dimmed bands rather than allocated per frame.
     */
    public Rect topRect, bottomRect, leftRect, rightRect;

    /**
     * Supplies camera parameters and the last image, and receives the centering mode and window
     * percentages.
     */
    public BarcodeReader cameraManager;
    public final java.util.ArrayList<BarcodeResult> results = new java.util.ArrayList<BarcodeResult>();
    
    public WindowOverlayView(Context context) {
        super(context);
        
        context2 = context;
        
        boxPaint = new Paint();
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setColor(Color.BLACK);
        boxPaint.setStrokeWidth(5);
        boxPaint.setMaskFilter(new BlurMaskFilter(7, BlurMaskFilter.Blur.SOLID));
        
        Typeface tf = Typeface.create("Arial", Typeface.NORMAL);
        
        textPaint2 = new Paint();
        textPaint2.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint2.setColor(Color.argb(255, 238, 49, 36));
        textPaint2.setStrokeWidth(3);
        textPaint2.setTextSize(30);
        textPaint2.setTypeface(tf);

        cornerPaint = new Paint();
        cornerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        cornerPaint.setColor(Color.argb(255, 238, 49, 36));
        cornerPaint.setStrokeWidth(3);
        cornerPaint.setTextSize(30);
        cornerPaint.setTypeface(tf);

        shadePaint = new Paint();
        shadePaint.setAlpha(100);
        
        topRect = new Rect();
        bottomRect = new Rect();
        leftRect = new Rect();
        rightRect = new Rect();

        hideAimer = true;
        setText("Place barcode at least partially within box");

        // No window exists yet here, so nothing is sent to the reader until onDraw or setWindow
        // creates one.
        cameraManager = BarcodeReader.getInstance(this.context2);
    }

    /**
     * Called from onDraw and onSizeChanged. A 1080x1920 view gives pointSize 98 and text size 1080
     * / 30 = 36.
     */
    private void updateSize(int width, int height)
    {
        viewWidth = width;
        viewHeight = height;
        pointSize = Math.min(height, width) / 11;

        textPaint2.setTextSize(Math.min(height, width) / 30);

    }

    @Override
    public void onPreviewFrame(byte[] data, int width, int height) {

    }

    @Override
    public void onResume() {

    }

    /**
     * With no window yet, the method returns before the beep, so these results never reach
     * listeners. Otherwise the barcodes are changed in place, so listeners see the shifted
     * corners.
     */
    @Override
    public void onResults(BarcodeResult[] barcodeData)
    {
        try
        {
            if(window == null) return;

            playBeep();
        
            if(windowMode == CenteringMode.WINDOWING)
            {
                //Transform the points back then adjust them

                int displayRotation = AimerDrawer.getDisplayRotation(context2);
                // Camera parameters and preview size are read once per batch, before the
                // per-barcode loop.
                Camera.Parameters cameraParameters = cameraManager.getCamera().getParameters();
                Camera.Size previewSize = cameraParameters.getPreviewSize();

                // The bitmap size is passed to CornerPoints when the shifted points are rebuilt.
                Bitmap bmp = cameraManager.getImage();
                int bmpWidth = bmp.getWidth();
                int bmpHeight = bmp.getHeight();

                for (BarcodeResult barcode : barcodeData)
                {
                    int totalOffsetX = 0;
                    int totalOffsetY = 0;
                    CornerPoints cp = barcode.cornerPoints;

                    int computedTX = cp.firstPoint.x;
                    int computedXTX = cp.secondPoint.x;
                    int computedXXTX = cp.thirdPoint.x;
                    int computedXXXTX = cp.fourthPoint.x;

                    // The window corners are mapped into preview space exactly as
                    // sendWindowToCamera does. The result is the same for every barcode in the
                    // batch.
                    Point tra = AimerDrawer.mapPoint(new Point(window.left, window.top),
                                                     viewWidth, viewHeight,
                                                     previewSize.width, previewSize.height,
                                                     displayRotation);
                    Point trb = AimerDrawer.mapPoint(new Point(window.right, window.top),
                                                     viewWidth, viewHeight,
                                                     previewSize.width, previewSize.height,
                                                     displayRotation);
                    Point brb = AimerDrawer.mapPoint(new Point(window.right, window.bottom),
                                                     viewWidth, viewHeight,
                                                     previewSize.width, previewSize.height,
                                                     displayRotation);
                    Point blc = AimerDrawer.mapPoint(new Point(window.left, window.bottom),
                                                     viewWidth, viewHeight,
                                                     previewSize.width, previewSize.height,
                                                     displayRotation);

                    // Only the minimum x and y are kept, because rotation can make any view corner
                    // the top-left one in preview space.
                    int minX = Math.min(tra.x, Math.min(trb.x, Math.min(brb.x, blc.x)));
                    int minY = Math.min(tra.y, Math.min(trb.y, Math.min(brb.y, blc.y)));

                    // Corners are read as relative to the window region and moved back into
                    // full-preview coordinates. A mapped minimum of (320,180) turns corner (10,20)
                    // into (330,200).
                    totalOffsetX += minX;
                    totalOffsetY += minY;

                    // Flat x,y pairs in corner order, first through fourth.
                    int[] pointsList = new int[]
                    {
                        totalOffsetX + cp.firstPoint.x,
                        totalOffsetY + cp.firstPoint.y,
                        totalOffsetX + cp.secondPoint.x,
                        totalOffsetY + cp.secondPoint.y,
                        totalOffsetX + cp.thirdPoint.x,
                        totalOffsetY + cp.thirdPoint.y,
                        totalOffsetX + cp.fourthPoint.x,
                        totalOffsetY + cp.fourthPoint.y
                    };

                    CornerPoints newPoints = new CornerPoints(pointsList, bmpWidth, bmpHeight);

                    int x = newPoints.firstPoint.x;
                    int xx = newPoints.secondPoint.x;
                    int xxx = newPoints.thirdPoint.x;
                    int xxxx = newPoints.fourthPoint.x;

                    barcode.cornerPoints = newPoints;
                }

        }

        // Runs in every mode once a window exists; only the corner shift depends on windowMode.
        notifyStarted();
            
        for(ResultListener listener : getResultListeners())  listener.onBarcodesFound(barcodeData);
        }
        catch(Exception ex)
        {
            // Exceptions are logged and swallowed, so if a step before the loop throws, no
            // listener is told of this batch.
            ErrorLogger.logException(ex);
        }
    }

    /**
     * The mode is set before the window is sent. If no window exists yet, sendWindowToCamera
     * returns and the first onDraw sends it later.
     */
    @Override
    public void onResume2()
    {
        super.onResume2();

        cameraManager.setCenteringMode(windowMode);
        sendWindowToCamera();
    }

    /**
     * Only the reader is switched off; windowMode keeps its value, so the next onResume2 restores
     * it.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        cameraManager.setCenteringMode(CenteringMode.OFF);
    }

    /**
     * Returns the live Rect that touch handling edits, not a snapshot.
     */
    public Rect getWindowRect() { return window; }

    public CenteringMode getWindowMode() { return windowMode; }

    /**
     * Sends the window to the reader as whole percentages of the preview. For a 1280x720 preview
     * with mapped bounds 320..960 by 180..540, it sends left 25, top 25, right 75, bottom 75.
     */
    public final void sendWindowToCamera()
    {
        if(cameraManager == null || window == null) return;

        //Map the corners of the Rect to the actual preview size
        int displayRotation = AimerDrawer.getDisplayRotation(context2);

        Camera.Parameters cameraParameters = cameraManager.getCamera().getParameters();
        Camera.Size previewSize = cameraParameters.getPreviewSize();

        Point TOPLEFT     = new Point(window.left, window.top);
        Point TOPRIGHT    = new Point(window.right, window.top);
        Point BOTTOMRIGHT = new Point(window.right, window.bottom);
        Point BOTTOMLEFT  = new Point(window.left, window.bottom);

        Point mTOPLEFT     = AimerDrawer.mapPoint(TOPLEFT, viewWidth, viewHeight, previewSize.width, previewSize.height, displayRotation);
        Point mTOPRIGHT    = AimerDrawer.mapPoint(TOPRIGHT, viewWidth, viewHeight, previewSize.width, previewSize.height, displayRotation);
        Point mBOTTOMRIGHT = AimerDrawer.mapPoint(BOTTOMRIGHT, viewWidth, viewHeight, previewSize.width, previewSize.height, displayRotation);
        Point mBOTTOMLEFT  = AimerDrawer.mapPoint(BOTTOMLEFT, viewWidth, viewHeight, previewSize.width, previewSize.height, displayRotation);

        // A bounding box over all four mapped corners, because rotation can swap which corner is
        // extreme on each axis.
        int left   = Math.min(mTOPLEFT.x, Math.min(mTOPRIGHT.x, Math.min(mBOTTOMRIGHT.x, mBOTTOMLEFT.x)));
        int right  = Math.max(mTOPLEFT.x, Math.max(mTOPRIGHT.x, Math.max(mBOTTOMRIGHT.x, mBOTTOMLEFT.x)));
        int top    = Math.min(mTOPLEFT.y, Math.min(mTOPRIGHT.y, Math.min(mBOTTOMRIGHT.y, mBOTTOMLEFT.y)));
        int bottom = Math.max(mTOPLEFT.y, Math.max(mTOPRIGHT.y, Math.max(mBOTTOMRIGHT.y, mBOTTOMLEFT.y)));

        // The float division scaled by 100 is truncated toward zero by the int cast.
        int leftPercent   = (int)(((float)left / (float)previewSize.width) * 100);
        int rightPercent  = (int)(((float)right / (float)previewSize.width) * 100);
        int topPercent    = (int)(((float)top / (float)previewSize.height) * 100);
        int bottomPercent = (int)(((float)bottom / (float)previewSize.height) * 100);

        // Nothing is sent when truncation collapses a side, for example a window narrower than 1%
        // of the preview width.
        if(rightPercent <= leftPercent || bottomPercent <= topPercent) return;

        cameraManager.setWindowPercentages(leftPercent, topPercent, rightPercent, bottomPercent);
    }

    /**
     * True when a equals the minimum, so ties also return true. onTouchEvent tests the center
     * first, so the center wins a tie, then top-left, top-right, bottom-right and bottom-left.
     */
    public final boolean isSmallest(double a, double b, double c, double d, double e)
    {
        if(a == Math.min(a, Math.min(b, Math.min(c, Math.min(d, e))))) return true;
        else return false;
    }

    public void clearResults() { results.clear(); }

    /**
     * Size is refreshed every frame. Without a window, the default covers the middle half: a
     * 1080x1920 view gives left 270, right 810, top 480, bottom 1440.
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        updateSize(getWidth(), getHeight());
        
        if(window == null)
        {
            int quarterCenterX = (getWidth() / 4);
            int quarterCenterY = (getHeight() / 4);
            
            window = new Rect();
            window.left = quarterCenterX;
            window.right = getWidth() - window.left;
            window.top = quarterCenterY;
            window.bottom = getHeight() - window.top;

            sendWindowToCamera();
        }
        
        // Top and bottom bands span the full width, while left and right bands span only the
        // window's height, so no two bands overlap.
        topRect.set(0, 0, getWidth(), window.top);
        bottomRect.set(0, window.bottom, getWidth(), getHeight());
        leftRect.set(0, window.top, window.left, window.bottom);
        rightRect.set(window.right, window.top, getWidth(), window.bottom);
        
        canvas.drawRect(topRect, shadePaint);
        canvas.drawRect(bottomRect, shadePaint);
        canvas.drawRect(leftRect, shadePaint);
        canvas.drawRect(rightRect, shadePaint);

        canvas.drawRect(window, boxPaint);
        
        // Brackets are 100 px long, clamped to the window's width and height; a 60 px wide window
        // gives 60 px brackets.
        int cornerLength = 100;
        
        if(cornerLength > window.right - window.left) cornerLength = window.right - window.left;
        if(cornerLength > window.bottom - window.top) cornerLength = window.bottom - window.top;
        
        //Top left corner
        canvas.drawLine(window.left,  window.top, window.left + cornerLength, window.top, cornerPaint);
        canvas.drawLine(window.left,  window.top, window.left, window.top + cornerLength, cornerPaint);
        
        //Top right corner
        canvas.drawLine(window.right, window.top, window.right - cornerLength, window.top, cornerPaint);
        canvas.drawLine(window.right, window.top, window.right, window.top + cornerLength, cornerPaint);
        
        //Bottom left corner
        canvas.drawLine(window.left,  window.bottom, window.left + cornerLength, window.bottom, cornerPaint);
        canvas.drawLine(window.left,  window.bottom, window.left, window.bottom - cornerLength, cornerPaint);
        
        //Bottom right corner                
        canvas.drawLine(window.right, window.bottom, window.right - cornerLength, window.bottom, cornerPaint);
        canvas.drawLine(window.right, window.bottom, window.right, window.bottom - cornerLength, cornerPaint);
        
        // width() / 2 is integer division and happens before the float conversion.
        float centerX = window.width() / 2 + window.left;
        float centerY = window.height() / 2 + window.top;


        if(aimerVisible) AimerDrawer.drawAimer(canvas, (int)centerX, (int)centerY, pointSize);

        // The hint is centered on the window horizontally, with its baseline one text size below
        // the bottom edge.
        canvas.drawText(hintText, centerX - (int)textPaint2.measureText(hintText) / 2, window.bottom + textPaint2.getTextSize(), textPaint2);
        
        // Requests another draw at once, so the overlay redraws continuously.
        invalidate();
    }
    
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) 
    {
        super.onSizeChanged(w, h, oldw, oldh);

        updateSize(w, h);
    }
    
    /**
     * The result of super is ignored. When touch is enabled, every event returns true, including
     * ones with more than two pointers, which change nothing.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        super.onTouchEvent(event);
        
        if(!touchEnabled) return false;
        
        if(event.getPointerCount() == 2)
        {
            float x1 = event.getX(0);
            float y1 = event.getY(0);
            float x2 = event.getX(1);
            float y2 = event.getY(1);

            // Two fingers define the window as the rectangle they span, in either order.
            window.bottom = (int)Math.max(y1, y2);
            window.top    = (int)Math.min(y1, y2);
            window.right  = (int)Math.max(x1, x2);
            window.left   = (int)Math.min(x1, x2);
            
            // The window is kept even when it has zero size, for example when both fingers share
            // an x; only the reader update is skipped.
            if(window.bottom > window.top && window.right > window.left) sendWindowToCamera();
        }
        else if(event.getPointerCount() == 1)
        {
            float px = event.getX(0);
            float py = event.getY(0);
            
            // The nearest of center and corners decides whether the window is moved or a corner is dragged
            double centerShortest = Math.sqrt(Math.abs(window.centerX() - px) + Math.abs(window.centerY() - py));
            double topLeftShortest = Math.sqrt(Math.abs(window.left - px) + Math.abs(window.top - py));
            double topRightShortest = Math.sqrt(Math.abs(window.right - px) + Math.abs(window.top - py));
            double bottomRightShortest = Math.sqrt(Math.abs(window.right - px) + Math.abs(window.bottom - py));
            double bottomLeftShortest = Math.sqrt(Math.abs(window.left - px) + Math.abs(window.bottom - py));
            
            if(isSmallest(centerShortest, topLeftShortest, topRightShortest, bottomRightShortest, bottomLeftShortest))
            {
                // Moves the window so its center lands on the finger.
                int diffX = (int)(px - window.centerX());
                int diffY = (int)(py - window.centerY());

                // Each edge is clamped to 0..viewWidth or 0..viewHeight on its own, so the window
                // shrinks at a border. With viewWidth 1080, left 800, right 1000 and diffX 200, it
                // becomes left 1000, right 1080.
                window.left = window.left + diffX <= viewWidth ? Math.max(0, window.left + diffX) : viewWidth;
                window.right = window.right + diffX <= viewWidth ? Math.max(0, window.right + diffX) : viewWidth;
                window.top = window.top + diffY <= viewHeight ? Math.max(0, window.top + diffY) : viewHeight;
                window.bottom = window.bottom + diffY <= viewHeight ? Math.max(0, window.bottom + diffY) : viewHeight;
            }
            else if(isSmallest(topLeftShortest, centerShortest, topRightShortest, bottomRightShortest, bottomLeftShortest))
            {
                // A dragged corner moves its two edges to the finger. That can invert the window,
                // which then stays unsent until it is valid again.
                window.top = (int)py;
                window.left = (int)px;
            }
            else if(isSmallest(topRightShortest, centerShortest, topLeftShortest, bottomRightShortest, bottomLeftShortest))
            {
                window.top = (int)py;
                window.right = (int)px;
            }
            else if(isSmallest(bottomRightShortest, centerShortest, topLeftShortest, topRightShortest, bottomLeftShortest))
            {
                window.bottom = (int)py;
                window.right = (int)px;
            }
            else if(isSmallest(bottomLeftShortest, centerShortest, topLeftShortest, topRightShortest, bottomRightShortest))
            {
                window.bottom = (int)py;
                window.left = (int)px;
            }

            // Same guard as the two-finger case: an inverted or empty window is stored but not
            // sent.
            if(window.bottom > window.top && window.right > window.left) sendWindowToCamera();
        }
        
        return true;
    }

    @Override
    public void setAccentColor(int color)
    {
        // Only the corner brackets take the accent here; the outline stays black.
        super.setAccentColor(color);

        cornerPaint.setColor(color);
    }

    @Override
    public void setTextColor(int color)
    {
        super.setTextColor(color);

        textPaint2.setColor(color);
    }

    /**
     * The given Rect is stored without copying. Touch handling then edits it in place, and
     * getWindowRect returns the same object.
     */
    public void setWindow(Rect window)
    {
        this.window = window;

        // Sent at once, unless the reader or the given Rect is null.
        sendWindowToCamera();
    }

    /**
     * Stored only: onResults uses it at once, but the reader gets it at the next onResume2.
     */
    public void setWindowMode(CenteringMode centeringMode) { this.windowMode = centeringMode; }
}
