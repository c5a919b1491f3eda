/*
 * Builds a main menu screen from a GridView response and routes user input back out as numbered
 * events through sendEvent. onResponse assembles everything in order: the header bar, an optional
 * search bar, then one content view (a TableView when isRtl, a GridViewContainer when hasHeader,
 * otherwise an IconTextListViewContainer), then either a MainMenuBar or a FooterBar. The shared
 * entries list is filled by loadEntries and read by the grid and icon list. onSearchTextChanged
 * and setSynevelData refill and rebuild those views. onResponse must run first, because the other
 * handlers use categoryData, headerBar and mainLayout, which it sets.
 */
package app.synevel.screen;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.footer.FooterBar;
import com.zenlaro.client.android.ui.header.HeaderBar;

import java.util.ArrayList;

import app.barcode2.BarcodeScanner;
import app.camera3.ClientProxy;
import app.controller.event.HotkeyEventData;
import app.controller.event.SyncEventHandler;
import app.controller.event.input.ToggleViewEventData;
import app.controller.event.action.ActionRequest;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.layout.view.GridView;
import app.list.sort.RowSorter;
import app.session.engine.RequestConfig;
import app.session.engine.SessionController;
import app.session.engine.SimplePayload;
import app.session.engine.StartupDelegate;
import app.sidebar.SidebarListener;
import app.table.rows.ListViewDialog;
import app.table.rows.MainMenuBar;
import app.table.rows.MainMenuListener;
import app.table.rows.MenuItem;
import app.table.rows.TableAdapter;
import app.table.rows.TableView;
import app.ui.headerbar.SwitchViewListener;
import app.ui.input.KeyboardUtils;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import app.ui.list.GridViewContainer;
import app.ui.list.IconTextListViewContainer;
import app.ui.list.ListItemClickListener;
import app.ui.list.ListItem;
import app.ui.searchbar.SearchBarLayout;
import app.ui.searchbar.SearchBarListener;
import app.ui.titlebar.api.NavigationListener;
import app.ui.widget.SeparatorView;
import app.ui.widget.WidgetDimens;
import app.util.bitmap.BitmapUtil;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

/**
 * Display a main menu.
 */
