package app.customization;

import android.graphics.Bitmap;

import app.layout.style.Settings2;

/**
 * The icon set: each icon is the manager's custom icon of one id (the CustomIcons row, else the
 * bundled drawable i<id>), decoded and cached by CustomizationManager.getCustomIcon. The ids are
 * counted in the order Settings2 declares its icons, two per icon from 100 on (in the 100..354 range
 * that getIconDimensions sizes as icons): the first for the normal state, the next for the pressed
 * one. A helper without a manager, or built as not customized, has no icons and gives null.
 */
public class ImageStateHelper implements Settings2 {

    public final CustomizationManager manager;
    public final boolean customized;

    public ImageStateHelper(CustomizationManager manager, boolean customized) {
        this.manager = manager;
        this.customized = customized;
    }

    /** The text colours of an option's label, of its value and of a category title. */
    public int getItemTextStyle() {
        return manager.styleDefaults.getTextColor();
    }

    public int getValueTextStyle() {
        return manager.styleDefaults.getHintColor();
    }

    public int getCategoryTextStyle() {
        return manager.styleDefaults.getAccentColor();
    }

    /**
     * The options menu's values of Renderer.getWidth and getStep, as InfoMenuController reads them:
     * the item spacing, and the color of a spacer row's lines.
     */
    public int getItemPadding() {
        return manager.styleDefaults.getItemSpacing();
    }

    public int getItemMargin() {
        return manager.styleDefaults.getMaxLines();
    }

    @Override
    public int getSeparatorColor() {
        return manager.styleDefaults.getBorderColor();
    }

    /**
     * The menu test's values of Renderer.getWidth and getStep (as getItemPadding and getItemMargin),
     * and the text colours of its axis and layout styles.
     */
    public int getItemHeight() {
        return manager.styleDefaults.getItemSpacing();
    }

    public int getLineHeight() {
        return manager.styleDefaults.getMaxLines();
    }

    public int getPaddingColor() {
        return manager.styleDefaults.getTextColor();
    }

    public int getFrameColor() {
        return manager.styleDefaults.getBorderColor();
    }

    /** The icon of the given id, or of the id after it when pressed; null when there is none. */
    public Object icon(int id, boolean pressed) {
        if (manager == null || !customized) {
            return null;
        }
        return manager.getCustomIcon((short) (pressed ? id + 1 : id));
    }

    @Override
    public Object getComment() {
        return icon(100, false);
    }

    @Override
    public Object getLayout() {
        return icon(102, false);
    }

    @Override
    public Object getPlaceholder() {
        return icon(104, false);
    }

    @Override
    public Object getLimit() {
        return icon(106, false);
    }

    @Override
    public Object getCount() {
        return icon(108, false);
    }

    @Override
    public Object setLabel(boolean b) {
        return icon(110, b);
    }

    @Override
    public Object setView(boolean b) {
        return icon(112, b);
    }

    @Override
    public Object getList() {
        return icon(114, false);
    }

    @Override
    public Object getStatus() {
        return icon(116, false);
    }

    @Override
    public Object setKey(boolean b) {
        return icon(118, b);
    }

    @Override
    public Object getLegacy() {
        return icon(120, false);
    }

    @Override
    public Object getCaption() {
        return icon(122, false);
    }

    @Override
    public Object getBackground() {
        return icon(124, false);
    }

    @Override
    public Object setPin(boolean b) {
        return icon(126, b);
    }

    @Override
    public Object getForeground() {
        return icon(128, false);
    }

    @Override
    public Object getPadding() {
        return icon(130, false);
    }

    @Override
    public Object setYield(boolean b) {
        return icon(132, b);
    }

    @Override
    public Object setList(boolean b) {
        return icon(134, b);
    }

    @Override
    public Object setDirection(boolean b) {
        return icon(136, b);
    }

    @Override
    public Object setLog(boolean b) {
        return icon(138, b);
    }

    @Override
    public Object setWork(boolean b) {
        return icon(140, b);
    }

    @Override
    public Object getMargin() {
        return icon(142, false);
    }

    @Override
    public Object getBorder() {
        return icon(144, false);
    }

    @Override
    public Object setFile(boolean b) {
        return icon(146, b);
    }

    @Override
    public Object getShape() {
        return icon(148, false);
    }

    @Override
    public Object setDecimal(boolean b) {
        return icon(150, b);
    }

    @Override
    public Object setEntity(boolean b) {
        return icon(152, b);
    }

    @Override
    public Object setCursor(boolean b) {
        return icon(154, b);
    }

    @Override
    public Object setNotice(boolean b) {
        return icon(156, b);
    }

    @Override
    public Object setGauge(boolean b) {
        return icon(158, b);
    }

    @Override
    public Object setPlayer(boolean b) {
        return icon(160, b);
    }

    @Override
    public Object setNormal(boolean b) {
        return icon(162, b);
    }

    @Override
    public Object getTheme() {
        return icon(164, false);
    }

