/*
 * ArrayAdapter over the dropdown's OptionItem list that hands out each option's answer text as the
 * item and builds rows from one inflated layout. The list is the same one the owning field holds,
 * so selection flags set there appear on the next bind.
 */
package app.ui.dropdown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class OptionAdapter extends ArrayAdapter
{
	public int layoutId;
	public Context context;
	public List<OptionItem> items;
	
	public OptionAdapter(Context context, int layoutId, List<OptionItem> items)
	{
		super(context, layoutId, 0, items);
		this.context = context;
		this.layoutId = layoutId;
		this.items = items;
	}
	
	public int getCount()
	{
		return items.size();
	}
	
	public Object getItem(int position)
	{
		return items.get(position).source.answerText;
	}
	
	/**
	 * Ids are simply the positions.
	 */
	public long getItemId(int position)
	{
		return (long) position;
	}
			
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View optionItem = convertView;
		
		if (optionItem == null)
		{
			// On first call, the view layout has to be generated.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			optionItem = inflater.inflate(layoutId, parent, false);
		}
		
		OptionItem option = items.get(position);
		
		// A row is filled only when the inflated root is a TextView; its tag carries the
		// OptionItem.
		if (option != null && optionItem instanceof TextView)
		{
			TextView tv = (TextView) optionItem;
			tv.setText(option.source.answerText);
			tv.setSelected(option.selected);
			tv.setTag(option);
		}
			
		return optionItem;
	}
}
