/*
 * Declares the icon lookups of a style as abstract methods with no state and no defaults, so an
 * implementing class such as ImageStateHelper must supply every one. The early members return
 * Object, the later group returns android.graphics.Bitmap, and getSeparatorColor is the only
 * member that returns a plain int. Some names appear twice, once with no arguments and once taking
 * a boolean (getIcon, getImage, getPlaceholder), and getList sits beside setList(boolean). Each
 * such overload is a separate method to implement.
 */
package app.layout.style;

/**
 * The icon set. The getters return the icon Bitmap as Object, so callers cast results themselves;
 * those that the screens assign directly return Bitmap. Each setter takes one boolean flag and
 * returns a result instead of void.
 */
public interface Settings2 {

    /**
     * From here through setItem every member takes either no argument or a single boolean, and
     * each returns Object.
     */
    Object getComment();

    Object getLayout();

    /**
     * Overloaded further down by getPlaceholder(boolean); a caller picks the form by passing or
     * leaving out the flag.
     */
    Object getPlaceholder();

    Object getLimit();

    Object getCount();

    Object setLabel(boolean b);

    Object setView(boolean b);

    /**
     * A separate method from setList(boolean) below, which takes a flag; an implementation needs
     * both.
     */
    Object getList();

    Object getStatus();

    Object setKey(boolean b);

    Object getLegacy();

    Object getCaption();

    Object getBackground();

    Object setPin(boolean b);

    Object getForeground();

    Object getPadding();

    Object setYield(boolean b);

    Object setList(boolean b);

    Object setDirection(boolean b);

    Object setLog(boolean b);

    Object setWork(boolean b);

    Object getMargin();

    Object getBorder();

    Object setFile(boolean b);

    Object getShape();

    Object setDecimal(boolean b);

    Object setEntity(boolean b);

    Object setCursor(boolean b);

    Object setNotice(boolean b);

    Object setGauge(boolean b);

    Object setPlayer(boolean b);

    Object setNormal(boolean b);

    Object getTheme();

    Object setHelp(boolean b);

    Object getFont();

    Object getSize();

    Object setHeader(boolean b);

    Object setIndicator(boolean b);

    Object getColor();

    /**
     * Overloaded further down by getImage(boolean), which keeps the Object return type.
     */
    Object getImage();

    Object setEnabled(boolean b);

    Object setLeading(boolean b);

    Object setSource(boolean b);

    Object setEdit(boolean b);

    /**
     * Overloaded further down by getIcon(boolean pressed); the two forms are implemented
     * independently.
     */
    Object getIcon();

    Object setOutline(boolean b);

    Object setMetric(boolean b);

    Object getTooltip();

    Object getFormat();

    Object setRaw(boolean b);

    Object setTail(boolean b);

    Object getPattern();

    Object setGroup(boolean b);

    Object getLocale();

    Object setLine(boolean b);

    Object setFlag(boolean b);

    Object getPriority();

    Object setVisual(boolean b);

    Object getSelection();

    Object setText(boolean b);

    Object setMark(boolean b);

    Object setReset(boolean b);

    Object setSync(boolean b);

    Object getContent();

    Object getAction();

    Object setDebounce(boolean b);

    Object setEntry(boolean b);

    Object setValue(boolean b);

    Object setZeroDepth(boolean b);

    Object setContain(boolean b);

    Object setLevel(boolean b);

    Object setItem(boolean b);

    /** Icons that the screens read. */
    Object getIcon(boolean pressed);
    /**
     * These flag-taking overloads keep the Object return type of the early group, unlike the
     * members from getActionButtonIcon onward.
     */
    Object getImage(boolean pressed);
    Object getPlaceholder(boolean pressed);
    /**
     * From here to getSidebarIcon every member returns android.graphics.Bitmap, so an
     * implementation must return that type rather than Object; here the flag parameter is named
     * value, not b or pressed.
     */
    android.graphics.Bitmap getActionButtonIcon(boolean value);
    android.graphics.Bitmap getActionIcon(boolean value);
    android.graphics.Bitmap getAltImage(boolean value);
    android.graphics.Bitmap getAnchor();
    android.graphics.Bitmap getAscendingIcon();
    android.graphics.Bitmap getBackIcon(boolean value);
    android.graphics.Bitmap getBitmap(boolean value);
    android.graphics.Bitmap getBitmapAlt(boolean value);
    android.graphics.Bitmap getCaptureIcon(boolean value);
    android.graphics.Bitmap getChooseIcon(boolean value);
    android.graphics.Bitmap getDayViewIcon(boolean value);
    android.graphics.Bitmap getDefaultValue();
    android.graphics.Bitmap getDescendingIcon();
    android.graphics.Bitmap getDetailViewIcon(boolean value);
    android.graphics.Bitmap getEmpty();
    android.graphics.Bitmap getEnd();
    android.graphics.Bitmap getExtent();
    android.graphics.Bitmap getFooterIcon(boolean value);
    android.graphics.Bitmap getGlobal();
    android.graphics.Bitmap getHeaderIcon();
    android.graphics.Bitmap getJoin();
    android.graphics.Bitmap getKeyMode();
    android.graphics.Bitmap getLayer();
    android.graphics.Bitmap getModeName();
    android.graphics.Bitmap getMonthViewIcon(boolean value);
    android.graphics.Bitmap getNextBitmap(boolean value);
    android.graphics.Bitmap getNextIcon(boolean value);
    android.graphics.Bitmap getOverflowIcon(boolean value);
    android.graphics.Bitmap getPlaceholderThumb();
    android.graphics.Bitmap getPrevIcon(boolean value);
    android.graphics.Bitmap getPreviousBitmap(boolean value);
    android.graphics.Bitmap getPreviousIcon(boolean value);
    android.graphics.Bitmap getQueue();
    android.graphics.Bitmap getSettingsIcon(boolean value);
    android.graphics.Bitmap getSwitchIcon(boolean value);
    android.graphics.Bitmap getSwitchViewIcon(boolean value);
    android.graphics.Bitmap getTableViewIcon(boolean value);
    android.graphics.Bitmap getTag();
    android.graphics.Bitmap getUnsortedIcon();
    android.graphics.Bitmap getValue();
    android.graphics.Bitmap getWeekViewIcon(boolean value);
    android.graphics.Bitmap getWidthHint();
    /**
     * These set-prefixed members still return a Bitmap, in line with the earlier flag-taking
     * setters that return a result.
     */
    android.graphics.Bitmap setAnimated(boolean value);
    android.graphics.Bitmap setFixed(boolean value);
    android.graphics.Bitmap setItalic(boolean value);
    android.graphics.Bitmap setJoined(boolean value);
    android.graphics.Bitmap setKeepAlive(boolean value);
    android.graphics.Bitmap setLocked(boolean value);
    android.graphics.Bitmap setMirrored(boolean value);
    android.graphics.Bitmap setNested(boolean value);
    android.graphics.Bitmap setRounded(boolean value);
    android.graphics.Bitmap setTouchable(boolean value);
    android.graphics.Bitmap setVisible(boolean value);
    android.graphics.Bitmap setWrapped(boolean value);
    android.graphics.Bitmap setYielding(boolean value);
    android.graphics.Bitmap setZeroed(boolean value);
    android.graphics.Bitmap getSidebarIcon(boolean value);

    /** The colour of the line that separates a bar from the content. */
    int getSeparatorColor();
}
