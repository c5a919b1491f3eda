/*
 * Builds the data behind one menu screen, either the root (empty path) or a category reached by a
 * path of labels, and serves it through the GridView and Header getters. The constructor walks
 * that path through the list manager's category tree to get one icon code and one voice name per
 * level. getNext must run before the list getters, since menuItems and the other lists stay null
 * until it fills them. It first asks resolveFirstStep whether a logout, sync or synevel start is
 * due, then builds the lists, computes allLeaf, registers hotkeys and hands over to the parent
 * when a category is empty. handleCommand maps event codes to the next state, and computeSizes
 * lays out node column widths from the answers held by entries.
 */
package app.controller.state;

import app.connect.Localizer;
import app.connect.ServiceRegistry;
import app.connect.SplashScreenConfig;
import app.controller.event.HotkeyEventData;
import app.controller.event.SyncEventHandler;
import app.customization.CustomizationManager;
import app.dataaccess.model.AnswerStore;
import app.dataaccess.model.CategoryState;
import app.dataaccess.model.HierarchyKey;
import app.dataaccess.model.ItemSettings;
import app.dataaccess.model.ListManager;
import app.dataaccess.model.PreparedAction;
import app.dataaccess.model.PreparedCategory;
import app.dataaccess.model.PreparedItem;
import app.dataaccess.model.PreparedMenuHierarchy;
import app.dataaccess.model.PreparedSynevel;
import app.dataaccess.model.PreparedQuestionSynevel;
import app.dns.reply.Synevel;
import app.error.CodedException;
import app.layout.style.Insets;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.layout.style.Sizes;
import app.layout.view.GridView;
import app.layout.view.Header;
import app.script.ExpressionContext;
import app.session.ClientSettings;
import app.session.SessionContext;
import app.session.engine.SessionState;
import app.session.engine.ModeValue;
import app.session.engine.Payload;
import app.session.engine.SimplePayload;
import app.table.rows.TableView;
import app.util.ByteUtils;
import app.controller.event.action.ActionRequest;
import app.view.event.MoveletNotificationEvent;
import app.controller.event.input.ToggleViewEventData;
import app.error.input.KeyListener;
import image.header.StringUtils2;
import image.header.view.ViewFactory;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * State for the main menu (empty path) or a category path. getNext fills the lists and may hand
 * over to another state; handleCommand maps event types to the next state.
 */
public class MainMenuCategoryState extends BaseState implements GridView, Header {

	/**
	 * Localizer taken from the session context; supplies the root action texts and formats dates
	 * and times in computeSizes.
	 */
	public final Localizer strings;

	/**
	 * List manager holding the category tree (baseholder), the minimum path depth and the synevel
	 * caches; getNext changes its open category, history and dirty flag.
	 */
	public final ListManager store;

	/**
	 * Client settings that most getters read; handleCommand also writes the main menu and category
	 * styles through it.
	 */
	public final ClientSettings settings;

	/**
	 * Supplies custom icons by short code and the style defaults returned by the layout getters.
	 */
	public final CustomizationManager resolver;

	/**
	 * Set to false by the constructor; getNext adds the action with event type 205 only when it is
	 * true.
	 */
	public final boolean spiEnabled;

	/**
	 * Set to false by the constructor; gates the action with event type 204 in getNext.
	 */
	public final boolean minimizeEnabled;

	/**
	 * Set to true by the constructor; together with settings slot 1 it gates the options action
	 * (202).
	 */
	public final boolean optionsEnabled;

	/**
	 * Initialised from showSynevelCount and read again in getNext; item display names get their
	 * number only when this is true and hasHeader is false.
	 */
	public boolean showIndices;

	/**
	 * Path from the top level down; labels[0] is the outermost category and an empty array marks
	 * the root (see isHighlighted).
	 */
	public final String[] labels;

	/**
	 * One icon code per path level, the category kindCode plus 228; levels after the first label
	 * that has no matching child keep 0.
	 */
	public final short[] shortCodes;

	/**
	 * One voiceCommand per path level, filled by the same tree walk; levels after the first
	 * missing child stay null.
	 */
	public final String[] pathNames;

	/**
	 * Computed at the end of getNext and returned by isRtl; false whenever there are no menu
	 * nodes.
	 */
	public boolean allLeaf;

	/**
	 * Root actions built by getNext; an empty array under a category, so getRowCount is 0 there.
	 */
	public PreparedAction[] menuItems;

	/**
	 * Milliseconds left for sync, session and synevel, in that order, stored by resolveFirstStep
	 * only when no step is due; any entry can be null.
	 */
	public Integer[] timeouts;

	/**
	 * Items of kind 1 from the store for this path; the first one supplies primaryLabel and the
	 * icon returned by getSelection.
	 */
	public PreparedItem[] topItems;

	/**
	 * Items of kind 2 from the store for this path; the first one supplies secondaryLabel and the
	 * icon returned by getState.
	 */
	public PreparedItem[] secondaryItems;

	/**
	 * Synevels and subcategories of this path merged and sorted by getNext; indexes used by the
	 * row getters refer to this array.
	 */
	public PreparedItem[] entries;

	/**
	 * One prepared node per distinct label among the category's hidden ids, or null when the
	 * category has none; its length is getRowHeight.
	 */
	public PreparedQuestionSynevel[] menuNodes;

	/**
	 * Subtext of the first top item, or "QuickLaunch" when there is none.
	 */
	public String primaryLabel;

	/**
	 * Subtext of the first secondary item, or "QuickLaunch" when there is none.
	 */
	public String secondaryLabel;

	/**
	 * Maps a hotkey string to the item it opens, keeping the highest priority item per key; filled
	 * by registerHotkeys and read by handleCommand.
	 */
	public final Hashtable hotkeys;

