// Stand-in for the MPAndroidChart library, which no registry here serves: only the members this
// app calls. The charts draw their data plainly on a Canvas.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.highlight.IHighlighter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.FSize;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A chart view: it keeps the data, the x axis, the legend and the highlighted values, and draws
 * the chart (by the subclass and its renderer), the legend and a marker at each highlighted value.
 * A tap highlights the value under it, or clears the highlight when it is already highlighted.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T mData;
    protected final XAxis mXAxis = new XAxis();
    protected final Legend mLegend = new Legend();
    protected final Description mDescription = new Description();
    protected final ChartAnimator mAnimator = new ChartAnimator();
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected DataRenderer mRenderer;
    protected MarkerView mMarker;
    protected Highlight[] mIndicesToHighlight;
    protected float mExtraTopOffset;
    protected float mExtraRightOffset;
    protected float mExtraBottomOffset;
    protected float mExtraLeftOffset;
    protected boolean mTouchEnabled = true;
    protected boolean mHighlightPerTap = true;
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        notifyDataSetChanged();
    }

    public T getData() {
        return mData;
    }

    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public ChartAnimator getAnimator() {
        return mAnimator;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public void setRenderer(DataRenderer renderer) {
        if (renderer != null) {
            mRenderer = renderer;
        }
    }

    public DataRenderer getRenderer() {
        return mRenderer;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTap = enabled;
    }

    public void setExtraTopOffset(float offset) {
        mExtraTopOffset = offset;
    }

    public float getExtraTopOffset() {
        return mExtraTopOffset;
    }

    public void setExtraRightOffset(float offset) {
        mExtraRightOffset = offset;
    }

    public float getExtraRightOffset() {
        return mExtraRightOffset;
    }

    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
    }

    public float getExtraBottomOffset() {
        return mExtraBottomOffset;
    }

    public void setExtraLeftOffset(float offset) {
        mExtraLeftOffset = offset;
    }

    public float getExtraLeftOffset() {
        return mExtraLeftOffset;
    }

    public Highlight[] getHighlighted() {
        return mIndicesToHighlight;
    }

    /** Highlights one value, or none for null. */
    public void highlightValue(Highlight highlight) {
        highlightValues(highlight == null ? null : new Highlight[] {highlight});
    }

    public void highlightValues(Highlight[] highlights) {
        mIndicesToHighlight = highlights == null || highlights.length == 0 ? null : highlights;
        invalidate();
    }

    public IHighlighter getHighlighter() {
        return new IHighlighter() {
            @Override
            public Highlight getHighlight(float x, float y) {
                return getHighlightByTouchPoint(x, y);
            }
        };
    }

    /** The value nearest the point, or null. */
    public abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** Where the marker of a highlighted entry goes. */
    protected abstract MPPointF getMarkerPosition(Entry entry, Highlight highlight);

    /** Works out the ranges of the data. */
    protected abstract void calcMinMax();

    /** The space around the content that the subclass needs, added to offsets (left, top, right, bottom). */
    protected void addOffsets(float[] offsets) {
    }

    /** Draws the data and whatever the subclass shows around it. */
    protected abstract void drawChart(Canvas canvas);

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        if (mData == null || mData.getDataSetCount() == 0) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextSize(dp(12f));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        calcMinMax();
        computeLegend();
        float[] offsets = {dp(mExtraLeftOffset), dp(mExtraTopOffset), dp(mExtraRightOffset), dp(mExtraBottomOffset)};
        if (mLegend.isEnabled()) {
            if (mLegend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART) {
                offsets[2] += mLegend.mNeededWidth + mLegend.getXOffset();
            } else {
                offsets[3] += mLegend.mNeededHeight + dp(mLegend.getYOffset());
            }
        }
        addOffsets(offsets);
        mViewPortHandler.restrainViewPort(offsets[0], offsets[1], offsets[2], offsets[3]);
        drawChart(canvas);
        drawLegend(canvas);
        if (mDescription.isEnabled() && mDescription.text.length() > 0) {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            mTextPaint.setColor(mDescription.getTextColor());
            mTextPaint.setTextSize(dp(mDescription.getTextSize()));
            canvas.drawText(mDescription.text, getWidth() - dp(5f), getHeight() - dp(5f), mTextPaint);
        }
        drawMarkers(canvas);
    }

    private void setLegendPaint() {
        mTextPaint.setTypeface(mLegend.getTypeface());
        mTextPaint.setTextSize(dp(mLegend.getTextSize()));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setColor(mLegend.getTextColor());
    }

    /** Fills the legend's labels and colours from the data sets, and measures them. */
    protected void computeLegend() {
        mLegend.labels.clear();
        mLegend.colors.clear();
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (set instanceof BarDataSet && ((BarDataSet) set).getStackLabels().length > 1) {
                String[] stack = ((BarDataSet) set).getStackLabels();
                for (int k = 0; k < stack.length; k++) {
                    mLegend.labels.add(stack[k]);
                    mLegend.colors.add(set.getColor(k));
                }
            } else if (set instanceof PieDataSet) {
                PieDataSet pie = (PieDataSet) set;
                for (int j = 0; j < pie.getEntryCount(); j++) {
                    mLegend.labels.add(pie.getEntryForIndex(j).getLabel());
                    mLegend.colors.add(pie.getColor(j));
                }
            } else {
                mLegend.labels.add(set.getLabel());
                mLegend.colors.add(set.getColor());
            }
        }
        setLegendPaint();
        float line = mTextPaint.getFontSpacing();
        float form = dp(8f);
        float gap = dp(5f);
        mLegend.getCalculatedLabelSizes().clear();
        float width = 0f;
        float rowWidth = 0f;
        int rows = mLegend.labels.isEmpty() ? 0 : 1;
        boolean right = mLegend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART;
        for (String label : mLegend.labels) {
            float w = mTextPaint.measureText(label == null ? "" : label);
            mLegend.getCalculatedLabelSizes().add(new FSize(w, line));
            float item = form + gap + w + 2 * gap;
            if (right) {
                width = Math.max(width, item);
            } else {
                if (rowWidth > 0 && rowWidth + item > getWidth() && mLegend.isWordWrapEnabled()) {
                    rows++;
                    rowWidth = 0;
                }
                rowWidth += item;
                width = Math.max(width, rowWidth);
            }
        }
        mLegend.mNeededWidth = width;
        mLegend.mNeededHeight = right ? mLegend.labels.size() * line : rows * line;
    }

    protected void drawLegend(Canvas canvas) {
        if (!mLegend.isEnabled() || mLegend.labels.isEmpty()) {
            return;
        }
        setLegendPaint();
        float line = mTextPaint.getFontSpacing();
        float form = dp(8f);
        float gap = dp(5f);
        boolean right = mLegend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART;
        float x = right ? getWidth() - mLegend.mNeededWidth : mViewPortHandler.contentLeft();
        float y = right ? (getHeight() - mLegend.mNeededHeight) / 2f : getHeight() - mLegend.mNeededHeight - dp(mExtraBottomOffset);
        float startX = x;
        for (int i = 0; i < mLegend.labels.size(); i++) {
            String label = mLegend.labels.get(i) == null ? "" : mLegend.labels.get(i);
            float item = form + gap + mTextPaint.measureText(label) + 2 * gap;
            if (!right && x > startX && x + item > getWidth() && mLegend.isWordWrapEnabled()) {
                x = startX;
                y += line;
            }
            mLinePaint.setStyle(Paint.Style.FILL);
            mLinePaint.setColor(mLegend.colors.get(i));
            float top = y + (line - form) / 2f;
            if (mLegend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + form / 2f, top + form / 2f, form / 2f, mLinePaint);
            } else if (mLegend.getForm() != Legend.LegendForm.NONE && mLegend.getForm() != Legend.LegendForm.EMPTY) {
                canvas.drawRect(x, top, x + form, top + form, mLinePaint);
            }
            canvas.drawText(label, x + form + gap, y + line - mTextPaint.descent(), mTextPaint);
            if (right) {
                y += line;
            } else {
                x += item;
            }
        }
    }

    protected void drawMarkers(Canvas canvas) {
        if (mMarker == null || mIndicesToHighlight == null) {
            return;
        }
        for (Highlight h : mIndicesToHighlight) {
            Entry e = mData.getEntryForHighlight(h);
            if (e == null) {
                continue;
            }
            MPPointF pos = getMarkerPosition(e, h);
            mMarker.refreshContent(e, h);
            mMarker.draw(canvas, pos.x, pos.y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && mHighlightPerTap) {
            Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
            if (h == null || (mIndicesToHighlight != null && h.equalTo(mIndicesToHighlight[0]))) {
                highlightValue(null);
            } else {
                highlightValue(h);
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
