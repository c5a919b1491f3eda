/*
 * Draws axis titles over a chart: a bottom title from the horizontal axis column, a left title
 * rotated to read upward and a right title rotated to read downward that is never shortened.
 * setLabels must run before the first draw, since it stores the chart and legend that onDraw and
 * the legend helpers use, builds each title and color from the table element and reserves extra
 * chart offsets for them. onDraw measures each title, shortens the bottom and left ones with
 * ViewFactory.fitTextToWidth when too long, and places them around the chart margins and legend.
 */
package app.chart.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.utils.FSize;

import app.layout.style.Orientation;
import app.model.element.TableElement;
import app.ui.input.DisplayUtils;
import app.ui.input.ViewStyles;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

public class ChartLabelView extends LinearLayout {
    public String topLabel;
    public int topLabelColor;
    public boolean hasTopLabel;
    public String leftLabel;
    public int leftLabelColor;
    public boolean hasLeftLabel;
    public String rightLabel;
    public int rightLabelColor;
    public boolean hasRightLabel;
    public float textSize;

    public Legend legend;
    public Chart chart;
    public Orientation fontStyle;

    public ChartLabelView(Context context) {
        super(context);
        // ViewGroups skip onDraw by default; clearing this flag lets the titles be painted.
        this.setWillNotDraw(false);
        // This is the same static Orientation.AXIS_LABEL_HOR object that ChartMarkerView passes to
        // setVertical with 0; here it gets 1 and serves only as the style for fitTextToWidth.
        fontStyle = Orientation.AXIS_LABEL_HOR;
        fontStyle.setVertical((byte) 1);
    }

    /**
     * Width taken by a legend right of the chart: the widest calculated legend label, truncated to
     * int, plus the legend x offset; zero for other positions. Label widths 40.5 and 62.3 with x
     * offset 5 give 62 + 5 = 67.
     */
    private int getLegendXOffset() {
        int offset = 0;
        if(legend.getPosition() != Legend.LegendPosition.RIGHT_OF_CHART) return offset;
        int legendWidth = 0;
        for (FSize size : legend.getCalculatedLabelSizes()) {
            if (size.width > legendWidth) legendWidth = (int) size.width;
        }
        return (int) (legend.getXOffset() + legendWidth);
    }

    /**
     * Height taken by a legend that is not right of the chart: DisplayUtils.dpToPx(5) plus its
     * mNeededHeight; zero for the right-of-chart position.
     */
    private int getLegendYOffset() {
        if(legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART) return 0;
        return (int) (DisplayUtils.dpToPx(5) + legend.mNeededHeight);
    }

