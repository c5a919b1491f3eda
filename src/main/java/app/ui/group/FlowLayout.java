/*
 * A ViewGroup that places children left to right and starts a new row when the next child no
 * longer fits the width inside padding. Added views are wrapped in vertically centred
 * LinearLayouts, and the measure and layout code cast each child's params to FlowLayoutParams.
 * onMeasure measures the children, adjusts their padding and sums row widths and heights into the
 * measured size. onLayout then rebuilds the rows, rowHeights and rowOffsets lists from the
 * measured sizes and places each row using the horizontal and vertical parts of gravity.
 */
package app.ui.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ui.spacer.SpacerView;
import app.ui.form.group.FlowLayout.FlowLayoutParams;
import app.ui.form.group.HorizontalGroupLayout;
import app.ui.widget.WidgetDimens;

import app.util.math.IntSums;

import java.util.ArrayList;
import java.util.List;

/**
 * A Layout where the views are positioned according to their 'gravity' orientation so that they
 * utilize the available horizontal space (if available) and then flow onto the next line.
 */
public class FlowLayout extends ViewGroup {

  /**
   * Read by onLayout: the horizontal bits set each row's start offset, and the vertical bits shift
   * the whole block of rows.
   */
  public int gravity = Gravity.START | Gravity.TOP;

  /**
   * Children, heights and left offsets of each row, kept at the same index; onLayout clears and
   * refills all three on every pass.
   */
  public final List<List<View>> rows = new ArrayList<>();
  public final List<Integer> rowHeights = new ArrayList<>();
  public final List<Integer> rowOffsets = new ArrayList<>();

  /**
   * Picks child padding in onMeasure. Each measure pass sets it first, so every pass starts again
   * with first-pass padding.
   */
  public boolean firstPassPending = true;

  /**
   * Context used to create the wrapper LinearLayouts in the addView overloads.
   */
  public Context context;

  public FlowLayout(Context context) {
    super(context, null, 0);
    this.context = context;
  }

  /**
   * Wrap each new View in a LinearLayout with vertically centered layout params.
   */
  @Override
  public void addView(View child) {
    LinearLayout wrapper = new LinearLayout(context);
    FlowLayoutParams wrapperParams = new FlowLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    wrapperParams.gravity = Gravity.CENTER_VERTICAL;
    wrapper.setLayoutParams(wrapperParams);
    wrapper.addView(child);
    // The wrapper, not the given view, becomes this layout's child, so measuring and layout see
    // the wrapper's FlowLayoutParams.
    super.addView(wrapper);
  }

  @Override
  public LayoutParams generateDefaultLayoutParams() {
    // Default params fill the parent in both directions; they are FlowLayoutParams because the
    // layout code casts to that type.
    return new FlowLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
  }

  @Override
  public LayoutParams generateLayoutParams(LayoutParams lp) {
    return new FlowLayoutParams(lp);
  }

  public int getGravity() {
    return gravity;
  }

  @Override
  public void onLayout(boolean changed, int l, int t, int r, int b) {

    firstPassPending = true;

    int totalLength;

    rows.clear();
    rowHeights.clear();
    rowOffsets.clear();
    // Rows fill the width between left and right padding; the full height is used only for
    // vertical gravity.
    int width = getWidth() - getPaddingLeft() - getPaddingRight();
    int height = getHeight();
    int paddingTop = getPaddingTop();

    List<View> row = new ArrayList<>();
    int viewTotalWidth = 0;

    float fromLeftFraction;
    // Share of a row's spare width placed before it: 0 for start or left, 0.5 for centre, 1 for
    // right.
    switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
      case Gravity.CENTER_HORIZONTAL:
        fromLeftFraction = 0.5f;
        break;
      case Gravity.RIGHT:
        fromLeftFraction = 1.0f;
        break;
      default:
        fromLeftFraction = 0.0f;
    }

