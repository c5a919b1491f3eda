package app.data.sqlite;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.MainMenuTest;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import app.calendar.view.PdfScreenView;
import app.connect.ArchiveFileStore;
import app.connect.ServiceRegistry;
import app.files.EncryptedFiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A device with an SD card whose properties say prop.DocumentStorageExtSD=true (platform option
 * 5): the sync stores the document pool on the card, the PDF as its encrypted .enc copy; form
 * 1900's PDF screen opens it by its reference (%EXT_SDCARD%/Android/data/%APP_PACKAGE_NAME%/...) and hands
 * the PDF app its decrypted bytes;
 * the HTML5 app's zip is stored encrypted and unpacks into webapps (the file functions that a
 * form's script calls: the script engine runs none).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DocumentCardTest.CardEnvironment.class)
public class DocumentCardTest {

    /** A device with a removable SD card beside its primary storage: the card's app dirs too. */
    @Implements(Environment.class)
    public static class CardEnvironment extends ShadowEnvironment {
        static File card;

        @Implementation
        protected static File[] buildExternalStorageAppCacheDirs(String packageName) {
            File cache = new File(card, "Android/data/" + packageName + "/cache");
            cache.mkdirs();
            return new File[] {ShadowEnvironment.buildExternalStorageAppCacheDirs(packageName)[0], cache};
        }
    }

    @Rule
    public final Start.Served sync = new Start.Served();

    @Test
    public void documentsGoEncryptedToTheCardAndOpenByReference() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CardEnvironment.card = RuntimeEnvironment.getTempDirectory().create("sdcard").toFile();
        ShadowEnvironment.setExternalStorageRemovable(new File(CardEnvironment.card, "Android/data/" + app.getPackageName() + "/cache"), true);
        File files = app.getExternalFilesDir(null);
        Files.write(new File(files, "properties.properties").toPath(), "prop.DocumentStorageExtSD=true\n".getBytes("UTF-8"));

        ActivityController<LauncherActivity> controller = Start.mainMenu();
        // the app's dir on the card mirrors its external files dir (Robolectric's: Android/data/<package>)
        String mirror = files.getPath().substring(files.getPath().indexOf("Android/data/"));
        File pool = new File(CardEnvironment.card, mirror + "/docdata/P13");
        File enc = new File(pool, "siteplan.pdf.enc");
        System.out.println("card pool: " + java.util.Arrays.toString(pool.list()) + ", external files " + files);
        File plain = new File(app.getCacheDir(), "siteplan.pdf");
        EncryptedFiles.decryptFile(app, enc, plain, false);
        byte[] pdf = Files.readAllBytes(new File("stubs/host/media/siteplan.pdf").toPath());
        assertArrayEquals(pdf, Files.readAllBytes(plain.toPath()));
        assertFalse(new File(app.getFilesDir(), "docdata/P13/siteplan.pdf").exists());

        MainMenuTest.tap(controller, "Card documents", "Site plan on card");
        Start.tap(controller, "Site plan on card");
        PdfScreenView screen = (PdfScreenView) Start.find(controller.get().getWindow().getDecorView(), "PDFScreenView");
        System.out.println("pdf screen: " + Start.shown(controller) + ", path " + screen.localPath);
        assertEquals(enc.getCanonicalFile(), new File(screen.localPath).getCanonicalFile());
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // the PDF app reads the served PDF, decrypted
        try (InputStream in = app.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(pdf, in.readAllBytes());
        }

        // the HTML5 app's zip, stored encrypted too, as a form's script unpacks it into webapps
        ArchiveFileStore fileSpi = ((ServiceRegistry) controller.get().session.managerFactory.spiFactory).scheduler;
        File zip = new File(pool.getParentFile(), "P14/siteapp.zip.enc");
        File webapp = new File(fileSpi.getDataDirectoryPath(), "webapps/siteapp");
        fileSpi.unzip(zip.getPath(), webapp.getPath());
        System.out.println("webapp: " + java.util.Arrays.toString(webapp.list()));
        assertTrue(new String(Files.readAllBytes(new File(webapp, "index.html").toPath()), "UTF-8").contains("Site app"));
    }
}
