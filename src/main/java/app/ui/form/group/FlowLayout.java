package app.ui.form.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import app.util.math.IntSums;
import app.ui.widget.WidgetDimens;
import app.ui.spacer.SpacerView;

/**
 * A Layout where the views are positioned around and wrapped into multiple lines.
 */
public class FlowLayout extends ViewGroup {
    /**
     * The gravity of the content placement.
     */
    public int gravity = Gravity.START | Gravity.TOP;
    /**
     * The separate lines of flow layout views.
     */
    public final List<List<View>> lineViews = new ArrayList<>();
    /**
     * The heights of the separate lines of flow layout views.
     */
    public final List<Integer> lineHeights = new ArrayList<>();
    /**
     * The offsets of the separate lines of flow layout views.
     */
    public final List<Integer> lineOffsets = new ArrayList<>();
    /**
     * The used context.
     */
    public Context context;
    /**
     * The spacing between the views on the y-axis.
     */
    public int verticalSpacing = 0;
    /**
     * The spacing between the views on the x-axis.
     */
    public int horizontalSpacing = 0;
    /**
     * The indicator for pending layout updates.
     */
    public boolean layoutPending = false;


    /**
     * Constructor.
     *
     * @param context  The used context.
     * @param attrs    The layout attributes.
     * @param defStyle The layout's default style.
     */
    public FlowLayout(Context context,
                      AttributeSet attrs,
                      int defStyle) {
        super(context,
              attrs,
              defStyle);
        this.context = context;
        // Both spacings come from the same dimension. They are applied as padding on each child
        // wrapper in onMeasure, not as gaps in onLayout.
        verticalSpacing = horizontalSpacing = WidgetDimens.paddingMedium;
    }


    @Override
    public void addView(View child) {
        // Wraps the child in a LinearLayout carrying FlowLayoutParams, because onLayout and
        // onMeasure cast every child's params to that type.
        LinearLayout proxyLayout = new LinearLayout(context);
        FlowLayoutParams params  = new FlowLayoutParams(child instanceof SpacerView || child instanceof HorizontalGroupLayout
                                                        ? FlowLayoutParams.MATCH_PARENT : FlowLayoutParams.WRAP_CONTENT,
                                                        FlowLayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        proxyLayout.setLayoutParams(params);

        proxyLayout.addView(child);
        // ViewGroup.addView(View, int) is called directly, so this wrapper is added as it is.
        super.addView(proxyLayout, -1);
    }


    @Override
    public LayoutParams generateDefaultLayoutParams() {
        return new FlowLayoutParams(FlowLayoutParams.MATCH_PARENT,
                                    FlowLayoutParams.MATCH_PARENT);
    }


    @Override
    public LayoutParams generateLayoutParams(LayoutParams lp) {
        // The static type selects MarginLayoutParams(LayoutParams), so only width and height are
        // copied, even from margin params. Margins start at zero and gravity at -1.
        return new FlowLayoutParams(lp);
    }


    /**
     * Get the gravity direction of the content placement.
     *
     * @return The gravity direction of the content placement.
     */
    public int getGravity() {
        return gravity;
    }


    /**
     * Splits the measured children into lines, then places them, and sets layoutPending.
     */
    @Override
    public void onLayout(boolean isChanged,
                         int left,
                         int top,
                         int right,
                         int bottom) {
        // Indicate a pending layout update.
        layoutPending = true;

        // Clear the old data.
        lineViews.clear();
        lineHeights.clear();
        lineOffsets.clear();

        // Get the sizes of the layout.
        int width  = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight();

        // Get the padding offset.
        int verticalPadding = getPaddingTop();

        // Define a new line of views to encapsulate.
        List<View> lineView = new ArrayList<>();

        // The mask drops the relative bit, so START lays out like LEFT and END like RIGHT whatever
        // the layout direction. Any other value keeps the ratio at 0.
        float itemToSpaceRatio = 0.0f;
        // Calculate the offset ratio to the space size.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                itemToSpaceRatio = 0.0f;
                break;
            case Gravity.CENTER_HORIZONTAL:
                itemToSpaceRatio = 0.5f;
                break;
            case Gravity.RIGHT:
                itemToSpaceRatio = 1.0f;
                break;
        }

        // Separate the views of the flow layout into lines.
        int lineHeight      = 0;
        int contentWidth  = 0;
        // The total height includes the top padding.
        int totalHeight = verticalPadding;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            FlowLayoutParams lp     = (FlowLayoutParams) child.getLayoutParams();
            int horizontalMargins = lp.leftMargin + lp.rightMargin;
            int childWidth        = child.getMeasuredWidth() + horizontalMargins;
            int verticalMargins   = lp.bottomMargin + lp.topMargin;
            int childHeight       = child.getMeasuredHeight() + verticalMargins;
            // Breaks against the width inside the horizontal padding. A child wider than that
            // always gets a line of its own. If it is the first visible child, an empty
            // zero-height line comes before it.
            if (contentWidth + childWidth > width) {
                totalHeight += lineHeight;
                // Split the line because of the overflow.
                lineViews.add(lineView);
                // Calculate the offset of the line.
                int overflow = width - contentWidth;
                // The leftover width is shared out by gravity. For example, width 300, content
                // 200, centered gives an offset of (int)(0.5 × 100) = 50.
                int offset   = (int) (itemToSpaceRatio * overflow);
                lineOffsets.add(getPaddingLeft() + offset);
                // Keep the height of the line.
                lineHeights.add(lineHeight);
                // Create and start the filling of a new line.
                lineView     = new ArrayList<>();
                lineHeight   = 0;
                contentWidth = 0;
            }
            contentWidth += childWidth;
            lineHeight = Math.max(lineHeight,
                                  childHeight);
            lineView.add(child);
        }

