/*
 * Display helpers that read density, rotation and configuration from the activity held by
 * ClientProxy. They convert dp and px against the 160 dpi baseline and guess the orientation from
 * rotation and screen size. They pick a density bucket from the density factor and request an
 * orientation from a mode string plus the system auto-rotate setting. getScreenOrientation and
 * getDensityBucket fall back to portrait and MDPI when ClientProxy holds no activity.
 */
package app.ui.input;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.DisplayMetrics;

import app.camera3.ClientProxy;
import app.orientation.OrientationTracker;
import image.header.StringUtils2;

/**
 * Helper methods for display metrics and screen orientation.
 */
public class DisplayUtils {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Converts a dp value to pixel according to actual display density.
     */
    public static float dpToPx(float dp) {
        DisplayMetrics metrics =
                ClientProxy.getInstance().getDisplayMetrics();
        // This is the density factor: densityDpi 320 gives 2.0, so 10 dp becomes 20 px.
        float value = ((float) metrics.densityDpi) / 160.0F;
        value = dp * value;
        // Any result under one pixel, including 0 dp or a negative dp, is raised to 1 px.
        if (value < 1.0F) {
            value = 1.0F;
        }
        return value;
    }

    /**
     * Converts a pixel value to dp according to actual display density.
     */
    public static float pxToDp(float px) {
        DisplayMetrics metrics =
                ClientProxy.getInstance().getDisplayMetrics();
        // Inverse of dpToPx without the one-pixel floor: at 480 dpi, 30 px gives 10 dp.
        return px / (((float) metrics.densityDpi) / 160.0F);
    }

    public static OrientationTracker.Orientation getScreenOrientation() {
        OrientationTracker.Orientation prfr = OrientationTracker.Orientation.LANDSCAPE;
        OrientationTracker.Orientation dflt = OrientationTracker.Orientation.PORTRAIT;

        // Gets the display size so that you can set an orientation for the device
        DisplayMetrics dm = new DisplayMetrics();
        final Activity activity = ClientProxy.getInstance().activity;

        // Without a current activity there is no display to measure, so portrait is assumed.
        if (activity == null) {
            return dflt;
        }

        activity.getWindow().getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Gets the current rotation (0=0, 1=90, 2=180, 3=270)
        int rotation = activity.getWindow().getWindowManager()
                .getDefaultDisplay().getRotation();

        // In rotations 0 and 2, wider than tall means landscape and a square screen gives
        // portrait. In rotations 1 and 3, a square screen gives landscape.
        switch (rotation) {
            case 0:
            case 2:
                if (width > height) {
                    return prfr;
                } else {
                    return dflt;
                }
            case 1: // Rotated 90 degrees
            case 3:
                if (height > width) {
                    return dflt;
                } else {
                    return prfr;
                }
            // A rotation value outside 0 to 3 falls back to the orientation in the resource
            // configuration.
            default:
                // If the value returned is not supported
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    return prfr;
                } else {
                    return dflt;
                }
        }
    }

    public static DensityBucket getDensityBucket() {
        // MDPI is kept when there is no activity or when the density fits no branch, for example
        // 0.8 or anything below 0.75.
        DensityBucket result = DensityBucket.MDPI;
        Activity currActivity = ClientProxy.getInstance().activity;
        if (currActivity == null) return result;

        DisplayMetrics m = new DisplayMetrics();
        currActivity.getWindowManager().getDefaultDisplay().getMetrics(m);

        // Density factors are compared exactly. For example, 1.25 is TVDPI, 1.75 and 2.0 are
        // XHDPI, and anything above 2.0 is XXHDPI.
        if (m.density == 0.75f) {
            result = DensityBucket.LDPI;
        } else if (m.density == 1.0f) {
            result = DensityBucket.MDPI;
        } else if ((m.density > 1.0f) && (m.density < 1.5f)) {
            result = DensityBucket.TVDPI;
        } else if (m.density == 1.5f) {
            result = DensityBucket.HDPI;
        } else if ((m.density > 1.5f) && (m.density <= 2.0f)) {
            result = DensityBucket.XHDPI;
        } else if (m.density > 2.0f) {
            result = DensityBucket.XXHDPI;
        }
        return result;
    }

    public static Size2 scaleSize(int width, int height, float scale) {
        // Each side is multiplied and then truncated toward zero, so 101 at scale 0.5 gives 50.
        int scaledWidth = (int) ((float) width * scale);
        int scaledHeight = (int) ((float) height * scale);
        return new Size2(scaledWidth, scaledHeight);
    }

    public static void setOrientationMode(String mode) {
        ContentResolver contentResolver = ClientProxy.getInstance().activity.getContentResolver();
        // Auto-rotate counts as on only when the system setting reads 1; an unset setting reads as
        // 0.
        boolean accelerometerEnabled =
                Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1;

        // For a fixed mode, the sensor-based orientation is requested first and
        // SCREEN_ORIENTATION_LOCKED second. That locks whatever rotation is current at that
        // moment.
        if (StringUtils2.equalsSafe(mode, "Landscape")) {
            ClientProxy.getInstance().setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            ClientProxy.getInstance().setOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else if (StringUtils2.equalsSafe(mode, "Portrait")) {
            ClientProxy.getInstance().setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            ClientProxy.getInstance().setOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            DisplayUtils.getScreenOrientation();
            // Any other mode string follows the sensor when auto-rotate is on, and otherwise locks
            // the current orientation.
            if (accelerometerEnabled) {
                ClientProxy.getInstance().setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                ClientProxy.getInstance().setOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
        }
    }

    /**
     * Enumeration class for available pixel densities.
     */
    public enum DensityBucket {
        LDPI,
        MDPI,
        TVDPI,
        HDPI,
        XHDPI,
        XXHDPI,
        UNSPECIFIED;
    }


}
