package app.ssl.dialog;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.camera3.ClientProxy;
import app.connect.ServiceRegistry;
import app.data.sqlite.ErrorDao;
import app.dns.reply.ErrorRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An uncaught exception is kept in the error log (ErrorDao) and goes to the server with the next sync. */
@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    @Rule
    public final Start.Served sync = new Start.Served();

    static int crashes(ErrorDao errors) throws Exception {
        int found = 0;
        for (ErrorRecord error : errors.loadRecentErrors(-1)) {
            found += error.code == 4 && error.errorMessage.contains("crash in a test") ? 1 : 0;
        }
        return found;
    }

    @Test
    public void anUncaughtExceptionIsLoggedAndUploaded() throws Exception {
        ActivityController<LauncherActivity> app = Start.mainMenu();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("crash in a test");
        });
        thread.start();
        thread.join();
        ErrorDao errors = (ErrorDao) ((ServiceRegistry) ClientProxy.getInstance().activity.getSession().delegateContext).getEngine().openSession();
        assertTrue(crashes(errors) > 0);
        assertTrue(!app.get().getFileStreamPath("crash_stack.trace").exists());

        int before = sync.requests.size();
        Start.tap(app, "MAIN_MENU_BUTTON_0");
        for (int i = 0; i < 20 && sync.requests.size() == before; i++) {
            Start.wait(app, 500);
        }
        Start.wait(app, 2000);
        assertTrue(sync.requests.toString(), sync.requests.get(before).contains("code 4, message java.lang.IllegalStateException: crash in a test"));
        assertEquals(0, crashes(errors));
    }

    @Test
    public void anErrorKeepsItsModuleAndDocument() throws Exception {
        Start.mainMenu();
        ErrorDao errors = (ErrorDao) ((ServiceRegistry) ClientProxy.getInstance().activity.getSession().delegateContext).getEngine().openSession();
        ErrorRecord error = new ErrorRecord();
        error.code = 323;
        error.errorMessage = "pool without key";
        error.moduleId = 3500;
        error.docId = 7;
        errors.insertError(error);
        ErrorRecord[] found = errors.queryErrors(error);
        assertEquals(1, found.length);
        assertEquals(3500, found[0].moduleId);
        assertEquals(7, found[0].docId);
    }
}
