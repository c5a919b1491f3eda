/*
 * Arranges form item views in a grid: a vertical stack of horizontal row layouts, one per row of
 * the HorizontalItem matrix. The constructor creates only empty rows, plus positions, a map from
 * each item's itemIdx to its row and column. refreshItems clears everything, rebuilds the rows and
 * the map from the new matrix, then wraps each supplied view in its own LinearLayout and appends
 * it to its row. Widths depend on whether valueItemWidth is -1 (stretch) or a fixed size. A
 * MultiTextItem gets separate treatment for its label and value.
 */
package app.ui.form.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ui.group.MultiTextItem;
import app.ui.input.ViewStyles;
import app.ui.link.LinkTextView;
import app.wire.survey.HorizontalItem;

import com.zenlaro.client.android.muve.street.app.R;

import image.header.StringUtils2;

import java.util.Hashtable;
import java.util.List;

public class HorizontalGroupLayout extends LinearLayout
{
	/**
	 * Keyed by itemIdx; if two cells share an itemIdx, the one later in row-major order overwrites
	 * the earlier.
	 */
	public Hashtable<Integer,Position> positions = new Hashtable<Integer,Position>();
	public final byte marginStart;
	public final byte marginEnd;
	public HorizontalItem[][] items;
	
	public HorizontalGroupLayout(final Context context,final HorizontalItem[][] items,final boolean applyOuterMargin,final byte marginStart,final byte marginEnd)
	{
		super(context);
		setContentDescription("HorizontalGroupLayout");
		this.items = items;
		this.marginStart = marginStart;
		this.marginEnd = marginEnd;
		setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		setOrientation(VERTICAL);
		addRows();
		indexPositions();
	}

	public final void addRows()
	{
		// Adds one child row per matrix row, even when that row's array is empty.
		for (int rowIdx = 0,rowCount = items.length; rowIdx < rowCount; rowIdx++)
		{
			final LinearLayout rowLayout = new LinearLayout(getContext());
			final LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			rowLayout.setOrientation(HORIZONTAL);
			ViewStyles.setLayoutGravityCombined(rowLayoutParams,marginStart,marginEnd);
			rowLayout.setLayoutParams(rowLayoutParams);
			addView(rowLayout);
		}
	}

	public final void indexPositions()
	{
		positions.clear();
		// Reads itemIdx straight from each cell, so every cell must be non-null or this throws a
		// NullPointerException.
		for (int rowIdx = 0; rowIdx < items.length; rowIdx++)
		{
			for (int columnIdx = 0; columnIdx < items[rowIdx].length; columnIdx++)
			{
				final HorizontalItem currentItem = items[rowIdx][columnIdx];
				positions.put(currentItem.itemIdx,new Position(rowIdx,columnIdx));
			}
		}
	}

