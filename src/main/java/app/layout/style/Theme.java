/*
 * Groups what a style exposes: four text Orientations, panel and frame CellData, sizes, icon
 * settings and three boolean flags.
 */
package app.layout.style;

import app.layout.view.CellData;

public interface Theme {

    boolean isTiled();

    CellData getPanelData();

    Orientation getFooter();

    Orientation getTertiary();

    Orientation getSecondary();

    Orientation getPrimary();

    boolean isTwoSided();

    Sizes getSizes();

    CellData getFrameData();

    Settings2 getDefaultSettings();

    boolean isEnabled2();
}
