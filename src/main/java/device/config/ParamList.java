package device.config;

import image.header.StringUtils2;

/**
 * Utility class for configuration parameter lists.
 */
public class ParamList {
    public final String[] entries;

    /**
     * Create a parameter list.
     *
     * @param params string which will be split at ';' to create list
     * @param modWidth module width in millimeter
     * @param modHeight height in millimeter
     */
    public ParamList(String params, double modWidth, double modHeight, String deviceId, String displayId) {
        String[] p = StringUtils2.split(params, ";");

        // Both dimensions zero means no size entries, so only "name=" precedes the split
        // parameters. Otherwise width and height sit at indices 1 and 2, and two parameters give
        // five entries.
        if ((modWidth == 0) && (modHeight == 0)) {
            this.entries = new String[p.length + 1];
            this.entries[0] = "name=" + deviceId;

            for (int i = 0; i < p.length; i++) {
                this.entries[i + 1] = p[i];
            }
        }
        else {
            this.entries = new String[p.length + 3];
            this.entries[0] = "name=" + deviceId;
            this.entries[1] = "module-width=" + StringUtils2.doubleToPlainString(modWidth) + "mm";
            this.entries[2] = "height=" + StringUtils2.doubleToPlainString(modHeight) + "mm";

            for (int i = 0; i < p.length; i++) {
                this.entries[3 + i] = p[i];
            }
        }
    }
}
