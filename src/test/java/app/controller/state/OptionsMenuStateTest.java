package app.controller.state;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import app.camera3.ClientProxy;
import app.data.sqlite.StorageDatabase;
import app.session.ClientSettings;
import app.session.SessionContext;
import stubs.sync.SyncServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The options screen from the main menu: a changed option shows, is stored and is there again next time. */
@RunWith(RobolectricTestRunner.class)
public class OptionsMenuStateTest {

    @Rule
    public final Start.Served sync = new Start.Served();

    @Test
    public void changedOptionsShowAreStoredAndStay() throws Exception {
        ActivityController<LauncherActivity> app = Start.mainMenu();
        Start.tap(app, "MAIN_MENU_BUTTON_1");
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Options") && Start.shown(app).contains("100 %"));

        Start.tap(app, "Font size");
        Start.tap(app, "125 %");
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("125 %"));
        ClientSettings settings = ClientProxy.getInstance().activity.getSession().customizations;
        boolean ringtone = settings.isRingtoneEnabled();
        Start.tap(app, "Ringtone");

        settings.fontSizeMultiplicator = 100;
        settings.ringtoneEnabled = ringtone;
        settings.loadSettings();
        assertEquals(125, settings.fontSizeMultiplicator);
        assertEquals(!ringtone, settings.isRingtoneEnabled());

