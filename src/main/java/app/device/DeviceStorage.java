package app.device;

import android.content.Context;

import java.io.File;

public class DeviceStorage {

    /** The app's own data directory, where data lies when external storage is not used. */
    public static File getDefaultStorageDir(Context context) {
        return new File(context.getApplicationInfo().dataDir);
    }
}