	/**
	 * Resolves the path once at construction so the header getters need no tree walks; the lists
	 * stay empty until getNext runs.
	 */
	public MainMenuCategoryState(SessionContext context, HierarchyKey key) {
		super(context);
		this.strings = context.settings;
		this.store = context.synevelManager;
		this.settings = context.pushProxy;
		this.resolver = context.stateManager;
		this.spiEnabled = false;
		this.minimizeEnabled = false;
		this.optionsEnabled = true;
		this.showIndices = this.settings.showSynevelCount;
		this.labels = key.path;

		short[] codes = null;
		CategoryState state;
		if (this.labels != null) {
			codes = new short[this.labels.length];

			state = this.store.baseholder;
			// Descends from the tree root one child per label; the loop stops at the first label
			// without a child, so deeper levels keep their default code.
			for (int i = 0; i < this.labels.length; ++i) {
				state = state.getChild(this.labels[i]);

				if (state == null) {
					break;
				}

				// For example a category with kindCode 5 stores code 233.
				codes[i] = (short) (state.kindCode + 228);
			}
		} else {
			codes = new short[0];
		}
		this.shortCodes = codes;

		String[] nodeNames = null;
		CategoryState state1;
		if (this.labels != null) {
			nodeNames = new String[this.labels.length];

			// A second walk over the same path collects each level's voiceCommand; it stops at a
			// missing child in the same way.
			state1 = this.store.baseholder;
			for (int b = 0; b < this.labels.length; ++b) {
				state1 = state1.getChild(this.labels[b]);

				if (state1 == null) {
					break;
				}
				nodeNames[b] = state1.voiceCommand;
			}
		} else {
			nodeNames = new String[0];
		}
		this.pathNames = nodeNames;
		this.allLeaf = false;

		this.hotkeys = new Hashtable();
	}

	/**
	 * Picks the icon for the first item of a list: displayOrder plus 228 when displayOrder is set,
	 * otherwise the item's own icon code. For example displayOrder 3 asks for icon 231. A missing
	 * custom icon falls back to code 77, and add adapts the result to the splash screen's small
	 * banner. An empty or null list gives null.
	 */
	public final Object resolveEntryValue(PreparedItem[] items, boolean add) {
		if ((items != null) && (items.length > 0)) {
			Object topItemIcon = this.resolver.getCustomIcon(items[0].displayOrder != null ? (short) (items[0].displayOrder.shortValue() + 228) : items[0].icon);

			if (topItemIcon == null) {
				topItemIcon = this.resolver.getCustomIcon((short) 77);
			}

			if (add) {
				topItemIcon = ByteUtils.adaptValue(this.context, topItemIcon, ((SplashScreenConfig) ((ServiceRegistry) this.context.spiFactory).settings).smallBanner);
			}

			return topItemIcon;
		}

		return null;
	}

	@Override
	public double getProgress() {
		// The setting is a percentage, so a multiplicator of 150 gives 1.5.
		return this.settings.fontSizeMultiplicator / 100.0D;
	}

	@Override
	public Orientation getBorder() {
		ClientSettings pushProxy = this.context.pushProxy;
		Orientation border = new Orientation(pushProxy.startOrientation, pushProxy.endOrientation, this.context.stateManager.styleDefaults.defaultInsets());
		// Same as getOutline except for the horizontal value, which is set to 1 here.
		border.setHorizontal((byte) 1);
		return border;
	}

	@Override
	public Orientation getOutline() {
		ClientSettings pushProxy = this.context.pushProxy;
		return new Orientation(pushProxy.startOrientation, pushProxy.endOrientation, this.context.stateManager.styleDefaults.defaultInsets());
	}

	@Override
	public String getTitle() {
		String answer;
		// The root uses the configured main menu title, or the localized "main-title" text when
		// none is set; a category shows its deepest label. headerTextUppercase then controls the
		// case.
		if (this.isHighlighted()) {
			answer = this.settings.mainMenuTitle != null ? this.settings.mainMenuTitle : this.settings.localizer.getText("main-title");
		} else {
			answer = this.labels[(this.labels.length - 1)];
		}

		return StringUtils2.valueOrEmptyCase(answer, this.settings.headerTextUppercase);
	}

	@Override
	public String getRightButtonText() {
		return StringUtils2.valueOrEmptyCase(this.settings.subtitle, this.settings.footerButtonTextUppercase);
	}

	@Override
	public Orientation getCorner() {
		return new Orientation((byte) 0, (byte) 1, this.context.stateManager.styleDefaults.defaultEdges().getBlendedValue());
	}

	@Override
	public Sizes getSizes() {
		return this.resolver.styleDefaults;
	}

	/**
	 * Index 0 is the deepest level: with three labels, index 0 reads shortCodes[2] and index 2
	 * reads shortCodes[0]; any index at or past the depth uses icon 60.
	 */
	@Override
	public Object getRowAt(int index) {
		short icon;
		if (index >= this.labels.length) {
			this.resolver.isAvailable();
			icon = 60;
		} else {
			icon = this.shortCodes[(this.labels.length - index - 1)];
		}
		return this.resolver.getCustomIcon(icon);
	}

	/**
	 * Counts from the deepest level like getRowAt; indexes at or past the depth return the padding
	 * string from the settings.
	 */
	@Override
	public String getLabelAt(int idx) {
		int depth = this.pathNames.length;

		if (idx >= depth) {
			return this.settings.getMainScreenItemPaddingLeft();
		}

		return this.pathNames[(depth - idx - 1)];
	}

	/**
	 * Same reversed indexing over the labels themselves.
	 */
	@Override
	public String getHeaderText(int idx) {
		int depth = this.labels.length;

		if (idx >= depth) {
			return this.settings.getMainScreenItemPaddingLeft();
		}

		return this.labels[(depth - idx - 1)];
	}

	/**
	 * Icon of the first top item, without banner adaptation.
	 */
	@Override
	public Object getSelection() {
		return resolveEntryValue(this.topItems, false);
	}

	/**
	 * Icon of the first secondary item, adapted to the small banner.
	 */
	@Override
	public Object getState() {
		return resolveEntryValue(this.secondaryItems, true);
	}

	@Override
	public boolean canSync() {
		return this.settings.cachePasswordVisible ? true : false;
	}

	@Override
	public int getColumnWidth() {
		// Path length plus one minus the store's minimum depth; with two labels and depth 1 this
		// gives 2.
		int width = this.labels.length + 1 - this.store.depth;
		return width;
	}

	@Override
	public String[] getArguments() {
		return this.labels;
	}

	@Override
	public boolean hasHeader() {
		// Style 2 means a header layout, read separately for the root and for categories.
		if (this.isHighlighted()) {
			return this.settings.mainMenuStyle == 2;
		}
		return this.settings.categoryStyle == 2;
	}

	@Override
	public int getOffset() {
		// Zero before getNext or when the store returned no top items.
		if (this.topItems == null) {
			return 0;
		}

		return this.topItems.length;
	}

	@Override
	public boolean isEditable() {
		if (this.isHighlighted()) {
			return this.settings.mainMenuToggleEnabled;
		}
		return this.settings.categoryToggleEnabled;
	}

