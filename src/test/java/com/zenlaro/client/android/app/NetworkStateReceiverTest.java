package com.zenlaro.client.android.app;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.evernote.android.job.JobManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.job.JobCreator;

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
}
