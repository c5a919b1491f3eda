package app.ui.flow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ui.form.group.HorizontalGroupLayout;
import app.ui.spacer.SpacerView;
import app.ui.widget.WidgetDimens;
import app.util.math.IntSums;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link ViewGroup} that arranges its children in a flow layout style, where the
 * children are arranged in rows. The width of each row is fixed and the number of rows
 * is adjusted accordingly so that all the children are contained within the bounds of
 * this {@link FlowLayout}.
 */
public class FlowLayout extends ViewGroup {

    /**
     * Only the horizontal bits matter for row offsets: START masks to LEFT and END to RIGHT in
     * onLayout, whatever the layout direction.
     */
    public int gravity = Gravity.START|Gravity.TOP;

    /**
     * Parallel lists filled by onLayout: index i holds the children, height and left offset of row
     * i. They are cleared and rebuilt on every layout.
     */
    public final List<List<View>> rows = new ArrayList<List<View>>();
    public final List<Integer> rowHeights = new ArrayList<Integer>();
    public final List<Integer> rowOffsets = new ArrayList<Integer>();

    public Context context;


    public int rowSpacing = 0;
    public int columnSpacing = 0;

    /**
     * Set by each layout pass; while true, onMeasure gives children a top padding of rowSpacing.
     * Cleared when a child first overflows a row during measure.
     */
    public boolean pendingRelayout = false;

    /**
     * Class constructor.
     *
     * @param context The context.
     */
    public FlowLayout(final Context context) {
        super(context, null, 0);
        // Row and column gaps start equal; they are applied as child padding in onMeasure, not as
        // spacing in layout.
        this.columnSpacing = this.rowSpacing = WidgetDimens.paddingMedium;
        this.context = context;
    }
    
    @Override
    public void addView(View child) {
        super.addView(child);
    }
    
