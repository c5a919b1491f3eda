package com.zenlaro.client.android.muve.street.app;

import android.content.Intent;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A deep link's action is a start command (StartupDelegate.handleCommand): each reaches what it names. */
@RunWith(RobolectricTestRunner.class)
public class StartCommandTest {

    @Rule
    public final Start.Served sync = new Start.Served();
    @Rule
    public final Start.Exits exits = new Start.Exits();

    /** Starts the launcher with the link and waits until the screen shows the text. */
    ActivityController<LauncherActivity> open(String link, String text) throws Exception {
        return open(Start.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link))), text);
    }

    /** Waits until the launched app shows the text (at most 30 s). */
    ActivityController<LauncherActivity> open(ActivityController<LauncherActivity> app, String text) throws Exception {
        for (int i = 0; i < 60 && !Start.shown(app).contains(text); i++) {
            Start.wait(app, 500);
        }
        return app;
    }

    /** Opens the link and returns the exit codes the app ended its process with so far. */
    List<Integer> exits(String link) throws Exception {
        open(link, "Main menu");
        return exits.codes;
    }

    @Test
    public void syncSyncsThenEndsTheApp() throws Exception {
        assertEquals(Arrays.asList(0), exits("zenlaro://?action=sync"));
        assertEquals(sync.requests.toString(), 1, sync.requests.size());
    }

    @Test
    public void syncSilentSyncsAsTheUserThenEndsTheApp() throws Exception {
        assertEquals(Arrays.asList(0), exits("zenlaro://?action=registersyncsilent&7&AB"));
        assertEquals(sync.requests.toString(), 1, sync.requests.size());
        assertTrue(sync.requests.toString(), sync.requests.toString().contains("user 7,"));
        assertEquals(Arrays.asList(0, 0), exits("zenlaro://?action=syncsilent"));
        assertEquals(sync.requests.toString(), 2, sync.requests.size());
    }

    @Test
    public void startSyncsToTheMainMenu() throws Exception {
        ActivityController<LauncherActivity> app = open("zenlaro://?action=start", "English");
        Start.tap(app, "English");
        assertTrue(Start.shown(open(app, "Main menu")).contains("Inspections"));
        assertEquals(sync.requests.toString(), 1, sync.requests.size());
    }

    @Test
    public void categoryOpensTheCategory() throws Exception {
        List<String> shown = Start.shown(open("zenlaro://?action=registercategory&7&AB&Inspections", "Site check"));
        assertTrue(shown.toString(), shown.contains("Inspections") && !shown.contains("Delivery"));
        // -register set no language: the sync before the category asks for it first
        ActivityController<LauncherActivity> app = open("zenlaro://?action=categoryforce&Logistics", "English");
        Start.tap(app, "English");
        assertTrue(Start.shown(open(app, "Delivery")).contains("Logistics"));
        assertTrue(Start.shown(open("zenlaro://?action=category&Inspections", "Site check")).contains("Inspections"));
    }

    @Test
    public void categoryBeforeAnyFormIsStoredSyncsAll() throws Exception {
        // a fresh store has no category yet: -category falls back to the whole sync (language first), -categoryforce ends
        assertTrue(Start.shown(open("zenlaro://?action=category&Inspections", "English")).contains("English"));
        Intent force = new Intent(Intent.ACTION_MAIN).putExtra("arguments", new String[]{"-categoryforce", "Inspections"});
        assertTrue(open(Start.launch(force), "Main menu").get().isFinishing());
    }

    @Test
    public void registerExecuteOpensTheForm() throws Exception {
        assertTrue(Start.shown(open("zenlaro://?action=registerexecute&7&AB&100", "Remarks")).contains("Anything to report about the site?"));
        assertTrue(sync.requests.toString(), sync.requests.toString().contains("user 7,"));
        assertTrue(Start.shown(open("zenlaro://?action=executeforce&200", "Delivered")).contains("Was the delivery complete?"));
        assertTrue(Start.shown(open("zenlaro://?action=registerexecuteforce&8&AB&200", "Delivered")).contains("Was the delivery complete?"));
        assertTrue(sync.requests.toString(), sync.requests.toString().contains("user 8,"));
    }

    @Test
    public void wrongCommandsTakeTheCodesPath() throws Exception {
        // an unknown command syncs all (the first run asks for the language)
        assertTrue(Start.shown(open("zenlaro://?action=bogus", "English")).contains("English"));
        // an incomplete one given as extras ends the launcher
        Intent incomplete = new Intent(Intent.ACTION_MAIN).putExtra("arguments", new String[]{"-register", "7"});
        assertTrue(open(Start.launch(incomplete), "Main menu").get().isFinishing());
        // a malformed one is reported (ErrorDao), and the report goes up with the next sync
        Start.wait(Start.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("zenlaro://?action=register&x&AB"))), 3000);
        exits("zenlaro://?action=sync");
        assertTrue(sync.requests.toString(), sync.requests.toString().contains("code 1, message For input string: \"x\""));
    }

    @Test
    public void registerSyncsAsTheUser() throws Exception {
        assertTrue(Start.shown(open("zenlaro://?action=register&7&AB", "Main menu")).contains("Inspections"));
        assertTrue(sync.requests.toString(), sync.requests.toString().contains("user 7,"));
    }

    @Test
    public void infoOpensTheInfoMenu() throws Exception {
        assertTrue(Start.shown(open("zenlaro://?action=info", "Info")).contains("http://127.0.0.1:8180/sync"));
    }

    @Test
    public void optionsOpensTheOptions() throws Exception {
        assertTrue(Start.shown(open("zenlaro://?action=options", "Options")).contains("Automatic sync"));
    }

    @Test
    public void executeOpensTheForm() throws Exception {
        assertTrue(Start.shown(open("zenlaro://?action=register&7&AB", "Main menu")).contains("Inspections"));
        assertTrue(Start.shown(open("zenlaro://?action=execute&100", "Remarks")).contains("Anything to report about the site?"));
    }
}
