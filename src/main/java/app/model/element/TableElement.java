/*
 * Declares a table or chart element whose members split into int-indexed item getters and
 * byte-keyed group lookups such as getChartTypes, getLabels and isLegendEnabled. It inherits
 * MetricProvider, TitleQuery, SourceQuery and other query interfaces plus SizedElement. It adds
 * methods that turn a number into a String. No member returns void.
 */
package app.model.element;

import app.wire.survey.ScreenGroup;

/**
 * Табличный элемент с колонками и строками.
 */
public interface TableElement extends ScreenGroup,
        app.api.query.TitleQuery, app.api.query.metrics.MetricProvider,
        SizedElement, app.api.query.TypedQuery,
        app.api.query.SourceQuery, app.api.query.IntQuery,
        app.api.query.ShortQuery, app.api.query.FlagQuery,
        app.api.query.NameLookup, app.api.query.TextLookup {

    /** Форматировать значение */
    public String formatValue(int count, double location);

    /** Члены, которые вызывают экраны. */
    public app.layout.style.Orientation getOrientation(int index);
    /**
     * Pairs with formatValue, which takes a double. A float argument widens to double for
     * formatValue, but a double cannot be passed here without an explicit cast.
     */
    public String formatAxisValue(int arg0, float arg1);
    public int getSeriesIndex(int index);
    public int getSeriesPosition(int index);
    public int getAxisColor(int index);
    public byte getAxisSide(int index);
    public app.layout.style.Orientation getAxisStyle(int index);
    public int getBackgroundColor(int index);
    public byte getChartGroup(int index);
    public byte getChartType(int index);
    /**
     * Byte-keyed: the byte from getChartGroup fits directly, while an int variable must be cast,
     * as in getChartTypes((byte) i).
     */
    public int[] getChartTypes(byte index);
    public app.layout.style.Orientation getColumnStyle(int index);
    public String getComment(int index);
    public int[] getContentBreaks(byte index);
    public int getDataSetColor(int index);
    public byte getDataSetIndex(int index);
    public int[] getDataSetIndices(byte index);
    public byte getDataType(int index);
    /**
     * getDisplayLabel and getDisplayValue take a byte key plus a String and return a String.
     */
    public String getDisplayLabel(byte arg0, String arg1);
    public String getDisplayValue(byte arg0, String arg1);
    public byte getElementKind(int index);
    public int[] getEntryIndices(byte index);
    public byte getGroupRow(int index);
    public int[] getGroupRows(byte index);
    /**
     * getHeightLevel and getWidthLevel take no index and return a byte.
     */
    public byte getHeightLevel();
    public byte getHorizontalAlign(int index);
    public int getItemColor(int index);
    public int getItemCount();
    public byte getItemType(int index);
    public String getLabel(int index);
    public int getLabelCount(int index);
    public byte getLabelFormat(int index);
    /**
     * getLabels and getShownLabels return ArrayList<String> for a byte key. Callers receive a
     * mutable list type.
     */
    public java.util.ArrayList<String> getLabels(byte index);
    public app.layout.style.Orientation getLegendStyle(byte index);
    public byte getLevelIndex(int index);
    public int getLimitColor(int index);
    public int[] getLimitIndices(byte index);
    public String getLimitLabel(int index);
    public app.layout.style.Orientation getLimitStyle(int index);
    public float getLimitValue(int index);
    /**
     * getMaxValue and getMinValue return a boxed Float, unlike getLimitValue's primitive float.
     * Unboxing into a float variable throws NullPointerException if an implementation returns
     * null.
     */
    public Float getMaxValue(int index);
    public Float getMinValue(int index);
    public int[] getReturnCodes(byte index);
    public java.util.ArrayList<String> getShownLabels(byte index);
    public String getSubtitle(int index);
    public app.layout.style.Orientation getSubtitleStyle(int index);
    public app.layout.style.Orientation getTitleStyle(int index);
    public String getUnit(int index);
    public String getValue(int index);
    public byte getVerticalAlign(int index);
    public byte getWidthLevel();
    /**
     * getXAxisIndex and getYAxisIndex take a byte and return an int, whereas getSeriesIndex and
     * getSeriesPosition take an int.
     */
    public int getXAxisIndex(byte index);
    public int getYAxisIndex(byte index);
    public boolean hasBackgroundColor(int index);
    public boolean isFullRow(byte index);
    public boolean isItemVisible(int index);
    public boolean isLegendEnabled(byte index);
    /**
     * The only no-argument boolean in this interface.
     */
    public boolean usesScreenHeight();
}
