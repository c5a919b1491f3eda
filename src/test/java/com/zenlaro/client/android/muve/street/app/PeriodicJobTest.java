package com.zenlaro.client.android.muve.street.app;

import android.app.Application;
import android.content.Intent;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import app.files.StorageUtil;
import stubs.sync.SyncServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The periodic job that the launcher schedules, run as android-job runs it: its log line and the pending uploads. */
@RunWith(RobolectricTestRunner.class)
public class PeriodicJobTest {

    SyncServer sync;

    @Before
    public void serve() throws Exception {
        try {
            sync = new SyncServer(SyncServer.PORT, new File("stubs/host/sync-data.txt")).start();
        } catch (java.io.IOException e) {
            System.out.println("[sync server: " + e.getMessage() + "; using the one already running]");
        }
    }

    @After
    public void stop() {
        if (sync != null) {
            sync.server.stop(0);
        }
    }

    @Test
    public void theScheduledJobLogsAndSendsWhatWaits() throws Exception {
        ActivityController<LauncherActivity> controller = Start.launch();
        Start.wait(controller, 3000);
        Start.find(Start.top(controller.get()), "English").performClick();
        Start.wait(controller, 5000);

        Application app = RuntimeEnvironment.getApplication();
        JobRequest scheduled = JobManager.instance().getAllJobRequestsForTag("android_job_tag").iterator().next();
        JobProxy.Common platform = new JobProxy.Common(app, new JobCat("test"), scheduled.getJobId());
        assertEquals(Job.Result.SUCCESS, platform.executeJobRequest(platform.getPendingRequest(true, true), null));

        File logs = StorageUtil.getExternalStorageFlag(app) ? StorageUtil.getExternalFilesDir(app) : app.getFileStreamPath("");
        String log = new String(Files.readAllBytes(new File(logs, "logs/test.log").toPath()));
        assertTrue(log, log.contains(" [JOB]\tAndroidJob: "));
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals("com.zenlaro.client.android.services.UploadService", upload.getComponent().getClassName());
    }
}
