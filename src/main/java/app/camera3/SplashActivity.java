/*
 * Sets up a full-screen splash screen and then starts the app's loading thread. Along the way it
 * schedules a periodic background job, runs a one-time cleanup of data files, and builds the
 * request configuration and shared client proxy. It styles the splash image and progress bar from
 * the splash configuration, then asks for storage permissions; either answer leads to
 * startLoading. The activity also serves as the record store, where each database method opens and
 * releases the shared DatabaseManager. It routes results of launched activities to callbacks held
 * in the ClientProxy by request code, turns incoming intents into session events, and talks to the
 * push and external-event services through Messengers that are bound on start and unbound on stop
 * or destroy.
 */
package app.camera3;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import app.session.engine.ShutdownAction;
import app.session.engine.RequestConfig;
import app.session.engine.StartupDelegate;
import app.session.engine.NamedPayload;
import app.session.engine.SimplePayload;
import app.session.engine.ExternalEvent;
import app.session.engine.SessionControl;
import app.controller.event.SyncEventHandler;
import app.engine.data.access.storage.records.RecordView;
import app.dns.reply.FlaggedSynevel;
import app.dns.reply.records.FlagRecord;
import app.connect.ServiceRegistry;
import app.connect.SplashScreenConfig;
import app.connect.DeflateCodec;
import app.bluetooth.BluetoothEnabler;
import app.synevel.screen.AbstractScreen;
import app.synevel.screen.DeviceSettings;
import app.synevel.screen.KeyHandler;
import app.synevel.screen.ScreenFactory;
import app.screen.base.ContentViewFactory;
import app.calendar.view.CaptureImageScreen;
import app.data.sqlite.DatabaseManager;
import app.data.sqlite.NotificationDatabaseHelper;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.ui.input.ViewStyles;
import app.ui.input.DisplayUtils;
import app.ui.input.EditTextUtils;
import app.ui.input.KeyboardUtils;
import app.ui.form.group.ProgressDialog;
import app.push.notify.NotificationHelper;
import app.job.JobCreator;
import app.ssl.dialog.StateObservable;
import app.ssl.dialog.CrashReporter;
import app.ssl.dialog.DialogController;
import app.util.ByteUtils;
import app.location.source.LocationSourceManager;
import app.camera3.options.AppFlags;
import app.session.ResetHelper;
import app.ssl.dialog.DelayHandler;
import app.ssl.dialog.DelayedView;
import app.ssl.dialog.SslWebView;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

import com.inthecheesefactory.thecheeselibrary.widget.AdjustableImageView;
import com.zenlaro.client.android.app.RestartReceiver;
import com.zenlaro.client.android.extevents.ExternalEventListenerService;
import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.push.PushListenerService;
import com.zenlaro.client.android.services.UploadService;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;
import androidx.core.view.GestureDetectorCompat;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Abstract host activity whose subclasses supply the signature bytes, the core, the content-view
 * controller and phase changes, while this class owns startup, lifecycle, service bindings and
 * record storage.
 */
public abstract class SplashActivity extends BaseActivity implements ShutdownAction, ResultMarker, StateMarker, RecordView
{
   /**
    * Process-wide handle of the restart alarm; cancelRestartAlarm clears it to null after
    * cancelling the alarm.
    */
   public static PendingIntent        pendingRestartIntent;

   public static final String   TAG        = SplashActivity.class.getSimpleName();

   /**
    * Intent actions that onNewIntent accepts for external execution; an action must equal one of
    * these exactly (via equalsSafe) before any payload is built.
    */
   public static final String[] actionNames = //
   {
      "category",
      "categoryforce",
      "execute",
      "executeforce" //
   };

   /**
    * The no-argument Handler binds to the looper of the thread that constructs the activity.
    */
   public final Handler mainHandler = new Handler();
   /**
    * Read by bindPushService, onNewIntent and both message handlers, and set to null in onDestroy;
    * most readers check it for null before use.
    */
   public StartupDelegate session;

   /**
    * Built once in onCreate, then shared with PropertiesStore, ClientProxy and the DeviceSettings
    * created in startLoading.
    */
   public RequestConfig settings;

   /**
    * onDestroy calls getEngine().shutdown() on this during teardown.
    */
   public ServiceRegistry layoutHandler;
   /**
    * Created by startLoading and disposed then set to null in onDestroy; onNewIntent and the swipe
    * listener read its sceneId, loadingListener and activeScreen.
    */
   public DeviceSettings splashController;
   /**
    * Supplies the splash background and progress colors, the splash bitmap and the image fit read
    * in onCreate.
    */
   public SplashScreenConfig imageController;
   public PropertiesStore            pushManager;
   /**
    * Points at the process-wide ClientProxy.instance, which onCreate creates only when none
    * exists, so a recreated activity reuses the existing proxy.
    */
   public ClientProxy                sharedState;
   /**
    * When null, onKeyDown and onKeyUp return false and the key event is not consumed here.
    */
   public KeyHandler                 keyHandler;

   /**
    * If set when the activity is destroyed, it is cast to DeviceSettings so its rotation observer
    * can be unregistered.
    */
   public ComponentHost            host;
   /**
    * Receives onPause and onResume before the superclass calls run.
    */
   public LifecycleListener        lifecycleCallbacks;
   public GestureDetectorCompat gestureDetector;
   /**
    * A StartupThread started at maximum priority by startLoading.
    */
   public Thread                     loaderThread;

   /**
    * getAllItems clears the flag of the record whose muid equals this value; with the default of
    * -1, only a record with muid -1 would match.
    */
   public int                        currentId = -1;
   /**
    * Soft input mode saved when an action mode starts, so onActionModeFinished can restore it.
    */
   public int                        softInputMode;
   /**
    * Action menu view of the current action mode, found in onActionModeStarted and passed to
    * handleTouchOutside on every touch.
    */
   public View                       actionBarView;
   /**
    * Observable that tells its observers whether an action mode is active; startLoading registers
    * the controller's host observer on it.
    */
   public StateObservable            activityState;
   public final DialogController     dialogController = new DialogController();
   /** Main-thread handlers of the delayed focus work of input fields and text screens. */
   public final DelayedView          delayedView      = new DelayedView();
   public final DelayHandler         delayHandler     = new DelayHandler();
   /** Posts the clearing of a field's focus; marked destroyed with the activity. */
   public final SslWebView           privacyPolicyView = new SslWebView();
   /** The view last set as the activity's content. */
   public View                       contentView;

   /**
    * Styled in onCreate and handed to the DeviceSettings built in startLoading.
    */
   public SmoothProgressBar        progressBar;

   public NotificationManager notificationManager;

   /**
    * Given to the bound push service as its clientMessenger; its handler is created while the
    * activity is constructed, so push messages are processed on that thread.
    */
   public final Messenger                    mMessenger      = new Messenger(new IncomingPushHandler());

   public PushListenerService        pushService;

   /**
    * Becomes true once pushConnection receives the local binder, and false on disconnect or when
    * onStop unbinds; it gates every access to pushService.
    */
   public boolean                    serviceBound    = false;

   // Used to receive messages from the Service
   public final Messenger                    mService         = new Messenger(new IncomingReplyHandler());

