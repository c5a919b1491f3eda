package app.platform.ui.base.services;

import app.layout.style.Metrics;
import app.ui.widget.TextSizes;

/**
 * The metrics of the device's screen with the line heights of its regular and small text, as the
 * answer lists measure their items with them. A Metrics of the customization extends it.
 */
public abstract class DeviceMetrics implements Metrics {

    /** One text size: the height of its line in pixels. */
    public static class Font {
        public final int height;

        public Font(int height) {
            this.height = height;
        }
    }

    public final Font regularFont = new Font(TextSizes.mediumTextHeight);
    public final Font smallFont = new Font(TextSizes.smallTextHeight);
}