	@Override
	public boolean isScrollable() {
		// A category is always scrollable; the root is only when it has actions or secondary
		// items.
		return (this.isHighlighted() == false) || ((this.menuItems.length != 0) || (this.getColumnCount() != 0));
	}

	@Override
	public PreparedQuestionSynevel getCellRenderer(int col) {
		// Bounded by the node count, so any column past the last node gets null.
		if (col < this.getRowHeight()) {
			return this.menuNodes[col];
		}
		return null;
	}

	@Override
	public Object setCellAt(int index, boolean pressed) {
		// The pressed image uses the next icon code, so icon 9 becomes 10 while pressed.
		int iconCode = this.menuItems[index].icon;

		if (pressed) {
			iconCode = iconCode + 1;
		}

		Object icon = this.resolver.getCustomIcon((short) iconCode);

		return icon;
	}

	@Override
	public boolean isSticky() {
		return this.settings.showSynevelCount ? true : false;
	}

	@Override
	public String getRowLabel(int row) {
		// The number is left out when a header is shown.
		return this.secondaryItems[row].displayName((this.showIndices) && (!this.hasHeader()));
	}

	@Override
	public String getCaptionAt(int row) {
		return this.entries[row].displayName((this.showIndices) && (!this.hasHeader()));
	}

	@Override
	public String getSubtitle(int row) {
		return this.topItems[row].displayName((this.showIndices) && (!this.hasHeader()));
	}

	@Override
	public String getTooltip(int row) {
		return this.entries[row].getVoiceText();
	}

	@Override
	public String getHint(int index) {
		return this.menuItems[index].displayName(false);
	}

	@Override
	public String getFooterText(int row) {
		return this.entries[row].displayName(false);
	}

	@Override
	public String getName(int row) {
		// Null when indices are hidden, and an empty string for an entry without a number.
		String answer = null;
		if (this.showIndices) {
			Integer counter = this.entries[row].number;
			answer = counter != null ? counter.toString() : "";
		}

		return answer;
	}

	@Override
	public String getSummary(int row) {
		return this.topItems[row].getVoiceText();
	}

	@Override
	public String getShortLabel(int row) {
		return this.secondaryItems[row].getVoiceText();
	}

	@Override
	public int getColumnCount() {
		// Zero when the store returned no secondary items.
		return (this.secondaryItems == null) ? (byte) 0 : this.secondaryItems.length;
	}

	@Override
	public Object getIconAt(int row) {
		Object result = this.resolver.getCustomIcon(this.topItems[row].icon);
		return result;
	}

	@Override
	public Object getValueAt(int row) {
		Object result = this.resolver.getCustomIcon(this.secondaryItems[row].icon);
		return result;
	}

	@Override
	public Object getCellAt(int index) {
		Object result = this.resolver.getCustomIcon(this.entries[index].icon);
		return result;
	}

	@Override
	public Object getElement(int index) {
		return this.topItems[index].key;
	}

	@Override
	public Object getOwner(int index) {
		return this.secondaryItems[index].key;
	}

	@Override
	public int getIndex(int index) {
		// The action key is cast to Integer and unboxed, so a key of any other type throws.
		return (int) (Integer) this.menuItems[index].key;
	}

	@Override
	public byte getFooterSeparatorWeight() {
		return this.settings.footerSeparatorLineweight;
	}

	@Override
	public byte getTitleAlignment() {
		return this.settings.markerStyle;
	}

	@Override
	public byte getHeaderSeparatorWeight() {
		return this.settings.autoStartMode;
	}

	@Override
	public byte getFooterSeparatorStyle() {
		return this.settings.footerSeparatorLinestyle;
	}

	@Override
	public Insets getStartInsets() {
		return ByteUtils.createStartInsets(this.settings);
	}

	@Override
	public Insets getEndInsets() {
		return ByteUtils.createEndInsets(this.settings);
	}

	@Override
	public Orientation getBorderStyle() {
		return new Orientation((byte) 0, (byte) 1, this.context.stateManager.styleDefaults.defaultBorderStyle());
	}

	@Override
	public Insets getPadding(int index) {
		return ByteUtils.createItemInsetsAt(this.settings, (byte) 0, -1);
	}

	@Override
	public Insets getMargin(int index) {
		return ByteUtils.buildInsets(this.settings, (byte) 0);
	}

	@Override
	public Object getModel() {
		// Separate icon codes for the root and for categories.
		if (this.isHighlighted()) {
			return this.resolver.getCustomIcon((short) 460);
		}
		return this.resolver.getCustomIcon((short) 461);
	}

	@Override
	public Orientation getOkButtonStyle() {
		return ByteUtils.buildStateOrientation(null, null, null, this.settings, this.resolver, ((ServiceRegistry) this.context.spiFactory).settings);
	}

	@Override
	public Metrics getMetrics() {
		return this.resolver.styleDefaults;
	}

	@Override
	public HierarchyKey[] getColumns() {
		// Both are built by the list manager from the current path with no extra filter.
		return this.context.synevelManager.buildBranches(this.labels, null);
	}

	@Override
	public PreparedMenuHierarchy getAlignment() {
		return this.context.synevelManager.buildHierarchy(this.labels, null, false);
	}

	@Override
	public Orientation getLeftEdge() {
		return new Orientation((byte) 0, (byte) 0, this.context.stateManager.styleDefaults.defaultInsets());
	}

	@Override
	public Orientation getRightEdge() {
		return new Orientation((byte) 1, (byte) 0, this.context.stateManager.styleDefaults.defaultEdges().getBlendedValue());
	}

	@Override
	public Orientation getBorderColor() {
		return new Orientation((byte) 0, (byte) 1, this.context.stateManager.styleDefaults.defaultBorderColor());
	}

	@Override
	public Orientation getTitleStyle() {
		return this.settings.headerOrientation;
	}