	public void refreshItems(final HorizontalItem[][] newItems,final List<View> newItemComponents)
	{
		this.items = newItems;
		// Views are emptied from the inside out (wrappers, then rows, then this layout) so that
		// the views in newItemComponents lose their old parents. Android throws
		// IllegalStateException if a view that still has a parent is added again.
		for (int rowLayoutIdx = 0,rowLayoutCount = getChildCount(); rowLayoutIdx < rowLayoutCount; rowLayoutIdx++)
		{
			final LinearLayout row = (LinearLayout)getChildAt(rowLayoutIdx);
			for (int wrapperIdx = 0,wrapperCount = row.getChildCount(); wrapperIdx < wrapperCount; wrapperIdx++)
			{
				((ViewGroup)row.getChildAt(wrapperIdx)).removeAllViews();
			}
			row.removeAllViewsInLayout();
		}
		removeAllViews();
		// Both must be rebuilt before placement, because the loop finds rows with getChildAt and
		// positions by itemIdx.
		addRows();
		indexPositions();
		for (int itemRow = 0; itemRow < items.length; itemRow++)
		{
			for (int itemColumn = 0; itemColumn < items[itemRow].length; itemColumn++)
			{
				// newItemComponents is indexed by itemIdx, not by grid cell. For example, an item
				// with itemIdx 5 in row 1, column 0 takes view 5 and goes into row 1.
				final int itemIdx = newItems[itemRow][itemColumn].itemIdx;
				final View view = newItemComponents.get(itemIdx);
				// This gives back the loop's own cell, unless two cells share an itemIdx; then
				// both resolve to the later cell.
				final Position pos = positions.get(itemIdx);
				final int rowIdx = pos.row;
				final int colIdx = pos.column;
				final HorizontalItem item = items[rowIdx][colIdx];

				if (item != null)
				{
					LinearLayout.LayoutParams mtv_lparams = null;
					LinearLayout.LayoutParams mtv_layoutParams2 = null;
					LinearLayout.LayoutParams wrapperParams = null;

					final LinearLayout wrapper = new LinearLayout(getContext());

					// Spacing 2 makes the label full width and other values make it wrap content.
					// This is only a default that the branches below may replace.
					if (item.spacing == 2)
					{
						mtv_lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					}
					else
					{
						mtv_lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					}

					// For a stretching item the value gets weight 1, and the wrapper gets zero
					// width with weight 1, so the wrappers in a row split the leftover width.
					if (item.valueItemWidth == -1)
					{
						// value is MATCH_PARENT
						mtv_layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,1f);
						Byte constraintLabel = (Byte)view.getTag(R.id.tag_constraint);
						// A constraint tag of 14 collapses the label to zero width and weight 0,
						// giving all the width to the value. Otherwise label and value share the
						// width at weight 1 each.
						if (constraintLabel != null && constraintLabel == 14)
						{
							// set label weight = 0
							mtv_lparams = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,0.0f);
						}
						else
						{
							// here we have a special case. it will be just equivalent to layout_width of MATCH_PARENT
							mtv_lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,1f);
						}
						wrapperParams = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1f);

					}
					else
					{
						// value is FIXED
						wrapperParams = new LinearLayout.LayoutParams(item.layoutWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
						// With rightEnabled the label becomes zero width, except for a
						// MultiTextItem tagged col_size_type 2, whose label is also
						// valueItemWidth. Without rightEnabled the label keeps its spacing-based
						// params.
						if (item.rightEnabled)
						{
							mtv_lparams = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT);
							Byte col_size_type = (Byte)view.getTag(R.id.tag_col_size_type);
							if (view instanceof MultiTextItem && col_size_type != null && col_size_type == 2)
							{
								mtv_lparams = new LinearLayout.LayoutParams(item.valueItemWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
							}
						}
						mtv_layoutParams2 = new LinearLayout.LayoutParams(item.valueItemWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
					}
					ViewStyles.setLayoutGravityCombined(wrapperParams,item.alignment,marginEnd);
					wrapper.setLayoutParams(wrapperParams);
					// A MultiTextItem gets the computed params on its label and value layouts; any
					// other view takes the value params itself, and the wrapper is aligned
					// instead.
					if (view instanceof MultiTextItem )
					{
						final MultiTextItem multi = (MultiTextItem)view;
						multi.setOrientation(VERTICAL);
						multi.getItemsLayout();
						LinearLayout  ll_label  = multi.getLabelLayout();
						
						View v1 = ll_label.getChildAt(0);
						View v2 = ll_label.getChildAt(1);
						// The label is hidden, at zero width, only when children 0 and 1 are both
						// LinkTextViews with blank text. If either child is missing or another
						// type, getChildAt returns null or the type differs and visibility is left
						// unchanged.
						if (v1 instanceof LinkTextView && v2 instanceof LinkTextView )
						{
							String s1 = ((LinkTextView)v1).getText().toString();
							String s2 = ((LinkTextView)v2).getText().toString();
							// hide the label when both label texts are blank
							if (StringUtils2.isBlank(s1) && StringUtils2.isBlank(s2))
							{
								mtv_lparams = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT);
								multi.setLabelVisible(false);
							}
							else
							{
								multi.setLabelVisible(true);
							}
						}
						
						multi.getLabelLayout().setLayoutParams(mtv_lparams);
						
						multi.getValueLayout().setLayoutParams(mtv_layoutParams2);
						multi.updateTextLayout(true,(byte)0,(byte)0);
						// The separator shows only when neither leftEnabled nor rightEnabled is
						// set.
						multi.getSeparatorView().setVisibility(((item.leftEnabled || item.rightEnabled) ? View.GONE : View.VISIBLE));
						ViewStyles.setGravity2(multi.getItemsLayout(),item.alignment);
					}
					else
					{
						view.setLayoutParams(mtv_layoutParams2);
						ViewStyles.setGravity2(wrapper,item.alignment);
					}

					if (view instanceof MultiTextItem)
					{
						final LinearLayout multiItem = ((MultiTextItem)view).getItemsLayout();
						// Each of these loops runs once, on view: it resets margins and then
						// padding to toPixels of 0 before the group spacing below is applied.
						for (final View itemViewItem : new View[] {view})
						{
							if (itemViewItem != null)
							{
								ViewGroup.LayoutParams marginLayoutParams = itemViewItem.getLayoutParams();
								if (marginLayoutParams == null)
								{
									// When a view has no params yet, its current width and height
									// are used; before any layout pass both are 0.
									marginLayoutParams = new ViewGroup.MarginLayoutParams(itemViewItem.getWidth(),itemViewItem.getHeight());
								}
								if (marginLayoutParams instanceof ViewGroup.MarginLayoutParams)
								{
									int leftMargin = ViewStyles.toPixels((byte)0);
									int topMargin = ViewStyles.toPixels((byte)0);
									int rightMargin = ViewStyles.toPixels((byte)0);
									int bottomMargin = ViewStyles.toPixels((byte)0);
									((ViewGroup.MarginLayoutParams)marginLayoutParams).setMargins(leftMargin,topMargin,rightMargin,bottomMargin);
									itemViewItem.setLayoutParams(marginLayoutParams);
								}
							}
						}

						for (final View itemViewItem : new View[] {view})
						{
							if (itemViewItem != null)
							{
								int leftPadding   = ViewStyles.toPixels((byte)0);
								int topPadding    = ViewStyles.toPixels((byte)0);
								int rightPadding  = ViewStyles.toPixels((byte)0);
								int bottomPadding = ViewStyles.toPixels((byte)0);

								itemViewItem.setPadding(leftPadding,topPadding,rightPadding,bottomPadding);
							}
						}
						// For a MultiTextItem, leftGroup becomes margins and rightGroup padding,
						// both on the inner items layout. For a plain view both become padding:
						// leftGroup on the wrapper and rightGroup on the view.
						ViewStyles.applyMarginsToViews(item.leftGroup,multiItem);
						ViewStyles.applyPaddingToViews(item.rightGroup,multiItem);
					}
					else
					{
						for (final View itemViewItem : new View[] {view})
						{
							if (itemViewItem != null)
							{
								ViewGroup.LayoutParams marginLayoutParams = itemViewItem.getLayoutParams();
								if (marginLayoutParams == null)
								{
									marginLayoutParams = new ViewGroup.MarginLayoutParams(itemViewItem.getWidth(),itemViewItem.getHeight());
								}
								if (marginLayoutParams instanceof ViewGroup.MarginLayoutParams)
								{
									int leftMargin = ViewStyles.toPixels((byte)0);
									int topMargin = ViewStyles.toPixels((byte)0);
									int rightMargin = ViewStyles.toPixels((byte)0);
									int bottomMargin = ViewStyles.toPixels((byte)0);
									((ViewGroup.MarginLayoutParams)marginLayoutParams).setMargins(leftMargin,topMargin,rightMargin,bottomMargin);
									itemViewItem.setLayoutParams(marginLayoutParams);
								}
							}
						}

						ViewStyles.applyPaddingToViews(item.leftGroup,wrapper);
						ViewStyles.applyPaddingToViews(item.rightGroup,view);
					}
					wrapper.addView(view);
					wrapper.setId(itemIdx);
					// The row comes from the looked-up position, and wrappers are appended in
					// row-major order.
					LinearLayout rowLayout = (LinearLayout)getChildAt(rowIdx);
					rowLayout.addView(wrapper);

					// For a stretching item these params replace the gravity-adjusted wrapper
					// params set above. They also widen the row from the WRAP_CONTENT it got in
					// addRows to full width.
					if (item.valueItemWidth == -1)
					{
						wrapper.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,1f));
						rowLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,1f));
					}
				}
			}
		}
	}
}
