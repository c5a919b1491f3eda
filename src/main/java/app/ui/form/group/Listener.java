package app.ui.form.group;

/**
 * A list of item views that can be shown in a new order; order holds the item indexes to show,
 * in display order.
 */
public interface Listener
{
	void applyOrder(int[] order);
}
