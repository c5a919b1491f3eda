package com.zenlaro.client.android.app;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evernote.android.job.JobManager;
import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.job.JobCreator;
import stubs.sync.SyncServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The network comes back: what waits is sent (uploads) and loaded (push notifications), and a sync job is scheduled. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {

    @Test
    public void sendsAndLoadsWhatWaits() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobManager.create(app).addJobCreator(new JobCreator());
        new NetworkStateReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 50 && JobManager.instance().getAllJobRequestsForTag("android_job_tag").isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertFalse(JobManager.instance().getAllJobRequestsForTag("android_job_tag").isEmpty());
        assertEquals("com.zenlaro.client.android.services.UploadService", shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent load = shadowOf(app).getNextStartedService();
        assertEquals("com.zenlaro.client.android.push.PushListenerService", load.getComponent().getClassName());
        assertTrue(load.getBooleanExtra("BOOT_COMPLETED_FLAG", false));
    }

    /** The app comes back to the front (its push service bound again): a connectivity change still starts the push service once. */
    @Test
    public void appBoundAgainStartsThePushServiceOnce() throws Exception {
        SyncServer sync = Start.serve();
        try {
            ActivityController<LauncherActivity> app = Start.mainMenu();
            app.pause().stop().restart().start().resume();
            Start.wait(app, 500);
            Application application = RuntimeEnvironment.getApplication();
            application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            int starts = 0;
            for (Intent started; (started = shadowOf(application).getNextStartedService()) != null; ) {
                // the manifest's receiver loads what waits (the flag); the bound app's receiver only starts it
                if (started.getComponent().getClassName().endsWith("PushListenerService") && !started.getBooleanExtra("BOOT_COMPLETED_FLAG", false)) {
                    starts++;
                }
            }
            assertEquals(1, starts);
        } finally {
            sync.server.stop(0);
        }
    }
}
