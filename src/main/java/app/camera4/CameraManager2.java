/*
 * Opens the device camera through the legacy android.hardware.Camera API and picks preview and
 * picture sizes at either the standard 1.33 ratio or the screen's own ratio. It restores user
 * choices saved in the cameraParametersPref preferences and hands captured JPEG files to a
 * caller's Handler. A single shared instance from getInstance keeps all state in public fields.
 * openDriver must run first, because it stores the context that getScreenSize and closeDriver2 use
 * and fills the size lists the helpers read; closeDriver2 saves the settings back before releasing
 * the camera.
 */
package app.camera4;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import app.ui.input.Size2;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/*
 * The CameraManager class is used to take images on camera.
 */
public final class CameraManager2 {


    /**
     * Rounds ratios to two decimals so they can be compared exactly with a double literal; for
     * example 1920/1080 = 1.777... becomes "1.78".
     */
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.00");

    public Context context;
    /**
     * Null until openDriver reads the saved preference; isWideFormat treats null as false.
     */
    public Boolean wideFormat = null;

    // Target preview ratio
    public double previewRatio;

    public int jpegQuality = 85;
    public boolean jpegQualitySupported;

    public List<Size> supportedPreviewSizes;
    public List<Size> supportedPictureSizes;
    public Size previewSize;
    public Size pictureSize;
    /**
     * openDriver splits the supported preview sizes into these lists. Standard sizes round to
     * 1.33, target sizes to the screen ratio, and the standard test wins when both match.
     */
    public List<Size> standardPreviewSizes;
    public List<Size> targetPreviewSizes;
    public Size standardPreviewSize;
    public Size targetPreviewSize;
    public List<Size> standardPictureSizes;
    public Size standardPictureSize;
    public Size2 screenSize;
    /**
     * Position of pictureSize in ratioPictureSizes when the wide format is active, otherwise in
     * standardPictureSizes; -1 means no saved choice or no match.
     */
    public int pictureSizeIndex;

    public String autoFocusOffMode = "off";
    public String autoFocusOnMode = "on";
    public boolean autoFocus = true;
    public boolean supportsAutoFocus;


    public boolean zoomSupported;
    public int zoom = -1;
    public int maxZoom = -1;

    public String flashOffMode = Parameters.FLASH_MODE_OFF;
    public String flashAutoMode = Parameters.FLASH_MODE_AUTO;
    public String flashOnMode = Parameters.FLASH_MODE_ON;
    public String flashTorchMode = Parameters.FLASH_MODE_TORCH;
    public String flashRedEyeMode = Parameters.FLASH_MODE_RED_EYE;
    public String flashMode;
    public List<String> supportedFlashModes;
    public boolean flashSupported;
    /**
     * Position in supportedFlashModes of the active flash mode; left at its default 0, it selects
     * the first listed mode when no preference is stored.
     */
    public int flashIndex;


    public boolean brightnessSupported;
    public int brightness = -1;
    public int maxBrightness = -1;
    public int minBrightness = -1;


