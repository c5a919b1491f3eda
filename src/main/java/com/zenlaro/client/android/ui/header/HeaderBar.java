/*
 * Builds the header from the header_bar layout: a frame holding a left IconButtonBar (sidebar and
 * screen-type icon), the title text, and a right IconButtonBar for quick launch, switch view,
 * action items and the three-dot overflow. Each public method that shows, hides, adds or removes a
 * button ends with updateButtonCounts. That method counts the visible buttons on each side and
 * pads the title so its text clears them. Clicks arrive in onIconButtonClick, which first notifies
 * the clear-focus listener. It then dispatches by identity or type to the sidebar, switch-view,
 * quick-launch and action-menu listeners, which must be set before their buttons are clicked.
 */
package com.zenlaro.client.android.ui.header;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.layout.style.ColorPair;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.synevel.screen.AbstractScreen;
import app.synevel.screen.DeviceSettings;
import app.synevel.screen.SynevelScreen;
import app.sidebar.SidebarListener;
import app.ui.dialog.ItemListDialog;
import app.ui.form.group.DismissListener;
import app.ui.form.group.KeyHandler;
import app.ui.form.group.Selectable;
import app.ui.headerbar.HeaderBarMarker;
import app.ui.headerbar.IconButtonBar;
import app.ui.headerbar.ScreenTitleBarView;
import app.ui.headerbar.SwitchViewListener;
import app.ui.input.ViewStyles;
import app.ui.widget.SeparatorView;
import app.wire.survey.ItemSplit;
import app.wire.survey.SurveyItem;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.commons.iconbutton.IconButton;
import com.zenlaro.client.android.ui.commons.iconbutton.IconButton.IconButtonType;

public class HeaderBar extends LinearLayout implements IconButton.IconButtonClickListener, ScreenTitleBarView {

	public SwitchViewListener switchViewListener;
	public HeaderBarTextView headerTextView;
	public IconButton switchViewButton;
	public IconButton quickLaunchButton;
	public ColorPair colorPair;
	public TextView titleView;
	public SeparatorView separator;
	public IconButtonBar rightButtonBar;
	public IconButtonBar leftButtonBar;
	public IconButton sideBarButton;
	public IconButton screenTypeIconButton;
	public Orientation menuCallback;
	public OnClickListener quickLaunchListener;
	public Metrics menuItemFactory;
	public ItemSplit menuModel;
	public LinearLayout separatorLayout;
	public boolean alwaysShowMenu = false;
	public SidebarListener sideBarListener;
	public Settings2 menuIconSource;
	public ItemListDialog actionMenuDialog;
	public Selectable actionMenuItemListener;
	public KeyHandler hotkeyListener;
	public FrameLayout frameLayout;
	public DismissListener clearFocusListener;

	public HeaderBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Child views cannot take focus themselves, so header buttons are never focused from the
		// keyboard.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.header_bar, this);
		// The title view is created in code rather than inflated, and both button bars receive it.
		headerTextView = new HeaderBarTextView(getContext(), null);

