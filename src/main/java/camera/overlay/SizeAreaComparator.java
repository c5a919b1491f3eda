/*
 * Orders Size objects by pixel area, smallest first: 1280x720 (921600) against 1920x1080 (2073600)
 * returns -1, and equal areas return 0.
 */
package camera.overlay;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Size;

import java.util.Comparator;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SizeAreaComparator implements Comparator<Size> {

    @Override
    public int compare(Size lhs, Size rhs) {
        // We cast here to ensure the multiplications won't overflow
        return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                (long) rhs.getWidth() * rhs.getHeight());
    }

}