    public void setLabels(TableElement tableElement, Chart chart, int horizontalAxis, int verticalAxisLeft, int verticalAxisRight, float labelSize, int legendLabelSize) {
        this.chart = chart;
        this.legend = chart.getLegend();
        Legend.LegendPosition position = legend.getPosition();

        // Each title is the column label plus the unit in parentheses unless the unit is blank:
        // label Speed and unit km/h give Speed (km/h). A negative index skips the block, keeping
        // the field's previous text and color, and the has flag is then computed from that old
        // text.
        if (horizontalAxis >= 0) {
            String label = tableElement.getLabel(horizontalAxis);
            String labelUnit = tableElement.getUnit(horizontalAxis);
            topLabel = StringUtils2.isBlank(labelUnit) ? label : label + " (" + labelUnit + ")";
            topLabelColor = tableElement.getColumnStyle(horizontalAxis).color;
        }
        hasTopLabel = !StringUtils2.isBlank(topLabel);
        if (verticalAxisLeft >= 0) {
            String label = tableElement.getLabel(verticalAxisLeft);
            String labelUnit = tableElement.getUnit(verticalAxisLeft);
            leftLabel = StringUtils2.isBlank(labelUnit) ? label : label + " (" + labelUnit + ")";
            leftLabelColor = tableElement.getColumnStyle(verticalAxisLeft).color;
        }
        hasLeftLabel = !StringUtils2.isBlank(leftLabel);
        if (verticalAxisRight >= 0) {
            String label = tableElement.getLabel(verticalAxisRight);
            String labelUnit = tableElement.getUnit(verticalAxisRight);
            rightLabel = StringUtils2.isBlank(labelUnit) ? label : label + " (" + labelUnit + ")";
            rightLabelColor = tableElement.getColumnStyle(verticalAxisRight).color;
        }
        hasRightLabel = !StringUtils2.isBlank(rightLabel);
        this.textSize = DisplayUtils.dpToPx(labelSize);

        // The offsets use labelSize as given, not the converted textSize: 12 adds 36 below and
        // left and 12 on the right.
        if (hasTopLabel) this.chart.setExtraBottomOffset(3f * labelSize);
        if (hasLeftLabel) this.chart.setExtraLeftOffset(3f * labelSize);
        if (hasRightLabel) this.chart.setExtraRightOffset(1f * labelSize);

        // Adds to the current right offset, so it must follow the line above: with labelSize 12
        // and a right title the offset goes from 12 to 24.
        if (legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART && legend.isEnabled())
            this.chart.setExtraRightOffset(chart.getExtraRightOffset() + labelSize);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasTopLabel) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(topLabelColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setTypeface(ViewStyles.createTypeface(Orientation.AXIS_LABEL_HOR));
            paint.setTextSize(textSize);
            paint.setFakeBoldText(true);

            Rect textRect = new Rect();
            paint.getTextBounds(topLabel, 0, topLabel.length(), textRect);
            float leftMargin = chart.getExtraLeftOffset();
            float rightMargin = chart.getExtraRightOffset();
            float bottomMargin = chart.getExtraBottomOffset();
            float topMargin = chart.getExtraTopOffset();
            int legendYOffset = getLegendYOffset();
            int legendXOffset = getLegendXOffset();
            // Available width excludes both extra offsets and a right-side legend; only a title
            // longer than this is shortened and measured again.
            int maxWidth = (int) (canvas.getWidth() - leftMargin - rightMargin - legendXOffset);
            if(textRect.width() > maxWidth) {
                topLabel = ViewFactory.fitTextToWidth(topLabel, maxWidth, fontStyle);
                paint.getTextBounds(topLabel, 0, topLabel.length(), textRect);
            }

            // Centers the title in that width: canvas width 1000, offsets 36 and 24 and no side
            // legend give maxWidth 940, so a 200px title starts at 36 + 470 - 100 = 406.
            int x = (int) (leftMargin + (maxWidth / 2 - (textRect.width() / 2)));
            int y =
                    (int) (canvas.getHeight() - legendYOffset + DisplayUtils.pxToDp(textSize));
            canvas.drawText(topLabel, x, y, paint);
        }
        if (hasLeftLabel) {
            canvas.save();
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(leftLabelColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setTypeface(ViewStyles.createTypeface(Orientation.AXIS_LABEL_HOR));
            paint.setTextSize(textSize);
            paint.setFakeBoldText(true);
            float leftMargin = chart.getExtraLeftOffset();
            float rightMargin = chart.getExtraRightOffset();
            float bottomMargin = chart.getExtraBottomOffset();
            float topMargin = chart.getExtraTopOffset();
            int legendYOffset = getLegendYOffset();
            int legendXOffset = getLegendXOffset();
            Rect textRect = new Rect();
            paint.getTextBounds(leftLabel, 0, leftLabel.length(), textRect);
            // Once rotated, the text width runs vertically, so it is checked against the height
            // above the bottom offset and a legend below the chart.
            int maxHeight = (int) (canvas.getHeight() - bottomMargin - legendYOffset);
            if(textRect.width() > maxHeight) {
                leftLabel = ViewFactory.fitTextToWidth(leftLabel, maxHeight, fontStyle);
                paint.getTextBounds(leftLabel, 0, leftLabel.length(), textRect);
            }
            int x = (int) (leftMargin + textRect.height() / 2 - (DisplayUtils.pxToDp(textSize) * 2f));
            // Height 800, bottom offset 36 and legend height 40 give maxHeight 724; a 200px title
            // starts at 724 - (362 - 100) = 462 and rises to 262, centered on 362.
            int y =
                    (int) (canvas.getHeight() - bottomMargin - legendYOffset - (maxHeight / 2 - (textRect.width() / 2)));
            canvas.rotate(-90f, x, y);
            canvas.drawText(leftLabel, x, y, paint);
            canvas.restore();
        }
        if (hasRightLabel) {
            canvas.save();

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(rightLabelColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setTypeface(ViewStyles.createTypeface(Orientation.AXIS_LABEL_HOR));
            paint.setTextSize(textSize);
            paint.setFakeBoldText(true);

            Rect textRect = new Rect();
            paint.getTextBounds(rightLabel, 0, rightLabel.length(), textRect);
            int x = (int) (canvas.getWidth() - getLegendXOffset() - chart.getExtraRightOffset() - textRect.height() / 2);
            int y = (canvas.getHeight() / 2 - textRect.width());
            // The +90 rotation runs the text downward from one text width above the vertical
            // center, so it ends at the center.
            canvas.rotate(90f, x, y);
            canvas.drawText(rightLabel, x, y, paint);

            canvas.restore();
        }
    }
}