    /**
     * Set when the API level is above 3; stopPreview clears the preview callback only when this is
     * false.
     */
    public final boolean previewCallbackSupported;
    /**
     * Sends one focus result to autoFocusHandler, with success as the message object and
     * autoFocusMessageWhat as its code. It then clears the handler, so later callbacks send
     * nothing until a new handler is set.
     */
    public final AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (autoFocusHandler != null) {
                Message message = autoFocusHandler.obtainMessage(autoFocusMessageWhat, success);

                message.sendToTarget();
                autoFocusHandler = null;
            }
        }
    };
    public final ShutterCallback shutterCallback = new ShutterCallback() {
        public void onShutter() {
        }
    };
    public final PictureCallback rawPictureCallback = new PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
        }
    };
    /**
     * Writes the JPEG bytes to CaptureTempImage.jpg through ViewFactory and reports the id, file
     * name and a failure flag in the message bundle. Clearing pictureHandler afterwards limits
     * each takePicture to at most one message.
     */
    public final PictureCallback jpegPictureCallback = new PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            if (pictureHandler != null) {
                Message m = pictureHandler.obtainMessage(pictureMessageWhat);

                boolean saved = ViewFactory.saveImageFile(context, data, "CaptureTempImage.jpg");
                Bundle b = new Bundle();
                b.putString("ImageDataID", "CaptureTempImage.jpg");
                b.putString("ImageDataFileName", ViewFactory.getImageFileName());
                b.putBoolean("ImageDataError", !saved);
                m.setData(b);
                m.sendToTarget();
                pictureHandler = null;
            }
        }
    };
    public Camera camera = null;
    public static CameraManager2 instance = null;
    public boolean initialized = false;
    public boolean previewing = false;
    public Handler autoFocusHandler;
    public int autoFocusMessageWhat;
    public Handler pictureHandler;
    public int pictureMessageWhat;
    /**
     * Bound to the Looper of the thread that builds the manager; FlashModeSetter tasks posted here
     * run later on that thread.
     */
    public Handler handler = new Handler();
    public Camera.Size ratioPictureSize;
    public List<Size> ratioPictureSizes;
    public Rect focusRect;

    public CameraManager2() {
        focusRect = null;
        previewCallbackSupported = (Integer.parseInt(Build.VERSION.SDK) > 3);
    }

    public static CameraManager2 getInstance() {
        if (instance == null) {
            instance = new CameraManager2();
        }
        return instance;
    }

    /**
     * Returns a new list, never null. It holds the sizes between 320x240 and 2048x1536 whose
     * rounded ratio equals ratio, sorted by ascending pixel area, so a null input gives an empty
     * list.
     */
    public final List<Size> filterSizesByRatio(List<Size> sizes, double ratio) {
        List<Size> dest = new ArrayList<Size>();

        if (sizes != null) {
            for (Size size : sizes) {
                if (size.width <= 2048 && size.height <= 1536
                        && size.width >= 320 && size.height >= 240) {
                    if (matchesRatio(size, ratio)) {
                        dest.add(size);
                    }
                }
            }
        }

        // Orders by width times height, so 1600x1200 (1,920,000 pixels) sorts after 1280x960
        // (1,228,800).
        Collections.sort(dest, new Comparator() {

            @Override
            public int compare(Object size1, Object size2) {
                Size s1 = (Size) size1;
                Size s2 = (Size) size2;

                return (s1.width * s1.height - s2.width * s2.height);
            }
        });
        return dest;
    }

    /**
     * True when the rounded width/height equals ratio exactly; 640x480 gives 1.33 and matches
     * 1.33. A null size, or a value that fails to parse such as one from a zero height, returns
     * false.
     */
    public final boolean matchesRatio(Size size, double ratio) {
        try {
            // The comma is replaced because DECIMAL_FORMAT uses the default locale's decimal
            // separator, which Double.valueOf would reject.
            if (size != null && Double.valueOf(DECIMAL_FORMAT.format(size.width / (double) size.height).replace(",",
                    ".")) == ratio) {
                size.toString();
                return true;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return false;
    }


    /**
     * Saves the current settings under the keys openDriver reads, then switches off an active
     * torch and releases the camera. The picture size index is always written, the other settings
     * only when supported. Without the context from openDriver, the exception path still releases
     * the camera.
     */
    @SuppressWarnings("deprecation")
    public void closeDriver2() {

        try {


            SharedPreferences settings = context.getSharedPreferences(
                    "cameraParametersPref", Context.MODE_PRIVATE);
            Editor editor = settings.edit();

            if (supportsAutoFocus) {
                editor.putBoolean("key_auto_focus", autoFocus);
            }

            if (brightnessSupported) {
                editor.putInt("key_brightness_value", brightness);
            }

            if (flashSupported) {
                editor.putInt("key_flash_index", flashIndex);
            }

            editor.putInt("key_pictureSize_index", pictureSizeIndex);

            if (hasWideSizes()) {
                editor.putBoolean("key_isWideFormat", wideFormat);
            }
            editor.commit();
            editor.apply();


            if (camera != null) {
                Parameters params = camera.getParameters();
                disableTorchIfActive(params);

                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            Log.e("CameraManager", "(CameraManager) closeDriver() Exception");
            // The catch and the finally both release, so camera is null afterwards whatever
            // failed.
            if (camera != null) {
                camera.release();
                camera = null;
            }
        } finally {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * Reads the default display once and caches it, so later rotation does not change the result;
     * context must be set.
     */
    public Size2 getScreenSize() {
        if (screenSize == null) {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            screenSize = new Size2(display.getWidth(), display.getHeight());
        }
        return screenSize;
    }

    /**
     * Returns the last index whose width and height equal pictureSize, or -1 when none matches or
     * the list is null; pictureSize must be set.
     */
    public final int findPictureSizeIndex(List<Size> sizes) {
        if (sizes == null) {
            return -1;
        }
        int index = -1;

        for (int i = 0; i < sizes.size(); i++) {
            Size cursor = sizes.get(i);

            if (pictureSize.width == cursor.width && pictureSize.height == cursor.height) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Prefers sizes within 0.1 of size's ratio and searches the whole list if none is that close.
     * It picks the width nearest target, skipping widths outside 320 to 2048, and returns the
     * first entry if all are skipped. A null size or an empty list yields null.
     */
    public Size findClosestSize(Size size, List<Size> sizeList, int target) {
        if (size == null) {
            return null;
        }

        double screenRatio = size.width / (double) size.height;

        double ratioThreshold = 0.1;

        if (sizeList == null || sizeList.size() == 0) {
            return null;
        }

        List<Size> sizeFiltered = new ArrayList<Size>();

        for (Size s : sizeList) {
            if (Math.abs(s.width / (double) s.height - screenRatio) <= ratioThreshold) {
                sizeFiltered.add(s);
            }
        }
        if (!sizeFiltered.isEmpty()) {
            sizeList = sizeFiltered;
        }

        int index = 0;
        int diff = Integer.MAX_VALUE;

        for (int i = 0; i < sizeList.size(); i++) {
            Size cursor = sizeList.get(i);

            // With target 2048 and widths 640, 1280, 1920, 2560, the differences 1408, 768 and 128
            // each improve; 2560's 512 does not, so 1920 wins. Ties keep the earlier size.
            if (Math.abs(cursor.width - target) < diff) {
                if (cursor.width < 320 || cursor.width > 2048) {
                    continue;
                }
                diff = Math.abs(cursor.width - target);
                index = i;
            }
        }
        return sizeList.get(index);
    }

    /**
     * Uses the same rounding as matchesRatio: 800x480 gives 1.67 and 1024x768 gives 1.33.
     */
    public final double computeRatio(int width, int height) {
        return Double.valueOf(DECIMAL_FORMAT.format(width / (double) height).replace(",", "."));
    }

    /**
     * Needs screenSize already cached by getScreenSize. A null list gives null, and no size within
     * 0.1 also gives null except when ratio is 1.33.
     */
    public Size findBestSize(List<Size> sizeList, double ratio) {
        if (sizeList == null) {
            return null;
        }

        Size best = null;

        // With a screen height of 720, 640x480 (difference 240) is kept over a later 1280x960
        // (also 240), because only a strictly smaller difference replaces it.
        int screenHeight = screenSize.height;

        double diff = Double.MAX_VALUE;

        double ratioThreshold = 0.1;

        // Closest height to the screen among the sizes with the requested ratio
        for (Size size : sizeList) {
            if (Math.abs(size.width / (double) size.height - ratio) <= ratioThreshold) {
                if (Math.abs(size.height - screenHeight) < diff) {
                    diff = Math.abs(size.height - screenHeight);
                    best = size;
                }
            }
        }

        // Only for the standard ratio, fall back to the closest height of any size
        if (best == null && ratio == 1.33) {
            for (Size size : sizeList) {
                if (Math.abs(size.height - screenHeight) < diff) {
                    diff = Math.abs(size.height - screenHeight);
                    best = size;
                }
            }
        }
        return best;
    }

    public boolean isPreviewAspectMatched() {
        double screenRatio = computeRatio(screenSize.width, screenSize.height);
        double previewRatio = computeRatio(previewSize.width, previewSize.height);

        if (screenRatio == previewRatio) {
            return true;
        }
        return false;
    }

    public boolean isWideFormat() {
        if (wideFormat == null) {
            return false;
        } else if (wideFormat) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when openDriver found at least one picture size and one preview size at the screen
     * ratio. It gates both using the wide format and saving its flag.
     */
    public boolean hasWideSizes() {
        return (ratioPictureSizes != null && ratioPictureSizes.size() > 0) && targetPreviewSize != null;
    }

    /**
     * Configures the camera only on first open and returns false if a camera is already held or
     * none opened. The mode arrays are used only at exactly five flash names (off, auto, on,
     * torch, red-eye) or two focus names (on, off); empty entries keep the defaults.
     */
    @SuppressWarnings("deprecation")
    public boolean openDriver(Context context, String[] flashModes,
                              String[] focusModes) throws IOException, RuntimeException {

        this.context = context;

        if ((flashModes != null) && (flashModes.length == 5)) {
            if (!StringUtils2.isEmpty(flashModes[0])) {
                flashOffMode = flashModes[0];
            }
            if (!StringUtils2.isEmpty(flashModes[1])) {
                flashAutoMode = flashModes[1];
            }
            if (!StringUtils2.isEmpty(flashModes[2])) {
                flashOnMode = flashModes[2];
            }
            if (!StringUtils2.isEmpty(flashModes[3])) {
                flashTorchMode = flashModes[3];
            }
            if (!StringUtils2.isEmpty(flashModes[4])) {
                flashRedEyeMode = flashModes[4];
            }
        }

        if ((focusModes != null) && (focusModes.length == 2)) {
            if (!StringUtils2.isEmpty(focusModes[0])) {
                autoFocusOnMode = focusModes[0];
            }
            if (!StringUtils2.isEmpty(focusModes[1])) {
                autoFocusOffMode = focusModes[1];
            }
        }

        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                return false;
            }
            Parameters parameters = camera.getParameters();

            List<String> focusModesList = parameters.getSupportedFocusModes();
            this.supportsAutoFocus = (focusModesList != null) && (focusModesList.size() > 0);

            previewSize = parameters.getPreviewSize();
            supportedPreviewSizes = parameters.getSupportedPreviewSizes();

            for (int i = 0; i < supportedPreviewSizes.size(); i++) {
                int width = supportedPreviewSizes.get(i).width;
                int height = supportedPreviewSizes.get(i).height;
            }

            supportedPictureSizes = parameters.getSupportedPictureSizes();

            for (int i = 0; i < supportedPictureSizes.size(); i++) {
                int width = supportedPictureSizes.get(i).width;
                int height = supportedPictureSizes.get(i).height;
            }

            try {
                jpegQuality = parameters.getJpegQuality();
                jpegQualitySupported = true;
            } catch (Exception e) {
                jpegQualitySupported = false;
                Log.e("CameraManager", "Exception in getJpegQuality()");
            }


            String str = parameters.get("zoom-supported");
            // maxZoom stays -1 when the camera reports no max-zoom.
            zoomSupported = ((str != null) && (Boolean.parseBoolean(str)));
            if (zoomSupported) {
                zoom = parameters.getInt("zoom");
                if (parameters.get("max-zoom") != null) {
                    maxZoom = parameters.getInt("max-zoom");
                }
            }

            this.supportedFlashModes = parameters.getSupportedFlashModes();
            // A null list means flash is unsupported; an empty list still counts as supported.
            this.flashSupported = (this.supportedFlashModes != null);

            try {
                if (parameters.get("brightness") != null) {
                    this.brightness = parameters.getInt("brightness");
                    this.minBrightness = 0;
                    if (parameters.get("brightness-max") != null) {
                        this.maxBrightness = parameters.getInt("brightness-max");
                    }
                }
                // Brightness counts as supported only when both the current value and the maximum
                // were read; the minimum is fixed at 0.
                this.brightnessSupported = (this.brightness != -1 && this.maxBrightness != -1);
            } catch (Exception e) {
                Log.e("CameraManager", "Exception in checking the brightness value");
            }

            parameters = camera.getParameters();
            getScreenSize();

            // Width over height as the display first reported it, rounded, so 1280x800 gives 1.6.
            previewRatio = computeRatio(screenSize.width, screenSize.height);

            standardPreviewSizes = new ArrayList<Size>();
            targetPreviewSizes = new ArrayList<Size>();

            for (int i = 0; i < supportedPreviewSizes.size(); i++) {
                Size size = supportedPreviewSizes.get(i);

                // Because the 1.33 test comes first, a 1.33 screen sends every match to the
                // standard list and leaves targetPreviewSizes empty.
                if ((matchesRatio(size, 1.33))) {
                    standardPreviewSizes.add(size);
                } else if ((matchesRatio(size, previewRatio))) {
                    targetPreviewSizes.add(size);
                }
            }

            standardPreviewSize = findBestSize(standardPreviewSizes, 1.33);
            // A standard size always exists through this fallback; targetPreviewSize has none and
            // may be null.
            if (standardPreviewSize == null) {
                standardPreviewSize = parameters.getPreviewSize();
            }
            targetPreviewSize = findBestSize(targetPreviewSizes, previewRatio);

            standardPictureSizes = filterSizesByRatio(supportedPictureSizes, 1.33);
            ratioPictureSizes = filterSizesByRatio(supportedPictureSizes, previewRatio);

            for (Size size : standardPictureSizes) {
                int width = size.width;
            }

            SharedPreferences settings = this.context.
                    getSharedPreferences("cameraParametersPref", Context.MODE_PRIVATE);

            // Only records the saved flag; the returned mode string is not applied to the camera.
            if (this.supportsAutoFocus) {
                setAutoFocusMode(settings.getBoolean("key_auto_focus", autoFocus));
            }

            if (this.brightnessSupported) {
                setBrightness(settings.getInt("key_brightness_value", this.brightness));
                // setBrightness already applied the value to the camera. Copying it into this
                // older parameters object keeps the final setParameters from restoring the
                // previous brightness.
                parameters.set("brightness", this.brightness);
            }

            if (this.flashSupported) {
                // A saved -1 selects flash off. Any other index picks a mode from
                // supportedFlashModes, which FlashModeSetter applies later and records.
                flashIndex = settings.getInt("key_flash_index", flashIndex);
                if (flashIndex != -1) {
                    String flashMode = supportedFlashModes.get(flashIndex);
                    handler.post(new FlashModeSetter(this, flashMode, flashIndex));
                } else {
                    parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                    flashMode = Parameters.FLASH_MODE_OFF;
                }
            }


            wideFormat = settings.getBoolean("key_isWideFormat", false);

            // -1 means no saved choice; the size is then chosen below and its index recorded.
            pictureSizeIndex = settings.getInt("key_pictureSize_index", -1);

            // Aims for picture widths near 2048 at each preview size's ratio.
            ratioPictureSize = findClosestSize(targetPreviewSize, ratioPictureSizes, 2048);
            standardPictureSize = findClosestSize(standardPreviewSize, standardPictureSizes, 2048);
            if (standardPictureSize == null) {
                standardPictureSize = parameters.getPictureSize();
            }

            for (Size size : standardPictureSizes) {
                int width = size.width;
            }

            // The wide format is used only when it was chosen and wide sizes exist. A saved index
            // is read from the active format's list, so it must have been saved under that same
            // format.
            if (hasWideSizes() && isWideFormat()) {
                previewSize = targetPreviewSize;
                if (pictureSizeIndex == -1) {
                    pictureSize = ratioPictureSize;
                    pictureSizeIndex = findPictureSizeIndex(ratioPictureSizes);
                } else {
                    pictureSize = ratioPictureSizes.get(pictureSizeIndex);
                }
            } else {
                previewSize = standardPreviewSize;
                if (pictureSizeIndex == -1) {
                    pictureSize = standardPictureSize;
                    pictureSizeIndex = findPictureSizeIndex(standardPictureSizes);
                } else {
                    pictureSize = standardPictureSizes.get(pictureSizeIndex);
                }
            }

            parameters.setPreviewSize(previewSize.width, previewSize.height);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);

            if (jpegQualitySupported) {
                parameters.set("jpeg-quality", 85);
                jpegQuality = 85;
            }

            // Applies the preview size, picture size, brightness and quality together.
            camera.setParameters(parameters);

            if (!initialized) {
                initialized = true;
            }
            return true;
        }

        return false;
    }

    /**
     * Changes no camera setting: it stores the flag and returns the matching mode name.
     */
    public String setAutoFocusMode(boolean autoFocusEnabled) {
        this.autoFocus = autoFocusEnabled;

        return (autoFocusEnabled) ? this.autoFocusOnMode : this.autoFocusOffMode;
    }

    /**
     * Accepts values above minBrightness up to maxBrightness. With a range of 0 to 6, 0 is ignored
     * and 6 is applied, and out-of-range values change nothing; the camera must be open.
     */
    public void setBrightness(int brightness) {
        if (brightness > minBrightness && brightness <= maxBrightness) {
            Parameters params = camera.getParameters();

            params.set("brightness", brightness);
            camera.setParameters(params);
            this.brightness = brightness;
        }
    }

    /**
     * Stops only a running preview. Clearing pictureHandler means a capture still in flight
     * reports no message, and exceptions are logged rather than thrown.
     */
    public void stopPreview() {
        try {
            if ((this.camera != null) && this.previewing) {
                if (!previewCallbackSupported) {
                    this.camera.setPreviewCallback(null);
                }
                this.camera.stopPreview();
                this.pictureHandler = null;
                this.previewing = false;
            }
        } catch (Exception e) {
            Log.e("CameraManager", "(CameraManager) stopPreview Exception");
        }
    }

    /**
     * Captures only while the camera is open and previewing; other calls are ignored without
     * notice.
     */
    public void takePicture(Handler handler, int message) {
        if ((camera != null) && this.previewing) {
            this.pictureHandler = handler;
            this.pictureMessageWhat = message;
            camera.takePicture(shutterCallback, rawPictureCallback,
                    jpegPictureCallback);
        }
    }

    /**
     * Matches the literal "torch", not flashTorchMode, and applies the change at once. The
     * flashMode field is left unchanged.
     */
    public final void disableTorchIfActive(Parameters params) {
        // Turn the flash off when the torch mode is active
        if ((this.flashMode != null) && this.flashMode.equals("torch")) {
            if (this.flashSupported) {
                params.setFlashMode(Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
            }
        }
    }
}
