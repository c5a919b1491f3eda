package app.ui.style.impl;

import app.layout.style.Insets;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.layout.style.Sizes;
import app.session.SessionContext;
import app.ui.style.delegate.StyleDelegate;
import app.util.ByteUtils;
import app.wire.survey.ClientAnswer;
import app.wire.survey.FullItem;
import image.header.StringUtils2;
import java.util.Hashtable;
import synevel.state.Answer;

/** Style of a list of items, falling back to the session settings */
public class ItemStyleAdapter extends StyleDelegate implements FullItem {
  /** Description */
  public final String description;
  /** Footer */
  public final String footer;
  /** Hint */
  public final String hint;
  /** Icon */
  public final Object icon;
  /** Title */
  public final String title;
  /** Item list */
  public final Answer[] items;
  /** Whether selected */
  public final boolean selected;
  /** String table */
  public final Hashtable stringTable;
  /** Main Service */
  public final SessionContext source;
  /** Sorted answers of list items, keyed by item id */
  public final Hashtable glyphCache = new Hashtable();

  /**
   * Create item style instance
   *
   * @param kind Kind (unused)
   * @param items Items
   * @param icon Icon
   * @param title Title
   * @param description Description
   * @param selected Selected
   * @param footer Footer
   * @param hint Hint
   * @param stringTable String table
   * @param source Main service
   * @throws NullPointerException if source or items is null
   */
  public ItemStyleAdapter(
    byte kind,
    Answer[] items,
    Object icon,
    String title,
    String description,
    boolean selected,
    String footer,
    String hint,
    Hashtable stringTable,
    SessionContext source
  ) {
    // Null source throws here, before any field is set, and null items throws at the loop below.
    // Both model and config come from source, so the getters below reach the same objects either
    // way.
    super(source.stateManager, source.pushProxy);
    this.items = items;
    this.icon = icon;
    this.title = title;
    this.description = description;
    this.selected = selected;
    this.footer = footer;
    this.hint = hint;
    this.stringTable = stringTable;
    this.source = source;
    // Only list-kind items get an entry, and each entry's answers are sorted once here rather than
    // on every read. Hashtable rejects null keys and values, so a null item id throws. A repeated
    // id keeps the last item's answers.
    for (int i = 0; i < this.items.length; i++) {
      Answer item = this.items[i];
      if (ByteUtils.isFixedType(item.kind)) {
        ClientAnswer[] values =
          ByteUtils.buildAnswers(item.kind, item, item.source, item.getValueText(), stringTable, true, item.allowEmpty);
        ByteUtils.sortAnswers(values, 0, values.length - 1, null);
        this.glyphCache.put(item.getId(), values);
      }
    }
  }

  /**
   * Return text frame
   *
   * @param i Index
   */
  @Override
  public Orientation getAxis(int i) {
    Answer item = itemAt(i);
    return ByteUtils.resolveTextFrame(item, source.pushProxy, source.stateManager);
  }

  /**
   * Return line spacing
   *
   * @param i Index
   */
  @Override
  public float getMinimum(int i) {
    return ByteUtils.resolveLineSpacing(itemAt(i), stringTable);
  }

  /**
   * Return alignment
   *
   * @param i Index
   */
  @Override
  public byte getAlignment(int i) {
    return ByteUtils.resolveAlignment(itemAt(i), config);
  }

  /**
   * Return whether image
   *
   * @param i Index
   */
  @Override
  public boolean isVisible(int i) {
    return ByteUtils.hasImageData(itemAt(i), ByteUtils.findAnswers(itemAt(i), glyphCache));
  }

  /**
   * Return text alignment
   *
   * @param i Index
   */
  @Override
  public byte getAccent(int i) {
    Answer item = itemAt(i);
    // The item's own alignment wins, and the config default applies only when the item is missing
    // or leaves it unset. The same rule holds for the other per-item byte styles below.
    byte align = config.defaultTextAlign;
    if (item != null && item.alignment != null) {
      align = item.alignment.byteValue();
    }
    return align;
  }

  /** {@inheritDoc} */
  @Override
  public Settings2 getDefaultSettings() {
    // This reads through source on each call, so it still follows source.stateManager if the
    // inherited model field is reassigned.
    return source.stateManager.helper;
  }