	/**
	 * Gives one width per menu node for a row of width availableWidth. Fixed layouts get their
	 * measured width, and variable layouts (-1 and -2) get the width of their longest answer among
	 * the entries. Cells are placed left to right until one no longer fits; that cell and all
	 * after it get 0. The space left over is then shared among the variable cells, or given to an
	 * overflowing -2 cell.
	 */
	@Override
	public int[] computeSizes(int availableWidth, int paddings, KeyListener parent) {
		int rowCount = this.getRowHeight();
		// Index i matches menuNodes[i]; cells never reached by the loop keep 0.
		int[] sizes = new int[rowCount];

		for (int i = 0; i < rowCount; ++i) {
			sizes[i] = 0;
		}
		Orientation vAlign = Orientation.DEFAULT;
		int remainingSpace = availableWidth;
		int fillIndex = -1;
		int fillCount = 0;
		// Calculate fixed widths for each cell
		int used = 0;

		for (int i = 0; i < rowCount; ++i) {
			PreparedQuestionSynevel holder = this.getCellRenderer(i);
			ItemSettings ms = holder.synevelState;
			byte layout = ms.layout;
			byte type = ms.synevelKind;
			boolean isTextual = type != 12;
			// Layouts -1 and -2 are variable cells, positive layouts have a fixed size
			if ((layout != -1) && (layout != -2)) {
				// Layout 0 keeps width 0; a positive layout is measured as the text of its type
				// plus padding on both sides.
				if (layout > 0) {
					sizes[i] = paddings * 2 + ViewFactory.measureText(
							ByteUtils.typeOf(layout), vAlign, ((TableView) parent).getContext());
				}
			} else {
				// Calculate the required width for this variable cell
				String caption = holder.displayName(false);
				// Same node as holder; its settings are read again for the answer lookup.
				PreparedQuestionSynevel cellHolder = this.getCellRenderer(i);

				ms = cellHolder.synevelState;
				String sample = "";

				// sample ends up as the longest formatted answer for this node's label across all
				// entries. Date, date-time (UTC) and time kinds are formatted by the localizer,
				// and an entry whose answer fails to parse or format is skipped. Other kinds use
				// the raw answer text.
				switch (ms.synevelKind) {
					case 19: {
						int children = this.getEntryCount();
						for (int acc = 0; acc < children; acc++) {
							AnswerStore detail = this.getCellStyle(acc);
							String text = (detail != null) ? detail.createSynevel(ms.label).text : null;

							if ((text != null) && (text.length() > sample.length())) {
								sample = text;
							}
						}
					}
					break;

					case 25: {
						int children = this.getEntryCount();
						for (int acc = 0; acc < children; acc++) {
							try {
								AnswerStore detail = this.getCellStyle(acc);
								String text = this.strings.formatDate(
										detail.getDateAnswer(ms.label), ms.sortOrder);

								if ((text != null) && (text.length() > sample.length())) {
									sample = text;
								}
							} catch (Exception ex) {
							}
						}
					}
					break;

					case 26: {
						int children = this.getEntryCount();
						for (int acc = 0; acc < children; acc++) {
							try {
								AnswerStore detail = this.getCellStyle(acc);
								String text = this.strings.formatDateTimeUtc(
										detail.getDateTimeAnswer(ms.label), ms.sortOrder);

								if ((text != null) &&
										(text.length() > sample.length())) {
									sample = text;
								}
							} catch (Exception ex) {
							}
						}
					}
					break;

					case 27: {
						int children = this.getEntryCount();
						for (int acc = 0; acc < children; acc++) {
							try {
								AnswerStore detail = this.getCellStyle(acc);
								String text = this.strings.formatTime(
										detail.getTimeAnswer(ms.label));

								if ((text != null) && (text.length() > sample.length())) {
									sample = text;
								}
							} catch (Exception ex) {
							}
						}
					}
					break;

					default: {
						int children = this.getEntryCount();
						for (int acc = 0; acc < children; acc++) {
							AnswerStore detail = this.getCellStyle(acc);
							String text = (detail != null) ? detail.getRawAnswer(ms.label) : null;

							if ((text != null) && (text.length() > sample.length())) {
								sample = text;
							}
						}
					}
					break;
				}

				// With no answer at all, the node's caption sets the width instead.
				String measured = StringUtils2.isBlank(sample) ? caption : sample;

				int textWidth = ((TableView) parent).measureText(measured, vAlign) + 0;

				int requiredWidth = textWidth + 2 * paddings;

				// A textual node with no answer also needs room for icon 425 plus another pair of
				// paddings.
				if ((isTextual) && (StringUtils2.isBlank(sample))) {
					int emptyMarkerWidth = this.context.stateManager.getIconLimits(
							(short) 425).width;

					requiredWidth = requiredWidth + emptyMarkerWidth + 2 * paddings;
				}

				// Kind 12 ignores the text and is exactly as wide as icon 228 plus paddings.
				if (type == 12) {
					int promptWidth = this.context.stateManager.getIconLimits(
							(short) 228).width;

					requiredWidth = promptWidth + 2 * paddings;
				}

				// A -2 cell that would overflow takes exactly the remaining width and is
				// remembered as the fill cell. The check below then zeroes it (unless it is the
				// first cell) and stops the loop, and the fillIndex branch after the loop gives it
				// its width back.
				if ((layout == -2) && (availableWidth < used + requiredWidth)) {
					sizes[i] = availableWidth - used;
					fillIndex = i;
				} else {
					sizes[i] = requiredWidth;
				}
			}

			// The test is strict: with 300 available, 240 used and a cell of 60, the cell is
			// dropped because 300 is not greater than 300.
			if (availableWidth > used + sizes[i]) {
				// There is enough space for this and more
				if ((layout == -1) || (layout == -2)) {
					// Indicate that we expect the row to fill the rest of the space
					fillCount++;
				}

				used += sizes[i];
			} else {
				// There is no space left for this cell
				if (i != 0) // If the first one is too large, keep it anyway

				{
					sizes[i] = 0;
				}

				break;
			}
		}

		// Space still free after every placed cell.
		int actualFillWidth = remainingSpace;
		for (int i = 0; i < rowCount; i++) {
			if (sizes[i] > 0) {
				actualFillWidth -= sizes[i];
			}
		}

		// Example: 300 available, 180 used by earlier cells and paddings of 4 give the fill cell
		// 300 - 180 - 8 = 112.
		if (fillIndex > -1) {
			int preceding = 0;

			for (int i = 0; i < rowCount; i++) {
				if (i == fillIndex) {
					break;
				}

				preceding += sizes[i];
			}

			sizes[fillIndex] = availableWidth -
					preceding - (2 * paddings);
		} else {
			// Example: 90 left over, two variable cells and paddings of 5 add 90 / 2 - 10 = 35 to
			// each placed variable cell; dropped cells stay 0.
			if (fillCount > 0) {
				// There are some cells that want to be full width
				int division = (actualFillWidth / fillCount) - (2 * paddings);

				for (int i = 0; i < rowCount; i++) {
					PreparedQuestionSynevel holder = getCellRenderer(i);
					byte layout = holder.synevelState.layout;

					if ((layout == -1) ||
							(layout == -2)) {
						// The width of this column = actual width / number of
						// fill cells
						if (sizes[i] > 0) {
							sizes[i] += division;
						}
					}
				}
			}
		}

		return sizes;

	}

