/*
 * Builds the footer from the footer_bar layout and wires every button to itself. IconButton
 * callbacks land in onIconButtonClick, which handles action-menu items and the three-dot overflow
 * and passes every other button to onClick. onClick sends back, ok, action and quick-launch clicks
 * to their listeners. populateActionMenu must run before the overflow button is clicked, because
 * it stores the model, factory and icon source the dialog is built from. setActionMenuItemListener
 * must supply an AbstractScreen before an item is clicked. updateSeparator restyles the separator
 * view that the constructor places in the layout.
 */
package com.zenlaro.client.android.ui.footer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.layout.style.ColorPair;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.synevel.screen.AbstractScreen;
import app.synevel.screen.DeviceSettings;
import app.sidebar.SidebarView;
import app.ui.dialog.ItemListDialog;
import app.ui.form.group.KeyHandler;
import app.ui.form.group.Selectable;
import app.ui.input.ViewStyles;
import app.ui.titlebar.api.ActionListener;
import app.ui.titlebar.api.FooterTitleBarView;
import app.ui.titlebar.api.NavigationListener;
import app.ui.widget.SeparatorView;
import app.wire.survey.ItemSplit;
import app.wire.survey.SurveyItem;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.commons.iconbutton.IconButton;
import com.zenlaro.client.android.ui.commons.iconbutton.IconButton.IconButtonType;

import image.header.StringUtils2;

public class FooterBar extends LinearLayout implements IconButton.IconButtonClickListener, FooterTitleBarView, View.OnClickListener {

	public static final String TAG = FooterBar.class.getSimpleName();

	public TextView backButtonText;
	public IconButton backButton;
	public IconButton actionButton;
	public TextView okButtonText;
	public IconButton okButton;
	public IconButton quickLaunchButton;
	public NavigationListener navigationListener;
	public ActionListener actionButtonListener;
	public LinearLayout actionMenuLayout;
	public Orientation menuCallback;
	public ColorPair actionMenuListener;
	public Selectable actionMenuItemListener;
	public OnClickListener quickLaunchListener;
	public ItemSplit menuModel;
	public LinearLayout separatorLayout;
	public SeparatorView separator;
	public Metrics menuItemFactory;
	/**
	 * Handed to the overflow dialog and set on each populateActionMenu call.
	 */
	public boolean alwaysShowMenu = false;
	public Settings2 menuIconSource;
	public ItemListDialog actionMenuDialog;

	public TextView titleText;
	public KeyHandler hotkeyListener;

	public FooterBar(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		// The separator is created here and swapped into the layout's separator slot, replacing
		// whatever the layout declared there, so updateSeparator styles the view that is actually
		// shown.
		separator = new SeparatorView(context);
		LayoutInflater inflater = LayoutInflater.from(context);

		inflater.inflate(R.layout.footer_bar, this);
		separatorLayout = (LinearLayout) findViewById(R.id.FooterBarSeparatorLineLayout);

		separatorLayout.removeAllViews();
		separatorLayout.addView(separator);

		backButton = (IconButton) findViewById(R.id.FooterBarBackButton);
		backButton.setContentDescription("FB_LB");
		backButton.setOnIconButtonClickListener(this);

		backButtonText = (TextView) findViewById(R.id.FooterBarBackButtonText);
		backButtonText.setMaxLines(2);
		// The labels cannot take focus themselves.
		backButtonText.setFocusable(false);

		actionButton = (IconButton) findViewById(R.id.FooterBarActionButton);
		actionButton.setContentDescription("FB_MB_ACTION");
		actionButton.setOnIconButtonClickListener(this);
		// The action button starts hidden until setActionButtonVisible(true), and quick launch is
		// hidden below until setQuickLaunchButtonEnabled(true).
		actionButton.setVisibility(GONE);

		actionMenuLayout = (LinearLayout) findViewById(R.id.FooterBarActionMenuIconBar);

		okButton = (IconButton) findViewById(R.id.FooterBarOkButton);
		okButton.setContentDescription("FB_RB");
		okButton.setOnIconButtonClickListener(this);

		okButtonText = (TextView) findViewById(R.id.FooterBarOkButtonText);
		okButtonText.setMaxLines(2);
		okButtonText.setFocusable(false);

		quickLaunchButton = (IconButton) findViewById(R.id.FooterBarQuickLaunchActionButton);
		quickLaunchButton.setContentDescription("FB_MB_QUICK_LAUNCH");
		quickLaunchButton.setOnIconButtonClickListener(this);
		setQuickLaunchButtonEnabled(false);
		setContentDescription("FooterBar");

	}

