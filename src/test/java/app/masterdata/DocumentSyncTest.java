package app.masterdata;

import android.app.Application;
import android.content.Intent;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.MainMenuTest;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;

import app.cache.store.index.EntryIndex;
import app.calendar.view.CaptureLocationScreenTest;
import app.calendar.view.PdfScreenView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Document pool 19 of the data file: the first sync stores its PDF under docdata and the pool in
 * the document index; form 900's PDF screen opens it by its file reference
 * (%SANDBOX%/docdata/P13/siteplan.pdf); the documents reset removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentSyncTest {

    @Rule
    public final Start.Served sync = new Start.Served();

    @Test
    public void syncStoresTheDocumentsAndThePdfScreenOpensOne() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        Application app = RuntimeEnvironment.getApplication();
        File doc = new File(app.getFilesDir(), "docdata/P13/siteplan.pdf");
        assertArrayEquals(Files.readAllBytes(new File("stubs/host/media/siteplan.pdf").toPath()), Files.readAllBytes(doc.toPath()));
        EntryIndex index = new EntryIndex(new DataInputStream(new ByteArrayInputStream(
                Files.readAllBytes(new File(app.getFilesDir(), "docdata/I.dat").toPath()))));
        assertTrue(index.entries.toString(), index.entries.containsKey(Long.valueOf(19)));

        MainMenuTest.tap(controller, "Documents", "Site plan");
        Start.tap(controller, "Site plan");
        PdfScreenView screen = (PdfScreenView) Start.find(controller.get().getWindow().getDecorView(), "PDFScreenView");
        System.out.println("pdf screen: " + Start.shown(controller) + ", path " + screen.localPath);
        assertEquals(doc.getCanonicalFile(), new File(screen.localPath).getCanonicalFile());
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());

        controller.get().resetDocuments();
        assertFalse(doc.exists());
    }
}