	@Override
	public boolean isFocused() {
		// True once getNext has registered at least one hotkey.
		return this.hotkeys.size() > 0 ? true : false;
	}

	@Override
	public Settings2 getStyle() {
		return this.resolver.helper;
	}

	@Override
	public Settings2 getDefaultSettings() {
		return this.resolver.helper;
	}

	@Override
	public boolean isCollapsed() {
		// Mirrors the list manager's change flag.
		if (this.context.synevelManager.hasChanged()) {
			return true;
		}
		return false;
	}

	@Override
	public byte getHeaderSeparatorStyle() {
		return this.settings.headerSeparatorLinestyle;
	}

	@Override
	public boolean isHeaderSeparatorVisible() {
		return this.settings.headerSeparatorLinestyle != 0;
	}

	@Override
	public Orientation getBackButtonStyle() {
		return ByteUtils.buildKeyOrientation(false, null, null, null, this.settings, this.resolver, ((ServiceRegistry) this.context.spiFactory).settings);
	}

	@Override
	public Object getScreenTypeIcon() {
		// The root uses icon 51 and a category its deepest level's code; null when screen type
		// icons are turned off.
		this.resolver.isAvailable();
		if (this.settings.screentypeIconsVisible) {
			short code;
			if (this.isHighlighted()) {
				code = 51;
			} else {
				code = this.shortCodes[(this.shortCodes.length - 1)];
			}
			return this.resolver.getCustomIcon(code);
		}

		return null;
	}

	@Override
	public String getCaption() {
		return this.secondaryLabel;
	}

	@Override
	public String getDescription() {
		return this.primaryLabel;
	}

	@Override
	public boolean isHighlighted() {
		// An empty path is the root.
		return this.labels.length <= 0 ? true : false;
	}

	@Override
	public ActionRequest getFinalEvent() {
		return new MoveletNotificationEvent();
	}

	@Override
	public Orientation getSpacer() {
		return ByteUtils.buildLayoutOrientation(null, null, null, this.settings, this.resolver, ((ServiceRegistry) this.context.spiFactory).settings);
	}

	@Override
	public int getRowCount() {
		// Throws if called before getNext has set menuItems.
		return this.menuItems.length;
	}

	@Override
	public boolean isFooterSeparatorVisible() {
		return this.settings.footerSeparatorLinestyle != 0 ? true : false;
	}

	@Override
	public boolean isRtl() {
		return this.allLeaf;
	}

	@Override
	public String getStatusText() {
		return StringUtils2.valueOrEmptyCase(this.settings.subtitleText, this.settings.footerButtonTextUppercase);
	}

	@Override
	public boolean isSorted() {
		// True once the entry count reaches the search limit from the settings.
		return this.getEntryCount() >= this.settings.getSearchLimitCount();
	}

	@Override
	public int getEntryCount() {
		// Zero for a null or empty entries array.
		return ((this.entries != null) && (this.entries.length > 0)) ? this.entries.length : 0;
	}

	@Override
	public Object getItem2(int index) {
		return this.entries[index].key;
	}

	@Override
	public Object getItem(int index) {
		return this.settings.getOptionValue(index);
	}

	@Override
	public int getCode() {
		return 1;
	}

	@Override
	public HierarchyKey getTextStyle(int level) {
		// Key of the ancestor level steps up: labels [a, b, c] with level 1 give [a, b]; level
		// must lie between 0 and the path length.
		String[] parts = new String[this.labels.length - level];

		System.arraycopy(this.labels, 0, parts, 0, parts.length);

		HierarchyKey key = new HierarchyKey(parts);

		return key;
	}

	@Override
	public Boolean getSessionFlag() {
		return Boolean.TRUE;
	}

	@Override
	public boolean canSkip() {
		return false;
	}

	@Override
	public Boolean getNextSessionFlag() {
		return Boolean.TRUE;
	}

	@Override
	public boolean isResizable() {
		return true;
	}

	@Override
	public ModeValue getPendingRoute() {
		return null;
	}

	@Override
	public String getTitleAt(int index) {
		// Subtext is cut to at most 255 characters.
		return ByteUtils.truncate(this.entries[index].subtext, 255);
	}

	@Override
	public Orientation getBackground() {
		ClientSettings pushProxy = this.context.pushProxy;
		return new Orientation(pushProxy.startInsets, pushProxy.endInsets, this.context.stateManager.styleDefaults.defaultColor(40));
	}

	@Override
	public final Integer[] getTimeouts() {
		return this.timeouts;
	}

	/**
	 * Skips items with a blank hotkey. When a key is already taken, the new item replaces the old
	 * one only with a strictly higher priority, so on ties the list registered first wins. getNext
	 * registers top items, then entries, then secondary items.
	 */
	public final void registerHotkeys(PreparedItem[] items) {
		if ((items != null) && (items.length > 0)) {
			PreparedItem[] synevelItem = items;

			for (PreparedItem mi : synevelItem) {

				String hotKey = mi.hotkey;
				if (!StringUtils2.isBlank(hotKey)) {
					if (!this.hotkeys.containsKey(hotKey)) {
						this.hotkeys.put(hotKey, mi);
					} else {
						PreparedItem alReadyInHotmap = (PreparedItem) this.hotkeys.get(hotKey);

						if (mi.priority > alReadyInHotmap.priority) {
							this.hotkeys.put(hotKey, mi);
						}
					}
				}
			}
		}
	}

	/**
	 * Drops the deepest label. When the result would be shallower than the store's minimum depth,
	 * the session exits instead: with depth 1, path [a] exits while [a, b] returns a state for
	 * [a].
	 */
	public final SessionState toParent() {
		int depth = this.labels.length - 1;
		if (depth < this.store.depth) {
			return new ExitState(0, this.context);
		}

		String[] parts = new String[depth];
		System.arraycopy(this.labels, 0, parts, 0, depth);

		return new MainMenuCategoryState(this.context, new HierarchyKey(parts));
	}

