/*
 * Supplies a Sizes implementation whose only non-zero values are two fixed colour constants, which
 * can optionally be passed through ByteUtils.adjustColor.
 */
package app.config;

import app.layout.style.Sizes;
import app.util.ByteUtils;

public class ThemePalette implements Sizes
{

    public final int lightColor;
    public final int darkColor;

    public ThemePalette(boolean flag)
    {
        // When flag is true, both constants go through ByteUtils.adjustColor; when it is false,
        // they are used unchanged. ThemeProvider passes true.
        lightColor = flag ? ByteUtils.adjustColor(16119285) : 16119285;
        darkColor = flag ? ByteUtils.adjustColor(7369073) : 7369073;
    }

    /**
     * Baseline and vertical extent report the light and dark colours rather than measurements;
     * every other getter reports 0.
     */
    @Override
    public int getBaseline()
    {
        return lightColor;
    }

    @Override
    public int getExtentY()
    {
        return darkColor;
    }

    @Override
    public int getExtentX()
    {
        return 0;
    }

    @Override
    public int getInset()
    {
        return 0;
    }

    @Override
    public int getQuota()
    {
        return 0;
    }

    @Override
    public int getNominal()
    {
        return 0;
    }

    @Override
    public int getPosition()
    {
        return 0;
    }

    @Override
    public int getNarrow()
    {
        return 0;
    }

    @Override
    public int getFrame()
    {
        return 0;
    }

    @Override
    public int getJump()
    {
        return 0;
    }
}