    /**
     * lp was just made with WRAP_CONTENT height, so the condition always holds and the wrapper
     * always gets CENTER_VERTICAL.
     */
    private View wrap(View child) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if ( Gravity.isHorizontal(lp.gravity) 
                || lp.height != LayoutParams.FILL_PARENT ) {
            lp.gravity = Gravity.CENTER_VERTICAL;
        }
        LinearLayout llWrapper = new LinearLayout(context);
        llWrapper.setLayoutParams(lp);
        llWrapper.addView(child);
        child = llWrapper;
        return child;
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup#generateDefaultLayoutParams()
     */
    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup#generateLayoutParams(android.util.AttributeSet)
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(final AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup#generateLayoutParams(android.view.ViewGroup.LayoutParams)
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(final ViewGroup.LayoutParams p) {
        // Converts any params so the casts in onLayout and onMeasure succeed; the result has
        // gravity -1.
        return new LayoutParams(p);
    }

    
    /* (non-Javadoc)
     * @see android.view.View#onLayout(boolean, int, int, int, int)
     */
    @Override
    public void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {

        pendingRelayout = true;
        rows.clear();
        rowHeights.clear();
        rowOffsets.clear();

        // Rows break against the view width less horizontal padding; the left padding is added
        // to the row offsets.
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        final int height = getHeight();

        int top = getPaddingTop();
        List<View> currentRow = new ArrayList<View>();
        int currentRowHeight = 0;

        // determine the number of rows and their heights
        int x = 0;
        float gravityFlowDelta;
        // Fraction of a row's unused width placed before it. Example: width 300 and a row using
        // 200 give an offset of paddingLeft + 50 for CENTER_HORIZONTAL and paddingLeft + 100 for
        // RIGHT.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                gravityFlowDelta = 0.5f;
                break;
            case Gravity.RIGHT:
                gravityFlowDelta = 1f;
                break;
            case Gravity.LEFT:
            default:
                gravityFlowDelta = 0f;
                break;
        }
        for (int i = 0; i < getChildCount(); ++i) {
            final View child = getChildAt(i);

            if (child.getVisibility() == View.GONE) {
                continue;
            }

            final LayoutParams lp = (LayoutParams) child.getLayoutParams();

            final int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            final int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // A child wider than the whole width still gets its own row; if it is the first child,
            // an empty row of height 0 is recorded before it.
            if (x + childWidth > width) {

                // too big to fit on the current row
                rowHeights.add(currentRowHeight);
                rows.add(currentRow);
                rowOffsets.add(getPaddingLeft() + (int) ((width - x) * gravityFlowDelta));
                x = 0;
                top += currentRowHeight;

                currentRowHeight = 0;
                currentRow = new ArrayList<View>();
            }

            // keep track of this child, we'll layout the row at the end
            x += childWidth;
            currentRowHeight = Math.max(currentRowHeight, childHeight);

            currentRow.add(child);
        }
        // The open row is always closed, so rows has at least one entry, which is empty when no
        // child is visible.
        rowHeights.add(currentRowHeight);
        rows.add(currentRow);
        rowOffsets.add(getPaddingLeft() + (int) ((width - x) * gravityFlowDelta));
        // Content height: top padding plus all row heights, without bottom padding.
        final int height2 = top + currentRowHeight;
        // width used by the last row, taken for children that fill the parent
        final int lastRowWidth = x;

        // Determine vertical offset based on gravity
        final int vgravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int top2;
        // Example: view height 400 and content 300 shift all rows down by 100 for BOTTOM and by 50
        // for CENTER_VERTICAL. Content taller than the view gives a negative shift.
        switch (vgravity) {
            case Gravity.BOTTOM:
                top2 = height - height2;
                break;
            case Gravity.CENTER_VERTICAL:
                top2 = (height - height2) / 2;
                break;
            case Gravity.TOP:
            default:
                top2 = 0;
                break;
        }

        // do the actual layout of the child Views:
        final int rowCount = rows.size();
        int y = getPaddingTop();
        for (int i = 0; i < rowCount; ++i) {
            currentRowHeight = rowHeights.get(i);
            currentRow = rows.get(i);
            x = rowOffsets.get(i);

            final int currentRowChildCount = currentRow.size();
            for (int j = 0; j < currentRowChildCount; ++j) {
                final View child = currentRow.get(j);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                

                // expand the child's size to the max if requested.

                if (lp.height == LayoutParams.FILL_PARENT) {

                    int mspec_width = 0;
                    int mode_width = MeasureSpec.UNSPECIFIED;

                    if (lp.width == LayoutParams.FILL_PARENT) {
                        mspec_width = lastRowWidth;
                        mode_width = MeasureSpec.EXACTLY;
                    } else if (lp.width < 0) {
                        mspec_width = lastRowWidth;
                        mode_width = MeasureSpec.AT_MOST;
                    } else {
                        mspec_width = lp.width;
                        mode_width = MeasureSpec.EXACTLY;
                    }

                    final int childHeightSpec = MeasureSpec.makeMeasureSpec(currentRowHeight - lp.topMargin
                                            - lp.bottomMargin, MeasureSpec.EXACTLY);

                    child.measure(MeasureSpec.makeMeasureSpec(mspec_width, mode_width), childHeightSpec);

                    childWidth = child.getMeasuredWidth();
                    childHeight = child.getMeasuredHeight();
                }

                // Allow centering/bottom
                int childYOffset = 0;
                // Gravity -1 from default params is not vertical, so such children sit at the row
                // top. Centering example: a row of 60 and a child of 40 without margins give an
                // offset of 10.
                if (Gravity.isVertical(lp.gravity)) {
                    switch (lp.gravity) {
                    case Gravity.CENTER_VERTICAL: // -> CENTER
                    case Gravity.CENTER:
                        childYOffset = (currentRowHeight - childHeight
                                - lp.topMargin - lp.bottomMargin) / 2;
                        break;
                    case Gravity.BOTTOM:
                        childYOffset = (currentRowHeight - childHeight - lp.topMargin - lp.bottomMargin);
                        break;
                    }
                }
                
                // do the actual layout of the child
                child.layout(x + lp.leftMargin,
                        IntSums.sum(y, lp.topMargin, childYOffset, top2),
                        x + childWidth + lp.leftMargin,
                        childHeight + y + lp.topMargin + childYOffset + top2);
                // No column gap is added here; the gap comes from the right padding set on each
                // child in onMeasure.
                x += childWidth + lp.leftMargin + lp.rightMargin;
            }
            y += currentRowHeight;
        }
    }

