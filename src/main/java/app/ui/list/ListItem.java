/*
 * Holds the data for one list or grid entry, which the containers read to fill text, icon and
 * badge count and to report id and tag on clicks. Only selected can change, and the shorter
 * constructor leaves it false.
 */
package app.ui.list;

import android.graphics.Bitmap;

import app.layout.style.Orientation;

public class ListItem
{
	public final int id;
	
	public final String label;
	public final String title;
	public final String subtitle;
	public final String count;	
	public final Object tag;
	public final Bitmap icon;
	public final Orientation style;
	public final byte flags;
	final public String extra;
	public boolean selected = false;

	public ListItem(final int id, final String label, final String title, final String subtitle, final String count, final Object tag,
			final Bitmap icon, 
			final Orientation style, final byte flags, final String extra)
	{
		this.id = id;
		this.label = label;
		this.title = title;
		this.subtitle = subtitle;
		this.count = count;
		this.tag = tag;
		this.icon = icon;
		this.style = style;
		this.flags = flags;
		this.extra = extra;
	}
	
	/**
	 * Builds the item as the other constructor does, then sets selected, which
	 * IconTextListViewContainer uses to focus and select the row.
	 */
	public ListItem(final int id, final String label, final String title, final String subtitle, final String count, final Object tag,
			final Bitmap icon,
			final Orientation style, final byte flags, final boolean selected, final String extra)
	{
		this(id, label, title, subtitle, count, tag, icon, style, flags, extra);
		this.selected = selected;
	}
}
