package app.controller.state;

import android.view.KeyEvent;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.camera3.ClientProxy;
import app.session.SessionContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A logged-in session whose time runs out in the main menu is logged out: its credentials are
 * cleared; one that ran out elsewhere is logged out when the menu shows again
 * (MainMenuCategoryState.resolveFirstStep: no time left -> LogoutState).
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutStateTest {

    @Rule
    public final Start.Served sync = new Start.Served();

    @Test
    public void theSessionTimerLogsOut() throws Exception {
        ActivityController<LauncherActivity> app = Start.mainMenu();
        SessionContext session = ClientProxy.getInstance().activity.getSession().managerFactory;
        session.userName = "user";
        session.hash = new byte[] {1, 2, 3};
        session.status = 100;
        session.deadline = System.currentTimeMillis() + 8000;
        Start.tap(app, "MAIN_MENU_BUTTON_1");
        Start.tap(app, "Back");
        assertEquals("user", session.userName);

        Start.wait(app, 8000);
        assertNull(session.userName);
        assertNull(session.hash);
        assertEquals(0, session.status);
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Main menu"));
    }

    @Test
    public void anExpiredSessionLogsOutWhenTheMenuShows() throws Exception {
        ActivityController<LauncherActivity> app = Start.mainMenu();
        SessionContext session = ClientProxy.getInstance().activity.getSession().managerFactory;
        Start.tap(app, "Inspections");
        // logged in, and the session ran out while the category showed
        session.userName = "user";
        session.hash = new byte[] {1, 2, 3};
        session.status = 100;
        session.deadline = System.currentTimeMillis() - 1000;
        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Start.wait(app, 1500);
        assertNull(session.userName);
        assertNull(session.hash);
        assertEquals(0, session.status);
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Main menu"));
    }
}
