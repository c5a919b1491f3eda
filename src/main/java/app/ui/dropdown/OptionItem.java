package app.ui.dropdown;

import app.wire.survey.ClientAnswer;

/**
 * One drop-down entry for a ClientAnswer. marked mirrors the answer's enabled flag and selected
 * mirrors its selected flag, both read once at construction.
 */
public class OptionItem
{
	public String label;
	public ClientAnswer source;
	public boolean marked = false;
	public boolean selected = false;
	
	public OptionItem(ClientAnswer data)
	{
		source = data;
		label = data.getText();
		marked = data.enabled;

		// If this field represents the current selection, mark it accordingly.
		if (source.selected)
		{
			selected = true;
		}
	}
}