   /**
    * Set by mConnection; gates the replies of IncomingReplyHandler and the unbindService call in
    * onDestroy.
    */
   public boolean                    serviceConnected = false;

   /**
    * Messenger over the external-event service binder, used to register and unregister mService as
    * the reply target.
    */
   public Messenger                  replyMessenger;

   /**
    * sendToService does nothing while this is null.
    */
   public Messenger                  serviceMessenger;

   /**
    * Captured in onCreate so the full-screen flags can be reapplied from the visibility listener
    * and onWindowFocusChanged.
    */
   public View                       decorView;

   /**
    * Order matters: the crash handler and window flags come first, then job scheduling and the
    * one-time cleanup, then the layout and configuration, and last the permission request whose
    * callbacks need settings, progressBar and activityState to be set already.
    */
   @Override
   public void onCreate(final Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // Installed as the default handler for uncaught exceptions on every thread of the process,
      // before any other setup can throw.
      Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));

      decorView = getWindow().getDecorView();

      // The flags and the visibility listener are applied only from KitKat on; older versions keep
      // the default window.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
      {
         ViewStyles.setSystemUiFlags(decorView, 4098);
         // re-apply the full screen flags as soon as the system bars come back
         decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
         {
            @Override
            public void onSystemUiVisibilityChange(int visibility)
            {
               // The flags are reapplied only when bit 4 of the new visibility is clear; while
               // that bit is still set, the listener does nothing.
               if((visibility & 4) == 0)
               {
                  ViewStyles.setSystemUiFlags(SplashActivity.this.decorView, 4098);
               }
            }
         });
      }

      JobManager mJobManager = JobManager.create(this);
      // Cancelling every job before adding the creator and scheduling means each launch leaves one
      // periodic request instead of adding another beside the earlier ones.
      mJobManager.cancelAll();
      mJobManager.addJobCreator(new JobCreator());

      // The tag given here is the one the registered JobCreator receives when the job is due.
      JobRequest.Builder jobBuilder = new JobRequest.Builder("android_job_tag");
      TimeUnit unit = TimeUnit.MINUTES;
      long intervalMs = unit.toMillis(15L); //Every 15 minutes
      long flexMs = unit.toMillis(5L);    //Backoff/catchup zone of 5 minutes
      jobBuilder.setPeriodic(intervalMs, flexMs);
      jobBuilder.build().schedule();


      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

      boolean needToReset = pref.getBoolean("resetSwiftData", false);

      Log.i("LOG_TAG", "dontReset: " + needToReset);
      // The cleanup runs only while the preference is false or absent; because true is committed
      // synchronously before any file is deleted, the cleanup happens at most once, even if a
      // deletion fails.
      if(!needToReset) {
         SharedPreferences.Editor editor = pref.edit();

         editor.putBoolean("resetSwiftData", true);
         editor.commit();

         // Lists only the top level of the app's data directory; a subdirectory is skipped by the
         // isFile test even if its name matches a prefix.
         File [] filelist = new File(getApplicationInfo().dataDir).listFiles();
         for (int i=0; i< filelist.length; i++) {
            // A file is deleted when its name starts with "anchoring-" or "storage-"; the result
            // of each delete is only logged.
            if((filelist[i].isFile()) && (filelist[i].getName().startsWith("anchoring-") || filelist[i].getName().startsWith("storage-"))){
               boolean ok = filelist[i].delete();
               Log.i("LOG_TAG", "removed: " + ok);
            }
         }
      }

      int appMode = AppFlags.mode;

      // Seta lo splash layout
      setContentView(R.layout.splash_screen);

      // Must exist before startLoading runs, because startLoading adds the controller's observer
      // to it.
      this.activityState = new StateObservable();

      // For the refresh alarm action with the background extra set to true, the task moves to the
      // back at once while setup continues.
      if(null != getIntent() && null != getIntent().getAction())
      {
         if(getIntent().getAction().equalsIgnoreCase("autosyncrefreshAlarmDEMO")
                 && getIntent().getBooleanExtra("background", false))
         {
            moveTaskToBack(true);
         }
      }


      // The subclass supplies the bytes as a list, which is copied element by element into a
      // primitive array for RequestConfig.
      List<Byte> bytes = loadSignatureBytes(this);

      int size = bytes.size();

      byte[] array = new byte[size];

      for (int i = 0; i < size; i++) {
         array[i] = bytes.get(i);
      }

      // Camera availability is taken from the package manager, so the configuration reflects the
      // device it runs on.
      boolean hasCam = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
      // The positional flags are passed as they stand; the only values computed in this method are
      // the signature array and the camera flag.
      this.settings = new RequestConfig(new TaskRunner(), false, //
                               true, //
                               true, //
                               1, //
                               true, //
                               false, //
                               true, //
                               true, //
                               false, //
                               (byte) 11, //
                               array, //
                               hasCam, //
                               true);

      // Wraps the settings and this activity; both the ClientProxy and the SplashScreenConfig are
      // built on it.
      this.pushManager = new PropertiesStore(settings, this);

      // Creates the shared proxy only on the first launch in the process; later activities pick up
      // the existing instance below.
      if(ClientProxy.instance == null)
      {
         ClientProxy.instance = new ClientProxy(this, this, pushManager, settings);
      }
      this.sharedState = ClientProxy.instance;

      this.imageController = new SplashScreenConfig(this, pushManager);

      AdjustableImageView image = findViewById(R.id.SplashImageView);

      LinearLayout   bg            = findViewById(R.id.SplashBackgroundView);
      bg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
      // The string argument is the default handed to the config lookup; the returned color string
      // is parsed and then turned into an ARGB int.
      int            bgcolor        = ByteUtils.toColorInt(ByteUtils.parseColor(imageController.getBackgroundColor("#ffaa00")));

      LinearLayout layout = findViewById(R.id.SplashLayout);
      layout.setBackgroundColor(bgcolor);

      // Touches are dropped while another visible window covers the splash layout.
      layout.setFilterTouchesWhenObscured(true);

      progressBar = findViewById(R.id.SplashProgressBar);

      // Same parse-and-convert path as the background color, with its own default string.
      int    progressColor    = ByteUtils.toColorInt(ByteUtils.parseColor(imageController.getProgressColor("#000000")));

      SmoothProgressBar smoothBar = progressBar;

      String screenTag = DeviceSettings.TAG;

      AccelerateInterpolator interpolator = new AccelerateInterpolator(1.5f);
      SmoothProgressDrawable.Builder drawableBuilder = new SmoothProgressDrawable.Builder(this);
      drawableBuilder.interpolator(interpolator);
      // An indeterminate drawable with a 1.5-factor accelerate interpolator replaces the bar's
      // default drawable before the colors and sizes below are set on it.
      smoothBar.setIndeterminateDrawable(drawableBuilder.build());

      // The two colors alternate, progress color and then background, in a single section with no
      // separator, so the bar looks like one colored stroke sweeping over the background.
      smoothBar.setSmoothProgressDrawableColors(new int[] { progressColor, bgcolor });
      smoothBar.setSmoothProgressDrawableSectionsCount(1);

      smoothBar.setSmoothProgressDrawableMirrorMode(false); // o true per mettere in direzione oppista il riempimento

      smoothBar.setSmoothProgressDrawableSpeed(2.0f);

      // The stroke width is 5 dp, converted to pixels for the current display.
      smoothBar.setSmoothProgressDrawableStrokeWidth(DisplayUtils.dpToPx(5.0f));
      smoothBar.setSmoothProgressDrawableSeparatorLength(0);

      // Giving the bar the layout's background color keeps it invisible apart from the moving
      // stroke.
      smoothBar.setBackgroundColor(bgcolor);

      // When a splash bitmap exists, the pixel at (50, 50) may replace Color.DKGRAY as the
      // config's default color.
      Bitmap bmp = imageController.loadSplashBitmap();
      if(null != bmp)
      {
         int defaultColor = Color.DKGRAY;

         try
         {
            int pixel = bmp.getPixel(50, 50);

            // This is a signed int comparison. DKGRAY is 0xFF444444, which is -12303292; white
            // 0xFFFFFFFF is -1, so it is chosen; opaque black 0xFF000000 is -16777216, so DKGRAY
            // stays; and a fully transparent 0 also wins.
            if(pixel >= defaultColor) defaultColor = pixel;
         }
         catch(Exception e)
         {
         }

         // Runs only when a bitmap exists; otherwise the config keeps whatever defaultColor it
         // had. If getPixel throws for a bitmap smaller than 51 pixels in either direction, DKGRAY
         // is what gets stored.
         imageController.defaultColor = defaultColor;
      }

      // The fit decides the layout: 0 centers the bitmap at its own size, 2 defers sizing until
      // the background has been laid out, and any other value lets the image view adjust its
      // bounds. Only case 0 sets the bitmap here.
      final byte fit = imageController.getImageFit((byte) 0);

      switch(fit)
      {
      case 0:

         LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );

         imageParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;

         image.setLayoutParams(imageParams);

         image.setImageBitmap(bmp);

         break;

      case 2:

         // sizes the image once the background layout has been measured
         bg.getViewTreeObserver().addOnGlobalLayoutListener(new ThumbnailLayoutListener(this, bg, image));
         break;

      default:

         image.setAdjustViewBounds(true);
         break;

      }

      // Both outcomes start loading, so the app goes on without storage access when the user
      // denies it; the request only delays startLoading until the user answers.
      PermissionHelper.request(new String[] //
      {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},//
         this, // permissionHandler,
         null, // body
         new PermissionCallback()
                  {

                     @Override
                     public void onDenied(String[] permissions)
                     {
                        startLoading(SplashActivity.this);
                     }

                     @Override
                     public void onGranted()
                     {

                        startLoading(SplashActivity.this);
                     }

                  });

      // Created last; dispatchTouchEvent feeds it every touch from then on.
      this.gestureDetector = new GestureDetectorCompat(this, new SwipeListener());
   }

   /**
    * Supplied by the subclass; onCreate copies the returned list into the byte array passed to
    * RequestConfig.
    */
   public abstract List<Byte> loadSignatureBytes(Context context);

   /**
    * Builds the DeviceSettings controller around a ScreenFactory made from the settings and the
    * subclass's content-view factory, links it to activityState, then starts the loader. It relies
    * on settings, progressBar and activityState having been set in onCreate.
    */
   public static void startLoading(final SplashActivity activity)
   {
      Object screenTag = DeviceSettings.TAG;

      ContentViewFactory mSplashReferenceDelegate = activity.createController();
      activity.splashController = new DeviceSettings(new ScreenFactory(activity.settings, mSplashReferenceDelegate),
              activity.progressBar, activity.settings, activity);

      // After this, action mode start and finish notifications reach the controller's host.
      activity.activityState.addObserver(activity.splashController.host.observer);

      activity.loaderThread = new StartupThread(activity);

      // The priority is set before start so the loader runs at maximum priority from its first
      // instruction.
      activity.loaderThread.setPriority(Thread.MAX_PRIORITY);
      activity.loaderThread.start();
   }

   /**
    * Casting to the local binder works only when the push service runs in this process; if the
    * cast or getService throws, the trace is printed and serviceBound stays false.
    */
   public final ServiceConnection pushConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(final ComponentName className, final IBinder service)
      {
         String connectedLog = "onServiceConnected className=" + className.toString() + " service=" + service;
         try
         {
            PushListenerService.LocalBinder binder = (PushListenerService.LocalBinder) service;
            pushService = binder.getService();
            serviceBound = true;
            // Lets the service post pushes to IncomingPushHandler; onPause clears this and
            // onResume sets it again.
            pushService.clientMessenger = mMessenger;
         }
         catch(Exception e)
         {
            e.printStackTrace();
         }
      }

      @Override
      public void onServiceDisconnected(ComponentName arg0)
      {
         // Only the flag is reset; pushService keeps its last reference, but every access to it is
         // guarded by serviceBound.
         serviceBound = false;
      }
   };


   public abstract ServiceRegistry createCore(SplashScreenConfig imageController,
                                               RequestConfig settings);

   /**
    * Called by startLoading to get the factory that the ScreenFactory uses.
    */
   public abstract ContentViewFactory createController();

   /**
    * Rebuilds a PendingIntent equal to the one used for the restart alarm (same receiver and
    * request code 0), so AlarmManager can match it and cancel the alarm.
    */
   public static void cancelRestartAlarm(Context context)
   {
      AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      Intent mServiceIntent = new Intent(context, RestartReceiver.class);
      PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, mServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      alarm.cancel(pendingIntent);
      pendingRestartIntent = null;
   }

   @Override
   public void writeRecord(int anchoringId, byte[] marshalledRecord) throws Exception {
      // Delegates with this activity as the context; unlike the methods below, no database is
      // opened here.
      ViewFactory.writeRecord(this, anchoringId, marshalledRecord);
   }

   /**
    * Same pattern as the other record methods: get the shared DatabaseManager with a new helper,
    * open it, delegate to ViewFactory and release in finally, so each open is paired with a
    * release even when the call throws; the exception is rethrown to the caller.
    */
   @Override
   public boolean hasRecord(int anchoringId) throws Exception {
      DatabaseManager dbManager = DatabaseManager.getInstance(new NotificationDatabaseHelper(this));

      SQLiteDatabase db = dbManager.open();
      try {
         return ViewFactory.recordExists(db, anchoringId);
      } catch(Exception e) {
         throw e;
      } finally {
         dbManager.release();
      }
   }

   @Override
   public void flush() throws Exception {
      // Delegated to ViewFactory with this activity as the context.
      ViewFactory.flushRecords(this);
   }

   /**
    * Each touch first goes to the outside-touch handling (given the action menu view), then to the
    * swipe detector, and is then dispatched normally; the detector's result does not stop
    * dispatch.
    */
   @Override
   public boolean dispatchTouchEvent(MotionEvent event)
   {

      EditTextUtils.handleTouchOutside(this, null, event, actionBarView);

      gestureDetector.onTouchEvent(event);

      return super.dispatchTouchEvent(event);
   }

   @Override
   public int acquireId(boolean useLiquidChecks, boolean useIndexedAnchorings) throws Exception {
      // The id is produced by ViewFactory from the open database, with both options passed through
      // unchanged.
      DatabaseManager dbManager = DatabaseManager.getInstance(new NotificationDatabaseHelper(this));

      SQLiteDatabase db = dbManager.open();
      try {
         return ViewFactory.acquireId(db, useLiquidChecks, useIndexedAnchorings);
      } catch(Exception e) {
         throw e;
      } finally {
         dbManager.release();
      }

   }

   @Override
   public void setRecordFlag(int anchoringId, boolean markAsProcessed) throws Exception {
      DatabaseManager dbManager = DatabaseManager.getInstance(new NotificationDatabaseHelper(this));
      SQLiteDatabase db = dbManager.open();
      try {
         // Sets or clears the processed flag of one record inside the open-use-release pattern.
         ViewFactory.setRecordFlagInDb(db, anchoringId, markAsProcessed);
      } catch(Exception e) {
         throw e;
      } finally {
         dbManager.release();
      }
   }

   @Override
   public void finish()
   {
      super.finish();
      onDestroy();
   }

   /**
    * Deletes every row of the SynevelNotification table in one statement; the table itself stays.
    */
   @Override
   public void reset() throws Exception {
      DatabaseManager dbManager = DatabaseManager.getInstance(new NotificationDatabaseHelper(this));

      SQLiteDatabase db = dbManager.open();
      try {
         db.execSQL( "DELETE FROM SynevelNotification" );
      } catch(Exception e) {
         throw e;
      } finally {
         dbManager.release();
      }
   }

   @Override
   public FlagRecord openReader(int movId) throws Exception {
      DatabaseManager dbManager = DatabaseManager.getInstance(new NotificationDatabaseHelper(this));
      SQLiteDatabase db = dbManager.open();
      try {
         // Returns whatever ViewFactory reads for the id, which may be null when no record exists.
         return ViewFactory.readFlagRecord(db, movId);
      } catch(Exception e) {
         throw e;
      } finally {
         dbManager.release();
      }
   }

   @Override
   public void setFlagged(int muid, boolean flagged) throws Exception {
      DatabaseManager dbManager = DatabaseManager.getInstance(new NotificationDatabaseHelper(this));
      SQLiteDatabase db = dbManager.open();
      try {
         // Writes the flag for the record with this muid.
         ViewFactory.setFlaggedInDb(db, muid, flagged);
      } catch(Exception e) {
         throw e;
      } finally {
         dbManager.release();
      }
   }

   @Override
   public void delete2(int muid) throws Exception {
      DatabaseManager dbManager = DatabaseManager.getInstance(new NotificationDatabaseHelper(this));
      SQLiteDatabase db = dbManager.open();
      try {
         // Removes the record with this muid inside the open-use-release pattern.
         ViewFactory.deleteRecord(db, muid);
      } catch(Exception e) {
         throw e;
      } finally {
         dbManager.release();
      }
   }

   /**
    * True when a record exists for the id; it reads the full record just to test it against null.
    */
   @Override
   public boolean hasFlag(int movId) throws Exception {
      DatabaseManager dbManager = DatabaseManager.getInstance(new NotificationDatabaseHelper(this));

      SQLiteDatabase db = dbManager.open();
      try {
         return ViewFactory.readFlagRecord(db, movId) != null;
      } catch(Exception e) {
         throw e;
      } finally {
         dbManager.release();
      }
   }

   @Override
   public void addListener(FlaggedSynevel record) throws Exception {
      DatabaseManager dbManager = DatabaseManager.getInstance(new NotificationDatabaseHelper(this));
      SQLiteDatabase db = dbManager.open();
      try {
         // Inserts the given record inside the same open-use-release pattern.
         ViewFactory.insertRecord(db, record);
      } catch(Exception e) {
         throw e;
      } finally {
         dbManager.release();
      }
   }

   /**
    * Does nothing until a session with a manager factory exists. Since onStart calls it, every
    * start reconfigures push, registers the receiver, starts the service and binds to it again.
    */
   public final void bindPushService()
   {
      if(null != session && null != session.managerFactory)
      {
         ViewFactory.configurePush(getApplicationContext(), //
                                session.managerFactory.pushProxy.cipher, session.managerFactory.pushProxy.pushEnabled);
         // the foreground notification follows the push setting just configured
         sendToService(10);

         ViewFactory.registerReceiver(getApplication());

         ViewFactory.startPushService(getApplication(), 0, false);

         Intent i = new Intent(this, PushListenerService.class);
         bindService(i, pushConnection, Context.BIND_AUTO_CREATE);
      }
   }

   /**
    * Returns true when no record exists, when its mode is not 1, or when notifications are
    * enabled. For example, a record with mode 1 while notifications are disabled gives false. Any
    * exception from reading also gives false.
    */
   public final boolean shouldNotify(int movId) {
      try {
         FlaggedSynevel flaggedSynevel = openReader(movId);
         return flaggedSynevel == null || flaggedSynevel.mode != 1 || NotificationHelper.getInstance().enabled;
      } catch (Exception e) {
         return false;
      }
   }

   @Override
   public void onActionModeFinished(ActionMode mode)
   {

      // Observers are told the action mode has ended before the superclass handles it.
      this.activityState.setActive(false);
      this.activityState.notifyObservers();

      super.onActionModeFinished(mode);

      // The mode saved at start is written back only if the window's current mode differs, which
      // avoids a needless window update.
      if(getWindow().getAttributes().softInputMode != this.softInputMode)
      {
         getWindow().setSoftInputMode(this.softInputMode);
      }
   }

   @Override
   public void onActionModeStarted(ActionMode mode)
   {
      // Observers learn the action mode is active before the superclass handles it and before the
      // input mode changes.
      this.activityState.setActive(true);
      this.activityState.notifyObservers();
      super.onActionModeStarted(mode);

      // Saved so that onActionModeFinished can restore it.
      this.softInputMode = getWindow().getAttributes().softInputMode;

      // 16 = adjust resize
      if(this.softInputMode != 16)
      {
         getWindow().setSoftInputMode(16);
      }

      // Kept so that taps on the action menu are passed to handleTouchOutside as the action bar
      // view.
      this.actionBarView = EditTextUtils.findActionMenuView(mode, this, null);
   }

   /**
    * Routes each result to the callback stored in the ClientProxy for its request code; most
    * branches then clear that callback and its open flag so a later result cannot reach a stale
    * listener. A resultCode of -1 is RESULT_OK and 0 is RESULT_CANCELED. The superclass is called
    * last for every code.
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      ClientProxy proxy = this.sharedState;
      boolean errorDefault = true;

      switch(requestCode)
      {
      // The full-size callback is told false whatever the result code, then cleared together with
      // its open flag.
      case 1:
         if(proxy.fullSizeCallback != null)
         {
            proxy.fullSizeCallback.onFlashToggled(false);
         }
         proxy.fullSizeActivityOpen = false;
         proxy.fullSizeCallback = null;
         break;

      // On cancel (0), the request is marked enabled and cancelled; on OK, it is marked enabled
      // and not cancelled; any other code leaves the request untouched. The gallery state is
      // cleared in every case.
      case 2:
         if(resultCode != -1)
         {
            if(resultCode == 0 && proxy.photoCallback != null)
            {
               BluetoothEnabler request = (BluetoothEnabler) proxy.photoCallback;
               request.enabled = true;
               request.cancelled = true;
            }
         }
         else if(proxy.photoCallback != null)
         {
            BluetoothEnabler request = (BluetoothEnabler) proxy.photoCallback;
            request.enabled = true;
            request.cancelled = false;
         }
         proxy.galleryActivityOpen = false;
         proxy.photoCallback = null;
         break;

      // The result code is ignored; the callback gets true only when the secure setting of allowed
      // location providers is not blank.
      case 3:
         if(!StringUtils2.isBlank(Settings.Secure.getString(proxy.activity.getContentResolver(), "location_providers_allowed")))
         {
            if(proxy.documentCallback != null)
            {
               proxy.documentCallback.onTorchToggled(true);
            }
         }
         else
         {
            if(proxy.documentCallback != null)
            {
               proxy.documentCallback.onTorchToggled(false);
            }
         }
         proxy.documentActivityOpen = false;
         proxy.documentCallback = null;
         break;

      // On cancel, the listener gets the "error" extra when the camera activity is open, true when
      // there is no data, or false when the camera activity is closed. On OK, a file path and name
      // are worked out for processCapturedImage.
      case 5:
         if(resultCode != -1)
         {
            if(resultCode == 0 && proxy.imageListener != null)
            {
               if(proxy.cameraActivityOpen)
               {
                  boolean error = data != null ? data.getBooleanExtra("error", false) : errorDefault;
                  ((CaptureImageScreen) proxy.imageListener).onFlashToggled(error);
               }
               else
               {
                  ((CaptureImageScreen) proxy.imageListener).onFlashToggled(false);
               }
            }
         }
         else if(proxy.imageListener != null)
         {
            Uri uri = data.getData();
            String path;
            if(uri == null)
            {
               path = null;
            }
            else
            {
               // The path comes from the "_data" column of the first row the content query
               // returns; when the query returns no cursor, the URI's own path is used.
               String[] projection = {"_data"};
               Cursor cursor = proxy.activity.managedQuery(uri, projection, null, null, null);
               if(cursor != null)
               {
                  int columnIndex = cursor.getColumnIndexOrThrow("_data");
                  cursor.moveToFirst();
                  path = cursor.getString(columnIndex);
               }
               else
               {
                  path = uri.getPath();
               }
            }
            boolean rotate = data.getBooleanExtra("rotate", false);
            String[] parts;
            String fileName;
            // The file name is the last separator-split piece of the path, for example
            // "/a/b/photo.jpg" gives "photo.jpg"; a blank or unsplittable path falls back to
            // "tmp.jpeg".
            if(!StringUtils2.isBlank(path) && (parts = StringUtils2.split(path, File.separator)) != null && parts.length > 0)
            {
               fileName = parts[parts.length - 1];
            }
            else
            {
               fileName = "tmp.jpeg";
            }
            ((CaptureImageScreen) proxy.imageListener).processCapturedImage(path, fileName, rotate);
         }
         // This branch clears videoActivityOpen, not cameraActivityOpen, along with the listener.
         proxy.videoActivityOpen = false;
         proxy.imageListener = null;
         break;

      // On cancel, the listener gets false. On OK, the capture file is read into memory, deleted,
      // and its bytes are saved under a freshly generated image name.
      case 6:
         if(resultCode != -1)
         {
            if(resultCode == 0 && proxy.imageListener != null)
            {
               ((CaptureImageScreen) proxy.imageListener).onFlashToggled(false);
            }
         }
         else if(proxy.imageListener != null)
         {
            try
            {
               File file = ViewFactory.getCaptureFile(proxy.getCaptureName());
               file.getAbsolutePath();
               byte[] imageBytes = ViewFactory.readFileBytes(file.getAbsolutePath());
               // Deleting after the bytes are read means the capture file does not stay on storage
               // once its data has been handed on.
               ViewFactory.getCaptureFile(proxy.getCaptureName()).delete();
               String imageName = ViewFactory.newImageName();
               ((CaptureImageScreen) proxy.imageListener).saveImageData(imageBytes, imageName);
            }
            catch(Exception e)
            {
               e.getMessage();
               ((CaptureImageScreen) proxy.imageListener).onFlashToggled(false);
            }
         }
         proxy.imageListener = null;
         break;

      case 7:
         if(resultCode != -1)
         {
            StringUtils2.isBlank(data != null ? data.getStringExtra("METAIOACTIVITY_RESULT_ERROR") : null);
            break;
         }
         data.getBooleanExtra("METAIOACTIVITY_RESULT_ISFORWARDNAV_KEY", true);
         break;

      // Only an OK result is handled. The scan text reaches the listener only when it is not
      // blank, and the listener is cleared only on OK.
      case 1984:
         if(resultCode == -1)
         {
            String scanResult;
            if(data != null)
            {
               scanResult = data.getStringExtra("com.realwear.barcodereader.intent.extra.RESULT");
            }
            else
            {
               scanResult = null;
            }
            if(proxy.barcodeListener != null && !StringUtils2.isBlank(scanResult))
            {
               proxy.barcodeListener.onResultWithoutImage(scanResult);
            }
            proxy.barcodeListener = null;
         }
         break;

      // The bitmap in the "data" extra is compressed as PNG at quality 100 and saved through
      // saveImageData; launchInProgress is cleared first.
      case 1889:
         if(resultCode == -1 && data != null)
         {
            Bitmap bitmap = (Bitmap) data.getExtras().getParcelable("data");
            if(proxy.imageListener != null)
            {
               CaptureImageScreen screen = (CaptureImageScreen) proxy.imageListener;
               screen.launchInProgress = false;
               ByteArrayOutputStream stream = new ByteArrayOutputStream();
               bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
               screen.saveImageData(stream.toByteArray(), "newImage.jpeg");
            }
         }
         break;

      // Codes 0 and 8 share the cancel path. On OK, code 8 shows the pending message and, when
      // image data is present, opens a progress dialog and posts the file path and rotation to the
      // screen's image handler. Code 0 goes straight to processCapturedImage.
      case 0:
      case 8:
         if(resultCode != -1)
         {
            if(resultCode == 0 && proxy.imageListener != null)
            {
               boolean error = data != null ? data.getBooleanExtra("error", false) : errorDefault;
               ((CaptureImageScreen) proxy.imageListener).onFlashToggled(error);
            }
         }
         else if(proxy.imageListener != null)
         {
            String imageData = data.getStringExtra("imageData");
            boolean rotate = data.getBooleanExtra("rotate", false);
            String imageFileName = data.getStringExtra("imageFileName");
            int rotateDegree = data.getIntExtra("rotate degree", 0);
            if(requestCode == 8)
            {
               CaptureImageScreen screen = (CaptureImageScreen) proxy.imageListener;
               screen.launchInProgress = false;
               screen.showPendingMessage();
               if(imageData != null)
               {
                  screen.imagePath = imageFileName;
                  screen.progressDialog = ProgressDialog.createAndShow(screen.theme.getText("camera-processing-image"), null, null, screen.screenModel);
                  // The message is sent only when the screen has an image handler; otherwise the
                  // progress dialog stays open with nothing posted.
                  if(screen.imageHandler != null)
                  {
                     Message message = new Message();
                     Bundle bundle = new Bundle();
                     bundle.putString("imageDataFilePath", imageData);
                     bundle.putInt("rotation degree", rotateDegree);
                     message.setData(bundle);
                     screen.imageHandler.sendMessage(message);
                  }
               }
            }
            else
            {
               ((CaptureImageScreen) proxy.imageListener).processCapturedImage(imageData, imageFileName, rotate);
            }
         }
         // Both codes end by clearing the camera state and the listener.
         proxy.cameraActivityOpen = false;
         proxy.imageListener = null;
         break;

      default:
         break;
      }

      super.onActivityResult(requestCode, resultCode, data);
   }

   /**
    * Acts only on landscape or portrait changes, and only while a configuration listener is
    * registered; the listener is then treated as the DeviceSettings controller.
    */
   @Override
   public void onConfigurationChanged(Configuration newConfig)
   {
      String configLog = "onConfigurationChanged: newConfig=" + newConfig;

      super.onConfigurationChanged(newConfig);

      ClientProxy proxy = ClientProxy.getInstance();
      int orientation = newConfig.orientation;
      boolean visible = true;
      if(orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_PORTRAIT)
      {
         if(proxy.configurationListener != null)
         {
            DeviceSettings device = (DeviceSettings) proxy.configurationListener;
            // The screen size is taken again from the decor view before any sidebar decision is
            // made.
            device.screenSize = device.proxy.getDecorViewSize();
            if(device.viewState == 2)
            {
               // In view state 2, the sidebar is shown as an overlay only when it is marked
               // visible and the device is in landscape; when sidebars are disabled, it is hidden.
               boolean overlay = DeviceSettings.sideBarVisible && device.isLandscape();
               if(device.sideBarEnabled)
               {
                  device.updateLayoutSizes(overlay);
                  device.setSideBarVisible(overlay);
               }
               else
               {
                  device.setSideBarVisible(false);
               }
               AbstractScreen screen = device.activeScreen;
               if(screen != null)
               {
                  // The panel toggle is visible only when the sidebar is enabled, the device is
                  // landscape, and the sidebar is not currently visible. For example, enabled,
                  // landscape and hidden gives true; any other mix gives false.
                  screen.setPanelToggleVisible(DeviceSettings.sideBarVisible || !device.sideBarEnabled || !device.isLandscape() ? false : visible);
               }
            }
            else
            {
               device.setSideBarVisible(false);
            }
            AbstractScreen screen = device.activeScreen;
            if(screen != null)
            {
               // Runs for every view state, so the active screen's panel matches the static
               // sidebar flag after the updates above.
               screen.setPanelState(DeviceSettings.sideBarVisible);
            }
         }
      }
   }

   /**
    * Teardown order: the privacy view and controller are closed first, then the upload service,
    * receivers, alarm, engine, references, push messenger, location updates and service binding,
    * then the superclass, the rotation observer and the final service message, before the process
    * ends with System.exit(0).
    */
   @Override
   public void onDestroy()
   {
      privacyPolicyView.destroyed = true;
      if(null != this.splashController) this.splashController.dispose();

      Intent foo = new Intent(this, UploadService.class);
      this.stopService(foo);

      ClientProxy proxy = ClientProxy.getInstance();
      if(proxy.bluetoothListener != null)
      {
         // Unregistering the bluetooth receiver is attempted only when a bluetooth listener
         // exists; exceptions, such as for a receiver that was never registered, are ignored.
         try
         {
            proxy.activity.unregisterReceiver(proxy.bluetoothReceiver);
         }
         catch(Exception e)
         {
         }
      }
      if(proxy.configurationListener != null && proxy.configurationListener.equals(proxy.configurationListener))
      {
         proxy.configurationListener = null;
      }

      // Removes the restart alarm so the app is not relaunched by it after this shutdown.
      cancelRestartAlarm(getApplicationContext());

      this.layoutHandler.getEngine().shutdown();

      this.session = null;

      this.splashController = null;

      // Detaches this activity's messenger from the push service if the binding is still live.
      if(serviceBound)
      {
         pushService.clientMessenger = null;
      }

      LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
      LocationSourceManager locationSourceManager = LocationSourceManager.create(locationManager);
      // A location source is built from the system LocationManager just to stop its updates.
      locationSourceManager.stopUpdates();

      try
      {
         // Unbinding only while connected; any exception is logged instead of interrupting the
         // rest of the teardown.
         if(serviceConnected)
         {
            unbindService(mConnection);
         }
      }
      catch(Exception e)
      {
         StringUtils2.logError(e, new StringBuilder("Exception: "), TAG);
      }

      super.onDestroy();

      if(null != host)
      {
         DeviceSettings device = (DeviceSettings) host;
         device.activity.getContentResolver().unregisterContentObserver(device.rotationObserver);
      }

      // The code sent here goes with the current push-enabled flag as arg1, as with every
      // sendToService call.
      sendToService(11);

      System.exit(0);
   }

   @Override
   public boolean onKeyDown(final int keyCode, final KeyEvent event)
   {
      // Keys are delegated as a whole to the key handler; without one, neither keyDown nor keyUp
      // is consumed, and the superclass is not called.
      KeyHandler keyHandler = this.keyHandler;
      if(keyHandler != null)
         return keyHandler.onKeyDown(keyCode, event);

      return false;
   }

   @Override
   public boolean onKeyUp(final int keyCode, final KeyEvent event)
   {
      KeyHandler keyHandler = this.keyHandler;
      if(keyHandler != null)
         return keyHandler.onKeyUp(keyCode, event);

      return false;
   }

   /**
    * Handles at most one kind of intent per call, in this order: an orientation action, the
    * refresh alarm action, a notification start extra, or an external action from actionNames.
    */
   @Override
   public void onNewIntent(Intent intent)
   {
      String action = intent.getAction();
      boolean orientationIntentFlag = false;


      // Each orientation action sets the orientation mode and logs the same value through the
      // controller with event type 3.
      if(action != null && action.equals("LANDSCAPE")){
         DisplayUtils.setOrientationMode("Landscape");
         splashController.logEvent(3, "Landscape");
         orientationIntentFlag = true;
      }
      else if(action != null && action.equals("PORTRAIT")){
         DisplayUtils.setOrientationMode("Portrait");
         splashController.logEvent(3, "Portrait");
         orientationIntentFlag = true;
      }
      else if(action != null && action.equals("AUTO")){
         DisplayUtils.setOrientationMode("Enabled");
         splashController.logEvent(3, "Enabled");
         orientationIntentFlag = true;
      }
      // An orientation intent ends the handling, so none of the later branches run for it.
      if(orientationIntentFlag){
         return;
      }
      NamedPayload eventPayload = null;

      final String actionStr = intent.getAction();

      if(actionStr != null
              && intent.getAction().equalsIgnoreCase("autosyncrefreshAlarmDEMO"))
      {
         // The refresh event goes to the loading listener with the current scene id only when both
         // the controller and its listener exist; the background extra then moves the task to the
         // back.
         if(splashController != null)
         {
            final int mode = splashController.sceneId;
            final SessionControl p = splashController.loadingListener;

            if(p != null)
            {
               p.handleEvent(mode, 247, null);
            }
         }

         if(intent.getBooleanExtra("background", false))
         {
            moveTaskToBack(true);
         }
      } // NOTIFICATION_START da intent notifiche
      else if(intent.getExtras() != null && intent.getExtras().getBoolean("NOTIFICATION_START", false))
      {
         // A missing id reads as 0 and is ignored; a positive id cancels the notification with
         // that id and, when shouldNotify agrees, sends the id to the loading listener as a
         // payload.
         int movId = intent.getExtras().getInt("SYNEVEL_ID");
         if(movId > 0) {
            notificationManager.cancel(movId);
            if (shouldNotify(movId)) {
               final int mode = splashController.sceneId;
               final SimplePayload p = new SimplePayload(movId);
               splashController.loadingListener.handleEvent(mode, 100, p);
            }
         }
      }
      // ESECUZIONE INTENT da pacchetto
      else if(!StringUtils2.isBlank(intent.getAction()))
      {
         boolean execute = false;
         String eventName = intent.getAction();

         // Only an action equal to one of actionNames allows a payload to be sent.
         for(int i = 0; i < actionNames.length; i++)
         {
            if(StringUtils2.equalsSafe(eventName, actionNames[i]))
            {
               execute = true;
               break;
            }
         }

         String about = intent.getStringExtra("sp_callbackPackage");

         // The extra names the package to answer to; if no launch intent resolves for it, nothing
         // is sent.
         Intent callbackIntent =  sharedState.activity.getPackageManager().getLaunchIntentForPackage(about);


         if(execute && callbackIntent != null)
         {
            if(eventName.equals("execute") || eventName.equals("executeforce"))
            {
               // getInt returns 0 when the id extra is missing, so a missing or non-positive id
               // leaves eventPayload null and nothing is sent.
               Integer tmp = intent.getExtras().getInt("sp_synevelId");
               if(tmp.intValue() > 0)
               {
                  eventPayload = new NamedPayload(about, tmp);
               }
            }
            else if(eventName.equals("category") || eventName.equals("categoryforce"))
            {
               // The category is read under the same key as a single string first and then as a
               // string array; a Bundle returns null when the stored type differs, so only one of
               // the two can be non-null.
               String   category      = intent.getExtras().getString("sp_category");
               String[] categoryArray = intent.getExtras().getStringArray("sp_category");

               if(category != null) eventPayload = new NamedPayload(about, category);
               else if(categoryArray != null) eventPayload = new NamedPayload(about, categoryArray);
            }

            // The payload goes to the manager factory's listener with the controller's current
            // scene id.
            if(eventPayload != null)
            {
               this.session.managerFactory.listener.handleEvent(splashController.sceneId, 253, eventPayload);
            }
         }
      }
   }

   @Override
   public void onPause()
   {
      // The keyboard is hidden and the lifecycle callbacks are told of the pause before the
      // superclass runs.
      KeyboardUtils.hideCurrentKeyboard();

      if(lifecycleCallbacks != null) lifecycleCallbacks.onPause();

      super.onPause();

      // While paused, the push service has no client messenger, so it does not post pushes to this
      // activity; onResume restores it.
      if(serviceBound)
      {
         pushService.clientMessenger = null;
      }
   }
   
   @Override
   public void onResume()
   {
      // The lifecycle callbacks hear of the resume first, and the push messenger is reattached
      // only while the binding is live.
      if(lifecycleCallbacks != null) lifecycleCallbacks.onResume();

      super.onResume();

      if(serviceBound)
      {
         pushService.clientMessenger = mMessenger;
      }

      int appMode = AppFlags.mode;
   }

   @Override
   public void onStart()
   {
      super.onStart();
      // Binding on each start pairs with unbinding on each stop.
      bindPushService();
   }

   @Override
   public void onStop()
   {
      super.onStop();
      // Unbinds only when the connection had completed; a bind still pending at stop time is not
      // unbound here.
      if(serviceBound)
      {
         unbindService(pushConnection);
         serviceBound = false;
      }
   }
   
   @Override
   public void onWindowFocusChanged(boolean hasFocus) 
   {
      super.onWindowFocusChanged(hasFocus);
      // Regaining focus reapplies the same full-screen flags as onCreate.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
         ViewStyles.setSystemUiFlags(decorView, 4098);
     }
  }

   /**
    * Handler of incoming messages from clients.
    */
   public class IncomingPushHandler extends Handler
   {
      @Override
      public void handleMessage(Message msg)
      {
         String handlerLog = "IncomingPushHandler:handleMessage " + msg;
         switch (msg.what)
         {
            // Code 1 carries a serialized push under "data". It is read from a DataInputStream,
            // deserialized with a DeflateCodec and delivered as a one-element array when a session
            // exists. Errors are printed, and the stream is closed in every case.
            case 1:
            {
               final byte [] bytes = msg.getData().getByteArray("data");

               FlaggedSynevel push = new FlaggedSynevel();

               DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bytes));

               try {
                  push.readFrom(dataInputStream);
                  push.deserialize(new DeflateCodec(), true);

                  StartupDelegate session = SplashActivity.this.session;
                  if(null != session)
                  {
                     session.managerFactory.pushManager.deliver(new FlaggedSynevel[] {push}, false);
                  }
               } catch(Exception e) {
                  e.printStackTrace();
               } finally {
                  try {
                     dataInputStream.close();
                  } catch (Exception ignored) {}
               }


            }break;
            // Codes other than 1 go to the default Handler behavior.
            default:
               super.handleMessage(msg);
         }
      }
   }
   
   @Override
   public void setContentView(View view)
   {
      // Only this overload records the view; the layout-id overload used in onCreate leaves
      // contentView unchanged.
      super.setContentView(view);
      contentView = view;
   }

   public StartupDelegate getEngine()
   {
      // Returns the same result as getSession.
      return getSession();
   }

   /**
    * Resets the stored documents of the running session, as the documents reset option does.
    */
   public void resetDocuments() throws Exception
   {
      // Does nothing while no session or manager factory exists.
      if(null != session && null != session.managerFactory)
      {
         ResetHelper.resetDocuments(session.managerFactory);
      }
   }

   /**
    * Returns the manager factory's error delegate of the current session rather than the session
    * itself, or null when there is no session.
    */
   public StartupDelegate getSession()
   {
      StartupDelegate session = this.session;
      
      if(null != session)
      {
         return session.managerFactory.errorDelegate;
      }
      
      return null;
   }

   /**
    * Reads every record, then clears in the database the flag of the record whose muid equals
    * currentId; the returned array was read before that update.
    */
   public FlaggedSynevel[] getAllItems() throws Exception {
      DatabaseManager dbManager = DatabaseManager.getInstance(new NotificationDatabaseHelper(this));
      SQLiteDatabase db = dbManager.open();
      try {
         FlaggedSynevel[] records = ViewFactory.readRecords(db);
         for (FlaggedSynevel rec : records) {
           if (rec.muid == currentId) ViewFactory.setFlaggedInDb(db, currentId, false);
         }
         return records;
      } catch(Exception e) {
         throw e;
      } finally {
         dbManager.release();
      }
   }

   @Override
   public void perform() {

   }

   /**
    * Handles requests from the external-event service that mConnection registers with; each
    * request gets a reply through its replyTo messenger.
    */
   public class IncomingReplyHandler extends Handler
   {
      @Override
      public void handleMessage(Message msg)
      {
         String messageLog = " msg=" + msg;

         final long evtId = msg.what;
         final int par1 = msg.arg1;
         // Only the low byte of arg2 is kept; for example, an arg2 of 300 becomes 44.
         final byte par2 = (byte) msg.arg2;
         final String json;

         Bundle bundle = msg.getData();

         // The payload text is taken from "json", or from "JSON" when the lowercase key is absent,
         // and is null when neither key exists.
         if(bundle != null && bundle.containsKey("json"))
         {
            json = bundle.getString("json");
         }
         else if(StringUtils2.isBlank(null) && bundle != null && bundle.containsKey("JSON"))
         {
            json = bundle.getString("JSON");
         }
         else
         {
            json = null;
         }

         final ExternalEvent reply = new ExternalEvent(evtId, par1, par2, json);

         final Messenger replyTo = msg.replyTo;

         String replyToLog = " replyTo=" + msg.replyTo;

         // Requests are handled only while the service connection is live and a controller exists;
         // anything else gets the -3 reply below.
         if(serviceConnected)
         {
            DeviceSettings device = splashController;

            if(null != device)
            {
               // The scene id is read now, so a scene change before the thread runs does not alter
               // the event's target.
               final int mode = device.sceneId;

               // handleEvent runs on a new thread, so the handler's thread is not blocked while
               // the session works on the event.
               new Thread()
               {
                  @Override
                  public void run()
                  {

                     int sinthEvent = 249;

                     // the answer of the event is sent back to the caller
                     int ret = SplashActivity.this.session.managerFactory.listener.handleEvent(mode, sinthEvent, new SimplePayload(reply));

                     // The reply echoes the event id as what and the original arg1, and carries
                     // the listener's result as arg2.
                     Message msg = Message.obtain(null, (int) evtId, par1, ret);

                     try
                     {
                        String sendLog = "Send reply message to sender. msg=" + msg;
                        replyTo.send(msg);
                     }
                     catch(RemoteException ex)
                     {
                        ex.getMessage();
                     }
                  }
               }.start();

               return;
            }
         }

         // Sent when the service is not connected or no controller exists; the reply keeps the
         // same event id and arg1 so the sender can match it.
         Message forbiddenReply = Message.obtain(null, (int) evtId, par1, -3);

         try
         {
            String sendLog = "Send reply message to sender. msg=" + forbiddenReply;

            replyTo.send(forbiddenReply);
         }
         catch(RemoteException ex)
         {
            ex.getMessage();
         }
      }
   }


   /**
    * The screen manager that the activity hosts: the session controller shows each state's page
    * through it (DeviceSettings).
    */
   public interface ComponentHost
   {
      void showResult(int sceneType, int pageType, SyncEventHandler game, SessionControl loadingListener);
   }

   /**
    * On connect, it wraps the binder in a Messenger and registers mService as the target for
    * replies. On disconnect, it sends the unregister message. Any RemoteException is ignored.
    */
   public final ServiceConnection mConnection = new ServiceConnection()
   {

      @Override
      public void onServiceConnected(final ComponentName className, final IBinder service)
      {
         String connectedLog = "onServiceConnected className=" + className.toString() + " service=" + service;

         replyMessenger = new Messenger(service);
         serviceConnected = true;

         try
         {
            Message msg = Message.obtain(null, ExternalEventListenerService.MSG_REGISTER_CLIENT);
            msg.replyTo = mService;
            replyMessenger.send(msg);
         }
         catch(RemoteException e)
         {
         }
      }

      @Override
      public void onServiceDisconnected(final ComponentName arg0)
      {
         serviceConnected = false;

         try
         {
            Message msg = Message.obtain(null, ExternalEventListenerService.MSG_UNREGISTER_CLIENT);
            msg.replyTo = mService;
            replyMessenger.send(msg);
         }
         catch(RemoteException e)
         {
         }
      }
   };

   /**
    * Clears the sync state, then sets bit value 4 in engine flag slot 15 while keeping its other
    * bits; for example, a stored 1 becomes 5, and a missing value (default 0) becomes 4.
    */
   public void resetSessionState()
   {
      if(null != session)
      {
         session.managerFactory.syncManager.syncState = null;

         ((ServiceRegistry) session.managerFactory.spiFactory).getEngine().setFlags(15,
                         4L | ((ServiceRegistry) this.session.managerFactory.spiFactory).getEngine().getFlags(15, 0L));
      }
   }

   /**
    * arg1 carries 12 when push is enabled and 13 otherwise; a RemoteException is logged and not
    * rethrown.
    */
   public void sendToService(int what)
   {
      try
      {
         if(serviceMessenger != null)
         {
            Message msg = Message.obtain(null, what);
            msg.arg1 = ViewFactory.isPushEnabled(this) ? 12 : 13;
            serviceMessenger.send(msg);
         }
      }
      catch(RemoteException ex)
      {
         Log.e(TAG, "RemoteException: " + ex.toString());
      }
   }

   public abstract void onPhaseChange(int i);
   
   /**
    * Turns quick horizontal flings into screen events. A fling that moves more than 100 pixels
    * vertically is ignored; otherwise it must cover more than 200 pixels horizontally at over 3500
    * pixels per second.
    */
   public class SwipeListener extends GestureDetector.SimpleOnGestureListener {

      @Override
      public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
         if(Math.abs(e1.getY() - e2.getY()) > 100) { // better use configured value
            return false;
         }
         // right to left swipe .. we consider only a quite fast touch
         boolean fast = Math.abs(velocityX) > 3500;
         // For example, a fling from x 600 to x 300 gives a difference of 300; if it is fast
         // enough, event 240 goes to the active screen. The event is skipped while the controller
         // is closing, and the fling still counts as handled.
         if(e1.getX() - e2.getX() > 200 && fast) { // better use configured value
            DeviceSettings mDeviceSettings = splashController;
            if(mDeviceSettings != null && !mDeviceSettings.closing) {
               // Locking on the controller keeps activeScreen from changing between the null check
               // and sendEvent, as far as other code also locks on it.
               synchronized (mDeviceSettings){
                  AbstractScreen screen = mDeviceSettings.activeScreen;
                  if(screen != null) {
                     screen.sendEvent(240, mDeviceSettings.createPayload());
                  }
               }
            }
            return true;
         } else if(e1.getX() - e2.getX() < -200 && fast) { // better use configured value
            DeviceSettings mDeviceSettings = splashController;
            if(mDeviceSettings != null && !mDeviceSettings.closing) {
               synchronized (mDeviceSettings){
                  AbstractScreen screen = mDeviceSettings.activeScreen;
                  if(screen != null) {
                     screen.sendEvent(241, mDeviceSettings.createPayload());
                  }
               }
            }
            return true;
         }
         return false;
      }
   }
}
