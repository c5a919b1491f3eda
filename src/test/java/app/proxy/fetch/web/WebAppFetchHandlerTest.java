package app.proxy.fetch.web;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.dataaccess.DataAccessManager;
import app.model.element.ProjectContext;
import app.session.SessionContext;
import app.util.Serializer;
import stubs.sync.SyncServer;
import survey.screen.ScreenData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** A web app question (type 32) after the first sync: its model, its script session's masterdata and variables. */
@RunWith(RobolectricTestRunner.class)
public class WebAppFetchHandlerTest {

    SyncServer sync;

    @Before
    public void serve() throws Exception {
        sync = new SyncServer(SyncServer.PORT, new File("src/test/resources/webapp-sync-data.txt")).start();
    }

    @After
    public void stop() {
        sync.server.stop(0);
    }

    @Test
    public void webAppModelReadsTheSyncedMasterdataAndKeepsItsVariables() throws Exception {
        ActivityController<LauncherActivity> controller = Start.launch();
        Start.wait(controller, 3000);
        Start.find(Start.top(controller.get()), "English").performClick();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 20 && !shown.contains("Main menu"); i++) {
            Start.wait(controller, 500);
            shown.clear();
            Start.texts(Start.top(controller.get()), shown);
        }
        SessionContext ctx = controller.get().session.managerFactory;
        DataAccessManager dam = new DataAccessManager(ctx, 200, 0, 0, new byte[0][]);
        ScreenData model = ScreenData.create(0, false, ctx, ctx.serviceBag, null, (short) 0, dam, null);

        assertTrue(model instanceof ProjectContext);
        assertSame(ctx.getSyncManager(), ((ProjectContext) model).getSyncManager());
        Serializer project = ((ProjectContext) model).getProjectModel();
        assertSame(dam, project.properties);
        Map record = (Map) project.readKeyRecord(1L, "APP_HOME");
        assertEquals("file:///android_asset/www/index.html", ((Map) ((Map) record.get("data")).get("keyValuePairs")).get("url"));

        // a global variable outlives its manager: the next session store reads it from the record store
        project.setValue("visits", "3");
        assertSame(ctx.variables, project.variables.primaryStore);
        dam.release();
        ctx.variables = null;
        DataAccessManager next = new DataAccessManager(ctx, 200, 0, 0, new byte[0][]);
        assertNotSame(project.variables.primaryStore, next.melDataAccess.primaryStore);
        assertSame(ctx.variables, next.melDataAccess.primaryStore);
        assertEquals("3", ctx.variables.getVariable("visits").value);
    }
}
