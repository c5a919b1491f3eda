/*
 * Builds a scrollable grid of tappable cells from ListItem entries and renders each cell's image
 * by drawing the item icon over a normal or pressed background, with an optional count badge.
 * populateGrid inflates one row layout per grid row and one cell per column, and wires focus,
 * touch, click and key handling to each filled cell. Focus and touch changes call updateIconState,
 * which finds the item by the cell's view id and redraws it through buildIconBitmap.
 * setMarginAndPadding must run before populateGrid, because cell insets are applied only as cells
 * are created.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ui.input.DisplayUtils;
import app.ui.input.ViewStyles;
import app.layout.style.Insets;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.layout.view.InsetsProvider;
import image.header.StringUtils2;

import com.zenlaro.client.android.muve.street.app.R;

import java.util.ArrayList;

public class GridViewContainer extends ScrollView implements View.OnClickListener,
		View.OnTouchListener
{
	public static final int DEFAULT_ID = 0;

	public final LayoutInflater inflater;

	/**
	 * Both backgrounds are fetched once from iconStyle; normalBitmap is the resting look and
	 * selectedBitmap is used while a cell is pressed or focused.
	 */
	public final Bitmap normalBitmap;
	public final Bitmap selectedBitmap;
	public final LinearLayout container;
	/**
	 * When false, populateGrid leaves cell images empty and updateIconState draws nothing on
	 * release.
	 */
	public boolean showIcons = false;
	public final ListItemClickListener itemListener;
	public final Metrics colors;

	public final Orientation titleStyle;
	public final Orientation countStyle;

	public GridViewContainer(final Context ctx, final Metrics colors, final Settings2 iconStyle, final Orientation titleStyle, final Orientation countStyle,
			final ListItemClickListener itemListener, final boolean showIcons)
	{
		super(ctx);

		this.container = new LinearLayout(ctx);
		this.container.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		this.container.setOrientation(LinearLayout.VERTICAL);
		this.container.setFocusableInTouchMode(false);
		this.container.setFocusable(false);
		this.addView(this.container);

		this.titleStyle = titleStyle;
		this.countStyle = countStyle;
		this.showIcons = showIcons;
		this.normalBitmap = iconStyle.setYielding(false);
		this.selectedBitmap = iconStyle.setYielding(true);
		
		this.itemListener = itemListener;
		this.colors = colors;

		this.inflater = (LayoutInflater) this.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		setContentDescription("GridViewContainer");
		
	}

	/**
	 * Replaced by populateGrid; each filled cell's view id is its index into this list, which
	 * updateIconState relies on.
	 */
	public ArrayList<ListItem> items = new ArrayList<ListItem>();
	/**
	 * Set by setMarginAndPadding and applied to each cell as it is built, leftMargins as margins
	 * and rightMargins as padding; null until then.
	 */
	public Insets leftMargins;
	public Insets rightMargins;

	public void populateGrid(final int numColumns, final ArrayList<ListItem> items)
	{
		this.items = items;
		
		// Calculate number of rows we will need in the grid
		int numRows = items.size()/numColumns;
		// Rounds the row count up: 7 items in 3 columns give 2 full rows plus a third row with one
		// item and two empty cells. A numColumns of zero throws ArithmeticException.
		int numItemsForLastRow = items.size() % numColumns;
		if (numItemsForLastRow>0)
		{
			numRows++;
		}

		// Rows are appended to container; rows from an earlier call are not removed.
		for (int i=0; i<numRows; i++)
		{
			// Another row container
			LinearLayout rowLayout = (LinearLayout) this.inflater.inflate(R.layout.main_menu_category_gridview_row, null);
			rowLayout.setFocusable(false);
			
			// Now add icons
			for (int j=0; j<numColumns; ++j)
			{
				// Main child
				LinearLayout iconLayout = (LinearLayout) this.inflater.inflate(R.layout.main_menu_category_gridview_icon, null);
				// Zero width with weight 1 splits each row equally among its numColumns cells,
				// empty ones included.
				iconLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
				iconLayout.setFocusable(true);
				
				ViewStyles.applyMarginsToViews(this.leftMargins, iconLayout);
				ViewStyles.applyPaddingToViews(this.rightMargins, iconLayout);
				
				// Sub-children
				final LinearLayout oneIconLayout = (LinearLayout) iconLayout.findViewById(R.id.MainMenuCategoryScreenGridViewIcon);
				final ImageView iconImage = (ImageView) iconLayout.findViewById(R.id.MainMenuCategoryScreenGridViewIconImage);
				final TextView iconText = (TextView) iconLayout.findViewById(R.id.MainMenuCategoryScreenGridViewIconText);
				
				ViewStyles.styleText(iconText, this.titleStyle, (byte) 2, this.titleStyle.color);
				iconText.setGravity(iconText.getGravity()|Gravity.TOP);

				// Focus is tracked on the outer cell but the redraw targets the inner icon layout:
				// gaining focus shows the selected background and losing it restores the normal
				// one.
				iconLayout.setOnFocusChangeListener(new OnFocusChangeListener()
				{
					
					@Override
					public void onFocusChange(View v, boolean focus)
					{
						if(!focus)
						{
							updateIconState(oneIconLayout, true);
						}
						else 
						{
							updateIconState(oneIconLayout, false);
						}
					}
				});
				
				iconText.setLines(2);
				iconText.setEllipsize(TextUtils.TruncateAt.END);
								
				// Get the item to add to the grid.
				ListItem icon = null;
				String label = null;
				// Row-major position: row 2, column 1 of a 3-column grid is index 2*3+1 = 7;
				// indices past the end of the list give empty cells.
				int iconIndex = i*numColumns + j;
				if (iconIndex < this.items.size())
				{
					icon = this.items.get(iconIndex);
					Bitmap iconBitmap = null;
					if (this.showIcons)
					{
						iconBitmap = this.buildIconBitmap(icon.icon, this.normalBitmap, icon.count, this.colors);
					}
					label = icon.title;
					iconImage.setImageBitmap(iconBitmap);
					iconText.setText(label);
					
					// The inner layout gets the click and touch handlers, so they receive the view
					// whose id and tag are set below.
					oneIconLayout.setOnClickListener(this);
					oneIconLayout.setOnTouchListener(this);
					
					OnKeyListener onKeyListener = new OnKeyListener() 
					{
				        public boolean onKey(final View v, int keyCode, KeyEvent event) 
				        {
				            // Space or D-pad centre clicks the cell 200 ms after release and the key
				            // is consumed; other keys pass on.
				            if (keyCode == KeyEvent.KEYCODE_SPACE
				                    || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) 
				            {
				            	// Perform the click after a short delay
				            	if (event.getAction() == KeyEvent.ACTION_UP)
				            	{
				            	v.postDelayed(new Runnable() 
				            	{
				            		@Override
				            		public void run() 
				            		{
				            			v.performClick();
				            		}
				            	}, 200L);
				            	}
				            	return true;
				            }
				            return false;
				        }
					}; 
					oneIconLayout.setOnKeyListener(onKeyListener);
					
					// The id is the grid position, not ListItem.id, so onClick reports the
					// position and updateIconState can index items with it.
					oneIconLayout.setId(iconIndex);
					oneIconLayout.setTag(icon.tag);
				}
				else
				{
					iconImage.setImageBitmap(null);
					iconText.setText("");
					// Filler cells show nothing, are skipped by focus and get no click, touch or
					// key handling.
					iconLayout.setFocusable(false);
				}	
			
				rowLayout.addView(iconLayout);
			}//for j
			this.container.addView(rowLayout);
		}//for i
	}
	
	/**
	 * Draws onto a new ARGB_8888 bitmap wider and taller than the background. A sixth of the
	 * background width is added on both sides and once above, which leaves room for the badge. For
	 * a 60x60 background the padding is 10, the canvas is 80x70 and the background sits at
	 * (10,10). A null icon draws only the background, and an empty count draws no badge.
	 */
	public final Bitmap buildIconBitmap(final Bitmap iconBitmap, final Bitmap backgroundBitmap, final String count, final Metrics colors)
	{
		final Bitmap.Config conf = Bitmap.Config.ARGB_8888;

		Paint iconPaint = new Paint();
		iconPaint.setAntiAlias(true); // smooth edges		

		final int backgroundWidth = backgroundBitmap.getWidth();
		final int backgroundHeight = backgroundBitmap.getHeight();
		
		final int widthPadding = backgroundWidth / 6;
		final int heightPadding = backgroundWidth / 6;
		
		Bitmap canvasBitmap = Bitmap.createBitmap(backgroundWidth + 2 * widthPadding, backgroundHeight + heightPadding, conf);
		
		Canvas canvas = new Canvas(canvasBitmap);
		
		// Draw the background first
		canvas.drawBitmap(backgroundBitmap, widthPadding, heightPadding, iconPaint);
		
		// Then draw the icon (if icons are to be drawn)
		if (iconBitmap!=null)
		{
			final int iconWidth = iconBitmap.getWidth();
			final int iconHeight = iconBitmap.getHeight();
			// Centres the icon over the background; a 40x40 icon in the 60x60 case starts at 10 +
			// (60-40)/2 = 20 on each axis.
			final float iconStartX = widthPadding + (backgroundWidth - iconWidth)/2f;
			final float iconStartY = heightPadding + (backgroundHeight - iconHeight)/2f;
			
			// Draw the icon itself
			canvas.drawBitmap(iconBitmap, iconStartX, iconStartY, iconPaint);
		}
		
		
		if (!StringUtils2.isEmpty(count))
		{
			Paint circlePaint = new Paint();
			circlePaint.setColor(colors.getQuality());
			circlePaint.setAntiAlias(true);

			Paint textPaint = new Paint();
			textPaint.setAntiAlias(true);
			textPaint.setColor(this.countStyle.color);
			textPaint.setTextSize(DisplayUtils.dpToPx(12.0f));
			textPaint.setTextAlign(Paint.Align.RIGHT);
			textPaint.setTypeface(Typeface.create(textPaint.getTypeface(), Typeface.BOLD));

			// define circle origin
			PointF circleOrigin = new PointF(backgroundWidth + widthPadding, heightPadding);
			// position text
			// 60% = scale factor for text
			float textWidth = textPaint.measureText(count);
			float numberWidth = textPaint.measureText("0");
			float textHeight = Math.abs(textPaint.getFontMetrics().ascent);
			// The badge is anchored at the background's top-right corner, (70,10) in the example.
			// It reaches left of the anchor by the text width, right by one digit width, and 0.6
			// of the font ascent above and below.
			RectF circleRect = new RectF(circleOrigin.x - textWidth, circleOrigin.y - textHeight * 0.6f, circleOrigin.x + numberWidth, circleOrigin.y + textHeight * 0.6f);
			canvas.drawRoundRect(circleRect, 2, 2, circlePaint);
			iconPaint.setStyle(Paint.Style.STROKE);
			canvas.drawRoundRect(circleRect, 2, 2, circlePaint);

			// draw text relative to circle origin
			final float textverticalAlign = heightPadding * 1.5f;
			final float textHorizontalAlign = widthPadding * 0.5f;
			// The text is right-aligned, so it ends half a padding right of the anchor (x 75 in
			// the example), with its baseline at 1.5 paddings (y 15).
			canvas.drawText(count, circleOrigin.x + textHorizontalAlign, textverticalAlign, textPaint);
		}

		return canvasBitmap;
	}
	
	/**
	 * Redraws the first child of the given icon layout, taken to be its ImageView, from the item
	 * at index v.getId(), so v must be a filled cell. selected true picks normalBitmap, or no
	 * background when showIcons is false, and false picks selectedBitmap. Nothing is redrawn when
	 * the item has no icon or no background was picked.
	 */
	public final void updateIconState(final View v, boolean selected)
	{
		LinearLayout ll = (LinearLayout) v;//iconLayout
		ImageView iconImage = (ImageView) ll.getChildAt(0);
		Bitmap icon = this.items.get(v.getId()).icon;
		final String count = this.items.get(v.getId()).count;
		Bitmap background = null;

		if (selected)
		{
			if(this.showIcons)
			{
				background = this.normalBitmap;	
			}
			else
			{
				background = null;
				
			}
		}
		else
		{
			background = this.selectedBitmap;
			
		}
		

		// Only draw the item if we have the icon and the background.
		if (icon!=null && background!=null)
		{
			Bitmap iconBitmap = this.buildIconBitmap(icon, background, count, this.colors);
			iconImage.setImageBitmap(iconBitmap);
			iconImage.invalidate();
		}
	}
	
	@Override
	public void onClick(View v)
	{
		if(v!=null)
		{
			this.itemListener.onItemClick(v.getId(), v.getTag());
		}
	}

	/**
	 * A press shows the selected background, and release, cancel or a touch outside restores the
	 * normal one. Returning false lets the click listener still fire.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent theEvent)
	{
		if (v != null)
		{
			switch (theEvent.getAction())
			{
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				
				updateIconState(v, true);
				break;
			case MotionEvent.ACTION_DOWN:
				updateIconState(v, false);
				break;
			default:
				break;
			}
			
		}
		return false;
	}
	
	/**
	 * Keeps margin 0 and padding 0 for cells that populateGrid builds later, and applies the start
	 * and end insets to the row container at once.
	 */
	public void setMarginAndPadding(InsetsProvider ip)
	{
		this.leftMargins = ip.getMargin(0);
		this.rightMargins = ip.getPadding(0);
		
		ViewStyles.applyMarginsToViews(ip.getStartInsets(), this.container);
		ViewStyles.applyPaddingToViews(ip.getEndInsets(), this.container);
	}
}
