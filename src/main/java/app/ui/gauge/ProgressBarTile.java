/*
 * Builds a horizontal progress tile from an inflated layout: a bar filled up to the current value,
 * a marker at the fill's end, a target flag with the maximum and its description, and a value
 * label with an optional trend icon. Callers set the public fields, and layoutViews then sizes
 * everything from the tile's measured width; LayoutListener calls it once after the first global
 * layout. The fill width comes from where currValue falls between minValue and maxValue. Labels
 * are centred over their marker unless that would push them past an edge, in which case gravity
 * pins them to that edge. When the value exceeds the maximum, the target flag is moved to where
 * the maximum falls on the rescaled bar.
 */
package app.ui.gauge;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.layout.style.Orientation;
import app.ui.input.ViewStyles;
import app.ui.widget.WidgetDimens;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.tiles.TrendView;

public class ProgressBarTile extends LinearLayout
{
    /**
     * Marker and bar sizes are doubles in pixels; they are cast to int whenever layout params are
     * built.
     */
    public double markerHeight = WidgetDimens.paddingLarge;
    public double markerWidth = (WidgetDimens.paddingMedium * 2.0) / 3.0;
    public double barHeight = WidgetDimens.paddingXXLarge * 2;
    public LinearLayout tileLayout;
    public TextView currValueView;
    public LinearLayout currValLayout;
    public LinearLayout currValMarkerLayout;
    public View targetMarkerView;
    public LinearLayout targetMarkerLayout;
    public LinearLayout valueAndTrendLayout;
    public LinearLayout mainTargetLayout;
    public LinearLayout targetViewsLayout;
    /**
     * Both widths are recomputed on every layoutViews call and stay 0 until then.
     */
    public double barWidth = 0.0;
    public double currValueWidth = 0.0;
    public String currValueText;
    public float currValue;
    public String unit = "";
    public String maxValueText;
    public float maxValue;
    public String maxValueDescription = "";
    public float minValue;
    public Orientation currColors, targetColors;
    public boolean showDecimals;
    /**
     * The default bar background is a packed ARGB int, applied to mainLayout.
     */
    public int backgroundColor = -7829368;
    public int trendColor;
    public byte trendMode;