  /**
   * Return word splits
   *
   * @param i Index
   */
  @Override
  public String[] getItems(int i) {
    return ByteUtils.getOptionLabels(itemAt(i), getColumn(i), stringTable);
  }

  /**
   * Return label
   *
   * @param i Index
   */
  @Override
  public String getTitle(int i) {
    return ByteUtils.getLabel(itemAt(i), stringTable);
  }

  /**
   * Return insets
   *
   * @param i Index
   */
  @Override
  public Insets getPadding(int i) {
    Answer item = itemAt(i);
    // Top and bottom default to 1, and left and right to 0, for any side the item leaves unset. A
    // missing item gets Insets.ZERO instead.
    return item != null ? new Insets((byte) coalesce(item.paddingTop, 1), (byte) coalesce(item.paddingRight, 0),
      (byte) coalesce(item.paddingBottom, 1), (byte) coalesce(item.paddingLeft, 0)) : Insets.ZERO;
  }

  /**
   * Return vertical alignment
   *
   * @param i Index
   */
  @Override
  public byte getGroup(int i) {
    Answer item = itemAt(i);
    byte align = config.defaultVerticalAlign;
    if (item != null && item.verticalAlignment != null) {
      align = item.verticalAlignment.byteValue();
    }
    return align;
  }

  /**
   * Return tooltip
   *
   * @param i Index
   */
  @Override
  public String getHint(int i) {
    Answer item = itemAt(i);
    return item != null ? item.tooltip : null;
  }

  /**
   * The byte is widened to int and cast back by callers, so its value is unchanged.
   */
  private static int coalesce(Byte value, int def) {
    return value != null ? value.byteValue() : def;
  }

  /**
   * Return data kind
   *
   * @param i Index
   */
  @Override
  public byte getType(int i) {
    Answer item = itemAt(i);
    // A missing item reports kind 0, a missing level is 1 and a missing ordinal is -1. Callers can
    // tell these apart from real values only if items never use them.
    return item != null ? item.kind : (byte) 0;
  }

  /** {@inheritDoc} */
  @Override
  public Metrics getMetrics() {
    return model.styleDefaults;
  }

  /**
   * Return baseline
   *
   * @param i Index
   */
  @Override
  public byte getTag(int i) {
    return ByteUtils.resolveBaseline(itemAt(i), stringTable);
  }

  /** {@inheritDoc} */
  @Override
  public String getLabel() {
    return this.title;
  }

  /**
   * Return text, or an empty string if blank
   *
   * @param i Index
   */
  @Override
  public String getTextAt(int i) {
    String t = ByteUtils.getAnswerText(3, itemAt(i), stringTable);
    // Blank text is returned as an empty string.
    return !StringUtils2.isBlank(t) ? t : "";
  }

  /**
   * Return whether bold
   *
   * @param i Index
   */
  @Override
  public boolean isFlagged(int i) {
    Answer item = itemAt(i);
    return item != null ? item.bold : false;
  }

  /**
   * Return whether vertical
   *
   * @param i Index
   */
  @Override
  public boolean isReversed(int i) {
    return ByteUtils.isVerticalItem(itemAt(i));
  }

  /**
   * Return font style
   *
   * @param i Index
   */
  @Override
  public byte getFlags(int i) {
    Answer item = itemAt(i);
    byte style = config.defaultFontStyle;
    if (item != null && item.fontStyle != null) {
      style = item.fontStyle.byteValue();
    }
    return style;
  }

  /** {@inheritDoc} */
  @Override
  public String getHeader(int i) {
    Answer item = itemAt(i);
    Hashtable st = this.stringTable;
    // Placeholders in the name are filled from the string table. A missing item gives null rather
    // than an empty string.
    return item != null ? StringUtils2.substituteValues(st, item.getFamilyName()) : null;
  }

  /**
   * Return scale
   *
   * @param i Index
   */
  @Override
  public float getMaximum(int i) {
    return ByteUtils.resolveScale(itemAt(i), stringTable);
  }

  /** {@inheritDoc} */
  @Override
  public String getNote(int i) {
    Answer item = itemAt(i);
    Hashtable st = this.stringTable;
    return item != null ? StringUtils2.substituteValues(st, item.getStyleName()) : null;
  }

  /** {@inheritDoc} */
  @Override
  public int getOffset(int i) {
    // The index is ignored, so every item shares the same limit.
    return model.styleDefaults.getLimit(86);
  }

