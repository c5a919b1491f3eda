/*
 * Builds a screen of charts for a TableElement. The constructor picks a container: the screen
 * itself when hasSpecialLayout is set, otherwise the content view of an inflated screen layout. It
 * adds the header and question text, then populateItems appends one chart view per visible item.
 * applyLayout stores new dimensions, removes the existing chart views from that same container and
 * fills it again, so chart widths follow layoutConfig.width. The remaining screen callbacks do
 * nothing, and getEventData reports no answer.
 */
package app.calendar.view;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenlaro.client.android.muve.street.app.R;

import app.chart.render.BaseChartView;
import app.chart.render.BarChartView;
import app.chart.render.BubbleChartView;
import app.chart.render.CombinedChartView;
import app.chart.render.LineChartView;
import app.chart.render.PieChartView;
import app.model.element.TableElement;
import app.synevel.screen.SynevelScreen;
import app.session.engine.StartupDelegate;
import app.screen.base.BaseScreen;
import app.ui.form.group.DismissListener;
import app.ui.form.group.WrappingLinearLayout;
import app.ui.input.Size2;
import app.ui.input.ViewUtils;
import app.wire.survey.ScreenGroup;
import image.header.view.ViewFactory;

/** ViewGroup that renders the element of TableElement.
 *
 * @see TableElement
 */
public class ChartScreenView extends BaseScreen {

    public final TableElement dataModel;       // cast of BaseScreen's member
    public ViewGroup contentGroup;
    /**
     * Its width is passed to every chart created, so it must be set before populateItems runs.
     */
    public Size2 layoutConfig;

    public ChartScreenView(View view, ScreenGroup screenGroup, boolean isFlat, SynevelScreen ms, DismissListener dl, StartupDelegate sd, Size2 dimensions) {
        super(view, screenGroup, isFlat, ms, dl, sd);
        // Assigned before populateItems at the end of the constructor, because each chart reads
        // layoutConfig.width.
        layoutConfig = dimensions;
        // Throws ClassCastException if the group passed in is not a TableElement.
        dataModel = (TableElement) screenGroup;

        ViewGroup mainView;
        // hasSpecialLayout comes from BaseScreen; when set, the header, question text and charts
        // all go directly into this view.
        if (hasSpecialLayout) {
            mainView = this;
            
            // Header bar
            addHeaderBar(dataModel, this);
        } else {
            // Header bar
            createHeaderBar(dataModel);
            // Charts go into the SynevelScreenContent view of the created view, which is sized to
            // fill the screen.
            View v = ViewFactory.inflateScreenLayout(dataModel);
            addView(v);
            mainView = (ViewGroup) v.findViewById(R.id.SynevelScreenContent);
            v.setContentDescription("mainView");
            // The inflated view fills this screen in both directions.
            v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        // Question text view
        addQuestionText(dataModel.getQuestionText(), mainView);
        // Kept so applyLayout can replace charts in the same container.
        contentGroup = mainView;
        // Runs after the question text is added, so the charts come after it in the container.
        populateItems(mainView);
        
        setContentDescription("ChartScreenView");
    }

    @Override
    public void applyLayout(Size2 dimensions) {
        this.layoutConfig = dimensions;
        // Removes every BaseChartView child. populateItems then appends a chart for every
        // visible item.
        for (int i = contentGroup.getChildCount() - 1; i >= 0; i--) {
            // Walks backward so that removing a child does not shift the indices still to be
            // visited; children that are not charts, such as the question text, stay in place.
            View v = contentGroup.getChildAt(i);
            if (v instanceof BaseChartView) {
                contentGroup.removeView(v);
            }
        }
        // The new charts are appended after whatever children remain.
        populateItems(contentGroup);
    }

    /**
     * Full-row item types get a CombinedChartView; every other type maps the chart type code of
     * its first chart index to a view class. Each chart gets the item's color as its background
     * and layoutConfig.width as its width. Hidden items are skipped.
     */
    public final void populateItems(ViewGroup view) {
        try {
            for (int i = 0; i < dataModel.getItemCount(); i++) {
                if (dataModel.isItemVisible(i)) {
                    byte type = dataModel.getItemType(i);
                    boolean fullRow = dataModel.isFullRow(type);
                    if (fullRow) {
                        CombinedChartView graph = new CombinedChartView(getContext(), i, dataModel, layoutConfig.width);
                        graph.setBackgroundColor(dataModel.getItemColor(i));
                        view.addView(graph);
                        continue;
                    }
                    // Only the first entry is used. An empty array throws here, and the catch
                    // below then stops the rest of the items.
                    int chartIndex = dataModel.getChartTypes(type)[0];

                    // For example, code 90 or 91 yields a LineChartView. A code outside 88 to 93
                    // matches no case, and no view is added for that item.
                    switch (dataModel.getChartType(chartIndex)) {
                        case 88:
                        case 89:
                            PieChartView pieChart = new PieChartView(getContext(), i, dataModel, layoutConfig.width);
                            pieChart.setBackgroundColor(dataModel.getItemColor(i));
                            view.addView(pieChart);
                            break;
                        case 90:
                        case 91:
                            LineChartView lineChart = new LineChartView(getContext(), i, dataModel, layoutConfig.width);
                            lineChart.setBackgroundColor(dataModel.getItemColor(i));
                            view.addView(lineChart);
                            break;
                        case 92:
                            BarChartView barChart = new BarChartView(getContext(), i, dataModel, layoutConfig.width);
                            barChart.setBackgroundColor(dataModel.getItemColor(i));
                            view.addView(barChart);
                            break;
                        case 93:
                            BubbleChartView bubbleChart = new BubbleChartView(getContext(), i, dataModel, layoutConfig.width);
                            bubbleChart.setBackgroundColor(dataModel.getItemColor(i));
                            view.addView(bubbleChart);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop early; charts added before it stay in the container and
            // the remaining items get no chart.
            Log.e("ChartScreen", "Exception: " + Log.getStackTraceString(e));
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // With the special layout, once an enclosing WrappingLinearLayout has a non-zero measured
        // height, this view is given match-parent LinearLayout params so it fills the wrapper.
        if (hasSpecialLayout) {
            View wrapper = ViewUtils.findParentByClass(this, WrappingLinearLayout.class);
            if (wrapper != null && wrapper.getMeasuredHeight() > 0) {
                this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        // The base class still sees every size change, whether or not the params were replaced.
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void release() {
        // Do nothing
    }

    /**
     * Charts collect no input, so no answer data is produced.
     */
    @Override
    public Object getEventData() {
        // do nothing
        return null;
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public boolean handleBack(boolean fab) {
        return true;
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public void onRefresh() {
        // Do nothing
    }

    @Override
    public void onResumeScreen() {
        // Do nothing
    }

    @Override
    public void onActionClick() {
        // Do nothing
    }

    @Override
    public void onHide() {
        // Do nothing
    }
}