public class MainMenuCategoryScreen extends AbstractScreen implements ListItemClickListener, SwitchViewListener, NavigationListener,
		ListViewDialog.SelectionListener, DialogInterface.OnCancelListener, MainMenuListener, SearchBarListener, View.OnClickListener {

	@SuppressWarnings("unused")
	public static final String TAG = MainMenuCategoryScreen.class.getSimpleName();

	/**
	 * Items rendered by the grid or the icon list. loadEntries clears and refills this list, and
	 * populateGrid and bindItems read it, so it must be reloaded before either view is rebuilt.
	 */
	public final ArrayList<ListItem> entries = new ArrayList<>();

	/**
	 * the overall main layout holding all components
	 */
	public LinearLayout mainLayout = null;
	/**
	 * the data view providing the content of the main layout
	 */
	public LinearLayout contentLayout = null;
	public HeaderBar headerBar;
	public FooterBar footerBar;
	public MainMenuBar toolBarView = null;
	public GridViewContainer gridView;
	public TableView searchView;
	public IconTextListViewContainer iconListView;
	/**
	 * Set only on the footer path of onResponse, when getColumnWidth() is at least 3.
	 * onNavigationBack opens the jump dialog only while this is true.
	 */
	public boolean hasJumpMenu;
	/**
	 * Starts at 3 and is overwritten by updateColumnCount once iconSize and screenSize are known.
	 */
	public int columnCount = 3;
	/**
	 * Width of the i48 drawable, read in onResponse. It stays zero until then.
	 */
	public int iconSize = 0;

	/**
	 * the layout made focusable or not depending on the touch mode.
	 */
	public LinearLayout dummyLayout;
	/**
	 * the thin line added to the {@link #contentLayout} below the search bar.
	 */
	public LinearLayout blankLayout;
	/**
	 * Starts true and is ANDed with isSorted in onResponse. The search bar is added only while it
	 * stays true.
	 */
	public boolean showIcons;

	public Size2 screenSize;
	public GridView categoryData;
	/**
	 * Holds the result of KeyboardUtils.hasHardKeyboard. It decides which views take focus and
	 * whether the first list item is flagged.
	 */
	public boolean touchMode;
	/**
	 * The popup most recently created by showPopup or onNavigationBack. updateHeader dismisses it
	 * if it is still showing.
	 */
	public ListViewDialog categoryDialog;
	public SearchBarLayout sideBar;

	/**
	 * dummyLayout starts as a fresh layout from ViewFactory, so it is non-null even when
	 * onResponse never replaces it with the layout's DummyLinearLayout.
	 */
	public MainMenuCategoryScreen(Size2 screen, RequestConfig config, StartupDelegate delegate, SidebarListener model) {
		super(R.layout.main_menu_category_screen, config, delegate, model);
		showIcons = true;
		screenSize = screen;
		dummyLayout = ViewFactory.createLayout();
		touchMode = KeyboardUtils.hasHardKeyboard(getContext());
	}

	/**
	 * Builds the whole screen. Order matters: iconSize must be read before updateColumnCount, and
	 * entries must be loaded before the grid or list is created.
	 */
	@Override
	public void onResponse(SyncEventHandler data) {
		showError();
		categoryData = (GridView) data;
		Metrics uiTheme = data.getMetrics();
		Settings2 layoutSettings = data.getStyle();

		// updateColumnCount divides by a value derived from iconSize, so the drawable width has to
		// be known first.
		image.header.ImageInfo resized = BitmapUtil.getResourceSize(getContext(), R.drawable.i48);
		iconSize = resized.width;
		updateColumnCount();

		showIcons = showIcons && categoryData.isSorted();
		headerBar = ViewStyles.buildHeaderBar(view, categoryData, R.id.MainMenuCategoryTitleBar, model, null);
		// Only editable data gets an enabled switch-view button. Which pair of style bitmaps it
		// uses depends on hasHeader.
		if (categoryData.isEditable()) {
			Bitmap bitmapClosed;
			Bitmap bitmapOpened;
			if (categoryData.hasHeader()) {
				bitmapClosed = layoutSettings.setJoined(false);
				bitmapOpened = layoutSettings.setJoined(true);
			}
			else {
				bitmapClosed = layoutSettings.setVisible(false);
				bitmapOpened = layoutSettings.setVisible(true);
			}
			headerBar.switchViewButton.setCombinedBackground(bitmapClosed, bitmapOpened);
			headerBar.setSwitchViewButtonEnabled(true);
		}
		// The listener is registered even when the switch button stays disabled.
		headerBar.setSwitchViewButtonListener(this);
		// A positive offset enables the header quick-launch button, which uses the same selection
		// bitmap for both states. The offset also sets how many items onClick puts in the HEADER
		// popup.
		if (categoryData.getOffset() > 0) {
			categoryData.getOffset();
			headerBar.setQuickLaunchButtonEnabled(true);
			Bitmap quickLaunchIcon = (Bitmap) categoryData.getSelection();
			Bitmap quickLaunchIconPressed = (Bitmap) categoryData.getSelection();
			headerBar.quickLaunchButton.setCombinedBackground(quickLaunchIcon, quickLaunchIconPressed);
			headerBar.rightButtonBar.addButton(headerBar.quickLaunchButton);
			headerBar.updateButtonCounts();
			headerBar.setQuickLaunchButtonListener(this);
		}
		else {
			headerBar.setQuickLaunchButtonEnabled(false);
		}
		mainLayout = findView(R.id.MainMenuCategoryScreen, LinearLayout.class);
		mainLayout.setContentDescription("MainLayout");
		mainLayout.setTag(R.id.tag_question_view, Boolean.TRUE);
		final ImageView bg = findView(R.id.MainMenuCategoryScreenBackgroundImage, ImageView.class);
		bg.setImageBitmap((Bitmap) categoryData.getModel());

		contentLayout = findView(R.id.MainMenuCategoryScreenMainContent, LinearLayout.class);
		contentLayout.setContentDescription("MainContentLayout");

		// The search bar appears only with at least one entry, icons shown and not isRtl. It is
		// inserted at index 0 so it sits above the separator line and the content view added
		// afterwards.
		if (categoryData.getEntryCount() > 0 && showIcons && !categoryData.isRtl()) {
			boolean hasCloseButton = false;
			// Only a Boolean true as item 0 turns on the close button. Any other value, or an
			// exception from getItem, leaves it off.
			if (categoryData != null) {
				try {
					Object item = categoryData.getItem(0);
					if (Boolean.class.isInstance(item) && ((Boolean) item) == true) {
						hasCloseButton = true;
					}
				}
				catch (Exception e) {
					hasCloseButton = false;
				}
			}
			sideBar = new SearchBarLayout(getContext(), true, hasCloseButton, categoryData.getBorderStyle(), uiTheme, layoutSettings, this, null);
			contentLayout.addView(sideBar, 0);
			// dummyLayout is replaced by the layout's own view here, which the focus code at the
			// end of onResponse toggles.
			dummyLayout = findView(R.id.DummyLinearLayout, LinearLayout.class);
			dummyLayout.requestFocus();
			blankLayout = new LinearLayout(getContext());
			blankLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, WidgetDimens.minStrokeWidth));
			blankLayout.setBackgroundColor(uiTheme.getHue());
			contentLayout.addView(blankLayout);
		}

		// Fills entries with every item, unfiltered, so the grid or list built below has content.
		loadEntries(false, null);
		// isRtl is tested first, so it wins even when hasHeader is also true. The table brings its
		// own search and header rows, and the switch-view button is removed because the view
		// cannot be toggled.
		if (categoryData.isRtl()) {
			headerBar.setSwitchViewButtonEnabled(false);
			headerBar.rightButtonBar.removeView(headerBar.switchViewButton);
			searchView = new TableView(getContext(), categoryData, new RowSorter(categoryData), screenSize.width, listener, dummyLayout, this);
			int pad = WidgetDimens.paddingMedium;
			searchView.setPadding(pad, 0, pad, pad);
			contentLayout.addView(searchView.getSearchTableRow());
			contentLayout.addView(searchView.getHeaderTableRow());
			contentLayout.addView(searchView);
		}
		else if (categoryData.hasHeader()) {
			gridView = new GridViewContainer(getContext(), uiTheme, layoutSettings, categoryData.getLeftEdge(), categoryData.getCorner(), this, true);
			gridView.setMarginAndPadding(categoryData);
			gridView.populateGrid(columnCount, entries);
			ViewStyles.setScrollbarStyle(gridView, categoryData.isScrollbarVisible(), categoryData.getMetrics().getExtraSpace());
			contentLayout.addView(gridView);
		}
		else {
			iconListView = new IconTextListViewContainer(getContext(), uiTheme, categoryData.getOutline(), categoryData.getBackground(), categoryData.getBorder(), this,
					R.layout.listview_icon_text_item_movcat);
			iconListView.setMarginAndPadding(categoryData);
			iconListView.bindItems(entries);
			ViewStyles.setScrollbarStyle(iconListView, categoryData.isScrollbarVisible(), categoryData.getMetrics().getExtraSpace());
			contentLayout.addView(iconListView);
		}

		// there is a potential menu bar
		if (categoryData.isHighlighted()) {
			// With isHighlighted, the layout's toolbar is removed and replaced by a MainMenuBar
			// built from getRowCount buttons. When getColumnCount is positive, an extra item with
			// id -99 is added before them. This local list shadows the entries field.
			int nButtons = categoryData.getRowCount();
			ArrayList<MenuItem> entries = new ArrayList<>();
			View footer = findView(R.id.MainMenuCategoryScreenToolBar, View.class);
			mainLayout.removeView(footer);
			if (categoryData.getColumnCount() > 0) {
				entries.add(new MenuItem(-99, categoryData.getCaption(), (Bitmap) categoryData.getState(), (Bitmap) categoryData.getState(), null));
			}
			for (int i = 0; i < nButtons; i++) {
				String moreLabel;
				int index = categoryData.getIndex(i);
				// Maps each button index to a label. For example, 200 gives sync-data, 203 gives
				// close-app, and any other value, such as 201, falls back to info.
				switch (index) {
					case 200:
						moreLabel = "sync-data";
						break;
					case 202:
						moreLabel = "settings";
						break;
					case 203:
						moreLabel = "close-app";
						break;
					default:
						moreLabel = "info";
						break;
				}
				entries.add(new MenuItem(categoryData.getIndex(i), categoryData.getHint(i), (Bitmap) categoryData.setCellAt(i, false),
						(Bitmap) categoryData.setCellAt(i, true), moreLabel));
			}
			toolBarView = new MainMenuBar(getContext(), entries);
			toolBarView.setMainMenuToolBarListener(this);
			// The bar is created either way, but it stays hidden unless isScrollable is true.
			toolBarView.setVisibility(categoryData.isScrollable() ? View.VISIBLE : View.GONE);
			ViewStyles.applyBackgroundFill(uiTheme.getUnit(), toolBarView, 0);
			SeparatorView separator = new SeparatorView(getContext());
			// Both global-layout listeners hang on the separator's tree observer. The separator is
			// added before the toolbar, so it sits directly above it in mainLayout.
			ViewTreeObserver vto = separator.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new SeparatorLayoutListener(this, separator));
			vto.addOnGlobalLayoutListener(new MenuColorLayoutListener(this, separator));
			if (separator.getParent() == null) {
				mainLayout.addView(separator);
			}
			mainLayout.addView(toolBarView);
		}
		else {
			// Footer path: the layout's own toolbar view is kept and styled as a FooterBar.
			footerBar = findView(R.id.MainMenuCategoryScreenToolBar, FooterBar.class);
			ViewStyles.styleFooterBar(footerBar, categoryData);
			footerBar.setNavigationListener(this);
			// The left jump button exists only for a column width of 3 or more. For example, a
			// width of 2 leaves hasJumpMenu false, and onNavigationBack then does nothing.
			if (categoryData.getColumnWidth() >= 3) {
				hasJumpMenu = true;
				footerBar.setFooterLeftButton(categoryData.getStatusText(), layoutSettings.setFixed(false), layoutSettings.setFixed(true));
			}
			else {
				hasJumpMenu = false;
			}
			footerBar.setFooterRightButton(categoryData.getRightButtonText(), layoutSettings.setTouchable(false), layoutSettings.setTouchable(true));
			// The footer quick-launch button is visible only if both state bitmaps are non-null.
			// getColumnCount also sizes the FOOTER popup built by collectFooterEntries.
			if (categoryData.getColumnCount() > 0) {
				categoryData.getColumnCount();
				Bitmap quickLaunchIcon = (Bitmap) categoryData.getState();
				Bitmap quickLaunchIconPressed = (Bitmap) categoryData.getState();
				footerBar.quickLaunchButton.setCombinedBackground(quickLaunchIcon, quickLaunchIconPressed);
				footerBar.quickLaunchButton.setVisibility(quickLaunchIcon != null && quickLaunchIconPressed != null);
				footerBar.setQuickLaunchButtonListener(this);
			}
			else {
				footerBar.setQuickLaunchButtonEnabled(false);
			}
		}

		// In touchMode the placeholder layouts lose focusability, and in grid mode the first cell
		// takes focus instead. Because of the else-if, blankLayout is touched only when
		// dummyLayout is null.
		if (touchMode) {
			if (dummyLayout != null) {
				dummyLayout.setFocusable(false);
			}
			else if (blankLayout != null) {
				blankLayout.setFocusable(false);
			}
			if (categoryData.hasHeader() && gridView != null) {
				// Assumes populateGrid adds LinearLayout rows whose first child is the first cell.
				if (gridView.container.getChildCount() > 0) {
					LinearLayout subLayout = (LinearLayout) gridView.container.getChildAt(0);
					View child = subLayout.getChildAt(0);
					child.setFocusable(true);
					child.setFocusableInTouchMode(KeyboardUtils.hasHardKeyboard(gridView.getContext()));
					child.requestFocus();
				}
			}
		}
		else {
			if (dummyLayout != null) {
				dummyLayout.setFocusable(true);
			}
			else if (blankLayout != null) {
				blankLayout.setFocusable(true);
			}
		}
	}

	@Override
	public boolean isComplete() {
		return true;
	}

	@Override
	public void setSynevelData(Size2 size) {
		int width = size.width;
		screenSize = size;
		if (categoryData.isRtl()) {
			if (searchView != null) {
				// rebuild the table for the new width
				searchView.setAdapter(null);
				searchView.availableWidth = width;
				searchView.columnWidths = searchView.tableData.computeSizes(width, searchView.cellPadding, searchView);
				searchView.buildHeaders(true);
				searchView.invalidate();
				TableAdapter adapter = new TableAdapter(searchView.getContext(), searchView.tableData, searchView.filterController, searchView,
						searchView.columnWidths, searchView.session);
				searchView.adapter = adapter;
				adapter.listener = searchView;
				searchView.setAdapter(adapter);
			}
		}
		else if (categoryData.hasHeader()) {
			if (gridView != null) {
				// Uses screenSize, which was updated above, so the assignment must come first.
				updateColumnCount();
				gridView.container.removeAllViewsInLayout();
				gridView.populateGrid(columnCount, entries);
				gridView.invalidate();
			}
		}
	}

	/**
	 * Column width is iconSize × 2.5 + marginSmall when statusFlag is 2, otherwise iconSize × 2 +
	 * marginSmall, and integer division truncates. For example, with width 1080, iconSize 48 and
	 * margin 8: 1080 / 104 gives 10 columns, or 1080 / 128 gives 8.
	 */
	public final void updateColumnCount() {
		if (ClientProxy.getInstance().statusFlag == 2) {
			columnCount = screenSize.width / (int) (iconSize * 2.5f + WidgetDimens.marginSmall);
		}
		else {
			columnCount = screenSize.width / (int) (iconSize * 2f + WidgetDimens.marginSmall);
		}
	}

	/**
	 * When filtering, keeps items whose lowercased caption or title contains filterString. The
	 * caller lowercases it first, and an empty string keeps everything, since every string
	 * contains "". For example, "ma" keeps caption "Main". Each kept item retains its original
	 * index i. Only the unfiltered path flags the first item for touchMode.
	 */
	public final void loadEntries(boolean filter, String filterString) {
		entries.clear();
		final int nEntries = categoryData.getEntryCount();
		for (int i = 0; i < nEntries; i++) {
			String caption = categoryData.getCaptionAt(i);
			String titleAt = categoryData.getTitleAt(i);
			if (filter && ((caption.toLowerCase().contains(filterString)) || (titleAt != null && titleAt.toLowerCase().contains(filterString)))) {
				entries.add(new ListItem(i, categoryData.getCaptionAt(i), categoryData.getTitleAt(i), categoryData.getFooterText(i), categoryData.getName(i),
						categoryData.getItem2(i), (Bitmap) categoryData.getCellAt(i), categoryData.getOutline(), (byte) 0, categoryData.getTooltip(i)));
			}
			else if (!filter) {
				entries.add(new ListItem(i, categoryData.getCaptionAt(i), categoryData.getTitleAt(i), categoryData.getFooterText(i), categoryData.getName(i),
						categoryData.getItem2(i), (Bitmap) categoryData.getCellAt(i), categoryData.getOutline(), (byte) 0, i == 0 && touchMode,
						categoryData.getTooltip(i)));
			}
		}
	}

	@Override
	public void onItemClick(int index, Object item) {
		KeyboardUtils.hideCurrentKeyboard();
		// Sends the clicked item object as event 100, the same event showPopup sends for a
		// single-entry list.
		sendEvent(100, new SimplePayload(item));
	}

	@Override
	public void setLoading(boolean on) {
		headerBar.setSideBarButtonVisibility(on);
	}

	@Override
	public void onSwitchViewClick() {
		KeyboardUtils.hideCurrentKeyboard();
		// The view toggle always sends ToggleViewEventData(0), with no state tracked on this side.
		sendEvent(244, new SimplePayload(new ToggleViewEventData(0)));
	}

	@Override
	public void updateHeader() {
		// Dismissal is posted to mainLayout's message queue, so it runs on the UI thread after the
		// current work. The barcode scanner activity is finished only while the search field is
		// active.
		mainLayout.post(new Runnable() {

			@Override
			public void run() {
				if (categoryDialog != null && categoryDialog.isShowing()) {
					categoryDialog.dismiss();
				}
			}
		});
		if (sideBar != null && sideBar.editText.active) {
			ClientProxy.getInstance().activity.finishActivity(BarcodeScanner.REQUEST_CODE);
		}
	}

	/**
	 * A single entry skips the dialog and sends its tag directly. Footer popups sit at the bottom
	 * centre, other popups at the top right, and neither dims the background.
	 */
	public final void showPopup(ArrayList<ListItem> entries, String title, Bitmap lead, boolean footer) {
		if (entries.size() == 1) {
			sendEvent(100, new SimplePayload(entries.get(0).tag));
		}
		else {
			categoryDialog = new ListViewDialog(title, categoryData.getMetrics(), entries, this, lead, categoryData.getTitleStyle(), categoryData.getPrimary(), true,
					categoryData.isScrollbarVisible(), categoryData.getStyle());
			categoryDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			if (footer) {
				int xPosition = 0;
				WindowManager.LayoutParams attributes = categoryDialog.getWindow().getAttributes();
				attributes.dimAmount = 0f;
				attributes.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				attributes.x = xPosition;
				categoryDialog.show();
			}
			else {
				WindowManager.LayoutParams attributes = categoryDialog.getWindow().getAttributes();
				attributes.dimAmount = 0f;
				attributes.gravity = Gravity.RIGHT | Gravity.TOP;
				categoryDialog.show();
			}
		}
	}

	@Override
	public void onSearchTextChanged(View v, String result) {
		// Trimmed and lowercased to match loadEntries' comparison. Grid mode is checked before
		// list mode, and table mode is not rebuilt here.
		loadEntries(true, result.toLowerCase().trim());
		if (categoryData.hasHeader()) {
			gridView.container.removeAllViewsInLayout();
			gridView.populateGrid(columnCount, entries);
			gridView.invalidate();
		}
		else if (!categoryData.isRtl()) {
			iconListView.contentLayout.removeAllViewsInLayout();
			iconListView.bindItems(entries);
			iconListView.invalidate();
		}
	}

	@Override
	public void onClick(View v) {
		// A "HEADER" tag lists getOffset items with the selection bitmap as lead. A "FOOTER" tag
		// uses collectFooterEntries and the state bitmap. Any other tag passes an empty list and a
		// blank title to showPopup.
		ArrayList<ListItem> entries = new ArrayList<>();
		String title = "";
		Bitmap lead = null;
		if (v.getTag().equals("HEADER")) {
			title = categoryData.getDescription();
			for (int i = 0; i < categoryData.getOffset(); i++) {
				entries.add(new ListItem(i, categoryData.getSubtitle(i), categoryData.getSubtitle(i), null, null, categoryData.getElement(i),
						(Bitmap) categoryData.getIconAt(i), categoryData.getSpacer(), (byte) 0, i == 0 && touchMode, categoryData.getSummary(i)));
			}
			lead = (Bitmap) categoryData.getSelection();
		}
		else if (v.getTag().equals("FOOTER")) {
			title = collectFooterEntries(entries);
			lead = (Bitmap) categoryData.getState();
		}
		showPopup(entries, title, lead, v.getTag().equals("FOOTER"));
	}

	/**
	 * Appends getColumnCount items to the caller's list and returns the caption as the popup
	 * title. The first item is flagged when touchMode is on.
	 */
	public final String collectFooterEntries(ArrayList<ListItem> entries) {
		String title;
		title = categoryData.getCaption();
		for (int i = 0; i < categoryData.getColumnCount(); i++) {
			entries.add(new ListItem(i, categoryData.getRowLabel(i), categoryData.getRowLabel(i), null, null, categoryData.getOwner(i),
					(Bitmap) categoryData.getValueAt(i), categoryData.getSpacer(), (byte) 0, i == 0 && touchMode, categoryData.getShortLabel(i)));
		}
		return title;
	}

	@Override
	public void onNavigationBack() {
		if (hasJumpMenu) {
			ArrayList<ListItem> entries = new ArrayList<>();
			int pageCount = categoryData.getColumnWidth();
			for (int i = pageCount - 1; i >= 0; i--) {
				entries.add(new ListItem(i, categoryData.getHeaderText(i), categoryData.getHeaderText(i), null, null, categoryData.getTextStyle(i),
						(Bitmap) categoryData.getRowAt(i), new Orientation((byte) 0, (byte) 1, Color.BLACK), (byte) 0, i == pageCount - 1 && touchMode,
						categoryData.getLabelAt(i)));
			}
			String title = ClientProxy.getInstance().translator.getText("category-jump");
			categoryDialog = new ListViewDialog(title, categoryData.getMetrics(), entries, this, null, categoryData.getTitleStyle(), categoryData.getPrimary(), false,
					categoryData.isScrollbarVisible(), categoryData.getStyle());
			WindowManager.LayoutParams attributes = categoryDialog.getWindow().getAttributes();
			attributes.dimAmount = 0.4f;
			attributes.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			categoryDialog.show();
		}
	}

	/**
	 * Leaves the screen unless the main menu bar is shown.
	 */
	@Override
	public void onNavigationNext() {
		if (!categoryData.isHighlighted()) {
			KeyboardUtils.hideCurrentKeyboard();
			sendEvent(241, null);
		}
	}

	@Override
	public void loadQuestion(ActionRequest question, SessionController session) {
		// nothing to do
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// nothing to do
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onNavigationNext();
			return true;
		}

		if (!categoryData.isFocused()) {
			return false;
		}
		String keyName = ViewFactory.keyToString(keyCode, event.getUnicodeChar());
		if (StringUtils2.isBlank(keyName)) {
			return false;
		}
		HotkeyEventData eventData = new HotkeyEventData(keyName, null);
		sendEvent(243, new SimplePayload(eventData));
		return true;
	}
}
