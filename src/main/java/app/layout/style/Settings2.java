package app.layout.style;

/**
 * Every method returns Object, so callers cast results themselves. Each setter takes one boolean
 * flag and returns a result instead of void.
 */
public interface Settings2 {

    Object getComment();

    Object getLayout();

    Object getPlaceholder();

    Object getLimit();

    Object getCount();

    Object setLabel(boolean b);

    Object setView(boolean b);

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

    Object getImage();

    Object setEnabled(boolean b);

    Object setLeading(boolean b);

    Object setSource(boolean b);

    Object setEdit(boolean b);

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
}
