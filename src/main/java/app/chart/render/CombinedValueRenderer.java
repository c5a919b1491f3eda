/*
 * Combined-chart renderer that rebuilds its sub-renderers so every value label drawn by the bar,
 * bubble, line, candle or scatter layer also has its entry and x/y passed to
 * ViewFactory.registerValuePosition. Each anonymous renderer reads tableSource at draw time rather
 * than at creation, so the source can be set or replaced after createRenderers runs; while it is
 * null, labels are drawn but nothing is passed on. ValueTableHolder supplies the Hashtable handed
 * along with each position.
 */
package app.chart.render;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.renderer.BubbleChartRenderer;
import com.github.mikephil.charting.renderer.CandleStickChartRenderer;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.renderer.ScatterChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import image.header.view.ViewFactory;

public class CombinedValueRenderer extends CombinedChartRenderer {
    /**
     * Any non-null value must be a ValueTableHolder, because every drawValue override casts it to
     * that class to reach its map.
     */
    public CombinedValueRenderer.TableSource tableSource;

    public CombinedValueRenderer(CombinedChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void createRenderers() {
        // Clearing first makes repeated calls replace the renderers instead of appending a second
        // set.
        this.mRenderers.clear();
        // The chart is held through a reference whose get can return null; then the list is left
        // empty.
        CombinedChart mChart = (CombinedChart)this.mChart.get();
        if(mChart != null) {
            CombinedChart.DrawOrder[] drawOrder = mChart.getDrawOrder();
            int count = drawOrder.length;

            // Renderers are added in draw-order sequence, so the list follows the chart's draw
            // order; a layer whose data is null gets none, so a chart with only line data ends up
            // with a single line renderer.
            for(int i = 0; i < count; ++i) {
                CombinedChart.DrawOrder order = drawOrder[i];
                // The ordinal selects the layer: 0 bar, 1 bubble, 2 line, 3 candle, 4 scatter; any
                // other ordinal adds nothing.
                switch(order.ordinal()) {
                    case 0:
                        if(mChart.getBarData() != null) {
                            this.mRenderers.add(new BarChartRenderer(mChart, this.mAnimator, this.mViewPortHandler){
                                @Override
                                public void drawValue(Canvas c, IValueFormatter formatter, float value, Entry entry, int dataSetIndex, float x, float y, int color) {
                                    // The library draws the label first and the position hand-off
                                    // follows, once per drawn value; every layer below repeats
                                    // this pattern.
                                    super.drawValue(c, formatter, value, entry, dataSetIndex, x, y, color);

                                    // Read into a local so the null check and the cast act on the
                                    // same value.
                                    CombinedValueRenderer.TableSource source = CombinedValueRenderer.this.tableSource;
                                    if(source != null) {
                                        ValueTableHolder holder = (ValueTableHolder) source;
                                        ViewFactory.registerValuePosition(entry, x, y, holder.valueMap);
                                    }
                                }
                            });
                        }
                        break;
                    case 1:
                        if(mChart.getBubbleData() != null) {
                            this.mRenderers.add(new BubbleChartRenderer(mChart, this.mAnimator, this.mViewPortHandler){
                                @Override
                                public void drawValue(Canvas c, IValueFormatter formatter, float value, Entry entry, int dataSetIndex, float x, float y, int color) {
                                    super.drawValue(c, formatter, value, entry, dataSetIndex, x, y, color);

                                    CombinedValueRenderer.TableSource source = CombinedValueRenderer.this.tableSource;
                                    if(source != null) {
                                        ValueTableHolder holder = (ValueTableHolder) source;
                                        ViewFactory.registerValuePosition(entry, x, y, holder.valueMap);
                                    }
                                }
                            });
                        }
                        break;
                    case 2:
                        if(mChart.getLineData() != null) {
                            this.mRenderers.add(new LineChartRenderer(mChart, this.mAnimator, this.mViewPortHandler){
                                @Override
                                public void drawValue(Canvas c, IValueFormatter formatter, float value, Entry entry, int dataSetIndex, float x, float y, int color) {
                                    super.drawValue(c, formatter, value, entry, dataSetIndex, x, y, color);

                                    CombinedValueRenderer.TableSource source = CombinedValueRenderer.this.tableSource;
                                    if(source != null) {
                                        ValueTableHolder holder = (ValueTableHolder) source;
                                        ViewFactory.registerValuePosition(entry, x, y, holder.valueMap);
                                    }
                                }
                            });
                        }
                        break;
                    case 3:
                        if(mChart.getCandleData() != null) {
                            this.mRenderers.add(new CandleStickChartRenderer(mChart, this.mAnimator, this.mViewPortHandler){
                                @Override
                                public void drawValue(Canvas c, IValueFormatter formatter, float value, Entry entry, int dataSetIndex, float x, float y, int color) {
                                    super.drawValue(c, formatter, value, entry, dataSetIndex, x, y, color);

                                    CombinedValueRenderer.TableSource source = CombinedValueRenderer.this.tableSource;
                                    if(source != null) {
                                        ValueTableHolder holder = (ValueTableHolder) source;
                                        ViewFactory.registerValuePosition(entry, x, y, holder.valueMap);
                                    }
                                }
                            });
                        }
                        break;
                    case 4:
                        if(mChart.getScatterData() != null) {
                            this.mRenderers.add(new ScatterChartRenderer(mChart, this.mAnimator, this.mViewPortHandler){
                                @Override
                                public void drawValue(Canvas c, IValueFormatter formatter, float value, Entry entry, int dataSetIndex, float x, float y, int color) {
                                    super.drawValue(c, formatter, value, entry, dataSetIndex, x, y, color);

                                    CombinedValueRenderer.TableSource source = CombinedValueRenderer.this.tableSource;
                                    if(source != null) {
                                        ValueTableHolder holder = (ValueTableHolder) source;
                                        ViewFactory.registerValuePosition(entry, x, y, holder.valueMap);
                                    }
                                }
                            });
                        }
                }
            }
        }

    }

    /**
     * Marker type for tableSource with no methods; the shown implementation is ValueTableHolder,
     * which the renderers above require.
     */
    public interface TableSource {
    }
}