    int rowHeight = 0;
    // totalLength contains the padding already
    totalLength = paddingTop;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == View.GONE) {
        continue;
      }

      FlowLayoutParams flowLayoutParams = (FlowLayoutParams) child.getLayoutParams();
      int childFullLength = child.getMeasuredWidth()
              + flowLayoutParams.leftMargin
              + flowLayoutParams.rightMargin;

      int childFullHeight = child.getMeasuredHeight()
              + flowLayoutParams.bottomMargin
              + flowLayoutParams.topMargin;

      // A child that would overflow closes the current row first; e.g. width 300, a row at 200 and
      // a 150-wide child start a new row. A child wider than the whole width still closes the
      // current row, even an empty one, and then sits alone on the next.
      if ((viewTotalWidth + childFullLength) > width) {
        rowHeights.add(rowHeight);
        rows.add(row);
        // The row offset is left padding plus the spare width times the fraction; e.g. centre
        // gravity, width 300 and a row 200 wide start the row 50 pixels after left padding.
        rowOffsets.add(getPaddingLeft() +
                (int) ((width - viewTotalWidth) * fromLeftFraction));
        totalLength += rowHeight;
        row = new ArrayList<>();
        rowHeight = 0;
        viewTotalWidth = 0;
      }

      viewTotalWidth += childFullLength;
      rowHeight = Math.max(rowHeight, childFullHeight);

      row.add(child);
    }

    /* Add the remaining row. */
    rowHeights.add(rowHeight);
    rows.add(row);
    rowOffsets.add(getPaddingLeft() + (int) ((width - viewTotalWidth) * fromLeftFraction));
    totalLength += rowHeight;

    // Adjust row top offset based on gravity.
    switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
      case Gravity.CENTER_VERTICAL:
        // totalLength already counts the top padding, e.g. height 500, top padding 20 and rows
        // totalling 200 give a shift of (500 - 220) / 2 = 140; the default case gives 0.
        paddingTop = (height - totalLength) / 2;
        break;
      case Gravity.BOTTOM:
        paddingTop = height - totalLength;
        break;
      default:
        paddingTop = 0;
    }

    int flowCount = rows.size();
    // childTop starts at the top padding and grows by each row's height; the shift from vertical
    // gravity is added per view below.
    int childTop = getPaddingTop();
    for (int i = 0; i < flowCount; i++) {
      int rowHeight2 = rowHeights.get(i);
      List<View> views = rows.get(i);
      int viewLeft = rowOffsets.get(i);
      int viewCount = views.size();
      for (int j = 0; j < viewCount; j++) {
        View view = views.get(j);

        if (view.getVisibility() == View.GONE) {
          continue;
        }

        FlowLayoutParams flowLayoutParams = (FlowLayoutParams) view.getLayoutParams();

        // Set the height of child views which have match_parent height.
        if (flowLayoutParams.height == LayoutParams.MATCH_PARENT) {
          // The width spec follows the child's width param, exact for match_parent, at-most for
          // other negative values and exact at its fixed width otherwise, using viewTotalWidth
          // from the row-building loop as the size.
          int parentWidthSpec;
          if (flowLayoutParams.width == LayoutParams.MATCH_PARENT) {
            parentWidthSpec = MeasureSpec.makeMeasureSpec(viewTotalWidth, MeasureSpec.EXACTLY);
          } else if (flowLayoutParams.width < 0) {
            parentWidthSpec = MeasureSpec.makeMeasureSpec(viewTotalWidth, MeasureSpec.AT_MOST);
          } else {
            parentWidthSpec = MeasureSpec.makeMeasureSpec(flowLayoutParams.width, MeasureSpec.EXACTLY);
          }

          // The child is measured again to exactly the row height less its vertical margins.
          int viewHeight = rowHeight2
                  - flowLayoutParams.topMargin
                  - flowLayoutParams.bottomMargin;

          int viewHeightSpec = MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY);
          view.measure(parentWidthSpec, viewHeightSpec);
        }

        int viewWidth = view.getMeasuredWidth();
        int viewHeight = view.getMeasuredHeight();

        int childTopOffset = 0;
        // Only children whose gravity has vertical bits are shifted, and the switch matches the
        // whole gravity value; e.g. a row of 60 and a child of 40 with no margins give an offset
        // of 10 for centre.
        if (Gravity.isVertical(flowLayoutParams.gravity)) {
          switch (flowLayoutParams.gravity) {
            case (Gravity.CENTER_VERTICAL):
            case (Gravity.CENTER):
              childTopOffset = (rowHeight2 - viewHeight
                      - flowLayoutParams.topMargin
                      - flowLayoutParams.bottomMargin) / 2;
              break;
            case (Gravity.BOTTOM):
              childTopOffset = rowHeight2 - viewHeight
                      - flowLayoutParams.topMargin
                      - flowLayoutParams.bottomMargin;
              break;
            default:
              childTopOffset = 0;
          }
        }

        // Left offset also contains the left margin of the child
        int childLeftOffset = viewLeft + flowLayoutParams.leftMargin;
        // Top edge = row top + top margin + in-row offset + the shift from vertical gravity; the
        // bottom edge adds the measured height to the same sum.
        int viewTop = IntSums.sum(childTop,
                flowLayoutParams.topMargin,
                childTopOffset,
                paddingTop);
        view.layout(childLeftOffset,
                viewTop,
                childLeftOffset + viewWidth,
                viewHeight + childTop + flowLayoutParams.topMargin + childTopOffset + paddingTop);
        // Advance by the child's full width including both margins, as the row was measured.
        viewLeft += viewWidth
                + flowLayoutParams.leftMargin
                + flowLayoutParams.rightMargin;
      }
      childTop += rowHeight2;
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // super.onMeasure sets a provisional size that setMeasuredDimension replaces at the end.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int availableWidth = MeasureSpec.getSize(widthMeasureSpec)
            - getPaddingLeft()
            - getPaddingRight();
    int availableHeight = MeasureSpec.getSize(heightMeasureSpec);
    // The flag turns false at the first overflow and stays false for the rest of this pass.
    firstPassPending = true;

    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);

    int maxWidth = 0;
    int rowWidth = 0;
    int rowHeight = 0;
    int paddingBottom = getPaddingBottom();
    int paddingTop = getPaddingTop();
    int sumHeight = paddingTop + paddingBottom;

    int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      // Before the first overflow a child gets only right padding; from then on it also gets top
      // padding, which spaces wrapped rows apart.
      if (firstPassPending) {
        child.setPadding(0, 0, WidgetDimens.paddingMedium, 0);
      } else {
        child.setPadding(0, WidgetDimens.paddingMedium, WidgetDimens.paddingMedium, 0);
      }

      boolean lastItem = i == childCount - 1;
      // A gone child is skipped, but if it is the last one the open row is still added to the
      // totals.
      if (child.getVisibility() == View.GONE) {
        if (lastItem) {
          maxWidth = Math.max(maxWidth, rowWidth);
          sumHeight += rowHeight;
        }
        continue;
      }
      int initialRowWidth = rowWidth;
      // The child is measured again below with specs built from its own params, and that later
      // measure sets the sizes used afterwards.
      measureChildWithMargins(child, widthMeasureSpec, rowWidth, heightMeasureSpec, sumHeight);

      FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

      // Set the latest width directly to the wrapper view.
      int wrapperParentWidthSpec;
      int wrapperParentWidth;
      int wrapperParentWidthMode;
      int wrapperParentHeightMode;
      // match_parent gets exactly the available width less margins, other negative values at most
      // the available width, and a fixed width exactly that width.
      if (lp.width == LayoutParams.MATCH_PARENT) {
        int leftRightMargin = lp.leftMargin + lp.rightMargin;
        wrapperParentWidth = availableWidth - leftRightMargin;
        wrapperParentWidthMode = MeasureSpec.EXACTLY;
      } else if (lp.width < 0) {
        wrapperParentWidth = availableWidth;
        wrapperParentWidthMode = MeasureSpec.AT_MOST;
      } else {
        wrapperParentWidth = lp.width;
        wrapperParentWidthMode = MeasureSpec.EXACTLY;
      }
      wrapperParentWidthSpec = MeasureSpec.makeMeasureSpec(wrapperParentWidth, wrapperParentWidthMode);

      int wrapperParentHeight;
      // A fixed height is exact; otherwise the spec is unspecified when this layout's height is
      // unspecified, else at most the available height.
      if (lp.height >= 0) {
        wrapperParentHeight = lp.height;
        wrapperParentHeightMode = MeasureSpec.EXACTLY;
      } else {
        if (heightMode == MeasureSpec.UNSPECIFIED) {
          wrapperParentHeight = 0;
          wrapperParentHeightMode = MeasureSpec.UNSPECIFIED;
        } else {
          wrapperParentHeight = availableHeight;
          wrapperParentHeightMode = MeasureSpec.AT_MOST;
        }
      }
      int wrapperParentHeightSpec = MeasureSpec.makeMeasureSpec(wrapperParentHeight, wrapperParentHeightMode);
      child.measure(wrapperParentWidthSpec, wrapperParentHeightSpec);

      rowWidth += child.getMeasuredWidth()
              + lp.leftMargin
              + lp.rightMargin;

      // When this child overflows, the child before it loses its right padding, as it now ends a
      // row.
      if (rowWidth > availableWidth && i > 0) {
        View previousView = getChildAt(i - 1);
        previousView.setPadding(previousView.getPaddingLeft(),
                previousView.getPaddingTop(),
                0,
                previousView.getPaddingBottom());
      }

      if (rowWidth > availableWidth) {

        // For example, with 300 available, a row at 200 and a 150-wide child, the first overflow
        // rolls rowWidth back to 200 and re-measures; if the child still overflows, the retry
        // wraps it.
        if (firstPassPending) {
          // Measure the same child again with the padding of the later passes
          firstPassPending = false;
          rowWidth = initialRowWidth;
          i--;
          continue;
        } else {
          // On wrap the finished row's width feeds maxWidth, its height is added to the total, and
          // the child opens the next row.
          maxWidth = Math.max(maxWidth, initialRowWidth);
          sumHeight += rowHeight;
          rowHeight = child.getMeasuredHeight()
                  + lp.topMargin
                  + lp.bottomMargin;
          rowWidth = child.getMeasuredWidth()
                  + lp.leftMargin
                  + lp.rightMargin;
        }
      } else {
        rowHeight = Math.max(rowHeight,
                child.getMeasuredHeight()
                        + lp.topMargin
                        + lp.bottomMargin);
      }

      // The last child closes the open row in the totals.
      if (lastItem) {
        maxWidth = Math.max(maxWidth, rowWidth);
        sumHeight += rowHeight;
      }
    }

    int paddingLeft = getPaddingLeft();
    int paddingRight = getPaddingRight();

    // The widest row plus horizontal padding.
    int computedWidth = maxWidth + paddingLeft + paddingRight;

    int desiredWidth;
    int desiredHeight;
    // Only EXACTLY specs are taken as given; with AT_MOST or UNSPECIFIED the content size is used.
    if (widthMode != MeasureSpec.EXACTLY) {
      desiredWidth = computedWidth;
    } else {
      desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
    }

    if (heightMode != MeasureSpec.EXACTLY) {
      // sumHeight already includes the top and bottom padding.
      desiredHeight = sumHeight;
    } else {
      desiredHeight = availableHeight;
    }

    setMeasuredDimension(desiredWidth, desiredHeight);
  }

  /**
   * Set the gravity for child views in FlowLayout. If the gravity is not specified, the gravity
   * is {@link Gravity#START} | {@link Gravity#TOP} by default.
   */
  public void setGravity(int gravity) {
    // The comparison uses the value before defaults are added; a missing horizontal or vertical
    // part is filled with START or TOP before the relayout.
    if (this.gravity != gravity) {
      if ((Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK & gravity) == 0) {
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
    return new FlowLayoutParams(getContext(), attrs);
  }


  /**
   * Wrap each new View in a LinearLayout with vertically centered layout params; spacer and
   * horizontal group views span the full width.
   */

  @Override
  public void addView(View child, int index) {
    LinearLayout wrapper = new LinearLayout(context);
    FlowLayoutParams wrapperParams;
    // Spacer and horizontal group views get a full-width wrapper, so onMeasure gives them the
    // whole available width and they fill a row.
    if (child instanceof SpacerView || child instanceof HorizontalGroupLayout) {
      wrapperParams = new FlowLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    } else {
      wrapperParams = new FlowLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
    wrapperParams.gravity = Gravity.CENTER_VERTICAL;
    wrapper.setLayoutParams(wrapperParams);
    wrapper.addView(child);
    super.addView(wrapper, index);
  }

  /**
   * Wrap each new View in a LinearLayout with vertically centered layout params.
   */
  @Override
  public void addView(View child, int width, int height) {
    LinearLayout wrapper = new LinearLayout(context);

    FlowLayoutParams wrapperParams = new FlowLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    wrapperParams.gravity = Gravity.CENTER_VERTICAL;
    wrapper.setLayoutParams(wrapperParams);
    wrapper.addView(child);
    super.addView(wrapper, width, height);
  }

}
