package app.ui.list;

/**
 * Receives clicks on the items of list and grid containers.
 */
public interface ListItemClickListener
{
	/**
	 * Called when an item has been clicked.
	 * 
	 * @param id
	 *            The ID of the view that has been clicked.
	 * @param tag
	 *            The tag assigned to the view.
	 */
	public void onItemClick(final int id, final Object tag);
}
