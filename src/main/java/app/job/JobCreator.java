/*
 * Maps the tag "android_job_tag" to a fresh LogJob for the android-job scheduler; every other tag
 * returns null.
 */
package app.job;

import com.evernote.android.job.Job;

public class JobCreator implements com.evernote.android.job.JobCreator {
    @Override
    public Job create(String tag) {
        switch (tag) {
            case "android_job_tag":
                return new LogJob();
            default:
                return null;
        }
    }
}
