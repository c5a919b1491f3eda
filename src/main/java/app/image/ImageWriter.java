/*
 * Sets up drawing state for image output. The quality goes to BaseImageWriter, the stream and font
 * size are kept, and the Paint draws solid black, filled and stroked. fontName, bold and context
 * are not stored, and bitmap and canvas start null.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.imaging.BaseImageWriter;

import java.io.OutputStream;

public class ImageWriter extends BaseImageWriter {
    public final int fontSize;
    public final OutputStream out;
    public Bitmap bitmap;
    public Canvas canvas;
    public final Paint paint;

    public ImageWriter(OutputStream out, String fontName, int fontSize, boolean bold, int quality, Context context) {
        super(quality);
        this.out = out;
        this.fontSize = fontSize;
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

}