	/**
	 * A due step from resolveFirstStep ends processing before anything is built. Otherwise the
	 * lists are filled in order and hotkeys are registered last, because they come from those
	 * lists.
	 */
	@Override
	public SessionState getNext() throws Exception {
		SessionState toReturn = resolveFirstStep();
		if (toReturn != null) {
			return toReturn;
		}
		// Make menu choices
		Vector menu = new Vector();

		// Menu actions exist only at the root. The numbers 200 to 205 passed here match the event
		// types handled in handleCommand.
		if (isHighlighted()) {
			// Each root action is gated by its own settings slot (0 sync, 1 options, 3 info, 2
			// exit); the menu keeps the order in which they are added.
			if (this.settings.isSignatureWidthValid(0)) {
				menu.addElement(new PreparedAction(this.strings.getText("main-sync"), null, (short) 1, (short) 0, 200, null, true));
			}

			if ((this.optionsEnabled) && (this.settings.isSignatureWidthValid(1))) {
				menu.addElement(new PreparedAction(this.strings.getText("main-options"), null, (short) 3, (short) 0, 202, null, true));
			}

			if (this.settings.isSignatureWidthValid(3)) {
				menu.addElement(new PreparedAction(this.strings.getText("main-info"), null, (short) 5, (short) 0, 201, null, true));
			}

			if (this.settings.isSignatureWidthValid(2)) {
				menu.addElement(new PreparedAction(this.strings.getText("main-exit"), null, (short) 9, (short) 0, 203, null, true));
			}

			if (this.minimizeEnabled) {
				menu.addElement(new PreparedAction(this.strings.getText("main-minimize"), null, (short) 7, (short) 0, 204, null, true));

			}
			if (this.spiEnabled) {
				menu.addElement(new PreparedAction("SPI Tests", null, (short) 5, (short) 0, 205, null, true));
			}
		}

		this.menuItems = new PreparedAction[menu.size()];
		menu.copyInto(this.menuItems);

		// Discard the previously opened category
		if (this.store.openCategory != null) {
			this.store.detach();
			this.store.openCategory = null;
			this.store.history.removeAllElements();
			this.store.dirty = true;
		}

		// Refreshes the store before the category's children and items are read.
		this.store.refreshState();

		PreparedCategory[] categories;
		try {
			// Lists the visible child categories that have a nonblank name and at least one item;
			// each is labelled with its full name when it has one, else its category name. Any
			// failure is rethrown as a coded error 55 on the tree root.
			CategoryState node = this.store.findNode(this.labels);
			if (node == null) {
				categories = new PreparedCategory[0];
			} else {
				Enumeration names = node.visibleChildren().keys();
				Vector found = new Vector();
				while (names.hasMoreElements()) {
					String name = (String) names.nextElement();
					if (StringUtils2.isBlank(name)) {
						continue;
					}
					CategoryState child = node.getChild(name);
					if (child.countItems() > 0) {
						found.addElement(new PreparedCategory(child.fullName != null ? child.fullName : child.categoryName, child.hint, child.hotkey != null ? child.hotkey.toString() : null, child.kindCode,
								new Integer(child.countItems()), child.rank, child.voiceCommand, child.useNameAsVoice));
					}
				}
				int size = found.size();
				categories = new PreparedCategory[size];
				found.copyInto(categories);
				// The end index is inclusive, so an empty list passes -1.
				ByteUtils.sortArray(categories, 0, size - 1, null);
			}
		} catch (Exception ex) {
			throw new CodedException((short) 55, this.store.baseholder, ex, (byte) 3);
		}

		PreparedSynevel[] items;
		try {
			// Loads each visible item id; ids that load as null are skipped. Failures become coded
			// error 53.
			CategoryState node = this.store.findNode(this.labels);
			if (node == null) {
				items = new PreparedSynevel[0];
			} else {
				Vector ids = node.visibleItemIds();
				int size = ids.size();
				Vector found = new Vector(size);
				for (int i = 0; i < size; i++) {
					PreparedSynevel synevel = this.store.loadSynevel((Integer) ids.elementAt(i), false);
					if (synevel != null) {
						found.addElement(synevel);
					}
				}
				int foundCount = found.size();
				items = new PreparedSynevel[foundCount];
				found.copyInto(items);
				ByteUtils.sortArray(items, 0, foundCount - 1, null);
			}
		} catch (Exception ex) {
			throw new CodedException((short) 53, this.store.baseholder, ex, (byte) 3);
		}

		// Merge items and categories into one list
		int count = categories.length + items.length;
		PreparedItem[] mergedList = new PreparedItem[count];

		for (int i = 0; i < items.length; i++) {
			mergedList[i] = ((PreparedItem) items[i]);
		}

		for (int i = 0; i < categories.length; i++) {
			mergedList[(items.length + i)] = categories[i];
		}

		ByteUtils.sortArray(mergedList, 0, count - 1, null);

		this.entries = mergedList;
		// Reread from the settings each time getNext runs.
		this.showIndices = this.settings.showSynevelCount;

		this.topItems = this.store.getItems((byte) 1, this.labels);

		this.primaryLabel = "QuickLaunch";
		if (ByteUtils.isNonEmpty(this.topItems)) {
			this.primaryLabel = this.topItems[0].subtext;
		}
		this.secondaryItems = this.store.getItems((byte) 2, this.labels);

		this.secondaryLabel = "QuickLaunch";
		if (ByteUtils.isNonEmpty(this.secondaryItems)) {
			this.secondaryLabel = this.secondaryItems[0].subtext;
		}

		// Builds one node per enabled cached synevel among the category's hidden ids, evaluating
		// name, description, category, type, timestamp and hotkey in an expression scope.
		// endAccess runs in finally for every id, including missing or disabled ones.
		CategoryState state = this.store.findNode(this.labels);
		PreparedQuestionSynevel[] toUse = null;

		if ((state != null) && (state.hiddenIds != null)) {
			Vector ids = state.hiddenIds;
			int idsSize = ids.size();

			Hashtable allProt = new Hashtable();
			for (int i = 0; i < idsSize; i++) {
				Integer muid = (Integer) ids.elementAt(i);
				PreparedQuestionSynevel mn;
				try {
					Synevel synevel = (Synevel) this.store.synevelCache.get(muid);
					if ((synevel == null) || (!synevel.enabled)) {
						mn = null;
					} else {
						ExpressionContext scope = SessionContext.createExpressionContext(synevel, null, this.store.context.variables);
						String name = this.store.resolveName(synevel, scope);
						String description = this.store.resolveDescription(synevel, scope);
						String category = synevel.resolveCategory(scope);
						byte type = (byte) this.store.resolveType(synevel, scope);
						long timestamp = this.store.resolveTimestamp(synevel, scope);
						String hotkey = this.store.resolveHotkey(synevel, scope);
						boolean autoStart = synevel.autoStart;
						mn = new PreparedQuestionSynevel(synevel.id, name, description, category, type, timestamp, 100,
								new ItemSettings(synevel), hotkey, autoStart);
					}
				} finally {
					this.store.endAccess();
				}

				if (mn != null) {
					String dtmf = mn.synevelState.label;

					// Among nodes sharing a label, a later node replaces the kept one unless its
					// priority is lower.
					if (allProt.containsKey(dtmf)) {
						PreparedQuestionSynevel otherProt = (PreparedQuestionSynevel) allProt.get(dtmf);
						if (mn.priority < otherProt.priority) {
							continue;
						}

						allProt.put(dtmf, mn);
					} else {
						allProt.put(mn.synevelState.label, mn);
					}
				}
			}

			int xr = allProt.size();
			PreparedQuestionSynevel[] protList = new PreparedQuestionSynevel[xr];

			// Hashtable iteration order is not defined, so the sort below fixes the node order.
			Enumeration enumeration = allProt.elements();
			for (int i = 0; enumeration.hasMoreElements(); i++) {
				PreparedQuestionSynevel pr = (PreparedQuestionSynevel) enumeration.nextElement();

				protList[i] = pr;
			}

			ByteUtils.sortArray(protList, 0, xr - 1, null);

			toUse = protList;
		}

		this.menuNodes = toUse;

		// allLeaf stays true only if every non-null entry is either a category whose key also
		// appears in secondaryItems or topItems, or a synevel with a non-empty answer for at least
		// one node label. Without nodes it is false.
		if (getRowHeight() > 0) {
			this.allLeaf = true;

			for (int i = 0; i < this.entries.length; i++) {
				PreparedItem mr = this.entries[i];

				if ((mr != null) && (!(mr instanceof PreparedSynevel)) && (this.containsSameKey(this.secondaryItems, mr) == false) && (this.containsSameKey(this.topItems, mr) == false)) {
					this.allLeaf = false;

					break;
				}
				if ((mr != null) && ((mr instanceof PreparedSynevel))) {
					AnswerStore store = ((PreparedSynevel) mr).store;
					boolean hasSome = false;

					// A synevel without any stored answers counts as having none and clears
					// allLeaf.
					if ((store != null) && (store.answers.size() > 0)) {
						for (int j = 0; j < this.menuNodes.length; j++) {
							PreparedQuestionSynevel spi = this.menuNodes[j];
							String dtmf = spi.synevelState.label;
							byte[] bytes = (byte[]) store.answers.get(dtmf);

							if (!ByteUtils.isEmpty(bytes)) {
								hasSome = true;
								break;
							}
						}

					}

					if (hasSome == false) {
						this.allLeaf = false;

						break;
					}
				}
			}
		} else {
			this.allLeaf = false;
		}

		// Only the first sticky node with a nonzero kind keeps it; every later sticky node and
		// every non-sticky node is set to 0. For example kinds [sticky 0, sticky 3, sticky 2,
		// plain 1] become [0, 3, 0, 0].
		if (this.menuNodes != null) {
			boolean hasAtLeastOne = false;
			for (int i = 0; i < this.menuNodes.length; i++) {
				if ((this.menuNodes[i] != null) && (this.menuNodes[i].synevelState != null)) {
					if (this.menuNodes[i].synevelState.sticky) {
						if (hasAtLeastOne) {
							this.menuNodes[i].synevelState.kind = (byte) 0;
						} else {
							if (this.menuNodes[i].synevelState.kind != 0) {
								hasAtLeastOne = true;
							}
						}
					} else {
						this.menuNodes[i].synevelState.kind = (byte) 0;
					}
				}
			}
		}

		// The map is not cleared here, so running getNext again on the same instance adds to the
		// existing keys.
		this.registerHotkeys(this.topItems);
		this.registerHotkeys(this.entries);
		this.registerHotkeys(this.secondaryItems);

		// A category with nothing to show hands over to its parent, or exits at the minimum depth.
		if ((this.hasNonEmptyList() == false) && (this.isHighlighted() == false)) {
			return toParent();
		}

		return this;
	}