  /**
   * Return content box
   *
   * @param i Index
   */
  @Override
  public Orientation getLayout(int i) {
    Answer item = itemAt(i);
    // Each axis falls back to the config default on its own, so an item may override only one.
    byte v =
      item != null && item.contentVertical != null ? item.contentVertical : config.defaultVertical;
    byte h =
      item != null && item.contentHorizontal != null ? item.contentHorizontal : config.defaultHorizontal;
    int dim = model.styleDefaults.getDefaultSize();
    return new Orientation(h, v, dim);
  }

  /** {@inheritDoc} */
  @Override
  public String getHint() {
    return this.hint;
  }

  /**
   * Return margins
   *
   * @param i Index
   */
  @Override
  public Insets getMargin(int i) {
    Answer item = itemAt(i);
    // Unlike insets, every unset margin side defaults to 0.
    return item != null ? new Insets((byte) coalesce(item.marginTop, 0), (byte) coalesce(item.marginRight, 0),
      (byte) coalesce(item.marginBottom, 0), (byte) coalesce(item.marginLeft, 0)) : Insets.ZERO;
  }

  /** {@inheritDoc} */
  @Override
  public String getSourceName(int i) {
    Answer item = itemAt(i);
    Hashtable st = this.stringTable;
    return item != null ? StringUtils2.substituteValues(st, item.getValueText()) : null;
  }

  /**
   * Return the item at an index, or null past the end
   *
   * @param i Index
   */
  public final Answer itemAt(int i) {
    // i must not be negative. Any index at or past the end yields null, so every per-index getter
    // falls back to its default there.
    return i <= this.items.length - 1 ? this.items[i] : null;
  }

  /**
   * Return annotation
   *
   * @param i Index
   */
  @Override
  public String getPlaceholder(int i) {
    return ByteUtils.resolveAnnotation(itemAt(i), stringTable);
  }

  /**
   * Return number of items
   *
   * @return Number items
   */
  @Override
  public int getCount() {
    return this.items.length;
  }

  /**
   * Return footer
   *
   * @return Footer
   */
  @Override
  public String getSubtitle() {
    return this.footer;
  }

  /**
   * Return whether enabled
   *
   * @param i Index
   */
  @Override
  public boolean isEnabled(int i) {
    return ByteUtils.resolveEnabled(itemAt(i), stringTable);
  }

  /**
   * Return column span, 1 unless the resolved span is within 1..10
   *
   * @param i Index
   */
  @Override
  public int getColumn(int i) {
    int cols = 1;
    Answer item = itemAt(i);
    Hashtable st = this.stringTable;
    if (item != null) {
      // Resolved spans outside 1..10 fall back to 1. For example, 12 or 0 give 1, and 4 stays 4.
      // getWordSplits and getOffsets pass this clamped value on.
      int sp = ByteUtils.getAnswerNumber(1, item, st, 1);
      cols = sp >= 1 && sp <= 10 ? sp : cols;
    }
    return cols;
  }

  /** {@inheritDoc} */
  @Override
  public Object getIcon() {
    return this.icon;
  }

  /**
   * Return cell bounds
   *
   * @param i Index
   */
  @Override
  public Orientation getPlacement(int i) {
    Answer item = itemAt(i);
    return ByteUtils.resolveCellBounds(item, source.pushProxy, source.stateManager);
  }

  /** {@inheritDoc} */
  @Override
  public Sizes getSizes() {
    return this.source.stateManager.styleDefaults;
  }

  /**
   * Return shadow
   *
   * @param i Index
   */
  @Override
  public byte getSourceKind(int i) {
    Answer item = itemAt(i);
    byte align = config.defaultShadow;
    if (item != null && item.shadow != null) {
      align = item.shadow.byteValue();
    }
    return align;
  }

  /** {@inheritDoc} */
  @Override
  public String getDescription() {
    return this.description;
  }

  /**
   * Return symbol
   *
   * @param i Index
   */
  @Override
  public String getSymbol(int i) {
    return ByteUtils.resolveSymbol(itemAt(i), stringTable);
  }

  /**
   * Return whether italic
   *
   * @param i Index
   */
  @Override
  public boolean getInputPattern(int i) {
    return ByteUtils.resolveItalic(itemAt(i), stringTable);
  }

