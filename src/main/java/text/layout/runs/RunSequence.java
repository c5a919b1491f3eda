package text.layout.runs;

import app.client.common.Utils;
import image.header.StringUtils2;
import app.session.engine.ModeValue;
import app.wire.survey.ItemSplit;
import app.wire.survey.ScreenGroup;
import app.wire.survey.SurveyItem;
import app.model.segment.Segment;
import app.model.segment.SegmentSet;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.layout.style.Sizes;
import app.layout.view.CellData;
import app.session.ClientSettings;
import app.session.SessionContext;
import app.dataaccess.model.HierarchyKey;
import app.dataaccess.model.PreparedMenuHierarchy;
import survey.screen.ScreenData;
import app.synevel.screen.DeviceSettings;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Arranges several screens into rows and segments of one panel.
 */
public class RunSequence implements SegmentSet{
	public final SessionContext host;
	public final ClientSettings s;
	public final Object data;
	public final ScreenData[] runs;
	public final String titleTemplate;
	public final boolean reversed;
	public final boolean unbreakable;
	public final byte mode;
	public final boolean allValid;
	public boolean complete;
	public ScreenGroup[][] grid; // screens grouped into rows
	public Segment[][] lines; // segments of each row
	public final Hashtable levelBytes = new Hashtable();

