/*
 * Creates one instance of each shared app service at construction and exposes them as public final
 * fields, so other code reaches every service through this object. The constructor sets the
 * context from ClientProxy's activity before building the services that take it, and copies the
 * translator and shutdownAction from ClientProxy. The storage engine is the exception: getEngine
 * builds it on the first call, using the session ClientProxy holds at that moment, and reuses it
 * afterwards. dumpStackTraces copies the stack frames of up to two throwables into an ErrorRecord.
 */
package app.connect;

import android.content.Context;
import android.location.LocationManager;

import app.data.sqlite.StorageDatabase;
import app.camera3.ClientProxy;
import app.camera3.SplashActivity;
import app.location.LocationSource;
import app.storage.core.Store;
import app.wire.filter.Handler2;
import app.storage.codec.Codec;
import app.wire.key.ConnectionApi;
import app.wire.join.Loader;
import app.wire.hooks.Reader;
import app.engine.data.access.storage.records.AbstractRecordStore;
import app.dns.reply.ErrorRecord;
import app.wire.stream.Sink;
import app.session.engine.RequestConfig;

/**
 * Builds and holds the shared services. ClientProxy must already have its activity, translator,
 * session and shutdownAction set, because the constructor and getEngine read them.
 */
public class ServiceRegistry
	implements Store
{
	public Loader loader;
	/**
	 * Stays null until the first getEngine call creates it.
	 */
	public AbstractRecordStore engine;

	/*
	 * IO, Logic, Activities, various tools.
	 */
	public final Context context;
	public final ConnectionApi sessionTracker;
	public final RingerState ringerState;
	public final Codec fileLogger;
	public final Sink storage;
	public final app.wire.link.Resolver networkMonitor;
	public final UdpReporter reporter;
	public final PropertiesLoader propertiesLoader;
	public final RequestConfig appConfig;
	public final app.session.engine.ShutdownAction shutdownAction;
	public final LocationSource location;
	public final app.wire.index.Writer2 files;
	public final AppContextHolder cache;
	public final ArchiveFileStore scheduler;
	public final Reader sensors;
	public final app.license.LicenseInfo deviceInfo;
	public final app.storage.events.Listener settings;
	public final Handler2 assets;
	public final Localizer resources;

	/*
	 * Persistent shared storages.
	 */
	public final app.storage.events.RecordSink options;


	public ServiceRegistry(SplashScreenConfig preferences, RequestConfig config)
	{
		this.appConfig = config;
		// Assigned first because most of the services built below receive this context.
		context = ClientProxy.getInstance().activity;

		sessionTracker = new ConnectModule(config, context);
		fileLogger = new DeflateCodec();
		storage = new HttpConnection(context);
		networkMonitor = new SignalMonitor(context);
		reporter = new UdpReporter(context);
		propertiesLoader = new PropertiesLoader(context);
		settings = preferences;
		sensors = new ImageCodec(context);
		// OptionStore's constructor reads ClientProxy's cameraAvailable, statusFlag and
		// translator, so all three must be in place before this line runs.
		options = new OptionStore();
		cache = new AppContextHolder(context);
		scheduler = new ArchiveFileStore(context);
		resources = ClientProxy.getInstance().translator;
		assets = new FontManager(ClientProxy.getInstance().activity.getAssets());
		files = new LogFileProvider(ClientProxy.getInstance().activity);
		shutdownAction = ClientProxy.getInstance().shutdownAction;
		location = LocationSource.from((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		deviceInfo = new DeviceInfo(ClientProxy.getInstance().activity);
		ringerState = new RingerState(ClientProxy.getInstance().activity);
	}

	/**
	 * Adds the frames of cause first and then those of thr, so a cause with 3 frames and a
	 * throwable with 5 yields 8 traces, the cause's first. A null argument is skipped, and with
	 * both null nothing is added.
	 */
	public void dumpStackTraces(Throwable thr, Throwable cause, ErrorRecord errorInfo)
	{
		if (cause != null)
		{
			for (int i = 0, ti = cause.getStackTrace().length; i < ti; i++)
			{
				StackTraceElement trace = cause.getStackTrace()[i];
				errorInfo.addTrace(trace.toString());
			}
		}

		if (thr != null)
		{
			for (int i = 0, ti = thr.getStackTrace().length; i < ti; i++)
			{
				StackTraceElement trace = thr.getStackTrace()[i];
				errorInfo.addTrace(trace.toString());
			}
		}
	}

	/**
	 * Later calls return the same StorageDatabase even if ClientProxy's session has changed since
	 * it was built; the activity is passed for two separate parameters.
	 */
	public AbstractRecordStore getEngine()
	{
		if (engine == null)
		{
			SplashActivity activity = ClientProxy.getInstance().activity;
			engine = new StorageDatabase(context, appConfig, fileLogger, ClientProxy.getInstance().session, activity, activity);
		}

		return engine;
	}

	/**
	 * Returns the SignalMonitor built in the constructor.
	 */
	public app.wire.link.Resolver getNetworkMonitor()
	{
		return networkMonitor;
	}
}