	/**
	 * Event codes 200 to 205 come from the root actions built in getNext; the others come from
	 * navigation, timers and input. Codes 248 and 244 create a fresh state for the same path so
	 * that its getNext rebuilds every list, and unknown codes keep this state.
	 */
	@Override
	public SessionState handleCommand(int eventType, Payload eventData) throws Exception {
		SessionState nextState = null;
		Integer remaining = null;

		switch (eventType) {
			case 241: {
				nextState = toParent();
				break;
			}

			case 247:
			case 255: {
				// Null when no sync, synevel or logout is due.
				return resolveFirstStep();
			}

			case 201: {
				nextState = new InfoMenuController(this.context, this, false);
				break;
			}
			case 203: {
				nextState = new ExitState(0,
						this.context);
				break;
			}
			case 204: {
				nextState = new ControllerStateMinimized(this.context, this);
				break;
			}

			case 202: {
				nextState = new OptionsMenuState(this.context, this, null);
				break;
			}
			case 231: {
				nextState = new LogoutState(this.context, this);
				break;
			}

			case 200: {
				int mode = 1;

				// A manual sync uses mode 1 unless sync goes via the channel, then mode 17, the
				// mode the timed sync below always uses.
				if (this.settings.syncViaChannel) {
					mode = 17;
				}
				nextState = new ControllerStateSync(this.context, this, this, this, (byte) mode, false, null, -1, -1, false);
				break;
			}

			case 230: {
				nextState = new ControllerStateSync(this.context, this, this, this, (byte) 17, false, null, -1, -1, false);
				break;
			}

			case 248: {
				nextState = new MainMenuCategoryState(this.context, new HierarchyKey(this.labels));
				break;
			}

			case 232: {
				// Here the value from getNextTimeout is passed on as the synevel id to start;
				// without one the state stays.
				remaining = this.context.synevelManager.getNextTimeout();

				if (remaining != null) {
					nextState = new ControllerStateMenuStartSynevel(this.context, this, remaining);
				} else {
					nextState = this;
				}
				break;
			}

			case 205: {
				nextState = new ControllerStateMenuTest(this.context);
				break;
			}

			case 244: {
				Object data = eventData.getValue();

				if ((data == null) || (!(data instanceof ToggleViewEventData))) {
					throw new IllegalStateException(
							"EVT_CHANGE in MainMenuCategory only processes ToggleViewEvent objects: " + eventType + " " + eventData);
				}

				if ((this.isHighlighted()) && (this.settings.mainMenuToggleEnabled)) {
					// Switches between styles 1 and 2; any style other than 1 becomes 2. A
					// category changes only its own style, and only when category toggling is
					// enabled.
					this.settings.setMainMenuStyle((this.settings.mainMenuStyle == 1) ? 2 : 1);
				} else if (!this.isHighlighted()) {
					if (this.settings.categoryToggleEnabled) {
						this.settings.setCategoryStyle((this.settings.categoryStyle == 1) ? 2 : 1);
					}
				}

				nextState = new MainMenuCategoryState(this.context, new HierarchyKey(this.labels));
				break;
			}

			case 243: {
				Object data = eventData.getValue();

				if ((data == null) || (!(data instanceof HotkeyEventData))) {
					throw new IllegalStateException(
							"EVT_HOTKEY only process HotkeyEventDataCallback objects: " + eventType + " " + eventData);
				}

				HotkeyEventData evt = (HotkeyEventData) data;

				// The pressed key is upper-cased before the lookup. A match is forwarded as event
				// 100 with the item's key; if that throws, the exception is dropped and the state
				// stays.
				String hotKey = evt.hotKey.toUpperCase();
				if (this.hotkeys.containsKey(hotKey)) {
					try {
						PreparedItem mi = (PreparedItem) this.hotkeys.get(hotKey);

						return onEvent(100, new SimplePayload(mi.key));
					} catch (Exception e) {
					}
				}
				nextState = this;
				break;
			}

			default:
				nextState = this;
		}

		return nextState;
	}