    public ProgressBarTile(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        tileLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.progress_bar_tile_layout, null);
        addView(tileLayout);
        // Both colour sets default to the same value; their color field tints the bars, the
        // markers and the text.
        currColors = targetColors = Orientation.START;
    }

    /**
     * Sizes and positions the bar, the markers and the value labels once the tile's width is known.
     */
    public static void layoutViews(ProgressBarTile progressBarTile)
    {
        // barWidth has to be set before the next call, because getCurrValueViewWidth scales by it.
        progressBarTile.barWidth = progressBarTile.getMeasuredWidth();
        progressBarTile.currValueWidth = progressBarTile.getCurrValueViewWidth();
        progressBarTile.mainTargetLayout = (LinearLayout) progressBarTile.tileLayout.findViewById(R.id.mainTargetLayout);
        progressBarTile.targetViewsLayout = (LinearLayout) progressBarTile.tileLayout.findViewById(R.id.targetViewsLayout);
        progressBarTile.currValLayout = (LinearLayout) progressBarTile.tileLayout.findViewById(R.id.currValLayout);
        LinearLayout mainLayout = (LinearLayout) progressBarTile.tileLayout.findViewById(R.id.mainLayout);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams((int) progressBarTile.barWidth, (int) progressBarTile.barHeight));
        View currValView = progressBarTile.tileLayout.findViewById(R.id.barView);
        // The fill view gets the computed width; if the value is past the maximum, this can be
        // wider than mainLayout.
        currValView.setLayoutParams(new LinearLayout.LayoutParams((int) progressBarTile.currValueWidth, (int) progressBarTile.barHeight));
        progressBarTile.valueAndTrendLayout = (LinearLayout)progressBarTile.tileLayout.findViewById(R.id.valueAndTrendLayout);
        progressBarTile.currValMarkerLayout = (LinearLayout)progressBarTile.tileLayout.findViewById(R.id.currValMarkerLayout);
        View currValMarkerView = progressBarTile.tileLayout.findViewById(R.id.currValMarkerView);
        progressBarTile.targetMarkerLayout = (LinearLayout)progressBarTile.tileLayout.findViewById(R.id.targetMarkerLayout);
        progressBarTile.targetMarkerView = progressBarTile.tileLayout.findViewById(R.id.targetMarkerView);
        View maxValueView = progressBarTile.tileLayout.findViewById(R.id.maxValueView);
        LinearLayout.LayoutParams targetNeedleParams = new LinearLayout.LayoutParams((int)progressBarTile.markerWidth,
                (int)progressBarTile.markerHeight);
        LinearLayout.LayoutParams targetBoundsParams = new LinearLayout.LayoutParams(
                (int)progressBarTile.markerWidth, -1);
        // Right gravity puts the needle at the right end of its container, so a container's width
        // decides where the needle appears.
        targetNeedleParams.gravity = Gravity.RIGHT;
        targetBoundsParams.gravity = Gravity.RIGHT;
        currValMarkerView.setLayoutParams(targetNeedleParams);
        maxValueView.setLayoutParams(targetBoundsParams);
        currValMarkerView.setBackgroundColor(progressBarTile.currColors.color);
        currValView.setBackgroundColor(progressBarTile.currColors.color);
        mainLayout.setBackgroundColor(progressBarTile.backgroundColor);
        progressBarTile.targetMarkerView.setBackgroundColor(progressBarTile.targetColors.color);
        maxValueView.setBackgroundColor(progressBarTile.targetColors.color);
        TextView maxValueDescriptionView = (TextView) progressBarTile.tileLayout.findViewById(R.id.maxValueDescription);
        maxValueDescriptionView.setText(progressBarTile.maxValueDescription);
        ViewStyles.styleTextColor(maxValueDescriptionView, progressBarTile.targetColors, progressBarTile.targetColors.color);
        // GONE, unlike INVISIBLE, frees the space of an empty description.
        if (StringUtils2.isBlank(progressBarTile.maxValueDescription)) {
            maxValueDescriptionView.setVisibility(View.GONE);
        } else {
            maxValueDescriptionView.setVisibility(View.VISIBLE);
        }
        TextView maxValueTextView = (TextView) progressBarTile.tileLayout.findViewById(R.id.maxValueTextView);
        String maxValueString = ViewFactory.formatValue(progressBarTile.maxValueText, progressBarTile.unit, progressBarTile.showDecimals);
        maxValueTextView.setText(maxValueString);
        ViewStyles.styleTextColor(maxValueTextView,progressBarTile.targetColors,progressBarTile.targetColors.color);
        if (StringUtils2.isBlank(maxValueString)) {
            maxValueTextView.setVisibility(View.GONE);
        }
        else {
            maxValueTextView.setVisibility(View.VISIBLE);
        }
        // currValueView must hold its formatted text before getTrendViewHeight runs, because that
        // method measures this text.
        progressBarTile.currValueView = (TextView)progressBarTile.tileLayout.findViewById(R.id.currValTextView);
        progressBarTile.currValueView.setText(ViewFactory.formatValue(progressBarTile.currValueText, progressBarTile.unit, progressBarTile.showDecimals));
        ViewStyles.styleTextColor(progressBarTile.currValueView,progressBarTile.currColors,progressBarTile.currColors.color);
        progressBarTile.currValLayout.setLayoutParams(new LinearLayout.LayoutParams((int)progressBarTile.barWidth, -2));
        progressBarTile.setTrendView(progressBarTile.getTrendViewHeight());
        // The label row is measured without constraints, giving its natural width with the trend
        // icon included.
        progressBarTile.valueAndTrendLayout.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
        int valWidth = progressBarTile.valueAndTrendLayout.getMeasuredWidth();
        // This left margin centres the label on the fill's end. For example, with barWidth 300,
        // fill 150 and label 60, the margin is 120 and the label spans 120 to 180. A fill of 290
        // gives 260, which exceeds 240, so the label is pinned right. A fill of 20 gives -10, so
        // it is pinned left.
        int valueMargin = (int)progressBarTile.currValueWidth - (valWidth / 2);
        LinearLayout.LayoutParams valueAndTrendLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        if (valueMargin > progressBarTile.barWidth - valWidth) {
            progressBarTile.currValLayout.setGravity(Gravity.RIGHT);
        }
        else if (valueMargin <= 0) {
            progressBarTile.currValLayout.setGravity(Gravity.LEFT);
        }
        else {
            valueAndTrendLayoutParams.setMargins(valueMargin, 0, 0, 0);
        }
        progressBarTile.valueAndTrendLayout.setLayoutParams(valueAndTrendLayoutParams);
        // The marker container is as wide as the fill but never wider than the bar, and the
        // right-aligned needle sits at the fill's end.
        int markerWidth = (int)((progressBarTile.currValueWidth < progressBarTile.barWidth) ? progressBarTile.currValueWidth : progressBarTile.barWidth);
        progressBarTile.currValMarkerLayout.setLayoutParams(new LinearLayout.LayoutParams(markerWidth, (int)progressBarTile.markerHeight));
        progressBarTile.mainTargetLayout.setLayoutParams(new LinearLayout.LayoutParams((int)progressBarTile.barWidth, -2));
        progressBarTile.targetMarkerLayout.setLayoutParams(new LinearLayout.LayoutParams((int)progressBarTile.barWidth, (int)progressBarTile.markerHeight));
        LinearLayout.LayoutParams targetFlagParams = new LinearLayout.LayoutParams((int)progressBarTile.markerWidth, (int)progressBarTile.markerHeight);
        targetFlagParams.gravity = Gravity.RIGHT;
        // Only when the value exceeds the maximum is the target flag moved; otherwise it stays
        // right-aligned across the full bar width, marking the maximum at the bar's end.
        if (progressBarTile.currValueWidth > progressBarTile.barWidth) {
            // If the bar is rescaled so that the current value spans its full width, the maximum
            // falls at barWidth²/currValueWidth. A bar of 300 and a fill of 600 put it at 150, the
            // middle.
            markerWidth = (int)(((progressBarTile.barWidth * progressBarTile.barWidth) / progressBarTile.currValueWidth));
            progressBarTile.targetViewsLayout.measure(-2,-2);
            int targetWidth = progressBarTile.targetViewsLayout.getMeasuredWidth();
            // The same centring rule as for the value label is used, now around the relocated
            // maximum.
            valueMargin = markerWidth - (targetWidth / 2);
            LinearLayout.LayoutParams targetValueParams = new LinearLayout.LayoutParams(-2, -2);
            // Near the right edge the flag container is shrunk to the new position and everything
            // aligns right, so the flag sits at markerWidth while the labels hug the edge.
            if (valueMargin > progressBarTile.barWidth - targetWidth) {
                progressBarTile.targetMarkerLayout.setLayoutParams(new LinearLayout.LayoutParams(markerWidth, (int)progressBarTile.markerHeight));
                progressBarTile.mainTargetLayout.setGravity(Gravity.RIGHT);
                progressBarTile.targetViewsLayout.setGravity(Gravity.RIGHT);
                progressBarTile.targetMarkerLayout.setGravity(Gravity.RIGHT);
            }
            else if (valueMargin <= 0) {
                progressBarTile.mainTargetLayout.setGravity(Gravity.LEFT);
                progressBarTile.targetViewsLayout.setGravity(Gravity.LEFT);
                progressBarTile.targetMarkerLayout.setGravity(Gravity.LEFT);
                targetFlagParams.gravity = Gravity.LEFT;
            }
            else {
                // In the normal case the flag sits at the end of a container that is markerWidth
                // wide, and the labels get the centring margin.
                progressBarTile.targetMarkerLayout.setLayoutParams(new LinearLayout.LayoutParams(markerWidth, (int)progressBarTile.markerHeight));
                targetValueParams.setMargins(valueMargin,0,0,0);
                progressBarTile.targetViewsLayout.setLayoutParams(targetValueParams);
                progressBarTile.mainTargetLayout.setGravity(Gravity.LEFT);
                progressBarTile.targetViewsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            }
        }
        // The flag params are applied last, so any gravity chosen in the branches above takes
        // effect.
        LinearLayout.LayoutParams targetBarParams = targetFlagParams;
        progressBarTile.targetMarkerView.setLayoutParams(targetBarParams);
    }

    /**
     * The fill width is the value's ratio between minValue and maxValue times barWidth; min 0, max
     * 100, value 50 and a bar of 300 give 150. There is no upper clamp, so values past the maximum
     * give a width larger than barWidth, which layoutViews relies on.
     */
    private double getCurrValueViewWidth() {
        try {
            double diffVal = (Double.valueOf(this.currValue) - Double.valueOf(this.minValue)) /
                    (Double.valueOf(this.maxValue) - Double.valueOf(this.minValue));
            double currValViewWidth = diffVal * this.barWidth;
            // A value below minValue gives a negative ratio. It is treated as an empty bar.
            if (currValViewWidth < 0.0)
                currValViewWidth = 0.0;
            // The fill is kept at least as wide as the marker, so a tiny or empty value still
            // shows a marker-wide sliver.
            if (currValViewWidth < markerWidth)
                currValViewWidth = markerWidth;
            return currValViewWidth;
        } catch (Exception e) {
            // Any exception gives a zero-width fill.
            return 0.0;
        }
    }

    /**
     * The trend icon is sized to the height of the rendered current-value text. When trendMode is
     * 0 the result is 0, which makes the icon a 0×0 view.
     */
    private int getTrendViewHeight()
    {
        if (this.trendMode != 0x00) {
            Rect bounds = new Rect();
            Paint textPaint = this.currValueView.getPaint();
            textPaint.getTextBounds(this.currValueView.getText().toString(), 0, this.currValueView.getText().length(), bounds);
            return bounds.height();
        } else
            return 0;
    }

    private void setTrendView(int size)
    {
        TrendView trendView = (TrendView)this.tileLayout.findViewById(R.id.trendView);
        // The icon is square and vertically centred, with a left margin separating it from the
        // value text.
        LinearLayout.LayoutParams trendViewParams = new LinearLayout.LayoutParams(size, size);
        trendViewParams.gravity = Gravity.CENTER_VERTICAL;
        trendViewParams.setMargins(WidgetDimens.paddingMedium, 0, 0, 0);
        trendView.setLayoutParams(trendViewParams);
        trendView.setColor(this.trendColor);
        trendView.setTrendMode(this.trendMode);
    }
}
