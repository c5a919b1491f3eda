/*
 * Draws a single value label across the full width of the tile, passing alignment, text mode, sign
 * and unit options straight to TextRenderer. Nothing is drawn while text is blank.
 */
package app.ui.gauge;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.LinearLayout;

import app.layout.style.Orientation;
import app.ui.row.TextRenderer;
import image.header.StringUtils2;

/**
 * Draws a value label with its unit across the tile's width.
 */
public class TextTile extends LinearLayout {

    public byte align;
    public Orientation style;

    public String text = "";
    public String unit = "";

    public boolean showUnit;

    public int textColor;


    public byte textMode;
    public byte signMode;
    public boolean showSign;

    public TextTile(Context context) {
        super(context);
        // LinearLayout is a ViewGroup, and by default Android skips onDraw for such views;
        // clearing willNotDraw lets this label be drawn.
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {

        // The label's width is the canvas width, so it scales with the tile.
        if (!StringUtils2.isBlank(this.text)) {
            TextRenderer.drawLabel(
                getContext(),
                canvas,
                text,
                unit,
                style,
                canvas.getWidth(),
                align,
                textColor,
                "-XXX.X",
                "XXX",
                0,
                textMode,
                signMode,
                showSign,
                showUnit
            );
        }
    }
}
