/*
 * Runs as a scheduled job that writes a timestamped line to logs/test.log, then drives
 * ViewFactory's periodic task cycle when it is enabled. It also sends a refresh event to the
 * current screen and restarts a running GPS capture. The first three stages each have their own
 * try block, so a failure in one does not stop the next.
 */
package app.job;

import android.content.Context;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.util.Log;

import app.camera3.ClientProxy;
import app.files.StorageUtil;
import app.location.LocationSource;
import app.location.LocationTask;
import net.valvovik.FileConnection;
import app.synevel.screen.DeviceSettings;
import com.evernote.android.job.Job;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

import java.io.File;
import java.io.OutputStream;

public class LogJob extends Job {
    @Override
    public Result onRunJob(Params params) {

        Context context = getContext();

        String logString = "AndroidJob: " + LogFormatter.formatTimestamp(System.currentTimeMillis());


        try {
            String msg = LogFormatter.formatTimestamp(System.currentTimeMillis()) +
                    " [" + "JOB" + "]" + "\t" + logString + "\n";


            //write all logs on some file
            File dirLogs = null;

            // Uses external storage when StorageUtil says so, otherwise the app's private file
            // storage.
            if(StorageUtil.getExternalStorageFlag(context)){
                dirLogs = StorageUtil.getExternalFilesDir(context);
            }else{
                dirLogs = context.getFileStreamPath("");
            }

            dirLogs = new File(dirLogs, "logs");
            if (!dirLogs.exists()) {
                dirLogs.mkdir();
            }

            File logFile = new File(dirLogs, "test.log");
            FileConnection fconn = new FileConnection(logFile.getAbsolutePath(), (short) 5);
            OutputStream out = fconn.openOutputStream();

            out.write(msg.getBytes());

            // Closing the connection ends the write; the stream is not closed separately.
            fconn.close();

        } catch (Exception e) {
        }
        try {
            // The order is fixed: prepare, process pending work, flush it, then schedule the next
            // run.
            if (ViewFactory.isPeriodicTaskEnabled(getContext())) {
                ViewFactory.prepareTask(getContext());
                ViewFactory.processPending(getContext());
                ViewFactory.flushPending(getContext());
                ViewFactory.scheduleTask(getContext(), 0, false);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        try {
            // A screen manager that is not a DeviceSettings throws ClassCastException here, which
            // is caught and logged below.
            DeviceSettings obj = (DeviceSettings) ClientProxy.getInstance().getScreenManager();
            if(obj != null) {
                int currentScreen = obj.sceneId;
                if (obj.loadingListener != null) {
                    // 248: refresh event
                    obj.loadingListener.handleEvent(currentScreen, 248, null);
                }
            }
        } catch (Exception ex) {
            StringUtils2.logException(ex, StringUtils2.newBuilder("sendRefreshEvent Exception: "), "android_job_tag");
        }

        checkGPSCapture();
        return Result.SUCCESS;
    }

    /**
     * Restarts capture only when it is running: it stops, resets and cancels the old task, then
     * starts a new LocationTask on the thread pool so it does not wait behind other AsyncTasks. It
     * needs a non-null activity on the proxy.
     */
    private void checkGPSCapture() {
        ClientProxy clientProxy = ClientProxy.getInstance();
        Log.i("android_job_tag", "checkGPSCapture() acmeClientProxy = " + clientProxy);
        if (clientProxy != null) {
            LocationManager locationManager = (LocationManager) clientProxy.activity.getSystemService(Context.LOCATION_SERVICE);
            LocationSource locationSource = LocationSource.getInstance(locationManager);
            if (locationSource.running) {
                Log.i("android_job_tag", "GPS is running");
                locationSource.stopCapture();
                locationSource.resetCapture();
                locationSource.cancelTask();
                locationSource.task = new LocationTask();
                locationSource.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, locationSource);
            }else {
                Log.i("android_job_tag", "GPS is NOT running");
            }
        }
    }
}