	/**
	 * Checks in this order: session expiry, unsent answers, due sync, due synevel. Returns the
	 * state for the first that applies, or null after storing the remaining timeouts.
	 */
	public final SessionState resolveFirstStep() throws Exception {
		Integer timeLeftSession = null;
		// Session time only counts once the context is ready; a time left of zero or less logs
		// out, and the rest is narrowed to int for the timeouts array.
		if (this.context.isReady()) {
			long timeLeft = this.context.timeLeft();
			if (timeLeft <= 0L) {
				return new LogoutState(this.context, this);
			}

			timeLeftSession = new Integer((int) timeLeft);
		}

		// Check for unsent items
		ListManager manager = this.context.synevelManager;
		// A queue kind counts only when the queue is non-empty. Any such kind starts a
		// sync ahead of everything except session expiry.
		if ((manager.decodeBytes.size() > 0 ? manager.showInfoDialog : 0) > 0) {
			return new ControllerStateMenuStartSync(this.context,
					this, 0, null, -1, -1);
		}

		// Check for sync timeout
		Integer syncTimeout;
		long interval = this.context.pushProxy.autosyncInterval;

		if (interval <= 0L) {
			syncTimeout = null;
		} else {
			// Interval minus the time since the last sync, clamped to the int range; for example
			// an interval of 60000 with 59500 elapsed leaves 500, which is due.
			long targetTime = interval - (System.currentTimeMillis() - this.context.pushProxy.lastSyncTime);
			if (targetTime > Integer.MAX_VALUE) {
				targetTime = Integer.MAX_VALUE;
			} else if (targetTime < Integer.MIN_VALUE) {
				targetTime = Integer.MIN_VALUE;
			}

			syncTimeout = new Integer((int) targetTime);
		}

		// Anything due within one second counts as due now.
		if ((syncTimeout != null) && (syncTimeout.intValue() <= 1000)) {
			return new ControllerStateSync(this.context, this, this, this, (byte) 17, false, null, -1, -1, false);
		}

		// Check for questionmovelet timeout
		Integer synevelTimeout = this.context.synevelManager.getTimeout(false);

		if ((synevelTimeout != null) && (synevelTimeout.intValue() <= 1000)) {
			// Check which synevel needs starting
			Integer synevelId = this.context.synevelManager.getNextTimeout();

			// Without a synevel id to start, checking falls through and the timeouts are stored.
			if (synevelId != null) {
				return new ControllerStateMenuStartSynevel(this.context, this, synevelId);
			}
		}

		// Order is sync, session, synevel; getTimeouts hands out this array as it is. It is only
		// set when no step is due.
		this.timeouts = new Integer[]{syncTimeout, timeLeftSession, synevelTimeout};
		return null;
	}

	/**
	 * Compares keys with equals; both the list and the item's key must be non-null.
	 */
	public final boolean containsSameKey(PreparedItem[] items,
	                                     PreparedItem item) {
		for (int i = 0; i < items.length; i++) {
			if (items[i].key.equals(item.key)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * True when any of the three lists from getNext has an element.
	 */
	public boolean hasNonEmptyList() {
		if ((ByteUtils.isNonEmpty(this.entries)) ||
				(ByteUtils.isNonEmpty(this.secondaryItems)) ||
				(ByteUtils.isNonEmpty(this.topItems))) {
			return true;
		}

		return false;
	}

	/**
	 * Only synevel entries carry answers; category entries and null entries give null.
	 */
	@Override
	public AnswerStore getCellStyle(int row) {
		PreparedItem itemBlock = this.entries[row];

		AnswerStore store = null;
		if ((itemBlock != null) && ((itemBlock instanceof PreparedSynevel))) {
			store = ((PreparedSynevel) itemBlock).store;
		}

		return store;
	}

	@Override
	public int getRowHeight() {
		// Node count, or 0 when the category had no hidden ids.
		return this.menuNodes != null ? this.menuNodes.length : 0;
	}

	@Override
	public boolean isFinal() {
		return true;
	}

	@Override
	public SyncEventHandler getReport() {
		return this;
	}

	@Override
	public boolean clearsCache() {
		return false;
	}

	@Override
	public void release() {
	}

	@Override
	public String toString() {
		// Shows the path labels for debugging.
		return "ControllerStateMainMenuAndCategory [" + StringUtils2.arrayToString(this.labels) + "]";
	}
}
