package app.layout.style;

/**
 * Integer layout metrics on top of Sizes. getUnit, getVertical, getBorder and getFill return
 * ColorPair values, not plain ints.
 */
public interface Metrics extends Sizes {

    int getTop();

    int getWeight();

    int getLength();

    int getOpacity();

    int getFirstLine();

    int getLeading();

    int getExtraSpace();

    int getAlpha();

    int getWidth();

    int getColumnWidth();

    int getSpacing();

    int getHue();

    int getMaxWidth();

    int getOffset();

    int getTint();

    int getScale();

    int getEdge();

    int getJustify();

    int getZoom();

    int getDepth();

    int getRadius();

    int getKind();

    int getGravity();

    int getMode();

    int getGap();

    int getRed();

    int getQuality();

    int getHeight();

    int getAscent();

    int getIndent();

    int getPadding();

    int getDescent();

    int getBlue();

    ColorPair getUnit();

    ColorPair getVertical();

    ColorPair getBorder();

    ColorPair getFill();

    // Colours that the views read from their metrics.
    int getTextColor();

    int getAccentColor();

    int getPrimaryColor();

    int getHintColor();

    int getHighlight();

    int getBorderColor();

    int getBackgroundColor();

    int getHeaderColor();

    int getThemeColor();

    int getGridLineColor();

    int getSubGridLineColor();

    int getCurrentTimeColor();

    int getDefaultSize();

    int getWideSize();

    int getLimit(int index);

    int getColor();

    // Text colours of the menu and state screens (the third value of their Orientation).
    int getDefaultLayer();

    int getDefaultJoin();

    int getDefaultStyleValue();

    int getSelectedStyleValue();

    int getActiveStyleValue();

    int getHeaderStyleValue();

    int defaultInsets();

    int defaultBorderStyle();

    int defaultBorderColor();

    int defaultColor(int index);

    ColorPair defaultEdges();

    // Sizes of the info menu's items.
    int getItemSpacing();

    int getMaxLines();
}
