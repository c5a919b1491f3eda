package app.controller.state;

import android.database.Cursor;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

import app.camera3.ClientProxy;
import app.connect.ServiceRegistry;
import app.session.SessionContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * What a form's script asks for (backups, restore, resets) runs when the form ends. The script
 * engine can't run script code (AbstractSessionClient), so the tests set the session's requests
 * as the script's calls would.
 */
@RunWith(RobolectricTestRunner.class)
public class SynevelStatePendingMELTriggerTest {

    @Rule
    public final Start.Served sync = new Start.Served();
    ActivityController<LauncherActivity> app;
    SessionContext session;

    @Rule
    public final Start.Exits exits = new Start.Exits();

    @Before
    public void serve() throws Exception {
        app = Start.mainMenu();
        session = ClientProxy.getInstance().activity.getSession().managerFactory;
    }

    /** Runs the delivery form to its end, from the main menu or its category (where the form's end returns). */
    void runDelivery() throws Exception {
        if (Start.shown(app).contains("Main menu")) {
            Start.tap(app, "Logistics");
        }
        for (String tap : new String[]{"Delivery", "Complete", "OK", "OK"}) {
            Start.tap(app, tap);
        }
        Start.wait(app, 2000);
    }

    long resets() throws Exception {
        return ((ServiceRegistry) session.spiFactory).getEngine().readLong(15, 0L);
    }

    int masterdata() {
        Cursor c = session.dataAccess.getLocks().database.rawQuery("SELECT COUNT(*) FROM Masterdata", null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    @Test
    public void backupThenRestore() throws Exception {
        File ts = new File(app.get().getFilesDir(), "backup/ts.db");
        File md = new File(app.get().getFilesDir(), "backup/md.db");
        session.transactionalBackup = ts.getPath();
        session.masterdataBackup = md.getPath();
        runDelivery();
        assertTrue(ts.length() > 0);
        assertTrue(md.length() > 0);
        assertNull(session.transactionalBackup);

        // a restore asks the next sync for all data again (every bit of the reset record)
        session.deviceName = ts.getPath();
        session.region = md.getPath();
        runDelivery();
        assertNull(session.deviceName);
        assertEquals(7, resets());
        // and the app ends so that it starts again on the restored data
        assertEquals(Arrays.asList(0), exits.codes);
    }

    @Test
    public void masterdataDocumentsAndSoftResets() throws Exception {
        assertEquals(0, resets());
        assertTrue(masterdata() > 0);
        session.masterdataReset = true;
        session.documentsReset = true;
        runDelivery();
        assertEquals(2 | 4, resets());
        assertEquals(0, masterdata());
        session.needsSync = true;
        runDelivery();
        assertEquals(1 | 2 | 4, resets());
        // a soft reset keeps the settings
        assertEquals("en", session.pushProxy.language);
    }

    @Test
    public void hardReset() throws Exception {
        int session0 = session.pushProxy.sessionId;
        session.dirty = true;
        runDelivery();
        // the store is emptied: the reset record asks for everything, the language is asked again, a new session
        assertEquals(7, resets());
        assertEquals(0, masterdata());
        assertNull(session.pushProxy.language);
        assertTrue(session0 != session.pushProxy.sessionId);
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Main menu") && !Start.shown(app).contains("Logistics"));
    }
}