    @Override
    public Object setHelp(boolean b) {
        return icon(166, b);
    }

    @Override
    public Object getFont() {
        return icon(168, false);
    }

    @Override
    public Object getSize() {
        return icon(170, false);
    }

    @Override
    public Object setHeader(boolean b) {
        return icon(172, b);
    }

    @Override
    public Object setIndicator(boolean b) {
        return icon(174, b);
    }

    @Override
    public Object getColor() {
        return icon(176, false);
    }

    @Override
    public Object getImage() {
        return icon(178, false);
    }

    @Override
    public Object setEnabled(boolean b) {
        return icon(180, b);
    }

    @Override
    public Object setLeading(boolean b) {
        return icon(182, b);
    }

    @Override
    public Object setSource(boolean b) {
        return icon(184, b);
    }

    @Override
    public Object setEdit(boolean b) {
        return icon(186, b);
    }

    @Override
    public Object getIcon() {
        return icon(188, false);
    }

    @Override
    public Object setOutline(boolean b) {
        return icon(190, b);
    }

    @Override
    public Object setMetric(boolean b) {
        return icon(192, b);
    }

    @Override
    public Object getTooltip() {
        return icon(194, false);
    }

    @Override
    public Object getFormat() {
        return icon(196, false);
    }

    @Override
    public Object setRaw(boolean b) {
        return icon(198, b);
    }

    @Override
    public Object setTail(boolean b) {
        return icon(200, b);
    }

    @Override
    public Object getPattern() {
        return icon(202, false);
    }

    @Override
    public Object setGroup(boolean b) {
        return icon(204, b);
    }

    @Override
    public Object getLocale() {
        return icon(206, false);
    }

    @Override
    public Object setLine(boolean b) {
        return icon(208, b);
    }

    @Override
    public Object setFlag(boolean b) {
        return icon(210, b);
    }

    @Override
    public Object getPriority() {
        return icon(212, false);
    }

    @Override
    public Object setVisual(boolean b) {
        return icon(214, b);
    }

    @Override
    public Object getSelection() {
        return icon(216, false);
    }

    @Override
    public Object setText(boolean b) {
        return icon(218, b);
    }

    @Override
    public Object setMark(boolean b) {
        return icon(220, b);
    }

    @Override
    public Object setReset(boolean b) {
        return icon(222, b);
    }

    @Override
    public Object setSync(boolean b) {
        return icon(224, b);
    }

    @Override
    public Object getContent() {
        return icon(226, false);
    }

    @Override
    public Object getAction() {
        return icon(228, false);
    }

    @Override
    public Object setDebounce(boolean b) {
        return icon(230, b);
    }

    @Override
    public Object setEntry(boolean b) {
        return icon(232, b);
    }

    @Override
    public Object setValue(boolean b) {
        return icon(234, b);
    }

    @Override
    public Object setZeroDepth(boolean b) {
        return icon(236, b);
    }

    @Override
    public Object setContain(boolean b) {
        return icon(238, b);
    }

    @Override
    public Object setLevel(boolean b) {
        return icon(240, b);
    }

    @Override
    public Object setItem(boolean b) {
        return icon(242, b);
    }

    @Override
    public Object getIcon(boolean b) {
        return icon(188, b);
    }

    @Override
    public Object getImage(boolean b) {
        return icon(178, b);
    }

    @Override
    public Object getPlaceholder(boolean b) {
        return icon(104, b);
    }

    @Override
    public Bitmap getActionButtonIcon(boolean b) {
        return (Bitmap) icon(244, b);
    }

    @Override
    public Bitmap getActionIcon(boolean b) {
        return (Bitmap) icon(246, b);
    }

    @Override
    public Bitmap getAltImage(boolean b) {
        return (Bitmap) icon(248, b);
    }

    @Override
    public Bitmap getAnchor() {
        return (Bitmap) icon(250, false);
    }

    @Override
    public Bitmap getAscendingIcon() {
        return (Bitmap) icon(252, false);
    }

    @Override
    public Bitmap getBackIcon(boolean b) {
        return (Bitmap) icon(254, b);
    }

    @Override
    public Bitmap getBitmap(boolean b) {
        return (Bitmap) icon(256, b);
    }

    @Override
    public Bitmap getBitmapAlt(boolean b) {
        return (Bitmap) icon(258, b);
    }

    @Override
    public Bitmap getCaptureIcon(boolean b) {
        return (Bitmap) icon(260, b);
    }

    @Override
    public Bitmap getChooseIcon(boolean b) {
        return (Bitmap) icon(262, b);
    }

    @Override
    public Bitmap getDayViewIcon(boolean b) {
        return (Bitmap) icon(264, b);
    }

    @Override
    public Bitmap getDefaultValue() {
        return (Bitmap) icon(266, false);
    }

    @Override
    public Bitmap getDescendingIcon() {
        return (Bitmap) icon(268, false);
    }