  /**
   * Return underline
   *
   * @param i Index
   */
  @Override
  public byte getColor(int i) {
    Answer item = itemAt(i);
    byte align = config.defaultUnderline;
    if (item != null && item.underline != null) {
      align = item.underline.byteValue();
    }
    return align;
  }

  /**
   * Return direction
   *
   * @param i Index
   */
  @Override
  public byte readByte(int i) {
    return ByteUtils.resolveDirection(itemAt(i));
  }

  /**
   * Return whether the item is selected
   *
   * @param i Index
   */
  @Override
  public boolean isSelectable(int i) {
    return ByteUtils.resolveSelected(itemAt(i));
  }

  /** {@inheritDoc} */
  @Override
  public boolean isSelectable() {
    return this.selected;
  }

  /**
   * Return item level
   *
   * @param i Index
   */
  @Override
  public byte getLevel(int i) {
    Answer item = itemAt(i);
    return item != null ? item.depth : (byte) 1;
  }

  /**
   * Return size box
   *
   * @param i Index
   */
  @Override
  public Orientation getDirection(int i) {
    Answer item = itemAt(i);
    byte v =
      item != null && item.sizeVertical != null ? item.sizeVertical : config.defaultVertical;
    byte h =
      item != null && item.sizeHorizontal != null ? item.sizeHorizontal : config.defaultHorizontal;
    int dim = model.styleDefaults.getDefaultSize();
    return new Orientation(h, v, dim);
  }

  /** {@inheritDoc} */
  @Override
  public boolean isActive() {
    return source.pushProxy.barcodeAssumeGs1;
  }

  /**
   * Return tracking
   *
   * @param i Index
   */
  @Override
  public byte getMode(int i) {
    Answer item = itemAt(i);
    byte track = config.defaultTracking;
    if (item != null && item.tracking != null) {
      track = item.tracking;
    }
    return track;
  }

  /**
   * Return sorted answers of the item
   *
   * @param i Index
   */
  @Override
  public ClientAnswer[] getAnswers(int i) {
    return ByteUtils.findAnswers(itemAt(i), this.glyphCache);
  }

  /**
   * Return rotation
   *
   * @param i Index
   */
  @Override
  public byte getPrecision(int i) {
    Answer item = itemAt(i);
    byte trans = config.defaultRotation;
    if (item != null && item.rotation != null) {
      trans = item.rotation.byteValue();
    }
    return trans;
  }

  /**
   * Return cell box, wide or narrow depending on the item kind
   *
   * @param i Index
   */
  @Override
  public Orientation getChoiceOrientation(int i) {
    Answer item = itemAt(i);
    // A missing item is laid out as kind 8. The kind picks both the size and the wide or narrow
    // default axes. An item's own override then replaces each axis separately.
    boolean horiz = ByteUtils.isHorizontalLayout(item != null ? item.kind : (byte) 8);
    int dim = horiz ? source.stateManager.styleDefaults.getWideSize() : source.stateManager.styleDefaults.getNarrow();
    // The cast keeps only the low 8 bits of each default.
    byte v = (horiz ? source.pushProxy.defaultWideVertical : source.pushProxy.defaultNarrowVertical);
    byte h =
      (horiz ? source.pushProxy.defaultWideHorizontal : source.pushProxy.defaultNarrowHorizontal);
    v = item != null && item.overrideVertical != null ? item.overrideVertical.byteValue() : v;
    h = item != null && item.overrideHorizontal != null ? item.overrideHorizontal.byteValue() : h;
    return new Orientation(h, v, dim);
  }

  /** {@inheritDoc} */
  @Override
  public Settings2 getStyle() {
    return this.model.helper;
  }

  /**
   * Return density
   *
   * @param i Index
   */
  @Override
  public float getRatio(int i) {
    Answer item = itemAt(i);
    Hashtable st = this.stringTable;
    // Line spacing and scale are resolved first because the density result depends on both.
    float pg = ByteUtils.resolveLineSpacing(item, st);
    float pc = ByteUtils.resolveScale(item, st);
    return ByteUtils.resolveDensity(item, st, pg, pc);
  }

  /**
   * Return offsets
   *
   * @param i Index
   */
  @Override
  public int[] getRanges(int i) {
    return ByteUtils.resolveOffsets(itemAt(i), this.stringTable, getColumn(i));
  }

