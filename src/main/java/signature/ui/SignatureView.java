/*
 * A signature pad view that lets the user draw over a pre-rendered background holding an optional
 * image and wrapped text. onSizeChanged stores the size and calls renderBitmap, which paints the
 * background, the scaled image and the text into cachedBitmap. onDraw then paints that bitmap, a
 * dashed border and the signature path on top. onTouchEvent builds signaturePath from smoothed
 * segments and grows a min/max bounding box, which getSignatureDrawingAreaRatio reads.
 * getSignatureImageAsPNG replays onDraw off-screen and returns PNG bytes, or null before any
 * touch.
 */
package signature.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import app.layout.style.Orientation;
import image.header.ImageInfo;
import image.header.ImageSniffer;
import image.header.StringUtils2;
import app.connect.SplashScreenConfig;
import app.ui.input.Size2;
import app.ui.input.DisplayUtils;
import app.ui.input.KeyboardUtils;
import app.util.ByteUtils;
import image.header.view.ViewFactory;
import app.screen.base.BaseScreen;
import app.calendar.view.SignatureScreenView;
import app.util.bitmap.BitmapHolder;
import app.util.bitmap.BitmapResult;

import com.zenlaro.client.android.muve.street.app.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class SignatureView extends View {

    public static final String TAG = SignatureView.class.getSimpleName();
    /**
     * Pen and drawing widths are multiplied by scaledDensity and penWidth, so 2.0 at density 3
     * with penWidth 2 gives a 12 px stroke.
     */
    private static final float PEN_THICKNESS = 2.0F;
    private static final float DRAWING_THICKNESS = 4.0F;
    private static final float BORDER_STROKE_WIDTH = 2.0F;
    private static final float DASH_PATH_DISTANCE = 3.0F;
    /**
     * In pixels: move events closer than this on both axes to the last accepted point are dropped.
     */
    private static final float TOUCH_TOLERANCE = 4.0F;
    public final Paint pathPaint = new Paint();
    public final Paint drawingPaint = new Paint();
    public final Paint borderPaint = new Paint();
    public final Paint backgroundPaint = new Paint();
    public final Paint textPaint = new Paint();
    public final Path signaturePath = new Path();
    public final Orientation textStyle;
    public final SignatureListener listener;
    public final DisplayMetrics displayMetrics;
    public final float padding;
    /**
     * Bitmaps created by renderBitmap; each render appends new entries and then recycles the
     * entries that were there before it.
     */
    public final List<BitmapHolder> bitmaps = new ArrayList<>();
    public final String[] texts;

    public byte[] imageBytes = null;
    /**
     * Set by any touch while enabled, including a bare down event; getSignatureImageAsPNG returns
     * null until it is set.
     */
    public boolean hasDrawn = false;
    public int penWidth;
    public Bitmap cachedBitmap = null;
    /**
     * Null until onSizeChanged runs; renderBitmap dereferences it.
     */
    public Size2 canvasSize;
    public boolean enabled = true;
    /**
     * The minimums start near the largest int value so the first point replaces them, and the
     * maximums start at 0, so the box holds only recorded points.
     */
    public float minX = 2.1474836E09F;
    public float minY = 2.1474836E09F;
    public float maxX = 0;
    public float maxY = 0;
    /**
     * Last accepted point of the current stroke; used as the curve control point.
     */
    public float lastX;
    public float lastY;
    /**
     * Where the current stroke started; compared on release to detect a tap.
     */
    public float downX;
    public float downY;

    public SignatureView(Context context, byte[] imageBytes, String[] texts, DisplayMetrics displayMetrics, SignatureListener listener, int lineThicknessPercentage, int lineColor, Orientation textStyle, int mPenColor) {
        super(context);

        penWidth = lineThicknessPercentage;
        this.imageBytes = imageBytes;
        this.texts = texts;
        this.listener = listener;
        this.displayMetrics = displayMetrics;
        // Six density-independent pixels converted to pixels; used as the inset on each side of
        // the text area.
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0F, displayMetrics);


        // _pen paint
        pathPaint.setAntiAlias(true);
        pathPaint.setColor(mPenColor);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeWidth(PEN_THICKNESS * displayMetrics.scaledDensity * penWidth);

        // drawing paint
        drawingPaint.setAntiAlias(true);
        drawingPaint.setColor(ViewFactory.getColor(context, R.color.signature_drawing));
        drawingPaint.setStyle(Paint.Style.STROKE);
        drawingPaint.setStrokeJoin(Paint.Join.ROUND);
        drawingPaint.setStrokeWidth(DRAWING_THICKNESS * displayMetrics.scaledDensity * penWidth);

        // _border paint
        // Color is determined outside of this class.
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(lineColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(BORDER_STROKE_WIDTH * displayMetrics.scaledDensity);
        // Dash and gap are both 3 * scaledDensity pixels long, starting at phase 0.
        borderPaint.setPathEffect(new DashPathEffect(new float[]{DASH_PATH_DISTANCE * displayMetrics.scaledDensity,
                DASH_PATH_DISTANCE * displayMetrics.scaledDensity}, 0));

        // background paint
        backgroundPaint.setColor(ViewFactory.getColor(context, R.color.signature_background));
        backgroundPaint.setStyle(Paint.Style.FILL);

        // text paint
        this.textStyle = textStyle;
        textPaint.setColor(textStyle.color);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAntiAlias(true);
        // The font size is looked up from textStyle.vertical and converted from dp to pixels.
        textPaint.setTextSize((int) DisplayUtils.dpToPx(SplashScreenConfig.getFontSize(textStyle.vertical)));

        // textStyle.horizontal picks the typeface: 1 bold, 2 italic, 3 bold italic; any other
        // value keeps the default.
        switch (textStyle.horizontal) {
            case 1:
                textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                break;
            case 2:
                textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
                break;
            case 3:
                textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
                break;
        }

        Log.i("movii", " DASH_PATH_DISTANCE * this._displayMetrics.scaledDensity = " + (DASH_PATH_DISTANCE * displayMetrics.scaledDensity)
                + "  BORDER_STROKE_WIDTH * this._displayMetrics.scaledDensity = "
                + (BORDER_STROKE_WIDTH * displayMetrics.scaledDensity));

    }

    /**
     * Area in square pixels of the box spanned by all points passed to updateBounds.
     */
    private float getCroppredSignatureAreaSize() {
        float rectWidth = maxX - minX;
        float rectHeight = maxY - minY;
        return rectHeight * rectWidth;
    }

    /**
     * Requires canvasSize from onSizeChanged. The entry count is taken first so that only holders
     * from earlier renders are recycled at the end.
     */
    public final void renderBitmap() throws Exception {
        BitmapResult bitmapResult;
        int previousCount = bitmaps.size();

        int width = canvasSize.width;
        int height = canvasSize.height;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas renderedBitmapCanvas = new Canvas(bitmap);
        // Text wraps within the width minus the padding on both sides.
        int textWidth = width - ((int)(padding * 2));

        renderedBitmapCanvas.drawRect(new Rect(0, 0, width, height), backgroundPaint);

        bitmapResult = getScaledImage(imageBytes, canvasSize);
        // Status 0 means an image was decoded; it is anchored bottom-right, so a 100x50 image on a
        // 400x300 canvas is drawn at (300, 250).
        if (bitmapResult.status == 0) {
            Bitmap nextBitmap = bitmapResult.bitmap;
            renderedBitmapCanvas.drawBitmap(nextBitmap, (width
                    - nextBitmap.getWidth()), (height - nextBitmap.getHeight()), null);
            bitmaps.add(new BitmapHolder(nextBitmap));
        }

        // Text
        //

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Android reports ascent as negative; flipping it makes ascent + descent the line height
        // and padding + ascent the first baseline.
        fontMetrics.ascent = -fontMetrics.ascent;
        float yOffset = fontMetrics.ascent + fontMetrics.descent;
        float startY = padding + fontMetrics.ascent;
        float areaHeight = height - (padding * 2);

        for (String text : texts) {
            List<String> lines = breakLines(text, textWidth);

            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                // Once the remaining height is below 1.3 line heights, each further line is drawn
                // as "..." instead of its text.
                if (areaHeight < yOffset * 1.3f) {
                    line = "...";
                    drawText(renderedBitmapCanvas, line, padding, startY, textWidth);
                } else {
                    drawText(renderedBitmapCanvas, line, padding, startY, textWidth);
                }

                // The last line of each text entry advances 1.3 line heights, leaving a gap before
                // the next entry; lines inside an entry advance 1.1.
                if (i == lines.size() - 1) {
                    startY += yOffset * 1.3f;
                    areaHeight -= yOffset * 1.3f;
                } else {
                    startY += yOffset * 1.1f;
                    areaHeight -= yOffset * 1.1f;
                }
            }
        }
        bitmaps.add(new BitmapHolder(bitmap));
        cachedBitmap = bitmap;
        // Removing from the front exactly previousCount times recycles the older holders and keeps
        // this render's image and text bitmaps.
        for (int i = 0; i < previousCount; i++) {
            BitmapHolder old = bitmaps.remove(0);
            if (old != null) {
                old.recycle();
            }
        }
    }

    // Loads the image scaled down to fit the given size; status 0 means the image was loaded,
    // any other value gives the reason it was not.
    private static BitmapResult getScaledImage(byte[] imageBytes, Size2 size) {
        // Status codes: 4 empty bytes, 3 header not parsed, 2 pixel area too large, 1 byte length
        // too large, 5 decode returned null, 6 out of memory.
        if (ByteUtils.isEmpty(imageBytes)) {
            return new BitmapResult(null, 4);
        }
        try {
            ImageInfo info = ImageSniffer.parseInfo(imageBytes);
            if (info == null) {
                return new BitmapResult(null, 3);
            }
            if (info.area() >= 16058880) {
                return new BitmapResult(null, 2);
            }
            if (imageBytes.length >= 5242880) {
                return new BitmapResult(null, 1);
            }
            // Integer subsample factor, the larger of the width and height ratios; a 4000x3000
            // image for a 400x300 view gives 10, and an image smaller than the view gives 0.
            int sampleSize = info.width / size.width;
            int heightSampleSize = info.height / size.height;
            if (sampleSize <= heightSampleSize) {
                sampleSize = heightSampleSize;
            }
            Bitmap decoded;
            // Factors of 0 and 1 both decode at full resolution.
            if (sampleSize > 1) {
                decoded = ViewFactory.decodeBitmap(imageBytes, sampleSize);
            } else {
                decoded = ViewFactory.decodeBitmap(imageBytes, 1);
            }
            if (decoded == null) {
                return new BitmapResult(null, 5);
            }
            // The smaller ratio fits both sides and only shrinks, never enlarges: 500x300 decoded
            // for 400x300 gives 0.8 and becomes 400x240, and the unscaled bitmap is recycled.
            float widthScale = (float) size.width / decoded.getWidth();
            float heightScale = (float) size.height / decoded.getHeight();
            float scale = widthScale < heightScale ? widthScale : heightScale;
            if (scale < 1.0F && scale > 0.0F) {
                Bitmap scaled = ViewFactory.scaleBitmap(decoded, scale);
                decoded.recycle();
                return new BitmapResult(scaled, 0);
            }
            return new BitmapResult(decoded, 0);
        } catch (OutOfMemoryError e) {
            return new BitmapResult(null, 6);
        }
    }

    // Splits the text into lines that fit the given width.
    private List<String> breakLines(String text, int width) {
        List<String> lines = new ArrayList<>();
        if (!StringUtils2.isEmpty(text)) {
            // Splits on \n or \r\n; each paragraph wraps on its own, and an empty paragraph still
            // yields an empty line.
            String[] paragraphs = text.split("\\r?\\n");
            for (String paragraph : paragraphs) {
                // Tabs become four spaces, and the tokenizer returns spaces as tokens, so the
                // original spacing is kept in the output lines.
                StringTokenizer tokenizer = new StringTokenizer(paragraph.replace("\t", "    "), " ", true);
                StringBuffer line = new StringBuffer();
                while (tokenizer.hasMoreTokens()) {
                    String token = tokenizer.nextToken();
                    // Measures with one extra space beyond the current text; a word that does not
                    // fit starts a new line, even if it alone is wider than the width.
                    if (textPaint.measureText(line.toString() + " " + token) < width) {
                        line.append(token);
                    } else {
                        lines.add(line.toString());
                        line.delete(0, line.length());
                        line.append(token);
                    }
                }
                lines.add(line.toString());
            }
        }
        return lines;
    }

    /**
     * Delegates to ViewFactory.drawString with the left padding as x, the given baseline y and the
     * wrap width.
     */
    private void drawText(Canvas renderedBitmapCanvas, String text, float x, float y, int width) {
        ViewFactory.drawString(renderedBitmapCanvas, text, padding, y, width, 1, 0, textPaint);
    }

    /**
     * Recycles every held bitmap without clearing the list or cachedBitmap.
     */
    public void recycleBitmaps() {
        for (BitmapHolder bitmap: bitmaps) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Only the first matching out-of-range check applies, so (-5, -3) gets y set to 0 while x
     * stays -5.
     */
    public final void updateBounds(float x, float y) {
        if (y < 0) {
            y = 0;
        }
        else if (x < 0) {
            x = 0;
        }
        else if (y > this.getHeight()) {
            y = this.getHeight();
        }
        else if (x > this.getWidth()) {
            x = this.getWidth();
        }


        if (x < minX) {
            minX = x;
        }
        if (x > maxX) {
            maxX = x;
        }
        if (y < minY) {
            minY = y;
        }
        if (y > maxY) {
            maxY = y;
        }
    }

    /**
     * Box area as a percentage of the view area: a 200x50 box in a 400x200 view gives 10000 * 100
     * / 80000 = 12.5.
     */
    public float getSignatureDrawingAreaRatio() {
        float drawingAreaSize = getCroppredSignatureAreaSize()*100;
        float signatureViewSize = getWidth()*getHeight();
        return drawingAreaSize / signatureViewSize;
    }


    @SuppressLint("WrongCall")
    public byte[] getSignatureImageAsPNG() {
        if(!hasDrawn){
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        Canvas mCanvas = new Canvas(bitmap);
        // onDraw is called directly on an off-screen canvas, which is what the WrongCall
        // suppression covers.
        onDraw(mCanvas);

        ByteArrayOutputStream outstr = new ByteArrayOutputStream();
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outstr);
        } finally {
            try {
                outstr.close();
            } catch (IOException e) {
                // ignore
            }
        }
        // The stream already holds the PNG bytes, so the temporary bitmap can be recycled before
        // they are returned.
        bitmap.recycle();
        return outstr.toByteArray();
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    public float getSignaturePixelCount() {
        PathMeasure pm = new PathMeasure(signaturePath, false);

        float totalLength = 0;
        do {
            float pathLength = pm.getLength();
            totalLength = (float) (pathLength / 1.4142135 + totalLength);
        } while (pm.nextContour());

        float finalTotalLength = totalLength;

        return finalTotalLength;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (cachedBitmap != null) {
            canvas.drawBitmap(cachedBitmap, 0, 0, null);
        }
        canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), borderPaint);
        canvas.drawPath(signaturePath, pathPaint);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        canvasSize = new Size2(width, height);
        try {
            renderBitmap();
        } catch(Exception e) {

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Disabled views still consume the event so that nothing underneath receives it, but they
        // add nothing to the path.
        if (!enabled) {
            return true;
        }

        hasDrawn = true;
        float eventX = event.getX();
        float eventY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Hide the keyboard and notify the listener that the content changed.
                if (listener != null) {
                    // The listener must be a SignatureScreenView; any other type makes this cast
                    // throw.
                    BaseScreen screenView = (SignatureScreenView) listener;
                    KeyboardUtils.hideKeyboard(screenView);
                    screenView.onContentChanged();
                }

                // Each touch-down starts a new contour, which getSignaturePixelCount measures
                // separately.
                signaturePath.moveTo(eventX, eventY);
                lastX = eventX;
                lastY = eventY;

                downX = eventX;
                downY = eventY;

                updateBounds(eventX, eventY);
                break;
            case MotionEvent.ACTION_MOVE:
                float x = Math.abs(eventX - lastX);
                float y = Math.abs(eventY - lastY);

                // Curves to the midpoint between the last and current points with the last point
                // as control: from (10,10) to (20,14) the curve ends at (15,12).
                if (x >= TOUCH_TOLERANCE || y >= TOUCH_TOLERANCE) {
                    signaturePath.quadTo(lastX, lastY, (eventX + lastX) / 2, (eventY + lastY) / 2);
                    lastX = eventX;
                    lastY = eventY;

                    updateBounds(eventX, eventY);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A dot could be drawn on tap.
                signaturePath.lineTo(lastX, lastY);
                float xDistanceDown = Math.abs(eventX - downX);
                float yDistanceDown = Math.abs(eventY - downY);

                // If either axis moved at most 4 px from the down point, a 1 px diagonal is added
                // so a tap leaves a visible dot.
                if (xDistanceDown <= TOUCH_TOLERANCE || yDistanceDown <= TOUCH_TOLERANCE) {
                    signaturePath.lineTo(eventX + 1, eventY + 1);
                }

                lastX = eventX;
                lastY = eventY;
                break;
        }
        // Every handled event requests a redraw so that onDraw shows the updated path.
        invalidate();
        return true;
    }

    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        enabled = b;
        backgroundPaint.setColor(ViewFactory.getColor(getContext(), b ? R.color.signature_background : R.color.signature_background_disabled));
    }
}