	/**
	 * Links every screen back to this sequence and gives each grid screen its RunCoordinates. Most
	 * getters read runs[0], so at least one screen is expected.
	 */
	public RunSequence (SessionContext sessionContext, ScreenData[] runs$, boolean primary$, String title$, byte mode) {
		this.host = sessionContext;
		this.s = sessionContext.pushProxy;
		this.runs = runs$;
		this.titleTemplate = title$;
		this.mode = mode;
		// Mode 1 always lays out reversed, whatever primary$ says.
		this.reversed = (mode == 1) ? true : primary$;
		boolean valid = true;
		Object ed = null;
		boolean b = false;
		complete = true;
		int n = runs.length;
		// With no screens, complete and allValid stay true and data stays null. Otherwise data
		// ends up as the last screen's data.
		for (int i = 0; i < n; i++) {
			ScreenData run = runs[i];
			run.sequence = this;
			valid &= run.isValid();
			b |= run.question.level < 0;
			ed = run.getScreenTypeIcon();
			complete &= run.visible;
		}
		// True only when no screen has a negative question level.
		unbreakable = b == false;
		this.allValid = valid;
		this.data = ed;

		// This runs after the flag loop, so complete reflects visibility as it was before this
		// call.
		for (int i = 0; i < n; i++) {
			runs[i].setVisibleRecursive(false, this.complete);
		}

		Hashtable lineGroups = new Hashtable(); // row key -> bucket of screens keyed by their position in the row

		// collect the screens of each row
		for (int i = 0; i < runs.length; i++) {
			ScreenData run = runs[i];
			byte line;
			byte scolumn;
			if (reversed) {
				line = run.getCycleColumns();
				scolumn = run.getHorizontalAlignment();
			}
			else {
				line = run.getHorizontalAlignment();
				scolumn = run.getCycleColumns();
			}
			// In reversed layout the cycle-column byte picks the row and the horizontal-alignment
			// byte picks the place in it. Otherwise the two swap.
			RunBucket blockMap = (RunBucket)lineGroups.get(new Integer(line));
			if (blockMap == null) {
				blockMap = new RunBucket(new Hashtable(), line);
				lineGroups.put(new Integer(line), blockMap);
			}
			// A later screen with the same row and position byte replaces the earlier one. The
			// earlier screen is then left out of grid and gets no coordinates.
			blockMap.byKey.put(new Integer(scolumn), run);
		}
		// sort the rows
		Vector linesOfScreens = new Vector();
		for (Enumeration e = lineGroups.elements(); e.hasMoreElements();) {
			RunBucket blockMap = (RunBucket)e.nextElement();
			linesOfScreens.add(blockMap);
		}
		// Hashtable order is unspecified, so the rows are sorted before being indexed.
		Utils.sortVector(linesOfScreens, 0, linesOfScreens.size() - 1);
		this.grid = new ScreenGroup[linesOfScreens.size()][];
		{
			int i = 0;
			for (int ii = 0; ii < linesOfScreens.size(); ii++) {
				RunBucket fhash = (RunBucket)linesOfScreens.get(ii);
				ByteOrderComparator comparator = new ByteOrderComparator(fhash, reversed);
				fhash.sorted = new ScreenGroup[fhash.byKey.size()];
				Enumeration e = fhash.byKey.elements();
				int c = 0;

				// sort screens in the row
				while (e.hasMoreElements()) {
					fhash.sorted[c++] = (ScreenGroup)e.nextElement();
				}
				ScreenGroup[] screens = fhash.sorted;
				// The comparator reads the same byte used as the bucket key, so screens end up in
				// position order.
				Utils.sortWithComparator(screens, 0, screens.length - 1, comparator);
				grid[i] = fhash.sorted;

				for (int iii = 0, nnn = grid[i].length; iii < nnn; iii++) {
					byte x;
					byte y;
					// Reversed layout puts the row index in x, otherwise in y. For example, row 1,
					// position 3 gives x=1, y=3 reversed and x=3, y=1 otherwise.
					if (reversed) {
						x = (byte)i;
						y = (byte)iii;
					}
					else {
						x = (byte)iii;
						y = (byte)i;
					}
					RunCoordinates pos = new RunCoordinates(unbreakable, reversed, x, y);
					((ScreenData)grid[i][iii]).runCoordinates = pos;
				}
				i++;
			}
		}
		// the last screen with a pending change wins, the others drop theirs
		ScreenGroup rightScreen = null;
		ScreenGroup wrong = null;

		// Both scans walk backwards from the last row and position. The screen kept is therefore
		// the last one in grid order with a pending change or answer.
		for (int i = grid.length - 1; i >= 0; i--) {
			ScreenGroup[] screens = grid[i];
			for (int ii = screens.length; --ii >= 0;) {
				ScreenGroup candidate = screens[ii];
				ScreenData screen = (ScreenData)candidate;
				if (rightScreen == null && screen.hasPendingChange()) {
					rightScreen = candidate;
				}
				if (wrong == null && screen.hasPendingAnswer()) {
					wrong = candidate;
				}
			}
		}
		// Each other screen has its selection cleared when unbreakable, or its answer and dirty
		// state cleared otherwise.
		if (rightScreen != null) {
			for (int i = grid.length - 1; i >= 0; i--) {
				ScreenGroup[] screens = grid[i];
				for (int ii = screens.length; --ii >= 0;) {
					ScreenGroup candidate = screens[ii];
					if (!candidate.equals(rightScreen)) {
						ScreenData screen = (ScreenData)candidate;
						if (unbreakable) {
							screen.clearSelection();
						}
						else {
							screen.currentAnswer = null;
							screen.clearDirty();
						}
					}
				}
			}
		}
		else if (unbreakable && wrong != null) {
			for (int i = grid.length - 1; i >= 0; i--) {
				ScreenGroup[] screens = grid[i];
				for (int ii = screens.length; --ii >= 0;) {
					ScreenGroup candidate = screens[ii];
					if (!candidate.equals(wrong)) {
						((ScreenData)candidate).pendingAnswer = null;
					}
				}
			}
		}

		// For any mode other than 1 or 2, lines stays null, and getSegments and getSegmentsAt must
		// not be called.
		switch (mode) {
			case 2:
				// one segment list per row
				int count = grid.length;
				lines = new Segment[count][];
				for (int i = 0; i < count; i++) {
					lines[i] = this.buildLines(i, grid[i], reversed);
				}
				break;
			case 1:
				// a single segment list for the first row
				lines = new Segment[1][];
				// Mode 1 segments only the first row, always using the vertical-alignment byte.
				lines[0] = this.buildLines(0, this.getItems(), true);
				break;
		}
	}


