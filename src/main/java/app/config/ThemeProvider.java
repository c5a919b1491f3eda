/*
 * Builds a fixed Theme. One Orientation object, recoloured at construction, is returned by all
 * four orientation getters, and sizes come from a ThemePalette built with adjustment on. The
 * remaining getters report null or false.
 */
package app.config;

import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.layout.style.Sizes;
import app.layout.style.Theme;
import app.layout.view.CellData;
import app.storage.events.Listener;
import app.util.ByteUtils;

public class ThemeProvider implements Theme
{
    public final Orientation style;
    public final ThemePalette palette;

    public ThemeProvider(Listener fileCacheProxy)
    {
        // Calling getClass only raises a NullPointerException when no listener is passed; the
        // listener is not used otherwise.
        fileCacheProxy.getClass();
        int i = ByteUtils.adjustColor(3355443);
        style = Orientation.START;
        // The colour is written onto the shared Orientation.START object itself, so every other
        // holder of START sees the change.
        style.color = i;
        palette = new ThemePalette(true);
    }

    @Override
    public Orientation getPrimary()
    {
        return style;
    }

    @Override
    public Orientation getSecondary()
    {
        return style;
    }

    @Override
    public Orientation getTertiary()
    {
        return style;
    }

    @Override
    public Sizes getSizes()
    {
        return palette;
    }

    @Override
    public Orientation getFooter()
    {
        return style;
    }

    @Override
    public CellData getFrameData()
    {
        return null;
    }

    @Override
    public CellData getPanelData()
    {
        return null;
    }

    @Override
    public Settings2 getDefaultSettings()
    {
        return null;
    }

    @Override
    public boolean isTwoSided()
    {
        return false;
    }

    @Override
    public boolean isTiled()
    {
        return false;
    }

    @Override
    public boolean isEnabled2()
    {
        return false;
    }


}