	// ///////////////////////////////////////
	// override
	// ///////////////////////////////////////

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
	}

	public void setBackButtonEnabled(final boolean enable) {
		// INVISIBLE rather than GONE keeps the label's space, so the layout does not shift when
		// the back button is toggled.
		backButtonText.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
		backButton.setVisibility(enable);
	}

	@Override
	public void setActionButtonListener(ActionListener listener) {
		this.actionButtonListener = listener;
	}

	@Override
	public void setActionButtonIcons(Bitmap normalBmp, Bitmap pressedBmp) {
		StateListDrawable sld = ViewFactory.createStateListDrawable(normalBmp, pressedBmp);
		actionButton.setBackground(sld);

	}

	@Override
	public void setActionButtonVisible(boolean visible, String buttonText) {
		actionButton.setVisibility(visible);
	}

	@Override
	public void clearFooter() {
		// Posted to the view's message queue so the dismiss runs on the UI thread after the
		// current work. It dismisses only a dialog that is still showing.
		post(new Runnable() {
			@Override
			public void run() {
				if (actionMenuDialog != null && actionMenuDialog.isShowing()) {
					actionMenuDialog.dismiss();
				}
			}
		});

	}

	public void setBackButtonPressed(boolean pressed) {
		backButton.setPressed(pressed);
	}

	@Override
	public void setFooterLeftButton(String text, Bitmap bmp, Bitmap bmpSelected) {
		// The "left" footer button is the ok pair. A click on its label goes through onClick,
		// which reports onNavigationBack.
		okButtonText.setText(text);
		okButtonText.setVisibility(VISIBLE);
		okButtonText.setOnClickListener(this);
		okButton.setCombinedBackground(bmp, bmpSelected);
		okButton.setFocusable(false);
	}

	@Override
	public void setFooterRightButton(String text, Bitmap bmp, Bitmap bmpSelected) {
		// The "right" footer button is the back pair. A click on its label goes through onClick,
		// which reports onNavigationNext.
		backButtonText.setText(text);
		backButtonText.setVisibility(VISIBLE);
		backButtonText.setOnClickListener(this);
		backButton.setCombinedBackground(bmp, bmpSelected);
		backButton.setFocusable(false);
	}

	@Override
	public void setFooterbarVisible(boolean visible) {
		setVisibility(visible ? VISIBLE : GONE);
	}

	@Override
	public void setNavigationListener(NavigationListener listener) {
		this.navigationListener = listener;
	}

	@Override
	public void setOkButtonEnabled(boolean enable) {
		okButtonText.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
		okButton.setVisibility(enable);
	}

	public void setOkButtonPressed(boolean pressed) {
		okButton.setPressed(pressed);
	}

	public void setQuickLaunchButtonEnabled(boolean visible) {
		quickLaunchButton.setVisibility(visible);

	}

	public void setQuickLaunchButtonListener(OnClickListener quickLaunchListener) {
		this.quickLaunchListener = quickLaunchListener;
	}

	/**
	 * Fill the actionMenuLayout with one icon button per visible item and, if there are hidden items, an additional 3 dot icon button that
	 * opens them in a dialog.
	 * 
	 * @param model
	 */
	public void populateActionMenu(ItemSplit model, Settings2 icf, Metrics factory, boolean alwaysVisible, Orientation callback) {
		// Menu settings are stored even when model is null. The layout is cleared first, so
		// repeated calls replace the buttons rather than adding more. A null model leaves the bar
		// empty and menuModel null.
		this.alwaysShowMenu = alwaysVisible;
		this.menuItemFactory = factory;
		actionMenuLayout.removeAllViews();
		this.menuIconSource = icf;
		this.menuCallback = callback;
		
		menuModel = model;
		if (model == null) {
			return;
		}

		for (int i = 0; i < model.visibleItems.length; i++) {
			SurveyItem currentItem = model.visibleItems[i];
			IconButton currentButton = new IconButton(getContext(), IconButtonType.ACTIONMENUITEM, this);
			currentButton.setGravity(Gravity.CENTER_VERTICAL);
			// Each visible item's value must be a Bitmap, used as both the normal and the pressed
			// image. The item itself becomes the tag that onIconButtonClick passes to
			// handleResponse.
			currentButton.setCombinedBackground((Bitmap) currentItem.value, (Bitmap) currentItem.value);
			currentButton.setVisibility(true);
			currentButton.setTag(currentItem);

			ViewStyles.setDefaultLayoutParams(currentButton);

			// adding new button.
			actionMenuLayout.addView(currentButton);
		}
		// lets determine if we have to add the 3 dots
		boolean hasHiddenItems = model.hiddenItems.length > 0;
		// Example: 3 visible and 2 hidden items give four children: three item buttons, plus one
		// holder with the three-dot button that opens the 2 hidden items.
		if (hasHiddenItems) {
			IconButton threeDots = new IconButton(getContext(), IconButtonType.THREEDOT, this);
			// The normal and pressed overflow images come from icf.setItalic(false) and
			// icf.setItalic(true).
			threeDots.setCombinedBackground(icf.setItalic(false), icf.setItalic(true));
			threeDots.setVisibility(true);
			// The holder centers the three-dot button vertically within the bar.
			LinearLayout threeDotsHolderLayout = new LinearLayout(getContext());
			threeDotsHolderLayout.setGravity(Gravity.CENTER_VERTICAL);
			threeDotsHolderLayout.addView(threeDots);
			ViewStyles.setDefaultLayoutParams(threeDotsHolderLayout);
			actionMenuLayout.addView(threeDotsHolderLayout);
		}
	}

	@Override
	public void onIconButtonClick(IconButton button) {
		// Buttons are told apart by type. An item's tag carries the SurveyItem from
		// populateActionMenu, and actionMenuItemListener must be an AbstractScreen or the cast
		// fails.
		if (button.getType() == IconButtonType.ACTIONMENUITEM) {
			((AbstractScreen) actionMenuItemListener).handleResponse((SurveyItem) button.getTag());
		} else if (button.getType() == IconButtonType.THREEDOT) {
			String buttonText = "";
			if (titleText != null) {
				buttonText = titleText.getText().toString();
			}
			// The dialog lists only the hidden items, using menuModel and menuItemFactory from the
			// last populateActionMenu call. It is kept in actionMenuDialog so clearFooter can
			// dismiss it later.
			actionMenuDialog = new ItemListDialog(menuModel.hiddenItems, hotkeyListener, actionMenuItemListener, menuItemFactory.getNominal(), menuItemFactory, alwaysShowMenu,
					menuIconSource);
			// The window attributes are changed in place before show(): the dialog is anchored at
			// bottom center with horizontal offset 0, and the background is dimmed to 40%.
			final WindowManager.LayoutParams params = actionMenuDialog.getWindow().getAttributes();
			params.x = 0;
			params.dimAmount = 0.4f;
			params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			actionMenuDialog.show();
		} else {
			// all other buttons are handled like regular clicks
			onClick(button);
		}
	}

	@Override
	public void onClick(View view) {

		// Label and icon count as the same button, and clicks are dropped while that button is
		// disabled. The back pair reports onNavigationNext and the ok pair reports
		// onNavigationBack.
		if ((view.equals(backButtonText) || view.equals(backButton)) && backButton.isEnabled()) {
			setBackButtonPressed(true);
			if (navigationListener != null) {
				navigationListener.onNavigationNext();
			}
		} else if ((view.equals(okButton) || view.equals(okButtonText)) && okButton.isEnabled()) {
			setOkButtonPressed(true);
			if (navigationListener != null) {
				navigationListener.onNavigationBack();
			}
		} else if (view.equals(actionButton) && actionButton.isEnabled()) {
			// The action button takes focus and shows as pressed before the listener, if any, is
			// told.
			view.requestFocusFromTouch();
			setActionButtonPressed(true);

			if (actionButtonListener != null) {
				actionButtonListener.onActionClick();
			}
		} else if (view.equals(quickLaunchButton) && quickLaunchButton.isEnabled()) {
			// Touch-mode focus is enabled first so requestFocusFromTouch can give the button
			// focus. The "FOOTER" tag lets the listener tell this click from a header click, which
			// HeaderBar tags "HEADER".
			view.setFocusableInTouchMode(true);
			view.requestFocusFromTouch();
			if (quickLaunchListener != null) {
				view.setTag("FOOTER");
				quickLaunchListener.onClick(view);
			}
		}
	}

	public void setActionButtonPressed(boolean pressed) {
		actionButton.setPressed(pressed);
	}

	public void setActionMenuItemListener(Selectable menuListener) {
		this.actionMenuItemListener = menuListener;
	}

	public void setHotkeyListener(KeyHandler keyListener) {
		this.hotkeyListener = keyListener;
	}

	/**
	 * Update the footer separator line with specified values.
	 */
	public void updateSeparator(int supposedColor, byte style, byte weight, ColorPair spec, boolean isVisible) {
		try {
			actionMenuListener = spec;
			// A blendable spec is rebuilt around the sidebar background color unless that color is
			// opaque white (0xffffffff). For example, a sidebar color of 0xff336699 gives
			// ColorPair(0xff336699, spec.getSecondValue(), spec.weight, true).
			if (actionMenuListener.isBlendable() && SidebarView.backgroundColor != 0xffffffff) {
				actionMenuListener = new ColorPair(SidebarView.backgroundColor, spec.getSecondValue(), spec.weight, true);
			}
			Object res = ViewStyles.createBackgroundDrawable(actionMenuListener, spec.getSecondValue());
			// The helper's result is applied as a plain color if it is an Integer, or as a
			// drawable if it is a PaintDrawable. Any other result leaves the separator background
			// unchanged.
			if (res instanceof Integer) {
				this.separator.setSeparatorBackgroundColor((Integer) res);
			} else {
				if (res instanceof PaintDrawable) {
					this.separator.setSeparatorBackgroundDrawable((PaintDrawable) res);
				}
			}
			this.separator.setSeparatorColor(supposedColor);
			this.separator.setSeparatorWeight(weight);
			this.separator.setSeparatorStyle(style);
			this.separator.setSeparatorVisibility(isVisible);
		} catch (Exception ex) {
			StringUtils2.logError(ex, StringUtils2.newBuilder("Exception in FooterBar: "), TAG);
		}
	}

	public IconButton getQuickLaunchButton() {
		return quickLaunchButton;
	}

}