	// splits a row into segments
	public final Segment[] buildLines (int group, ScreenGroup[] line, boolean reversedGroup) {
		int line$ = 0;
		Vector vgroups = new Vector();
		for (int i = 0; i < line.length; i++) {
			// After the first screen, line$ lags i by one, so ids run 1, 2, 4, 6, ... times
			// group+1. For group 1 that gives 2, 4, 8, 12. Ids can repeat across rows.
			int id = (line$ + i + 1) * (group + 1);
			ScreenData run = (ScreenData)line[i];
			boolean duplicate = run.question.level < 0;
			byte vgroup = run.getVerticalAlignment();
			byte hgroup = run.getLayoutType();
			boolean b = run.question.lineBreak;

			if (vgroups.size() == 0) {
				Segment first = new Segment(id, duplicate);
				if (reversedGroup) {
					first.append(run, vgroup, b);
				}
				else {
					first.append(run, hgroup, b);
				}
				vgroups.addElement(first);
			}
			else {
				Segment prev = (Segment)vgroups.lastElement();
				// A negative-level screen always opens its own segment. Other screens join the
				// last segment unless it is closed.
				if (prev.closed || duplicate) {
					Segment next = new Segment(id, duplicate);
					if (reversedGroup) {
						next.append(run, vgroup, b);
					}
					else {
						next.append(run, hgroup, b);
					}
					vgroups.addElement(next);
				}
				else {
					if (reversedGroup) {
						prev.append(run, vgroup, b);
					}
					else {
						prev.append(run, hgroup, b);
					}
				}
				line$++;
			}
		}
		Segment[] vsets = new Segment[vgroups.size()];
		vgroups.copyInto(vsets);

		// number the segments by level and keep one pending change per segment
		for (int i = 0; i < vsets.length; i++) {
			byte grp;
			Segment vset = vsets[i];
			// levelBytes outlives this call, so a level keeps the same number in every row. New
			// levels get 1, 2, 3 in order of first appearance.
			if (levelBytes.containsKey(new Integer(vset.level))) {
				Object o = levelBytes.get(new Integer(vset.level));
				grp = ((Byte)o).byteValue();
			}
			else {
				grp = (byte)(levelBytes.size() + 1);
				levelBytes.put(new Integer(vset.level), new Byte(grp));
			}
			ScreenGroup rightScreen = null;
			ScreenGroup wrong = null;
			ScreenGroup[] groups = vset.toArray();
			for (int ii = groups.length - 1; ii >= 0; ii--) {
				ScreenGroup g = groups[ii];
				ScreenData screen = (ScreenData) g;
				RunCoordinates group$ = screen.runCoordinates;
				group$.lineIndex = grp;
				group$.single = groups.length == 1;
				// When unbreakable, the constructor has already kept at most one pending screen
				// across the grid, so nothing is trimmed here.
				if (!unbreakable) {
					if (rightScreen == null && screen.hasPendingChange()) {
						rightScreen = g;
					}
					if (wrong == null && screen.hasPendingAnswer()) {
						wrong = g;
					}
				}
			}

			// The last screen in the segment with a pending change keeps its selection. Failing
			// that, the last screen with a pending answer keeps its answer.
			if (rightScreen != null) {
				for (int ii = groups.length; --ii >= 0; ) {
					ScreenGroup g = groups[ii];
					if (!g.equals(rightScreen)) {
						((ScreenData)g).clearSelection();
					}
				}
			}
			else if (wrong != null) {
				for (int ii = groups.length; --ii >= 0; ) {
					ScreenGroup g = groups[ii];
					if (!g.equals(wrong)) {
						((ScreenData)g).pendingAnswer = null;
					}
				}
			}
		}
		return vsets;
	}