		// a frame to seperate the layout into left and right
		frameLayout = (FrameLayout) findViewById(R.id.HeaderBarFrameLayout);
		// left button bar
		leftButtonBar = new IconButtonBar(getContext(), headerTextView, Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// The sidebar button starts hidden and unfocusable until setSideBarButtonVisibility(true).
		sideBarButton = new IconButton(getContext(), IconButtonType.SIDEBAR, this);
		sideBarButton.setContentDescription("SIDEBAR_CLOSE");
		sideBarButton.setVisibility(GONE);
		sideBarButton.setFocusable(false);
		ViewStyles.setDefaultLayoutParams(sideBarButton);
		leftButtonBar.addButton(sideBarButton);
		frameLayout.addView(leftButtonBar);

		// Type NONE gives this icon no click callback and no focus setup. It only shows the bitmap
		// from setScreenTypeIconBitmap.
		screenTypeIconButton = new IconButton(getContext(), IconButtonType.NONE, this);
		ViewStyles.setDefaultLayoutParams(screenTypeIconButton);
		screenTypeIconButton.setVisibility(GONE);
		leftButtonBar.addButton(screenTypeIconButton);
		separator = new SeparatorView(context);

		// Frame children stack in the order they are added: left bar, then title, then the right
		// bar on top.
		frameLayout.addView(headerTextView);
		// right Buttonbar
		rightButtonBar = new IconButtonBar(getContext(), headerTextView, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// The switch-view and quick-launch buttons are only created here. They enter the right bar
		// through setSwitchViewButtonEnabled and setQuickLaunchButtonEnabled.
		switchViewButton = new IconButton(getContext(), IconButtonType.SWITCHVIEW, this);
		switchViewButton.setContentDescription("HB_SWITCH_VIEW");
		ViewStyles.setDefaultLayoutParams(switchViewButton);
		frameLayout.addView(rightButtonBar);

		quickLaunchButton = new IconButton(getContext(), IconButtonType.QUICKLAUNCH, this);
		ViewStyles.setDefaultLayoutParams(quickLaunchButton);
		quickLaunchButton.setContentDescription("HB_QUICK_LAUNCH");
		setContentDescription("HeaderBar");
		// With both counts still 0, this applies the minimal padding of toPixels(2) on each side.
		headerTextView.updatePadding();

		separatorLayout = (LinearLayout) findViewById(R.id.HeaderBarSeparatorLineLayout);
		separatorLayout.removeAllViews();
		separatorLayout.addView(separator);

	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public void setScreenTitle(String title) {
		headerTextView.setText(title);
	}

	public void setScreenTypeIconBitmap(Bitmap bitmap) {
		// A null bitmap hides the icon and keeps its previous background. The left count is
		// refreshed either way.
		screenTypeIconButton.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
		if (bitmap != null) {
			screenTypeIconButton.setCombinedBackground(bitmap, bitmap);
		}
		updateButtonCounts();
	}

	/**
	 * Set the listener to perform actions when clicking on the sidebar button.
	 * 
	 * @param listener
	 */
	public void setSideBarEventListener(SidebarListener listener) {
		this.sideBarListener = listener;
	}

	public void setSideBarButtonVisibility(boolean visible) {
		sideBarButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		updateButtonCounts();
	}

	@Override
	public void onIconButtonClick(IconButton button) {

		// This runs before any dispatch, including clicks that match no branch.
		if (clearFocusListener != null) {
			clearFocusListener.onDismissed();
		}

		if (button.equals(sideBarButton)) {
			((DeviceSettings) sideBarListener).setSideBarVisible(true);
			AbstractScreen currentScreen = ((DeviceSettings) sideBarListener).activeScreen;
			if (currentScreen != null) {
				currentScreen.setLoading(false);
			}

		} else if (button.equals(switchViewButton)) {
			// switchViewListener and quickLaunchListener are not null-checked, so they must be set
			// before these buttons can be clicked.
			switchViewListener.onSwitchViewClick();
		} else if (button.equals(quickLaunchButton)) {
			// The "HEADER" tag tells the listener this click came from the header, just as the
			// footer tags its clicks "FOOTER".
			button.setTag("HEADER");
			quickLaunchListener.onClick(button);

		} else if (button.getType() == IconButtonType.ACTIONMENUITEM) {
			((AbstractScreen) actionMenuItemListener).handleResponse((SurveyItem) button.getTag());
		} else if (button.getType() == IconButtonType.THREEDOT) {
			String buttonText = "";
			if (titleView != null) {
				buttonText = titleView.getText().toString();
			}
			// The dialog shows only the hidden items from the last populateActionMenu call and is
			// kept in actionMenuDialog.
			actionMenuDialog = new ItemListDialog(menuModel.hiddenItems, hotkeyListener, actionMenuItemListener, menuItemFactory.getNominal(), menuItemFactory, alwaysShowMenu,
					menuIconSource);
			// The attributes are changed in place before show(): the dialog sits at the top right,
			// and the background is dimmed to 40%.
			final WindowManager.LayoutParams params = actionMenuDialog.getWindow().getAttributes();

			params.dimAmount = 0.4f;
			params.gravity = Gravity.TOP | Gravity.RIGHT;
			actionMenuDialog.show();
		}
	}

	/**
	 * Fill the right button bar with one icon button per visible item and, if there are hidden items, an additional 3 dot icon button that
	 * opens them in a dialog.
	 * 
	 * @param model
	 */
	public void populateActionMenu(ItemSplit model, Settings2 icf, Metrics factory, boolean alwaysVisible, Orientation callback) {
		this.alwaysShowMenu = alwaysVisible;
		this.menuItemFactory = factory;
		// Settings are stored even for a null model. The right bar is cleared before rebuilding,
		// so a null model leaves it empty.
		rightButtonBar.removeAllViews();
		this.menuIconSource = icf;
		this.menuCallback = callback;

		menuModel = model;
		if (model == null) {
			return;
		}

		for (int i = 0; i < model.visibleItems.length; i++) {
			SurveyItem currentItem = model.visibleItems[i];
			IconButton currentButton = new IconButton(getContext(), IconButtonType.ACTIONMENUITEM, this);
			// Each visible item's value must be a Bitmap, used for both states. The item itself
			// becomes the tag passed to handleResponse on click.
			currentButton.setCombinedBackground((Bitmap) currentItem.value, (Bitmap) currentItem.value);
			currentButton.setVisibility(true);
			currentButton.setTag(currentItem);
			ViewStyles.setDefaultLayoutParams(currentButton);

			rightButtonBar.addButton(currentButton);

		}
		// lets determine if we have to add the 3 dots
		boolean hasHiddenItems = model.hiddenItems.length > 0;
		if (hasHiddenItems) {
			IconButton threeDots = new IconButton(getContext(), IconButtonType.THREEDOT, this);
			// The overflow images come from icf.getOverflowIcon(false) and getOverflowIcon(true).
			// The holder is added with addView rather than addButton.
			threeDots.setCombinedBackground(icf.getOverflowIcon(false), icf.getOverflowIcon(true));
			threeDots.setVisibility(true);
			LinearLayout threeDotsHolderLayout = new LinearLayout(getContext());
			threeDotsHolderLayout.setGravity(Gravity.CENTER_VERTICAL);
			threeDotsHolderLayout.addView(threeDots);
			ViewStyles.setDefaultLayoutParams(threeDotsHolderLayout);
			rightButtonBar.addView(threeDotsHolderLayout);

		}
		// Example: 2 visible items plus the three-dot holder make rightCount 3.
		updateButtonCounts();

	}

	/**
	 * Only children whose visibility is VISIBLE count; GONE and INVISIBLE ones add no padding.
	 * Example: a visible sidebar button with the screen icon GONE gives leftCount 1. The title
	 * then pads by dpToPixels(n), which is toPixels(2) for 0 buttons, and otherwise 2*toPixels(2)
	 * plus one TIER1.scaled(density) per button. With alignment 2, both sides use the larger
	 * count.
	 */
	public final void updateButtonCounts() {

		int leftCount = 0;
		for (int i = 0; i < leftButtonBar.getChildCount(); i++) {
			if (leftButtonBar.getChildAt(i).getVisibility() == VISIBLE) {
				leftCount++;
			}
		}
		headerTextView.leftButtonCount = leftCount;
		// Padding is refreshed after each side is counted. The second call applies both new
		// counts.
		headerTextView.updatePadding();

		int rightCount = 0;
		for (int i = 0; i < rightButtonBar.getChildCount(); i++) {
			if (rightButtonBar.getChildAt(i).getVisibility() == VISIBLE) {
				rightCount++;
			}
		}
		headerTextView.rightButtonCount = rightCount;
		headerTextView.updatePadding();
	}

	@Override
	public void setSwitchViewButtonEnabled(boolean enable) {
		if (enable) {
			// Enabling adds the button with addButton. Disabling removes it from both the bar's
			// buttons list and its child views, then refreshes the bar's title view.
			rightButtonBar.addButton(switchViewButton);
		} else {
			rightButtonBar.buttons.remove(switchViewButton);
			rightButtonBar.removeView(switchViewButton);
			rightButtonBar.updateTitleView();
		}
		updateButtonCounts();
	}

	public void setQuickLaunchButtonEnabled(boolean enable) {
		if (enable) {
			// Quick launch is added with addButtonFirst, whereas switch view uses addButton.
			rightButtonBar.addButtonFirst(quickLaunchButton);

		} else {
			rightButtonBar.buttons.remove(quickLaunchButton);
			rightButtonBar.removeView(quickLaunchButton);
			rightButtonBar.updateTitleView();
		}
		updateButtonCounts();
	}

	public void setQuickLaunchButtonListener(OnClickListener quickLaunchListener) {
		this.quickLaunchListener = quickLaunchListener;

	}

	public View getSwitchViewButton() {
		return switchViewButton;
	}

	public void setActionMenuItemListener(Selectable menuListener) {
		this.actionMenuItemListener = menuListener;
	}

	public void setHotkeyListener(KeyHandler keyListener) {

		this.hotkeyListener = keyListener;

	}

	public IconButton getQuickLaunchButton() {
		return quickLaunchButton;
	}

	public void setTitleBarListener(HeaderBarMarker marker) {
	}

	@Override
	public void setSwitchViewButtonVisible(boolean visible) {
		// "Visible" here means adding the button to the right bar or removing it from the bar, not
		// setting its visibility flag.
		setSwitchViewButtonEnabled(visible);
	}

	@Override
	public void setSwitchViewButtonListener(SwitchViewListener listener) {
		this.switchViewListener = listener;
	}

	@Override
	public void setSwitchViewIcons(Bitmap normalBmp, Bitmap pressedBmp) {
		switchViewButton.setCombinedBackground(normalBmp, pressedBmp);
	}

	public void setHeaderTitle(String title) {
		// This has the same effect as setScreenTitle.
		headerTextView.setText(title);

	}

	public void setClearFocusListener(DismissListener dismissListener) {
		// This listener is notified at the start of every header button click.
		clearFocusListener = dismissListener;

	}
}
