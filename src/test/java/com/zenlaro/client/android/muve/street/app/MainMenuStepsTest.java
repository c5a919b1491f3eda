package com.zenlaro.client.android.muve.street.app;

import android.view.KeyEvent;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.dns.reply.FlaggedSynevel;
import app.session.SessionContext;
import stubs.push.PushServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The main menu's automatic steps (MainMenuCategoryState.resolveFirstStep) and the syncs for
 * single forms: a queued form and a due interval start a sync when the menu shows, a timed form
 * starts when due; a pushed form that is still pending is fetched when it is started.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuStepsTest {

    @Rule
    public final Start.Served sync = new Start.Served();
    ActivityController<LauncherActivity> app;
    SessionContext session;

    @Before
    public void start() throws Exception {
        app = Start.mainMenu();
        session = app.get().session.managerFactory;
    }

    /** Waits until the stand-in has taken the number of requests (at most 10 s); the last one. */
    String requests(int count) throws Exception {
        for (int i = 0; i < 20 && sync.requests.size() < count; i++) {
            Start.wait(app, 500);
        }
        assertEquals(count, sync.requests.size());
        return sync.requests.get(count - 1);
    }

    void back() throws Exception {
        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Start.wait(app, 1500);
    }

    @Test
    public void aQueuedFormGoesUpWithTheNextMenu() throws Exception {
        int before = sync.requests.size();
        // as a closed run of it queues it (SynevelTransitionCommitState)
        session.synevelManager.createItem(200, true);
        Start.tap(app, "Inspections");
        String request = requests(before + 1);
        assertTrue(request, request.contains("mode 20,") && request.contains("pending [200]"));
        // sent: the menu starts no other sync
        back();
        Start.wait(app, 2000);
        assertEquals(before + 1, sync.requests.size());
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Main menu"));
    }

    @Test
    public void aDueIntervalStartsASync() throws Exception {
        int before = sync.requests.size();
        session.pushProxy.autosyncInterval = 600000;
        Start.tap(app, "Inspections");
        Start.wait(app, 2000);
        assertEquals(before, sync.requests.size());
        // the last sync ten minutes ago: the next showing of the menu syncs
        session.pushProxy.lastSyncTime = System.currentTimeMillis() - 600000;
        back();
        assertTrue(requests(before + 1), requests(before + 1).contains("mode 17,"));
    }

    @Test
    public void aPendingFormIsFetchedWhenStarted() throws Exception {
        int before = sync.requests.size();
        session.pushManager.deliver(new FlaggedSynevel[] {PushServer.form(100, "Site check")}, false);
        Start.tap(app, "Inspections");
        Start.tap(app, "Site check");
        String request = requests(before + 1);
        assertTrue(request, request.contains("mode 18,") && request.contains("pending [100]"));
        // fetched, the form opens at its first question
        for (int i = 0; i < 10 && !Start.shown(app).contains("Anything to report about the site?"); i++) {
            Start.wait(app, 500);
        }
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Anything to report about the site?"));
    }

    @Test
    public void aTimedFormStartsWhenDue() throws Exception {
        int before = sync.requests.size();
        // form 200 due in six seconds: the menu's timer starts it then (event 232)
        session.synevelManager.timeouts.put(200, System.currentTimeMillis() + 6000);
        Start.tap(app, "Inspections");
        back();
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Main menu"));
        for (int i = 0; i < 16 && !Start.shown(app).contains("Was the delivery complete?"); i++) {
            Start.wait(app, 500);
        }
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Was the delivery complete?"));
        assertEquals(before, sync.requests.size());
    }
}