    @Override
    public Bitmap getDetailViewIcon(boolean b) {
        return (Bitmap) icon(270, b);
    }

    @Override
    public Bitmap getEmpty() {
        return (Bitmap) icon(272, false);
    }

    @Override
    public Bitmap getEnd() {
        return (Bitmap) icon(274, false);
    }

    @Override
    public Bitmap getExtent() {
        return (Bitmap) icon(276, false);
    }

    @Override
    public Bitmap getFooterIcon(boolean b) {
        return (Bitmap) icon(278, b);
    }

    @Override
    public Bitmap getGlobal() {
        return (Bitmap) icon(280, false);
    }

    @Override
    public Bitmap getHeaderIcon() {
        return (Bitmap) icon(282, false);
    }

    @Override
    public Bitmap getJoin() {
        return (Bitmap) icon(284, false);
    }

    @Override
    public Bitmap getKeyMode() {
        return (Bitmap) icon(286, false);
    }

    @Override
    public Bitmap getLayer() {
        return (Bitmap) icon(288, false);
    }

    @Override
    public Bitmap getModeName() {
        return (Bitmap) icon(290, false);
    }

    @Override
    public Bitmap getMonthViewIcon(boolean b) {
        return (Bitmap) icon(292, b);
    }

    @Override
    public Bitmap getNextBitmap(boolean b) {
        return (Bitmap) icon(294, b);
    }

    @Override
    public Bitmap getNextIcon(boolean b) {
        return (Bitmap) icon(296, b);
    }

    @Override
    public Bitmap getOverflowIcon(boolean b) {
        return (Bitmap) icon(298, b);
    }

    @Override
    public Bitmap getPlaceholderThumb() {
        return (Bitmap) icon(300, false);
    }

    @Override
    public Bitmap getPrevIcon(boolean b) {
        return (Bitmap) icon(302, b);
    }

    @Override
    public Bitmap getPreviousBitmap(boolean b) {
        return (Bitmap) icon(304, b);
    }

    @Override
    public Bitmap getPreviousIcon(boolean b) {
        return (Bitmap) icon(306, b);
    }

    @Override
    public Bitmap getQueue() {
        return (Bitmap) icon(308, false);
    }

    @Override
    public Bitmap getSettingsIcon(boolean b) {
        return (Bitmap) icon(310, b);
    }

    @Override
    public Bitmap getSwitchIcon(boolean b) {
        return (Bitmap) icon(312, b);
    }

    @Override
    public Bitmap getSwitchViewIcon(boolean b) {
        return (Bitmap) icon(314, b);
    }

    @Override
    public Bitmap getTableViewIcon(boolean b) {
        return (Bitmap) icon(316, b);
    }

    @Override
    public Bitmap getTag() {
        return (Bitmap) icon(318, false);
    }

    @Override
    public Bitmap getUnsortedIcon() {
        return (Bitmap) icon(320, false);
    }

    @Override
    public Bitmap getValue() {
        return (Bitmap) icon(322, false);
    }

    @Override
    public Bitmap getWeekViewIcon(boolean b) {
        return (Bitmap) icon(324, b);
    }

    @Override
    public Bitmap getWidthHint() {
        return (Bitmap) icon(326, false);
    }

    @Override
    public Bitmap setAnimated(boolean b) {
        return (Bitmap) icon(328, b);
    }

    @Override
    public Bitmap setFixed(boolean b) {
        return (Bitmap) icon(330, b);
    }

    @Override
    public Bitmap setItalic(boolean b) {
        return (Bitmap) icon(332, b);
    }

    @Override
    public Bitmap setJoined(boolean b) {
        return (Bitmap) icon(334, b);
    }

    @Override
    public Bitmap setKeepAlive(boolean b) {
        return (Bitmap) icon(336, b);
    }

    @Override
    public Bitmap setLocked(boolean b) {
        return (Bitmap) icon(338, b);
    }

    @Override
    public Bitmap setMirrored(boolean b) {
        return (Bitmap) icon(340, b);
    }

    @Override
    public Bitmap setNested(boolean b) {
        return (Bitmap) icon(342, b);
    }

    @Override
    public Bitmap setRounded(boolean b) {
        return (Bitmap) icon(344, b);
    }

    @Override
    public Bitmap setTouchable(boolean b) {
        return (Bitmap) icon(346, b);
    }

    @Override
    public Bitmap setVisible(boolean b) {
        return (Bitmap) icon(348, b);
    }

    @Override
    public Bitmap setWrapped(boolean b) {
        return (Bitmap) icon(350, b);
    }

    @Override
    public Bitmap setYielding(boolean b) {
        return (Bitmap) icon(352, b);
    }

    @Override
    public Bitmap setZeroed(boolean b) {
        return (Bitmap) icon(354, b);
    }

    /** The side bar button's icon, the first id past the 100..354 range (sized as a large icon). */
    @Override
    public Bitmap getSidebarIcon(boolean b) {
        return (Bitmap) icon(356, b);
    }
}
