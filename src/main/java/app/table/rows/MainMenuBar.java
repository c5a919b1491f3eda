package app.table.rows;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import app.synevel.screen.MainMenuCategoryScreen;
import image.header.view.ViewFactory;
import app.ui.input.KeyboardUtils;
import app.ui.list.ListItem;

import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;

import java.util.ArrayList;

/**
 * View class which builds a {@link MainMenuBar} visual elements (buttons) from
 * a given set of menu items.
 * 
 */
public class MainMenuBar extends LinearLayout implements View.OnClickListener {

	// global context
	public final Context context;
	// list of menu entries
	public final ArrayList<MenuItem> menuItems;
	// listener to react on clicks on main menu entries
	public MainMenuListener listener;

	/**
	 * Creates a new {@link MainMenuBar} and fills it with menu entry controls.
	 * 
	 * @param context
	 *            current application context
	 * @param menuItems
	 *            list of menu entries
	 */
	public MainMenuBar(Context context, ArrayList<MenuItem> menuItems) {
		// The bar stretches to full width, and each child's layout weight divides that width
		// between the items.
		super(context);

		this.context = context;
		this.menuItems = menuItems;

		// main menu full width (use layout weight to distribute children)
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		// add menu items to main menu bar
		for (int i = 0; i < this.menuItems.size(); i++) {
			final MenuItem item = this.menuItems.get(i);

			// add menu item container
			LinearLayout menuItem = new LinearLayout(context);
			// Width 0 with weight 1 gives every entry an equal share of the bar. For example, four
			// entries get a quarter of the width each.
			menuItem.setLayoutParams(new LinearLayout.LayoutParams(0,
					LayoutParams.WRAP_CONTENT, 1));
			menuItem.setGravity(Gravity.CENTER);

			ZenlaroCompoundButton button = new ZenlaroCompoundButton(
					context);
			// The description carries the position index. The third entry, for example, gets
			// "MAIN_MENU_BUTTON_2".
			button.setContentDescription("MAIN_MENU_BUTTON_" + i);
			button.setBackground(ViewFactory.createBackground(item.normalIcon, item.pressedIcon));
			
			
			menuItem.addView(button);

			button.setOnClickListener(this);
			// onClick reads the entry id back from this tag, so navigation follows the id and not
			// the button's position.
			button.setTag(item.id);
			// The view id is only the position, from 0 to size minus 1.
			button.setId(i);

			addView(menuItem);
		}
	}

	@Override
	public void onClick(View view) {
		// Clicks are ignored until a listener has been registered.
		if (view != null && view instanceof ZenlaroCompoundButton && this.listener != null) {

			((ZenlaroCompoundButton) view).setPressed(true);
			int id = (Integer) view.getTag();
			// The registered listener must be a MainMenuCategoryScreen, or this cast throws
			// ClassCastException.
			MainMenuCategoryScreen screen = (MainMenuCategoryScreen) this.listener;
			KeyboardUtils.hideCurrentKeyboard();
			// entry -99 is handled by the screen itself, all others by its controller
			if (id == -99) {
				ArrayList<ListItem> items = new ArrayList<>();
				// The same empty list instance is passed both directly and to buildMenuItems.
				screen.showPopup(items, screen.collectFooterEntries(items),
						(Bitmap) screen.categoryData.getState(), true);
			} else {
				screen.sendEvent(id, null);
			}
		}
	}

	/**
	 * Registers an optional {@link MainMenuListener} to be notified when a
	 * {@link MenuItem} has been clicked.
	 * 
	 * @param listener
	 *            the listener which receives a callback when a Menu Item is
	 *            clicked
	 */
	public void setMainMenuToolBarListener(MainMenuListener listener) {
		this.listener = listener;
	}
}