  /**
   * Return ordinal
   *
   * @param i Index
   */
  @Override
  public short getCode(int i) {
    Answer item = itemAt(i);
    return item != null ? item.answerId : (short) -1;
  }

  /**
   * Return whether tiled
   *
   * @param i Index
   */
  @Override
  public boolean isHexInput(int i) {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isAutofill(int i) {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public int getStep(int i) {
    return 0;
  }

  /** {@inheritDoc} */
  @Override
  public String getNameOr(int i, String fallback) {
    Answer item = itemAt(i);
    return item != null && item.name != null ? item.name : fallback;
  }

  /** {@inheritDoc} */
  @Override
  public String getLabelFor(int i) {
    Answer item = itemAt(i);
    return item != null ? StringUtils2.substituteValues(this.stringTable, item.labelKey) : null;
  }

  /** {@inheritDoc} */
  @Override
  public String getKey(int i) {
    Answer item = itemAt(i);
    return item != null ? item.clientKey : null;
  }

  /** {@inheritDoc} */
  @Override
  public String getDescription(int i) {
    Answer item = itemAt(i);
    return item != null ? StringUtils2.substituteValues(this.stringTable, item.description) : null;
  }

  /** {@inheritDoc} */
  @Override
  public String getOptions(int i) {
    Answer item = itemAt(i);
    return item != null ? StringUtils2.substituteValues(this.stringTable, item.caption) : null;
  }

  /** {@inheritDoc} */
  @Override
  public String getMask(int i) {
    Answer item = itemAt(i);
    return item != null ? item.mask : null;
  }

  /** {@inheritDoc} */
  @Override
  public Object getFlag(int i) {
    return itemAt(i);
  }

  /** {@inheritDoc} */
  @Override
  public boolean isLocked(int i) {
    Answer item = itemAt(i);
    return item != null && item.locked;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isEditable(int i) {
    return !isLocked(i);
  }

  /** {@inheritDoc} */
  @Override
  public boolean isRequired(int i) {
    Answer item = itemAt(i);
    return item != null && !item.allowEmpty;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isRenderRequiredAnswer(int i) {
    return isRequired(i);
  }

  /** {@inheritDoc} */
  @Override
  public boolean isValid(int i) {
    Answer item = itemAt(i);
    return item == null || item.valid;
  }

  /** {@inheritDoc} */
  @Override
  public void markError(int i) {
    Answer item = itemAt(i);
    if (item != null) {
      item.valid = false;
    }
  }

  /** {@inheritDoc} */
  @Override
  public byte getOptionsAlignment(int i) {
    Answer item = itemAt(i);
    return (byte) (item != null ? coalesce(item.alignment, 0) : 0);
  }

  /** {@inheritDoc} */
  @Override
  public byte getChoiceAlignment(int i) {
    Answer item = itemAt(i);
    return item != null ? item.align : (byte) 0;
  }

  /** {@inheritDoc} */
  @Override
  public byte getSuggestionMode(int i) {
    Answer item = itemAt(i);
    return item != null ? item.suggestionMode : (byte) 0;
  }

  /** {@inheritDoc} */
  @Override
  public byte getFormat(int i) {
    Answer item = itemAt(i);
    return item != null ? item.sortOrder : (byte) 127;
  }

  /** {@inheritDoc} */
  @Override
  public byte getMarginTop(int i) {
    Answer item = itemAt(i);
    return (byte) (item != null ? coalesce(item.marginTop, 0) : 0);
  }

  /** {@inheritDoc} */
  @Override
  public byte getMarginBottom(int i) {
    Answer item = itemAt(i);
    return (byte) (item != null ? coalesce(item.marginBottom, 0) : 0);
  }

  /** {@inheritDoc} */
  @Override
  public int getHighlightColor(int i) {
    return model.styleDefaults.getHighlight();
  }

  /** {@inheritDoc} */
  @Override
  public Orientation getHintOrientation(int i) {
    return getAxis(i);
  }

  /** {@inheritDoc} */
  @Override
  public boolean getTextOptions() {
    return !isActive();
  }

  /** {@inheritDoc} */
  @Override
  public boolean hasCancelButton() {
    return !StringUtils2.isBlank(this.footer);
  }

  /** {@inheritDoc} */
  @Override
  public String getCancelText() {
    return this.footer;
  }

  /** {@inheritDoc} */
  @Override
  public String getConfirmText() {
    return this.hint;
  }
}
