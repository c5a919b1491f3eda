/*
 * A clickable, focusable row that wraps a tile layout holding icon, title, subtitle and separator
 * views, inflated through the ClientProxy singleton's inflater. Padding set on this view goes to
 * the inner tile layout instead, and getSubViews returns those five inner views.
 */
package app.ui.listtile;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.camera3.ClientProxy;
import app.ui.widget.WidgetDimens;

import com.zenlaro.client.android.muve.street.app.R;

public class ListTileView extends LinearLayout
{
	public final ImageView iconView;
	public final TextView titleView;
	public final TextView subTitleView;
	public final View separatorView;
	public final LinearLayout tileLayout;

	public View getContentLayout()
	{
		return this.tileLayout;
	}

	public ListTileView(Context ctx)
	{
		super(ctx);
		this.setFocusable(true);
		this.setFocusableInTouchMode(false);
		this.setClickable(true);

		LinearLayout layout = (LinearLayout) (ClientProxy
				.getInstance().getLayoutInflater()
				.inflate(R.layout.listtile_item, null));

		this.tileLayout = (LinearLayout) layout.findViewById(R.id.ListTile);
		this.iconView = (ImageView) layout.findViewById(R.id.ListTileIcon);
		this.titleView = (TextView) layout.findViewById(R.id.ListTileItemText);
		this.subTitleView = (TextView) layout.findViewById(R.id.ListTileSubText);
		this.separatorView = layout.findViewById(R.id.ListTileSeparator);

		// The minimum height is set on the inner tile, which is also the view that receives
		// padding.
		this.tileLayout.setMinimumHeight(WidgetDimens.buttonMinHeight);

		this.addView(layout);
	}

	public View[] getSubViews()
	{
		return new View[] { this.tileLayout, this.iconView, this.titleView,
				this.subTitleView, this.separatorView };
	}
	
	@Override
	public void setPadding(int left, int top, int right, int bottom)
	{
		this.tileLayout.setPadding(left, top, right, bottom);
	}
}
