package app.controller.state;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The main menu's exit button closes the app: its activity finishes and its process ends. */
@RunWith(RobolectricTestRunner.class)
public class ExitStateTest {

    @Rule
    public final Start.Served sync = new Start.Served();
    @Rule
    public final Start.Exits exits = new Start.Exits();

    @Test
    public void exitFinishesTheApp() throws Exception {
        ActivityController<LauncherActivity> app = Start.mainMenu();
        assertTrue(!app.get().isFinishing());
        // The finishing activity is destroyed as Android would; SplashActivity.onDestroy ends the process, here stopped and seen.
        try {
            Start.tap(app, "MAIN_MENU_BUTTON_3");
            assertTrue(app.get().isFinishing());
            app.pause().stop().destroy();
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        }
    }
}