	@Override
	public boolean isFocused () {
		for (int i = 0; i < runs.length; i++) {
			if (runs[i].isFocused()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isJustified () {
		for (int i = 0; i < runs.length; i++) {
			if (!runs[i].isJustified()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The highest event level wins, and on a tie the earlier screen is kept. Returns null when no
	 * screen has one.
	 */
	@Override
	public ModeValue getPendingRoute () {
		ModeValue tag = null;
		for (int i = 0, n = runs.length; i < n; i++) {
			ModeValue pushlet = runs[i].getPendingRoute();
			if (pushlet != null && (tag == null || pushlet.value > tag.value)) {
				tag = pushlet;
			}
		}
		return tag;
	}

	@Override
	public int getCount () {
		return runs.length;
	}

	@Override
	public boolean isResizable () {
		return runs[0].isResizable();
	}

	@Override
	public boolean isFooterSeparatorVisible () {
		return host.pushProxy.footerSeparatorLinestyle != 0;
	}

	@Override
	public byte getHeaderSeparatorWeight () {
		return host.pushProxy.headerSeparatorLineweight;
	}

	@Override
	public PreparedMenuHierarchy getAlignment () {
		return runs[0].getAlignment();
	}

	@Override
	public Orientation getPrimary () {
		return s.primaryOrientation;
	}

	@Override
	public Orientation getPreferences () {
		return Utils.createOrientation(host);
	}

	/**
	 * Returns null rather than an empty split when no screen has items for list 1.
	 */
	@Override
	public ItemSplit getVisibleSplit () {
		SurveyItem[] array = collectGroups((byte)1);
		return array.length != 0 ? new  ItemSplit(array, (byte)1, host.pushProxy.headerMenuAltStyle, ((DeviceSettings)host.screenManager).screenSizeType, false, host) : null;
	}

	@Override
	public ItemSplit getHiddenSplit () {
		SurveyItem[] array = collectGroups((byte)2);
		return array.length != 0 ? new ItemSplit(array, (byte)2, host.pushProxy.footerMenuAltStyle, ((DeviceSettings)host.screenManager).screenSizeType, true, host) : null;
	}

	@Override
	public CellData getFrameData () {
		return s.buildSyncRequest();
	}

	@Override
	public CellData getPanelData () {
		return s.buildSearchRequest();
	}

	@Override
	public Orientation getSecondary () {
		return s.secondaryOrientation;
	}

	@Override
	public Orientation getTertiary () {
		return s.tertiaryOrientation;
	}

	@Override
	public Orientation getFooter () {
		return s.footerOrientation;
	}

	/**
	 * Only lists 1 and 2 yield items, and any other value gives an empty array. Items from all
	 * screens are merged and then sorted.
	 */
	public final SurveyItem[] collectGroups (byte targetList) {
		Vector coll = new Vector();
		int n = runs.length;
		for (int ii = 0; ii < n; ii++) {
			ScreenData run = runs[ii];
			SurveyItem[] items;
			switch (targetList) {
				case 1:
					items = run.createAnswerList((byte)1);
					break;
				case 2:
					items = run.createAnswerList((byte)2);
					break;
				default:
					items = new SurveyItem[0];
					break;
			}
			for (int c = 0; c < items.length; c++) {
				coll.addElement(items[c]);
			}
		}
		SurveyItem[] grouped = new SurveyItem[coll.size()];
		for (int i$ = 0; i$ < coll.size(); i$++) {
			grouped[i$] = (SurveyItem)coll.elementAt(i$);
		}
		Utils.sortItems(grouped, 0, grouped.length - 1, null);
		return grouped;
	}

	@Override
	public String getTitle () {
		int n = runs.length;
		// Without a template, the non-blank screen titles are joined with ", ". The buffer check
		// keeps out a leading separator when earlier titles were blank.
		if (StringUtils2.isBlank(titleTemplate)) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < n; i++) {
				String replacement = runs[i].getTitle();
				if (!StringUtils2.isBlank(replacement)) {
					if (i > 0 && !StringUtils2.isBlank(buffer.toString())) {
						buffer.append(", ");
					}
					buffer.append(replacement);
				}
			}
			return StringUtils2.valueOrEmptyCase(buffer.toString(), s.headerTextUppercase);
		}
		else {
			Hashtable values = new Hashtable();
			for (int i = 0; i < n; i++) {
				Hashtable value = runs[i].valueMap;
				if (value != null && !value.isEmpty()) {
					for (Enumeration e = value.keys(); e.hasMoreElements();) {
						String name = (String)e.nextElement();
						// Later screens overwrite earlier values of the same name.
						values.put(name, (String)(value.get(name)));
					}
				}
			}
			return StringUtils2.valueOrEmptyCase(StringUtils2.substituteValues(values, titleTemplate), s.headerTextUppercase);
		}
	}

	@Override
	public ScreenGroup[] getItems () {
		// Fails when there are no screens, since grid is then empty.
		return grid[0];
	}

	@Override
	public ScreenGroup[][] getRows () {
		return grid;
	}

	@Override
	public Settings2 getDefaultSettings () {
		return this.getStyle();
	}

	@Override
	public Segment[] getSegments () {
		return lines[0];
	}

	@Override
	public Segment[] getSegmentsAt (int alignment) {
		// In mode 1 only index 0 exists.
		return lines[alignment];
	}

	@Override
	public Object getItem (int n) {
		return runs[0].settings.getOptionValue(n);
	}

	@Override
	public Orientation getTitleStyle () {
		return runs[0].getTitleStyle();
	}

	@Override
	public Orientation getBackButtonStyle () {
		// Every call overwrites the color of the returned orientation with the current style
		// color.
		Orientation default_ = runs[0].getBackButtonStyle();
		default_.color = host.stateManager.styleDefaults.getColor();
		return default_;
	}

	@Override
	public Orientation getOkButtonStyle () {
		return runs[runs.length - 1].getOkButtonStyle();
	}

	@Override
	public String getLabel () {
		return runs[0].getTitle();
	}

	@Override
	public byte getHeaderSeparatorStyle () {
		return host.pushProxy.headerSeparatorLinestyle;
	}

	@Override
	public byte getFooterSeparatorWeight () {
		return host.pushProxy.footerSeparatorLineweight;
	}

	@Override
	public double getProgress () {
		// The multiplier is a percentage, so 150 gives 1.5.
		double fsize = host.pushProxy.fontSizeMultiplicator;
		return fsize / 100.0;
	}

	@Override
	public HierarchyKey[] getColumns () {
		return runs[0].getColumns();
	}

	@Override
	public String getStatusText () {
		return runs[runs.length - 1].getStatusText();
	}

	@Override
	public Sizes getSizes () {
		return this.getMetrics();
	}

	@Override
	public byte getTitleAlignment () {
		return runs[0].getTitleAlignment();
	}

	@Override
	public byte getFooterSeparatorStyle () {
		return host.pushProxy.footerSeparatorLinestyle;
	}

	// splits the given height between the rows in proportion to their tallest screen
	@Override
	public int[] getCounts (int max) {
		// A row's weight is its largest positive layout-type byte when reversed, otherwise its
		// largest vertical-alignment byte. Rows without one weigh 1.
		int count = grid.length;
		int[] lines = new int[count];
		for (int i = 0; i < count; i++) {
			ScreenGroup[] line = grid[i];
			int k$0 = line.length;
			for (int k0 = 0; k0 < k$0; k0++) {
				byte ln;
				if (reversed) {
					ln = line[k0].getLayoutType();
				}
				else {
					ln = line[k0].getVerticalAlignment();
				}
				if (ln > 0) {
					lines[i] = Math.max(lines[i], ln);
				}
			}
		}
		int vc = 0;
		for (int r = 0; r < count; r++) {
			if (lines[r] <= 0) {
				lines[r] = 1;
			}
			vc += lines[r];
		}
		for (int r = 0; r < count; r++) {
			// Integer division truncates, so the parts may sum to less than max. Weights 1, 1, 1
			// over 100 give 33 each, and weights 2, 1, 1 give 50, 25, 25.
			lines[r] = lines[r] * max / vc;
		}
		return lines;
	}

	@Override
	public Metrics getMetrics () {
		return runs[0].getMetrics();
	}

	@Override
	public boolean isComplete () {
		return complete;
	}

	@Override
	public boolean isValid () {
		return allValid;
	}

	@Override
	public boolean isSticky () {
		return runs[0].isSticky();
	}

	@Override
	public boolean isTiled () {
		return s.dialogPopupTitleTextUppercase;
	}

	@Override
	public boolean isCollapsed () {
		return runs[0].isCollapsed();
	}

	@Override
	public boolean isFinal () {
		return this.unbreakable;
	}

	@Override
	public boolean isTwoSided () {
		return s.dialogPopupButtonTextUppercase;
	}

	@Override
	public boolean isActive () {
		return reversed;
	}

	@Override
	public boolean canSync () {
		ModeValue htTag = getPendingRoute();
		return htTag != null && htTag.value == 2;
	}

	@Override
	public boolean isScrollbarVisible () {
		return s.scrollbarPersists;
	}

	@Override
	public boolean isEnabled2 () {
		return s.scrollbarPersists;
	}

	@Override
	public boolean isHeaderSeparatorVisible () {
		return host.pushProxy.headerSeparatorLineweight != 0;
	}

	@Override
	public boolean hasOption (String comp) {
		for (int i = 0, n = runs.length; i < n; i++) {
			if (runs[i].hasOption(comp)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Object getScreenTypeIcon () {
		return data;
	}

	@Override
	public Settings2 getStyle () {
		return runs[0].getDefaultSettings();
	}

	public int getSize () {
		int size = 0;
		for (int i = 0; i < runs.length; i++) {
			size += runs[i].getSize();
		}
		return size;
	}

	public boolean isWide () {
		for (int i = 0; i < runs.length; i++) {
			if (runs[i].isWide()) {
				return true;
			}
		}
		return false;
	}

	public boolean isRequired () {
		for (int i = 0; i < runs.length; i++) {
			if (runs[i].isRequired()) {
				return true;
			}
		}
		return false;
	}

	// The buttons and menus of the panel.

	/** The panel can be left only when every screen can. */
	public boolean isCancelable () {
		for (int i = 0; i < runs.length; i++) {
			if (!runs[i].isCancelable()) {
				return false;
			}
		}
		return true;
	}

	/** OK goes on only when every screen can go on. */
	public boolean isOkEnabled () {
		for (int i = 0; i < runs.length; i++) {
			if (!runs[i].isNextEnabled()) {
				return false;
			}
		}
		return true;
	}

	public String getBackLabel () {
		return s.commandBackLabel;
	}

	public String getOkLabel () {
		return s.doneText;
	}

	/** The footer shows while one of its buttons works. */
	public boolean isFooterVisible () {
		return isCancelable() || isOkEnabled();
	}

	/** Keys choose answers where a screen has answers with a code. */
	public boolean hasHotkeys () {
		for (int i = 0; i < runs.length; i++) {
			for (int k = 0; k < runs[i].answerTable.items.length; k++) {
				if (runs[i].answerTable.items[k].code != null) {
					return true;
				}
			}
		}
		return false;
	}

	/** The action menu stays shown where the settings keep bars persistent. */
	public boolean getMenuOptions () {
		return s.scrollbarPersists;
	}

	public Orientation getMenuFlags () {
		return getPreferences();
	}
}
