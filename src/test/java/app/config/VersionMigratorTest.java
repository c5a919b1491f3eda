package app.config;

import android.app.Application;
import android.content.ContentValues;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.widget.EditText;

import com.zenlaro.client.android.muve.street.app.MainMenuTest;

import java.io.File;

import app.connect.DeflateCodec;
import app.ui.form.group.ProgressDialog;
import app.data.sqlite.StorageDatabase;
import app.database.DatabaseContextWrapper;
import app.io.BlobUtils;
import app.session.ClientSettings;
import app.storage.SqliteDataStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The data a version 15 store left is migrated to version 16 at the start, with the migration dialog. */
@RunWith(RobolectricTestRunner.class)
public class VersionMigratorTest {

    @Rule
    public final Start.Served sync = new Start.Served();

    @Test
    public void version15DataIsMigrated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the user that a version 15 store keeps, written as it writes it
        SqliteDataStore v15 = new SqliteDataStore(new DatabaseContextWrapper(app), null, new DeflateCodec(), null, null);
        v15.initialize();
        v15.close();
        v15.putLong(ClientSettings.RECORD_USER_ID, 7);
        v15.putLong(ClientSettings.RECORD_SECRET, 99);
        v15.open();
        v15.tsHelper.close();
        v15.mdHelper.close();
        launchMigrates(app, "data_V15TS.db", 7);
    }

    /** A version 14 store only, with the user 7 in its Property rows as its reader decodes them. */
    static app.storage.document.SqliteDataStore version14Store(Application app) throws Exception {
        app.storage.document.SqliteDataStore v14 = new app.storage.document.SqliteDataStore(new DatabaseContextWrapper(app),
                null, new DeflateCodec(), null, null);
        v14.initialize();
        for (int key : new int[]{ClientSettings.RECORD_USER_ID, ClientSettings.RECORD_SECRET}) {
            ContentValues row = new ContentValues();
            row.put("propertyId", key);
            row.put("value", BlobUtils.encodeLong(key == ClientSettings.RECORD_USER_ID ? 7 : 99));
            v14.tsDatabase.insertOrThrow("Property", null, row);
        }
        return v14;
    }

    @Test
    public void version14DataIsMigrated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.storage.document.SqliteDataStore v14 = version14Store(app);
        v14.init();
        launchMigrates(app, "data_V14TS.db", 7);
    }

    @Test
    public void version15FormAndReplyAreThereAfterTheMigration() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a run that ends a form while the server is away: the form and its reply stay stored
        ActivityController<LauncherActivity> run = Start.mainMenu();
        sync.stop();
        MainMenuTest.tap(run, "Inspections", "Site check");
        MainMenuTest.tap(run, "Site check", "Anything to report about the site?");
        EditText field = Start.field(Start.top(run.get()));
        field.requestFocus();
        field.setText("All fine");
        MainMenuTest.tap(run, "OK", "How is the site?");
        Start.find(Start.top(run.get()), "Good").performClick();
        Start.wait(run, 1000);
        MainMenuTest.tap(run, "OK", "Site check");
        StorageDatabase v16 = (StorageDatabase) run.get().session.managerFactory.dataAccess;

        // the version 15 store as it keeps that run: its own tables (the same as version 16's), the same rows
        SqliteDataStore v15 = new SqliteDataStore(new DatabaseContextWrapper(app), null, new DeflateCodec(), null, null);
        v15.initialize();
        v15.tsDatabase.execSQL("ATTACH DATABASE ? AS v16", new Object[]{v16.tsDatabase.getPath()});
        for (String table : new String[]{"Property", "Synevel", "Question", "ReplySynevel", "ReplyQuestion"}) {
            v15.tsDatabase.execSQL("INSERT INTO " + table + " SELECT * FROM v16." + table);
        }
        v15.tsDatabase.execSQL("DETACH DATABASE v16");
        v15.tsHelper.close();
        v15.mdHelper.close();
        String[] v16Files = {v16.tsDatabase.getPath(), v16.mdDatabase.getPath()};
        v16.tsDatabase.close();
        v16.mdDatabase.close();
        assertTrue(new File(v16Files[0]).delete() && new File(v16Files[1]).delete());

        // the next start migrates it; the main menu lists the form with no server to sync from
        long user = run.get().session.managerFactory.pushProxy.userId;
        ActivityController<LauncherActivity> controller = launchMigrates(app, "data_V15TS.db", user);
        for (int i = 0; i < 20 && !Start.shown(controller).contains("Inspections"); i++) {
            Start.wait(controller, 500);
        }
        MainMenuTest.tap(controller, "Inspections", "Site check");
        // the reply is there: the next sync uploads it
        sync.start();
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Start.wait(controller, 1500);
        Start.find(Start.top(controller.get()), "MAIN_MENU_BUTTON_0").performClick();
        Start.wait(controller, 5000);
        String uploaded = sync.requests.toString();
        assertTrue(uploaded, uploaded.contains("All fine"));
    }

    @Test
    public void version14FormAndReplyAreThereAfterTheMigration() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.storage.document.SqliteDataStore v14 = version14Store(app);
        // a form as version 14 keeps it: its definition in the layout its reader (Synevel.parse) reads
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        BlobUtils.writeInt(1, out);
        out.writeBoolean(true);
        BlobUtils.writeInt(0, out);
        BlobUtils.writeInt(0, out);
        BlobUtils.writeBytes(new byte[0], out);
        BlobUtils.writeInt(0, out);
        out.writeByte(0);
        out.writeByte(0);
        BlobUtils.writeBytes(new byte[0], out);
        out.writeByte(0);
        BlobUtils.writeBytes(new byte[0], out);
        BlobUtils.writeBytes(new byte[0], out);
        out.writeBoolean(false);
        out.writeByte(0);
        BlobUtils.writeBytes(new byte[0], out);
        out.writeBoolean(false);
        BlobUtils.writeString("Old check", out);
        for (int i = 0; i < 7; i++) {
            BlobUtils.writeBytes(new byte[0], out);
        }
        BlobUtils.writeInt(1, out);
        BlobUtils.writeBytes(new byte[0], out);
        out.writeByte(0);
        BlobUtils.writeBytes(new byte[0], out);
        out.writeByte(0);
        out.writeBoolean(false);
        out.writeByte(0);
        ContentValues synevel = new ContentValues();
        synevel.put("synevelUID", 1700);
        synevel.put("synevelCount", 1);
        synevel.put("flag", 0);
        synevel.put("compressedData", new DeflateCodec().encode(bytes.toByteArray()));
        v14.tsDatabase.insertOrThrow("Synevel", null, synevel);
        // and a finished reply to it, header and answer in the layouts the migration reads
        bytes.reset();
        out.writeByte(0);
        BlobUtils.writeBytes(new byte[0], out);
        BlobUtils.writeBytes(new byte[0], out);
        BlobUtils.writeInt(1, out);
        BlobUtils.writeDate(new java.util.Date(), out);
        BlobUtils.writeInt(1, out);
        BlobUtils.writeInt(1, out);
        for (int i = 0; i < 64; i++) {
            BlobUtils.writeBytes(null, out);
        }
        ContentValues reply = new ContentValues();
        reply.put("synevelUID", 1700);
        reply.put("countNo", 1);
        reply.put("questionNum", 0);
        reply.put("previousQuestionNum", -1);
        reply.put("qCountNorm", 1);
        reply.put("qCountAbs", 1);
        reply.put("flag", 1);
        reply.put("uploadPrio", 0);
        reply.put("compressedData", new DeflateCodec().encode(bytes.toByteArray()));
        v14.tsDatabase.insertOrThrow("ReplySynevel", null, reply);
        bytes.reset();
        BlobUtils.writeInt(0, out);
        BlobUtils.writeInt(0, out);
        BlobUtils.writeInt(0, out);
        BlobUtils.writeDate(new java.util.Date(), out);
        BlobUtils.writeInt(1, out);
        BlobUtils.writeInt(0, out);
        BlobUtils.writeString("1", out);
        out.writeByte(0);
        BlobUtils.writeString("All fine", out);
        byte[] trailer = new DeflateCodec().encode(bytes.toByteArray());
        bytes.reset();
        BlobUtils.writeString("1", out);
        ContentValues answer = new ContentValues();
        answer.put("synevelUID", 1700);
        answer.put("countNo", 1);
        answer.put("questionNum", 0);
        answer.put("parameterValues", "");
        answer.put("qCountNorm", 1);
        answer.put("numItems", 1);
        answer.put("data", bytes.toByteArray());
        answer.put("dataChunkNum", 0);
        answer.put("invalidationMask", BlobUtils.encodeLong(0));
        answer.put("compressedData", trailer);
        v14.tsDatabase.insertOrThrow("ReplyQuestion", null, answer);
        v14.init();
        sync.stop();
        ActivityController<LauncherActivity> controller = launchMigrates(app, "data_V14TS.db", 7);
        // the store had no language: it is asked for, then the main menu lists the form with no server to sync from
        MainMenuTest.tap(controller, "English", "Old check");
        StorageDatabase store = (StorageDatabase) controller.get().session.managerFactory.dataAccess;
        assertEquals(1, store.size());
        // the reply is there: the next sync uploads it
        sync.start();
        Start.find(Start.top(controller.get()), "MAIN_MENU_BUTTON_0").performClick();
        Start.wait(controller, 5000);
        String uploaded = sync.requests.toString();
        assertTrue(uploaded, uploaded.contains("reply: synevel 1700, run 1") && uploaded.contains("All fine"));
    }

    /** Starts the app on the old store: the migration dialog shows, the old files go, the user stays. */
    ActivityController<LauncherActivity> launchMigrates(Application app, String oldFile, long user) throws Exception {
        assertTrue(new File(app.getFilesDir(), oldFile).exists());
        ActivityController<LauncherActivity> controller = Start.launch();
        Start.wait(controller, 3000);
        boolean dialog = false;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            dialog |= shown instanceof ProgressDialog && ((ProgressDialog) shown).titleView.getText().toString().contains("migrated");
        }
        assertTrue(dialog);
        assertFalse(new File(app.getFilesDir(), oldFile).exists());
        assertTrue(new File(app.getFilesDir(), "data_V16TS.db").exists());
        // the user is kept, and the migration is logged for the next upload
        assertEquals(user, controller.get().session.managerFactory.pushProxy.userId);
        StorageDatabase store = (StorageDatabase) controller.get().session.managerFactory.dataAccess;
        assertEquals(705, store.dataContainerStore.loadRecentErrors(10)[0].code);
        return controller;
    }
}