        // Flush the last line.
        lineHeights.add(lineHeight);
        // The last line is always added, so lineViews is never empty, even when no child is
        // visible.
        lineViews.add(lineView);
        // After the loop, contentWidth holds the last line's width. It is also the width used
        // below for children that fill their line's height.
        int overflow = width - contentWidth;
        int offset   = (int) (itemToSpaceRatio * overflow);
        lineOffsets.add(getPaddingLeft() + offset);
        totalHeight += lineHeight;

        // Calculate remaining space to place the content of the view.
        int remainingOffset = 0;
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                break;
            case Gravity.CENTER_VERTICAL:
                // This is negative when the lines are taller than the layout, which shifts the
                // content up. For example, height 400 and total 500 give -50.
                remainingOffset = (height - totalHeight) / 2;
                break;
            case Gravity.BOTTOM:
                remainingOffset = height - totalHeight;
                break;
        }

        // Lay out the content.
        int lineCount = lineViews.size();
        // Add the padding from the top again.
        int nestedViewTop = getPaddingTop();
        for (int i = 0; i < lineCount; i++) {
            int currentLineHeight      = lineHeights.get(i);
            List<View> currentLineView = lineViews.get(i);
            int nestedViewLeft         = lineOffsets.get(i);

            for (int j = 0; j < currentLineView.size(); j++) {
                View child = currentLineView.get(j);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
                // Children whose height is MATCH_PARENT are measured again to fill their line's
                // height minus their margins.
                if (lp.height == LayoutParams.MATCH_PARENT) {
                    int widthSpec  = lp.width;
                    int widthMode  = MeasureSpec.EXACTLY;
                    int heightSpec = currentLineHeight - lp.topMargin - lp.bottomMargin;
                    int heightMode = MeasureSpec.EXACTLY;
                    if (widthSpec == LayoutParams.MATCH_PARENT) {
                        widthSpec = contentWidth;
                        widthMode = MeasureSpec.EXACTLY;
                    } else if (widthSpec < 0) {
                        widthSpec = contentWidth;
                        widthMode = MeasureSpec.AT_MOST;
                    }
                    child.measure(MeasureSpec.makeMeasureSpec(widthSpec,
                                                              widthMode),
                                  MeasureSpec.makeMeasureSpec(heightSpec,
                                                              heightMode));
                }
                int childWidth  = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                // Lay out the child, taking the left margin into account.
                int childLeft = nestedViewLeft + lp.leftMargin;
                int gravity = 0;
                // Calculate the vertical offset of the child within its line.
                if (Gravity.isVertical(lp.gravity)) {
                    // Only an exact CENTER, CENTER_VERTICAL or BOTTOM moves the child down. Any
                    // other value, including the -1 default that isVertical rejects, keeps it at
                    // the top of the line.
                    if (lp.gravity == Gravity.CENTER_VERTICAL || lp.gravity == Gravity.CENTER) {
                        gravity = (currentLineHeight - childHeight - lp.topMargin - lp.bottomMargin) / 2;
                    } else if (lp.gravity == Gravity.BOTTOM) {
                        gravity = currentLineHeight - childHeight - lp.topMargin - lp.bottomMargin;
                    }
                }
                child.layout(childLeft,
                             IntSums.sum(nestedViewTop,
                                            lp.topMargin,
                                            gravity,
                                            remainingOffset),
                             childLeft + childWidth,
                             childHeight + nestedViewTop + lp.topMargin + gravity + remainingOffset);
                // No horizontal spacing is added here; the gap comes from the wrapper padding set
                // in onMeasure.
                nestedViewLeft += childWidth;
                nestedViewLeft += lp.leftMargin + lp.rightMargin;
            }
            // Lines stack with no spacing between them; vertical gaps also come from the wrapper
            // padding.
            nestedViewTop += currentLineHeight;
        }
    }


    /**
     * Breaks rows against the width inside the horizontal padding, as onLayout does.
     */
    @Override
    public void onMeasure(int widthMeasureSpec,
                          int heightMeasureSpec) {
        // Only sets a provisional size, which setMeasuredDimension below replaces.
        super.onMeasure(widthMeasureSpec,
                        heightMeasureSpec);

        // Get the maximum size of the flow layout.
        int maxSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec);

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Retrieve the flow layout's padding.
        int verticalPadding = getPaddingTop();
        // Holds the bottom padding here, so flowHeight starts as top plus bottom padding. The
        // variable is reused for the left padding below.
        int horizontalPadding = getPaddingBottom();
        // Initialize content's measurements.
        int flowWidth = 0;
        int flowHeight = verticalPadding + horizontalPadding;
        // Flush the line for the current row.
        int rowWidth = 0;
        int rowHeight = 0;
        int childrenCount = getChildCount();
        boolean firstRow = true;

        for (int i = 0; i < childrenCount; i++) {
            View child = getChildAt(i);
            // Every wrapper gets left and bottom spacing, and the last one also gets right
            // spacing. Top spacing is added only to wrappers measured in the first row.
            if (firstRow) {
                if (i != childrenCount - 1) {
                    child.setPadding(horizontalSpacing,
                            verticalSpacing,
                            0,
                            verticalSpacing);
                } else {
                    child.setPadding(horizontalSpacing,
                            verticalSpacing,
                            horizontalSpacing,
                            verticalSpacing);
                }
            } else {
                if (i != childrenCount - 1) {
                    child.setPadding(horizontalSpacing,
                            0,
                            0,
                            verticalSpacing);
                } else {
                    child.setPadding(horizontalSpacing,
                            0,
                            horizontalSpacing,
                            verticalSpacing);
                }
            }
            boolean lastChild = i == childrenCount - 1;
            // The child is marked as being gone so we skip it.
            if (child.getVisibility() == View.GONE) {
                // A gone last child still adds the open row to the totals.
                if (lastChild) {
                    flowWidth = Math.max(flowWidth,
                                         rowWidth);
                    flowHeight += rowHeight;
                }
                continue;
            }

            int oldRowWidth = rowWidth;
            // This measurement is superseded by the explicit child.measure call below.
            measureChildWithMargins(child,
                                    widthMeasureSpec,
                                    rowWidth,
                                    heightMeasureSpec,
                                    flowHeight);
            // Retrieve the child's measurements.
            FlowLayoutParams lp     = (FlowLayoutParams) child.getLayoutParams();
            int childWidth      = lp.width;
            int childHeight     = lp.height;
            int childWidthMode  = MeasureSpec.EXACTLY;
            int childHeightMode = MeasureSpec.EXACTLY;
            // Determine the measuring modes.
            if (childWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
                // A MATCH_PARENT child gets the full inner width, so it always occupies a row
                // alone.
                childWidth = maxSize - (lp.leftMargin + lp.rightMargin);
                childWidthMode = MeasureSpec.EXACTLY;
            } else if (childWidth < 0) {
                // WRAP_CONTENT and other negative widths may use up to the inner width.
                childWidth = maxSize;
                childWidthMode = MeasureSpec.AT_MOST;
            }
            // Fixed heights are exact. Otherwise the child may use up to the layout's height, or
            // any height when that height is unspecified.
            if (childHeight >= 0) {
                childHeightMode = MeasureSpec.EXACTLY;
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                childHeight = 0;
                childHeightMode = MeasureSpec.UNSPECIFIED;
            } else {
                childHeight = height;
                childHeightMode = MeasureSpec.AT_MOST;
            }
            // Measure the child with the calculated sizes and modes.
            child.measure(MeasureSpec.makeMeasureSpec(childWidth,
                                                      childWidthMode),
                          MeasureSpec.makeMeasureSpec(childHeight,
                                                      childHeightMode));
            // Retrieve the child's measurements again.
            childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // Keep previous measurements.
            rowWidth = oldRowWidth;
            // Calculate the new row width.
            rowWidth += childWidth;
            // Wrap to next row.
            if (rowWidth > maxSize) {
                // On the first overflow, the first row ends and this child is measured again via
                // i--, now without top padding. This happens once per measure pass.
                if (firstRow) {
                    firstRow = false;
                    // Try to measure this child again as part of the next line
                    rowWidth = oldRowWidth;
                    i--;
                    continue;
                }
                // This child starts the next row.
                flowWidth = Math.max(flowWidth,
                        oldRowWidth);
                flowHeight += rowHeight;
                rowHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                rowWidth = childWidth;
            } else {
                rowHeight = Math.max(rowHeight,
                                     child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
            // The last child's row is added here, because no later overflow will close it.
            if (lastChild) {
                flowWidth = Math.max(flowWidth,
                                     rowWidth);
                flowHeight += rowHeight;
            }
        }
        horizontalPadding = getPaddingLeft();
        verticalPadding = getPaddingRight();
        // Adds the left and right padding to the content width.
        flowWidth = horizontalPadding + verticalPadding + flowWidth;
        int measuredWidth;
        int measuredHeight;
        if (widthMode == MeasureSpec.EXACTLY) {
            // With an exact width spec, the measured width is the spec size.
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            measuredWidth = flowWidth;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = height;
        } else {
            // Otherwise the content height is reported, including the top and bottom padding.
            measuredHeight = flowHeight;
        }

        setMeasuredDimension(measuredWidth,
                             measuredHeight);
    }


    /**
     * Set the gravity direction of the content placement.
     *
     * @param gravity The gravity direction of the content placement.
     */
    public void setGravity(int gravity) {
        // An unset horizontal gravity defaults to START and an unset vertical one to TOP. A layout
        // is requested whenever the value differs from the current one before these defaults are
        // applied.
        if (this.gravity != gravity) {
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.START;
            }
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }
            this.gravity = gravity;
            requestLayout();
        }
    }


    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FlowLayoutParams(getContext(),
                                    attrs);
    }


    @Override
    public void addView(View child,
                        int index) {
        LinearLayout proxyLayout = new LinearLayout(context);

        FlowLayoutParams params;
        // Spacers and horizontal groups get a MATCH_PARENT wrapper, which onMeasure gives the full
        // inner width, so they take a row alone.
        if (child instanceof SpacerView || child instanceof HorizontalGroupLayout) {
            params = new FlowLayoutParams(FlowLayoutParams.MATCH_PARENT,
                                          FlowLayoutParams.WRAP_CONTENT);
        } else {
            params = new FlowLayoutParams(FlowLayoutParams.WRAP_CONTENT,
                                          FlowLayoutParams.WRAP_CONTENT);
        }

        // Centers the wrapper vertically within its line in onLayout.
        params.gravity = Gravity.CENTER_VERTICAL;
        proxyLayout.setLayoutParams(params);
        proxyLayout.addView(child);
        super.addView(proxyLayout,
                      index);
    }


    @Override
    public void addView(View child,
                        int width,
                        int height) {
        LinearLayout proxyLayout = new LinearLayout(context);
        FlowLayoutParams params  = new FlowLayoutParams(FlowLayoutParams.WRAP_CONTENT,
                                                        FlowLayoutParams.WRAP_CONTENT);

        params.gravity = Gravity.CENTER_VERTICAL;
        proxyLayout.setLayoutParams(params);
        proxyLayout.addView(child);
        // ViewGroup.addView(View, int, int) replaces the wrapper's params with
        // generateDefaultLayoutParams() set to this width and height. The wrapper therefore ends
        // up with gravity -1 and sits at the top of its line.
        super.addView(proxyLayout,
                      width,
                      height);
    }

    /**
     * Definition of the parameters for a FlowLayout's arrangement of views and how they should be placed in the view container.
     */
    public static class FlowLayoutParams extends MarginLayoutParams {
        /**
         * The gravity direction for the associated view.
         */
        public int gravity = -1;


        /**
         * Constructor.
         *
         * @param width  The width of the view.
         * @param height The height of the view.
         */
        public FlowLayoutParams(int width,
                                int height) {
            super(width,
                  height);
        }


        /**
         * Constructor.
         *
         * @param params Parameters for the layout.
         */
        public FlowLayoutParams(LayoutParams params) {
            super(params);
        }


        /**
         * Constructor.
         *
         * @param c     The current application context.
         * @param attrs The parameter attributes for the layout.
         */
        public FlowLayoutParams(Context c,
                                AttributeSet attrs) {
            super(c,
                  attrs);
        }
    }
}
