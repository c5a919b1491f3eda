package app.wire.filter;

/**
 * Font support of the platform: the font families that can be applied, and applying one.
 */
public interface Handler2 {
    String[] getFontFamilies();

    void applyFont(String font);
}
