package app.calendar.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zenlaro.client.android.activities.FullSizeImageActivity;
import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.camera3.ClientProxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The images screen (type 1): a tap shows the image full size, to pan and zoom; too large an image is left out. */
@RunWith(RobolectricTestRunner.class)
public class ImageScreenTest {

    @Rule
    public final Start.Served sync = new Start.Served();

    @Test
    public void aTappedImageShowsFullSizeToPanAndZoom() throws Exception {
        ActivityController<LauncherActivity> controller = MediaForms.open("Plan pictures", "The floor plan and a photo");
        ImageScreenView screen = MediaForms.view(controller, ImageScreenView.class);
        ImageView plan = (ImageView) screen.imageViews.get(0);
        assertNotNull(plan.getDrawable());

        plan.performClick();
        Intent shown = MediaForms.started(controller, 1);
        assertEquals(FullSizeImageActivity.class.getName(), shown.getComponent().getClassName());
        FullSizeImageActivity full = Robolectric.buildActivity(FullSizeImageActivity.class, shown).setup().get();
        assertEquals(300, full.bitmap.getWidth());

        float[] start = values(full.matrix);
        touch(full, MotionEvent.ACTION_DOWN, 10, 10);
        touch(full, MotionEvent.ACTION_MOVE, 60, 40);
        touch(full, MotionEvent.ACTION_UP, 60, 40);
        float[] panned = values(full.matrix);
        assertEquals(start[Matrix.MTRANS_X] + 50, panned[Matrix.MTRANS_X], 0.01);
        assertEquals(start[Matrix.MTRANS_Y] + 30, panned[Matrix.MTRANS_Y], 0.01);

        Start.wait(controller, 300); // the double-tap window passes
        touch(full, MotionEvent.ACTION_DOWN, 100, 100);
        pinch(full, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200);
        pinch(full, MotionEvent.ACTION_MOVE, 250);
        assertEquals(1.5f, values(full.matrix)[Matrix.MSCALE_X], 0.01);

        full.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(full.isFinishing());
        shadowOf(controller.get()).receiveResult(shown, Activity.RESULT_CANCELED, null);
        assertFalse(ClientProxy.getInstance().fullSizeActivityOpen);
    }

    @Test
    public void anImageOverTheSizeLimitIsLeftOutAndReportedAsError291() throws Exception {
        ActivityController<LauncherActivity> controller = MediaForms.open("Big poster", "The site poster");
        ImageScreenView screen = MediaForms.view(controller, ImageScreenView.class);
        assertNull(((ImageView) screen.imageViews.get(0)).getParent());
        assertTrue(errors(controller.get()).toString(), errors(controller.get()).contains(291));
    }

    static List<Integer> errors(Activity activity) {
        List<Integer> codes = new ArrayList<>();
        for (File file : activity.getFilesDir().listFiles()) {
            if (!file.getName().endsWith(".db")) {
                continue;
            }
            SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            try (Cursor c = db.rawQuery("SELECT errCode FROM Error", null)) {
                while (c.moveToNext()) {
                    codes.add(c.getInt(0));
                }
            } catch (RuntimeException noErrorTable) {
                // another of the app's databases
            }
        }
        return codes;
    }

    static float[] values(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        return v;
    }

    static void touch(FullSizeImageActivity full, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        full.onTouch(full.imageView, MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Two fingers: one at (100, 100), the other at (x, 100). */
    static void pinch(FullSizeImageActivity full, int action, float x) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? 100 : x;
            coords[i].y = 100;
        }
        long now = SystemClock.uptimeMillis();
        full.onTouch(full.imageView, MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