        Start.tap(app, "Back");
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Main menu"));
        Start.tap(app, "MAIN_MENU_BUTTON_1");
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("125 %"));
    }

    @Test
    public void hardResetFromTheOptionsStartsANewSession() throws Exception {
        ActivityController<LauncherActivity> app = Start.mainMenu();
        ClientSettings settings = ClientProxy.getInstance().activity.getSession().customizations;
        int session = settings.sessionId;
        int requests = sync.requests.size();
        Start.tap(app, "MAIN_MENU_BUTTON_1");
        Start.tap(app, "Font size");
        Start.tap(app, "125 %");
        Start.tap(app, "Hard reset");
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Delete all data and settings?"));
        Start.tap(app, "OK");
        Start.wait(app, 4000);
        // settings and data are gone (the language too); a new session syncs and the options show again
        assertEquals(null, settings.language);
        assertTrue(session != settings.sessionId);
        assertEquals(requests + 1, sync.requests.size());
        // the font size chosen before is gone too
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Options") && Start.shown(app).contains("100 %"));
        // the next start asks for the language again
        app = Start.launch();
        Start.wait(app, 3000);
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Deutsch"));
    }

    @Test
    public void logLevelAndDestinationShowAndAreStored() throws Exception {
        ActivityController<LauncherActivity> app = options();
        ClientSettings settings = ClientProxy.getInstance().activity.getSession().customizations;
        Start.tap(app, "Log level");
        Start.tap(app, "Info");
        Start.tap(app, "Log destination");
        Start.tap(app, "File");
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Info") && Start.shown(app).contains("File"));
        settings.melLogOutputLevel = settings.melLogDestination = 0;
        settings.loadSettings();
        assertEquals(3, settings.getMelLogOutputLevel());
        assertEquals(1, settings.getMelLogDestination());
    }

    @Test
    public void resetMasterdataIsOfferedAndDeletesIt() throws Exception {
        ActivityController<LauncherActivity> app = options();
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Soft reset") && Start.shown(app).contains("Reset documents"));
        Start.tap(app, "Reset masterdata");
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Delete all masterdata?"));
        Start.tap(app, "OK");
        try (Cursor c = app.get().session.managerFactory.dataAccess.getLocks().database.rawQuery("SELECT COUNT(*) FROM Masterdata", null)) {
            c.moveToFirst();
            assertEquals(0, c.getLong(0));
        }
    }

    @Test
    public void languageOfTheFirstRunIsStoredAndItsTextsShow() throws Exception {
        ActivityController<LauncherActivity> app = Start.mainMenu();
        ClientSettings settings = ClientProxy.getInstance().activity.getSession().customizations;
        settings.language = null;
        settings.loadSettings();
        assertEquals("en", settings.getLanguage());
        // the texts of the chosen language are the ones loaded
        assertEquals("en", app.get().session.managerFactory.settings.currentLanguage);
        assertEquals("Main menu", app.get().session.managerFactory.settings.getText("main-title"));
    }

    @Test
    public void chosenLanguageShowsItsTextsAndStaysAfterARestart() throws Exception {
        ActivityController<LauncherActivity> app = options();
        Start.tap(app, "Language");
        Start.tap(app, "Deutsch");
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Optionen") && Start.shown(app).contains("Sprache"));
        Start.tap(app, "Zur\u00fcck");
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Hauptmen\u00fc"));

        // a new start of the app shows the stored language's texts
        app = Start.launch();
        for (int i = 0; i < 20 && !Start.shown(app).contains("Hauptmen\u00fc"); i++) {
            Start.wait(app, 500);
        }
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Hauptmen\u00fc"));
    }

    @Test
    public void fontTypeIsStoredAndStays() throws Exception {
        ActivityController<LauncherActivity> app = options();
        ClientSettings settings = ClientProxy.getInstance().activity.getSession().customizations;
        Start.tap(app, "Font");
        Start.tap(app, "System font");
        settings.fontType = null;
        settings.loadSettings();
        assertEquals("SystemFont", settings.getFontType());
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("System font"));
    }

    @Test
    public void proxyFromItsDialogIsStoredAndTheSyncGoesThroughIt() throws Exception {
        ActivityController<LauncherActivity> app = options();
        ClientSettings settings = ClientProxy.getInstance().activity.getSession().customizations;
        try (ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Start.tap(app, "Proxy settings");
            type(app, "127.0.0.1");
            type(app, String.valueOf(proxy.getLocalPort()));
            Start.tap(app, "Use proxy");
            Start.tap(app, "OK");
            assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Active"));
            settings.encodingCodepageState = null;
            settings.loadSettings();
            assertEquals("127.0.0.1", settings.getProxySettings().host);
            assertEquals(proxy.getLocalPort(), settings.getProxySettings().port);
            assertFalse(settings.isProxyDisabled());

            Start.tap(app, "Back");
            Start.find(Start.top(app.get()), "MAIN_MENU_BUTTON_0").performClick();
            proxy.setSoTimeout(20000);
            try (Socket request = proxy.accept()) {
                String line = new BufferedReader(new InputStreamReader(request.getInputStream())).readLine();
                assertTrue(line, line.startsWith("POST http://") && line.contains("?u="));
            }
        }
    }

    @Test
    public void encryptionPasswordIsStoredAsItsKey() throws Exception {
        ActivityController<LauncherActivity> app = options();
        SessionContext context = app.get().session.managerFactory;
        Start.tap(app, "Encryption password 1");
        type(app, "secret");
        Start.tap(app, "OK");
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Active"));
        assertArrayEquals(context.deriveKey("secret"), context.getKey(0));
        assertArrayEquals(context.deriveKey("secret"), context.dataAccess.readBytes(16));
    }

    @Test
    public void moduleConnectionCodepageIsStoredAndStays() throws Exception {
        ActivityController<LauncherActivity> app = options();
        ClientSettings settings = ClientProxy.getInstance().activity.getSession().customizations;
        Start.tap(app, "Code page");
        type(app, "Cp1252");
        Start.tap(app, "OK");
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Cp1252"));
        settings.codepage = null;
        settings.loadSettings();
        assertEquals("Cp1252", settings.getCodepage());
        // emptied again, it is stored as none
        Start.tap(app, "Code page");
        Start.field(Start.top(app.get())).setText("");
        Start.tap(app, "OK");
        settings.loadSettings();
        assertEquals(null, settings.getCodepage());
    }

    @Test
    public void optimisingTheMainAndMasterdataDatabasesGivesBackTheirFreePages() throws Exception {
        ActivityController<LauncherActivity> app = Start.mainMenu();
        StorageDatabase storage = (StorageDatabase) app.get().session.managerFactory.dataAccess;
        for (SQLiteDatabase db : Arrays.asList(storage.tsDatabase, storage.mdDatabase)) {
            // without auto-vacuum, data that was deleted leaves free pages behind
            db.execSQL("PRAGMA auto_vacuum = NONE");
            db.execSQL("VACUUM");
            db.execSQL("CREATE TABLE deleted (data BLOB)");
            db.execSQL("INSERT INTO deleted VALUES (zeroblob(200000))");
            db.execSQL("DROP TABLE deleted");
            assertTrue(freePages(db) > 0);
        }
        Start.tap(app, "MAIN_MENU_BUTTON_1");
        Start.tap(app, "Optimize main database");
        Start.tap(app, "OK");
        assertEquals(0, freePages(storage.tsDatabase));
        assertTrue(freePages(storage.mdDatabase) > 0);
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Optimize masterdata database"));
        Start.tap(app, "Optimize masterdata database");
        Start.tap(app, "OK");
        assertEquals(0, freePages(storage.mdDatabase));
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Options"));
    }

    static long freePages(SQLiteDatabase db) {
        try (Cursor c = db.rawQuery("PRAGMA freelist_count", null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Test
    public void syncCountersAreStoredAndTheSyncCountsByThem() throws Exception {
        ActivityController<LauncherActivity> app = options();
        ClientSettings settings = ClientProxy.getInstance().activity.getSession().customizations;
        Start.tap(app, "Sync counter");
        Start.tap(app, "Show sync cycles");
        settings.syncCounter = false;
        settings.syncCounterShowSyncCycles = false;
        settings.loadSettings();
        assertTrue(settings.isSyncCounterShown() && settings.isSyncCounterShowSyncCycles());

        Start.tap(app, "Back");
        sync.stop();
        // a server that takes the request and never answers: the progress screen counts
        try (ServerSocket silent = new ServerSocket(SyncServer.PORT, 5, InetAddress.getLoopbackAddress())) {
            Start.find(Start.top(app.get()), "MAIN_MENU_BUTTON_0").performClick();
            Start.wait(app, 3000);
            assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Attempts"));
            // the user cancels (back) twice
            for (int i = 0; i < 2; i++) {
                app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                Start.wait(app, 500);
            }
        }
        for (int i = 0; i < 20 && !Start.shown(app).contains("Main menu"); i++) {
            Start.wait(app, 500);
        }
    }

    @Test
    public void platformOptionsShowAndAChangeStaysAfterARestart() throws Exception {
        // a device with a camera: the barcode and camera app rows too
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ActivityController<LauncherActivity> app = options();
        assertTrue(Start.shown(app).toString(), Start.shown(app).containsAll(Arrays.asList("Platform", "Barcode scan in search bar",
                "Use the camera app", "Footer bar above keyboard", "Extra PDF functions", "Auto-Rotation", "Hardware keyboard")));
        Start.tap(app, "Hardware keyboard");
        Start.tap(app, "Numerical");
        Start.tap(app, "Footer bar above keyboard");

        // a new start of the app
        app = Start.launch();
        for (int i = 0; i < 20 && !Start.shown(app).contains("Main menu"); i++) {
            Start.wait(app, 500);
        }
        Start.tap(app, "MAIN_MENU_BUTTON_1");
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Numerical"));
        assertEquals(Boolean.TRUE, ClientProxy.getInstance().activity.getSession().customizations.getPlatformOptionValue(2));
    }

    /** Number of forms, a tablet's side bar and scroll bars show the stored choice; a tap turns each on, and off again after a restart. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void checkRowsShowTheStoredChoiceAndTurnOff() throws Exception {
        ActivityController<LauncherActivity> app = options();
        String[] rows = {"Number of forms", "Side bar", "Always show scroll bars"};
        for (String row : rows) {
            Start.tap(app, row);
        }
        assertTicks(app, rows, "[x]");
        app = options();
        assertTicks(app, rows, "[x]");
        for (String row : rows) {
            Start.tap(app, row);
        }
        assertTicks(app, rows, "[ ]");
    }

    /** On a tablet the Side bar row gives the Info screen its side bar, as it gives the options theirs. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void sideBarRowGivesTheInfoScreenItsSideBar() throws Exception {
        ActivityController<LauncherActivity> app = options();
        Start.tap(app, "Side bar");
        Start.tap(app, "Back");
        Start.tap(app, "MAIN_MENU_BUTTON_2");
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Info") && Start.shown(app).contains("<SidebarListView>"));
    }

    /** The tick that the options show after each row's label. */
    static void assertTicks(ActivityController<LauncherActivity> app, String[] rows, String tick) {
        List<String> shown = Start.shown(app);
        for (String row : rows) {
            assertEquals(shown.toString(), row + " " + tick, row + " " + shown.get(shown.lastIndexOf(row) + 1));
        }
    }

    static ActivityController<LauncherActivity> options() throws Exception {
        ActivityController<LauncherActivity> app = Start.mainMenu();
        Start.tap(app, "MAIN_MENU_BUTTON_1");
        return app;
    }

    /** Types into the first empty field of the window on top, as the user does. */
    static void type(ActivityController<LauncherActivity> app, String text) throws Exception {
        EditText field = empty(Start.top(app.get()));
        field.requestFocus();
        field.setText(text);
        Start.wait(app, 500);
    }

    static EditText empty(View view) {
        if (view instanceof EditText && ((EditText) view).getText().length() == 0 && view.getVisibility() == View.VISIBLE) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = empty(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
