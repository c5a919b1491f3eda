package app.table.rows;

import android.graphics.Bitmap;

/**
 * This class is an entity class that represents a menu item of the main menu
 * bar.
 * 
 * @see MainMenuBar
 */
public class MenuItem {

	// id of the main menu item
	public final int id;
	// icon for normal state
	public final Bitmap normalIcon;
	// icon for pressed state
	public final Bitmap pressedIcon;
	// label of the main menu item
	public final String label;

	/**
	 * Creates a new {@link MenuItem} which can be rendered as an entry of a
	 * {@link MainMenuBar}.
	 * 
	 * @param id
	 *            a constant to distinguish between main menu items
	 * @param label
	 *            not stored
	 * @param normalIcon
	 *            image to associate with the normal button state
	 * @param pressedIcon
	 *            image to associate with the clicked button state
	 * @param resId
	 *            value stored as {@link #label}
	 */
	public MenuItem(int id, String label, Bitmap normalIcon, Bitmap pressedIcon, String resId) {
		super();

		// MainMenuBar stores this id as the button tag and sends it as the event type. The value
		// -99 is the one handled by the screen itself.
		this.id = id;
		this.normalIcon = normalIcon;
		this.pressedIcon = pressedIcon;
		// The label field takes resId, and the label argument is discarded.
		this.label = resId;
	}
}
