package com.zenlaro.client.android.muve.street.app;

import android.app.Application;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.zenlaro.client.android.app.RestartReceiver;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;

import app.files.StorageUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The periodic job that the launcher schedules, run as android-job runs it: its log line and the pending uploads;
 * the restart alarm while the main menu (a grid screen) shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodicJobTest {

    @Rule
    public final Start.Served sync = new Start.Served();

    /** One launch a test class: the app keeps its own static state for the rest of the JVM. */
    @Test
    public void theScheduledJobAndTheRestartAlarm() throws Exception {
        ActivityController<LauncherActivity> controller = Start.launch();
        Start.wait(controller, 3000);
        Start.find(Start.top(controller.get()), "English").performClick();
        Start.wait(controller, 5000);
        assertTrue(Start.shown(controller).contains("Main menu"));

        Application app = RuntimeEnvironment.getApplication();
        JobRequest scheduled = JobManager.instance().getAllJobRequestsForTag("android_job_tag").iterator().next();
        JobProxy.Common platform = new JobProxy.Common(app, new JobCat("test"), scheduled.getJobId());
        assertEquals(Job.Result.SUCCESS, platform.executeJobRequest(platform.getPendingRequest(true, true), null));
        File logs = StorageUtil.getExternalStorageFlag(app) ? StorageUtil.getExternalFilesDir(app) : app.getFileStreamPath("");
        String log = new String(Files.readAllBytes(new File(logs, "logs/test.log").toPath()));
        assertTrue(log, log.contains(" [JOB]\tAndroidJob: "));
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals("com.zenlaro.client.android.services.UploadService", upload.getComponent().getClassName());
        Start.wait(controller, 1000);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = restartAlarm(alarms);
        assertEquals(30000L, alarm.getIntervalMs());
        new RestartReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        Intent front = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), front.getComponent().getClassName());
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

        controller.newIntent(new Intent().putExtra("SYNEVEL_ID", 100).putExtra("NOTIFICATION_START", true));
        for (int i = 0; i < 10 && !Start.shown(controller).contains("Anything to report about the site?"); i++) {
            Start.wait(controller, 500);
        }
        assertTrue(Start.shown(controller).contains("Anything to report about the site?"));
        assertNull(restartAlarm(alarms));
    }

    static ShadowAlarmManager.ScheduledAlarm restartAlarm(AlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(RestartReceiver.class.getName())) {
                return alarm;
            }
        }
        return null;
    }
}