    /* (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        // Sets a provisional size; setMeasuredDimension at the end replaces it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Horizontal padding is taken off the row width bound; the height bound keeps vertical
        // padding.
        final int wBound = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        final int heightBound = MeasureSpec.getSize(heightMeasureSpec);

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);


        int width = 0;
        int height = getPaddingTop() + getPaddingBottom();
        int currentRowWidth = 0;
        int currentRowHeight = 0;
        final int childCount = getChildCount();

        for (int i = 0; i < childCount; ++i) {
            final View child = getChildAt(i);
            
            // set padding here for our element, 
            // be aware of breaking encapsulation (because this is 
            // not the area of responsibility of FlowLayout 

            if (pendingRelayout) {
                if (i != childCount - 1) {
                    child.setPadding(0, rowSpacing, columnSpacing, rowSpacing);
                } else {
                    child.setPadding(0, rowSpacing, columnSpacing * 2, rowSpacing);
                }
            } else {
                if (i != childCount - 1) {
                    child.setPadding(0, 0, columnSpacing, rowSpacing);
                } else {
                    child.setPadding(0, 0, columnSpacing * 2, rowSpacing);
                }
            }
            
            final boolean lastChild = (i == childCount - 1);

            // A gone last child still closes the open row.
            if (child.getVisibility() == View.GONE) {
                if (lastChild) {
                    width = Math.max(width, currentRowWidth);
                    height += currentRowHeight;
                }
                continue;
            }

            int mspec_width = 0;
            int mspec_height = 0;

            int mode_width = MeasureSpec.UNSPECIFIED;
            int mode_height = MeasureSpec.UNSPECIFIED;

            measureChildWithMargins(child, widthMeasureSpec, currentRowWidth, heightMeasureSpec, height);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();

            // if set to FILL_PARENT, we set the first (ie, maximal width)
            if (lp.width == LayoutParams.MATCH_PARENT) {
                mspec_width = wBound - (lp.leftMargin + lp.rightMargin);
                mode_width = MeasureSpec.EXACTLY;
            } else if (lp.width < 0) {
                mspec_width = wBound;
                mode_width = MeasureSpec.AT_MOST;
            } else {
                mspec_width = lp.width;
                mode_width = MeasureSpec.EXACTLY;
            }

            // a fixed height is exact, otherwise the available height is the limit
            if (lp.height >= 0) {
                mspec_height = lp.height;
                mode_height = MeasureSpec.EXACTLY;
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                mspec_height = 0;
                mode_height = MeasureSpec.UNSPECIFIED;
            } else {
                mspec_height = heightBound;
                mode_height = MeasureSpec.AT_MOST;
            }

            child.measure(MeasureSpec.makeMeasureSpec(mspec_width, mode_width),   MeasureSpec.makeMeasureSpec(mspec_height,     mode_height));


            final int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;

            currentRowWidth += childWidth;

            // if it can't fit on the current row, add a new row
            if (currentRowWidth > wBound) {

                // The first overflow in a pass clears the flag and measures this child again, with
                // top padding 0 for it and every later child; earlier children keep theirs. This
                // retry happens at most once per pass, since the flag stays false.
                if (pendingRelayout) {
                    // repeat the measure of this child once without the relayout padding
                    pendingRelayout = false;

                    i--;
                    currentRowWidth -= childWidth;

                    continue;
                }

                // Closes the row without this child, which then opens the next row.
                width = Math.max(width, currentRowWidth - childWidth);
                height += currentRowHeight;
                currentRowWidth = childWidth;
                currentRowHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            } else {
                currentRowHeight = Math.max(currentRowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }

            if (lastChild) {
                width = Math.max(width, currentRowWidth);
                height += currentRowHeight;
            }
        }

        // Compute final sizes including padding.
        int mfixme_mspec_width = getPaddingLeft() + getPaddingRight() + width;

        // With an EXACTLY width the spec size is reported, e.g. 320 with padding 8 and 8 gives
        // 320. Otherwise the width is padding plus the widest row; the
        // height is the content height unless EXACTLY.
        setMeasuredDimension((widthMode == MeasureSpec.EXACTLY)  ? MeasureSpec.getSize(widthMeasureSpec) : mfixme_mspec_width,
                             (heightMode == MeasureSpec.EXACTLY) ? heightBound : height);
    }

    public int getGravity( ) {
        return gravity;
    }

    /**
     * A missing horizontal gravity defaults to START and a missing vertical one to TOP; layout is
     * requested only when the value changes.
     */
    public void setGravity( int gravity ) {
        if (this.gravity != gravity ) {
            if ( (gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0 ) {
                gravity |= Gravity.START;
            }
            if ( (gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0 ) {
                gravity |= Gravity.TOP;
            }

            this.gravity = gravity;
            this.requestLayout( );
        }
    }

    /**
     * Per-child layout information associated with FlowLayout.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        /**
         * -1 means no gravity; Gravity.isVertical is false for it, so the child is top-aligned in
         * its row.
         */
        public int gravity = -1;

        /**
         * Creates a new set of layout parameters with the specified values.
         *
         * @param width
         *            Width of this view (using a dimension constant such as {@link #WRAP_CONTENT} or a fixed size in pixels).
         * @param height
         *            Height of this view (using a dimension constant such as {@link #WRAP_CONTENT} or a fixed size in pixels).
         */
        public LayoutParams(final int width, final int height) {
            super(width, height);
        }

        public LayoutParams(final Context c, final AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(final android.view.ViewGroup.LayoutParams params) {
            super(params);
        }
    }
    
    
    /**
     * Wraps the view in a LinearLayout; spacers and horizontal groups take the full width.
     */
    @Override
    public void addView(View view, int index) {
        LinearLayout llWrapper = new LinearLayout(context);
        LayoutParams ll = null;
        // -1 is MATCH_PARENT and -2 WRAP_CONTENT: spacers and horizontal groups fill the row bound
        // in onMeasure, so they get a row of their own.
        if (view instanceof SpacerView
                || view instanceof HorizontalGroupLayout) {
            ll = new LayoutParams(-1, -2);
        } else {
            ll = new LayoutParams(-2, -2);
        }
        // Lets onLayout center the wrapper vertically in a taller row.
        ll.gravity = Gravity.CENTER_VERTICAL;
        llWrapper.setLayoutParams(ll);
        llWrapper.addView(view);
        super.addView(llWrapper, index);
    }
    
    @Override
    public void addView(View view, int width, int height) {
        LinearLayout llWrapper = new LinearLayout(context);
        LayoutParams ll = new LayoutParams(-2, -2);
        ll.gravity = Gravity.CENTER_VERTICAL;
        llWrapper.setLayoutParams(ll);
        llWrapper.addView(view);
        super.addView(llWrapper, width, height);
    }
}
