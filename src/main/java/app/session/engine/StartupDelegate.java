/*
 * Drives session startup: upgrade() migrates the store version, opens the databases and builds the
 * session controller and session context, then handleCommand() maps a command word such as -sync
 * or -registerexecute to a controller state that is resumed on that controller. Credentials given
 * on the command line go through ensureRegistered(), which resets local data when they differ from
 * the stored pair, before setUserCredentials() stores them. Exceptions from commands are flattened
 * by unwrapError() into an ErrorRecord and stored by reportException(). Each upgrade step reports
 * progress to the host, which is cast to DeviceSettings, and a failed startup closes the splash
 * activity.
 */
package app.session.engine;

import android.content.Context;
import android.content.SharedPreferences;

import app.engine.data.access.storage.records.AbstractRecordStore;
import app.camera3.ClientProxy;
import app.camera3.SplashActivity;
import app.config.ThemeProvider;
import app.config.VersionMigrator;
import app.connect.DeviceInfo;
import app.connect.Localizer;
import app.connect.OptionStore;
import app.connect.ServiceRegistry;
import app.connect.StorageHandler;
import app.controller.state.ControllerStateMenuStartSynevel;
import app.controller.state.ControllerStateSync;
import app.controller.state.ExitState;
import app.controller.state.InfoMenuController;
import app.controller.state.MainMenuCategoryState;
import app.controller.state.OptionsMenuState;
import app.controller.state.SyncState;
import app.data.sqlite.ErrorDao;
import app.data.sqlite.StorageDatabase;
import app.database.DatabaseContextWrapper;
import app.dataaccess.model.HierarchyKey;
import app.dataaccess.model.ListManager;
import app.dns.reply.ErrorRecord;
import app.error.CodedException;
import app.synevel.screen.DeviceSettings;
import app.session.ClientSettings;
import app.session.SessionContext;
import app.storage.codec.Codec;
import app.storage.core.Store;
import app.storage.events.Listener;
import app.storage.events.Sink;
import app.wire.join.Loader;
import image.header.StringUtils2;
import image.header.NumberUtils;

import java.util.Hashtable;

public class StartupDelegate implements StartupHost {

	/**
	 * Supplies currentTime() for error records and is handed to both the controller and the
	 * session context.
	 */
	public final RequestConfig environment;
	/**
	 * The same stack instance is passed to SessionController and SessionContext in upgrade(), so
	 * all three share its ordering.
	 */
	public final ActionStack observers = new ActionStack();
	/**
	 * The constructor's runLoader value, passed unchanged to SessionController.
	 */
	public final boolean flag;
	public final long sessionId;
	/**
	 * Cast to DeviceSettings by upgrade() and reportProgress(), so any other implementation makes
	 * those casts throw ClassCastException.
	 */
	public final UiHost host;
	/**
	 * Null until upgrade() creates it; every command path calls upgrade() first for this reason.
	 */
	public SessionController manager;
	/**
	 * Cast to ServiceRegistry wherever storage, device info or stack dumps are needed.
	 */
	public final Store delegateContext;
	public final Resolver settings;
	/**
	 * Maps each Sink to an Integer[] copy of the first non-empty index list given for it to
	 * rememberIndexes().
	 */
	public final Hashtable categoryIndexes;
	/**
	 * Created once by upgrade(), with this object passed in two of its argument slots; its
	 * pushProxy becomes customizations.
	 */
	public SessionContext managerFactory;
	/**
	 * Set from managerFactory.pushProxy in upgrade(); its userId and secret are the stored pair
	 * compared by ensureRegistered().
	 */
	public ClientSettings customizations;

	public StartupDelegate(
			final RequestConfig environment,
			final boolean runLoader, final long sessionId,
			final UiHost host,
			final Resolver settings,
			final ShutdownAction shutdownAction,
			final Store delegateContext
	) {
		this.environment = environment;
		// Throws NullPointerException during construction if environment is null, instead of at
		// first use.
		this.environment.getClass();
		this.flag = runLoader;
		this.sessionId = sessionId;
		this.host = host;
		this.settings = settings;
		// The given action is always the first entry in the action stack; upgrade() appends the
		// controller and session context after it.
		observers.actions.addElement(shutdownAction);
		this.delegateContext = delegateContext;
		categoryIndexes = new Hashtable();
	}

	/**
	 * Returns true when a command was dispatched or control falls back to syncAll(), and false
	 * when a recognised command lacks arguments or fails after being reported. Exceptions raised
	 * outside the per-command try blocks, such as upgrade() failures, propagate to the caller.
	 */
	public boolean handleCommand(String[] args) throws Exception {

		// Runs on every call so that manager, managerFactory and customizations exist before any
		// branch uses them.
		upgrade();
		int length = args.length;
		// The untrimmed first argument needs at least two characters; anything shorter skips
		// dispatch and ends in syncAll().
		if (length > 0 && args[0].length() > 1) {
			// Lowercases, trims, then drops the first character, so "-Sync" becomes "sync" and "
			// -sync" also yields "sync".
			String command = args[0].toLowerCase().trim().substring(1);
			if (command.equalsIgnoreCase("sync")) {

				// Resumes a sync whose three follow-up states are ExitState with codes -2, -1 and
				// 2, using byte 1; syncSilently() builds the same state with 17.
				manager
						.resumeWith(
								new ControllerStateSync(
										managerFactory,
										new ExitState(
												-2,
												managerFactory
										),
										new ExitState(
												-1,
												managerFactory
										),
										new ExitState(
												2,
												managerFactory
										),
										(byte) 1,
										false,
										null,
										-1,
										-1,
										false
								)
						);
				return true;

			} else if (command.equalsIgnoreCase("syncsilent")) {

				syncSilently();
				return true;

			} else if (command.equalsIgnoreCase("register")) {

				// Needs a user id and an encoded secret; with fewer arguments nothing runs and
				// false is returned without a report.
				if (length > 2) {
					try {

						long userId = Long.parseLong(args[1]);
						// The secret arrives as text decoded by NumberUtils.decodeBase34; a
						// malformed value throws into the catch below.
						long secret = NumberUtils.decodeBase34(
								args[2]);
						// An empty category array sets the list depth to 0, so the sync continues
						// into the root category menu.
						registerCategories(
								(userId), (secret), new String[0]);
						return true;

					} catch (Exception exception) {
						reportException(
								new CodedException(
										(short) 1,
										"Commandline startup with parameter -register caused an exception",
										exception,
										(byte) 3
								)
						);
						return false;
					}
				}
				return false;

			} else if (command.equalsIgnoreCase("start")) {

				try {
					// Masking keeps the low 31 bits so the id fits a non-negative int; for example
					// -1 becomes 2147483647.
					long deviceId = ((DeviceInfo) ((ServiceRegistry) delegateContext).deviceInfo).getDeviceId();
					deviceId = (int) (deviceId & Integer.MAX_VALUE);
					ServiceRegistry registry = (ServiceRegistry) managerFactory.spiFactory;
					// Long.MAX_VALUE, the second argument, is treated here as no stored id and
					// always forces the session id update.
					long storedId = registry.getEngine()
							.readLong(1,
									Long.MAX_VALUE
							);
					// Only the low 32 bits of the stored value are compared with the masked device
					// id.
					if (storedId == Long.MAX_VALUE || deviceId != (int) storedId) {
						customizations.setSessionId((int) deviceId);
					}
					syncAll();
					return true;

				} catch (Exception exception) {
					reportException(
							new CodedException(
									(short) 1,
									"Commandline startup with parameter -start caused an exception",
									exception,
									(byte) 3
							)
					);
					return false;
				}

			} else if (command.equalsIgnoreCase("registersyncsilent")) {

				if (length > 2) {
					try {

						long userId = Long.parseLong(args[1]);
						long secret = NumberUtils.decodeBase34(
								args[2]);
						// Must run before setUserCredentials(): it compares the new pair with the
						// stored one and resets local data only when they differ.
						ensureRegistered(
								(userId), (secret));
						customizations.setUserCredentials((userId),
								(secret));
						syncSilently();
						return true;

					} catch (Exception exception) {
						reportException(
								new CodedException(
										(short) 1,
										"Commandline startup with parameter -registersyncsilent caused an exception",
										exception,
										(byte) 3
								)
						);
						return false;
					}
				}
				return false;

			} else if (command.equalsIgnoreCase("info")) {

				manager
						.resumeWith(
								new InfoMenuController(
										managerFactory,
										new ExitState(0,
												managerFactory
										),
										false
								)
						);
				return true;

			} else if (command.equalsIgnoreCase("options")) {

				manager
						.resumeWith(
								new OptionsMenuState(
										managerFactory,
										new ExitState(0,
												managerFactory
										),
										null
								)
						);
				return true;

			} else if (command.equalsIgnoreCase("category")) {

				// With no category names, or when startCategory() returns false or throws, this
				// branch ends in syncAll() below.
				if (length > 1) {
					String[] categories = new String[length - 1];
					for (int index = 1; index < length; index++) {
						categories[index - 1] = args[index];
					}
					try {
						if (startCategory(categories)) {
							return true;
						}
					} catch (Exception exception) {
						reportException(
								new CodedException(
										(short) 1,
										"Commandline startup with parameter -category caused an exception",
										exception,
										(byte) 3
								)
						);
					}
				}

			} else if (command.equalsIgnoreCase("categoryforce")) {

				if (length > 1) {
					String[] categories = new String[length - 1];
					for (int index = 1; index < length; index++) {
						categories[index - 1] = args[index];
					}
					try {
						// Unlike -category, a false result is returned as is instead of falling
						// back to syncAll().
						return startCategory(categories);

					} catch (Exception exception) {
						reportException(
								new CodedException(
										(short) 1,
										"Commandline startup with parameter -categoryforce caused an exception",
										exception,
										(byte) 3
								)
						);
						return false;
					}
				}
				return false;

			} else if (command.equalsIgnoreCase("registercategory")) {

				// Id and secret are parsed outside the try, so a malformed value throws out of
				// handleCommand(); a short argument list or a reported registration failure falls
				// through to syncAll().
				if (length > 3) {
					long userId = Long.parseLong(args[1]);
					long secret = NumberUtils.decodeBase34(
							args[2]);
					// Everything after the id and secret is the category path, e.g.
					// -registercategory 7 S a b gives {"a", "b"}.
					String[] categories = new String[length - 3];
					for (int index = 3; index < length; index++) {
						categories[index - 3] = args[index];
					}
					try {
						registerCategories(
								(userId), (secret), categories);
						return true;

					} catch (Exception exception) {
						reportException(
								new CodedException(
										(short) 1,
										"Commandline startup with parameter -registercategory caused an exception",
										exception,
										(byte) 3
								)
						);
					}
				}

			} else if (command.equalsIgnoreCase("registercategoryforce")) {

				// Parsing errors here also escape the try; a short argument list or a failed
				// registration returns false rather than syncing.
				if (length > 3) {
					long userId = Long.parseLong(args[1]);
					long secret = NumberUtils.decodeBase34(
							args[2]);
					String[] categories = new String[length - 3];
					for (int index = 3; index < length; index++) {
						categories[index - 3] = args[index];
					}
					try {
						registerCategories(
								(userId), (secret), categories);
						return true;

					} catch (Exception exception) {
						reportException(
								new CodedException(
										(short) 1,
										"Commandline startup with parameter -registercategoryforce caused an exception",
										exception,
										(byte) 3
								)
						);
						return false;
					}
				}
				return false;

			} else if (command.equalsIgnoreCase("execute")) {

				// With no id argument, this branch falls through to syncAll().
				if (length > 1) {
					try {
						// A bad synevel id is reported, then control falls through to syncAll().
						int synevelId = Integer.parseInt(args[1]);
						manager
								.resumeWith(
										new ControllerStateMenuStartSynevel(
												managerFactory,
												new ExitState(
														0,
														managerFactory
												),
												synevelId
										)
								);
						return true;

					} catch (Exception exception) {
						reportException(
								new CodedException(
										(short) 1,
										"Commandline startup with parameter -synevel caused an exception",
										exception,
										(byte) 3
								)
						);
					}
				}

			} else if (command.equalsIgnoreCase("registerexecute")) {

				// Expects a user id, an encoded secret and a numeric synevel id; any parse or
				// start failure is reported and returns false.
				if (length > 3) {
					try {
						long userId = Long.parseLong(args[1]);
						long secret = NumberUtils.decodeBase34(
								args[2]);
						int synevelId = Integer.parseInt(args[3]);
						ensureRegistered(
								(userId), (secret));
						registerExecute(
								userId, (secret), synevelId);
						return true;

					} catch (Exception exception) {
						reportException(
								new CodedException(
										(short) 1,
										"Commandline startup with parameter -registerexecute caused an exception",
										exception,
										(byte) 3
								)
						);
						return false;
					}
				}
				return false;

			} else if (command.equalsIgnoreCase("executeforce")) {

				// Starts the synevel the same way as -execute, but a bad id or failure returns
				// false instead of falling back to syncAll().
				if (length > 1) {
					try {
						int synevelId = Integer.parseInt(args[1]);
						manager
								.resumeWith(
										new ControllerStateMenuStartSynevel(
												managerFactory,
												new ExitState(
														0,
														managerFactory
												),
												synevelId
										)
								);
						return true;

					} catch (Exception exception) {
						reportException(
								new CodedException(
										(short) 1,
										"Commandline startup with parameter -moveletforce caused an exception",
										exception,
										(byte) 3
								)
						);
						return false;
					}
				}
				return false;

			} else if (command.equalsIgnoreCase("registerexecuteforce")) {

				if (length > 3) {
					try {
						long userId = Long.parseLong(args[1]);
						long secret = NumberUtils.decodeBase34(
								args[2]);
						int synevelId = Integer.parseInt(args[3]);
						ensureRegistered(
								(userId), (secret));
						customizations.setUserCredentials((userId),
								(secret));
						ControllerStateMenuStartSynevel synevelState = new ControllerStateMenuStartSynevel(
								managerFactory, new ExitState(
								0, managerFactory
						), synevelId
						);
						// Syncs first with the new credentials. Both success targets are the
						// synevel state, so the synevel starts after the sync.
						manager
								.resumeWith(
										new ControllerStateSync(
												managerFactory,
												synevelState,
												synevelState,
												new ExitState(
														-1,
														managerFactory
												),
												(byte) 17,
												false,
												null,
												-1,
												-1,
												false
										)
								);
						return true;

					} catch (Exception exception) {
						reportException(
								new CodedException(
										(short) 1,
										"Commandline startup with parameter -moveletforce caused an exception",
										exception,
										(byte) 3
								)
						);
						return false;
					}
				}
				return false;

			}

		} // if length > 0
		// Reached for an empty or too-short first argument, unknown commands, and the fall-through
		// cases of -category, -registercategory and -execute.
		syncAll();
		return true;
	}

	/**
	 * Syncs, then opens the main category menu at the root, given as an empty HierarchyKey.
	 */
	public final void syncAll() {
		manager.resumeWith(
				new SyncState(
						managerFactory,
						new MainMenuCategoryState(
								managerFactory,
								new HierarchyKey(
										new String[0])
						)
				)
		);
	}

	/**
	 * Builds the same sync as the -sync command with byte 17; its follow-up states are all
	 * ExitState instances, so no menu opens afterwards.
	 */
	public final void syncSilently() throws Exception {
		ControllerStateSync syncState = new ControllerStateSync(managerFactory,
				new ExitState(
						-2,
						managerFactory
				),
				new ExitState(
						-1,
						managerFactory
				),
				new ExitState(
						2,
						managerFactory
				),
				(byte) 17,
				false,
				null,
				-1,
				-1,
				false
		);
		manager.resumeWith(
				syncState
		);
	}

	/**
	 * Resets local data if the credentials changed, stores them, and sets the list depth to the
	 * path length. It then syncs into that category path, using the same menu state as both
	 * success targets.
	 */
	public final void registerCategories(final long id,
	                              final long pwd,
	                              final String[] categories)
			throws Exception {
		ensureRegistered(
				(id),
				(pwd));
		customizations.setUserCredentials(id, pwd);
		managerFactory.synevelManager.depth = categories.length;
		MainMenuCategoryState categoryState = new MainMenuCategoryState(
				managerFactory,
				new HierarchyKey(
						categories)
		);
		ControllerStateSync syncState = new ControllerStateSync(managerFactory,
				categoryState,
				categoryState,
				new ExitState(
						-1,
						managerFactory
				),
				(byte) 17,
				false,
				null,
				-1,
				-1,
				false
		);
		manager.resumeWith(
				syncState
		);
	}

	/**
	 * Like registerCategories(), but the sync continues into the given synevel instead of a
	 * category menu.
	 */
	public final void registerExecute(final long id,
	                           final long pwd,
	                           final int mid)
			throws Exception {
		ensureRegistered(
				(id),
				(pwd));
		customizations.setUserCredentials(id, pwd);
		ControllerStateMenuStartSynevel synevelState = new ControllerStateMenuStartSynevel(
				managerFactory, new ExitState(
				0, managerFactory
		), mid
		);
		ControllerStateSync syncState = new ControllerStateSync(managerFactory,
				synevelState,
				synevelState,
				new ExitState(
						-1,
						managerFactory
				),
				(byte) 17,
				false,
				null,
				-1,
				-1,
				false
		);
		manager.resumeWith(
				syncState
		);
	}

	/**
	 * Stores the error locally and never throws, since both the session lookup and the storage
	 * steps swallow their exceptions.
	 */
	public void reportException(Exception exception) {
		ErrorRecord record = new ErrorRecord();
		record.time = environment.currentTime();
		unwrapError(record, exception, exception);
		try {
			ServiceRegistry registry = (ServiceRegistry) delegateContext;
			ErrorDao errorDao = (ErrorDao) registry.getEngine().openSession();
			ErrorRecord[] existing = null;
			try {
				// Looks up stored records matching the new one; with no match or a single match
				// the record is simply added.
				existing = errorDao.queryErrors(record);
				if (existing == null || existing.length <= 1) {
					errorDao.insertError(record);
				} else {
					if (existing.length >= 2) {
						// With two or more matches, the match with the greatest time is removed
						// before the insert; for example, times 100, 250 and 180 drop the 250
						// entry. A record is only picked if its time is above 0.
						ErrorRecord latest = null;
						long latestTime = 0;
						for (int index = 0; index < existing.length; index++) {
							long time = existing[index].time;
							if (time > latestTime) {
								latest = existing[index];
								latestTime = time;
							}
						}
						if (latest != null) {
							errorDao.deleteError(latest);
						}
						errorDao.insertError(record);
					}
				}
			} catch (Exception e) {
				// failures while storing the report are ignored
			}
		} catch (Exception exception2) {
			// failures while storing the report are ignored
		}
	}

	/**
	 * Walks a chain of CodedException wrappers recursively and returns the innermost throwable, or
	 * null for null input. Severity keeps the largest value seen. Non-zero detail code, start time
	 * and end time overwrite moduleUid, moduleId and docId, so the deepest non-zero value wins.
	 * parent stays the top exception handed to dumpStackTraces().
	 */
	public final Throwable unwrapError(final ErrorRecord errorRecord,
	                      final Throwable throwable, final Throwable parent) {
		if (throwable == null) {
			return null;
		}
		if (throwable instanceof CodedException) {
			CodedException ce = (CodedException) throwable;
			if (errorRecord.severity < ce.severity) {
				errorRecord.severity = ce.severity;
			}
			if ((ce.detailCode == null ? 0
					: ce.detailCode.intValue()) != 0) {
				errorRecord.moduleUid = (ce.detailCode == null ? 0
						: ce.detailCode.intValue());
			}
			if ((ce.startTime == null ? 0
					: ce.startTime.longValue()) != 0) {
				errorRecord.moduleId = (ce.startTime == null ? 0
						: ce.startTime.longValue());
			}
			if ((ce.endTime == null ? 0
					: ce.endTime.longValue()) != 0) {
				errorRecord.docId = (ce.endTime == null ? 0
						: ce.endTime.longValue());
			}
			// An innermost CodedException supplies the final code and message, and the stack dump
			// is taken here.
			if (ce.cause == null) {
				errorRecord.code = ce.code;
				errorRecord.errorMessage = throwable.getMessage();
				((ServiceRegistry) delegateContext).dumpStackTraces(
						parent, throwable, errorRecord);
				return throwable;
			}
			errorRecord.code = (ce.code);
			// Each wrapping CodedException adds "code:message" to innerTrace, e.g. "1:Commandline
			// startup ..."; reserved counts entries and stops adding at 16.
			String trace = StringUtils2.newBuilder("")
					.append((ce.code)).append(":").append(ce.getMessage())
					.toString();
			if (errorRecord.reserved < 16) {
				errorRecord.innerTrace[errorRecord.reserved] = trace;
				errorRecord.reserved++;
			}
			return unwrapError(errorRecord, ce.cause, parent);
		} else {
			// A plain throwable ends the walk; Class.toString() gives text such as "class
			// java.io.IOException", and severity 3 is set only if no CodedException set one.
			errorRecord.errorClass = StringUtils2.newBuilder("")
					.append(throwable.getClass()).toString();
			if (errorRecord.severity == 0) {
				errorRecord.severity = 3;
			}
			errorRecord.errorMessage = throwable.getMessage();
			((ServiceRegistry) delegateContext).dumpStackTraces(parent,
					throwable, errorRecord);
			return throwable;
		}
	}

	/**
	 * Opens the given category path directly; returns false, without resuming anything, when the
	 * built menu has no non-empty list.
	 */
	public final boolean startCategory(final String[] categories)
			throws Exception {

		try {
			((ServiceRegistry) delegateContext).getEngine().sync();
			managerFactory.synevelManager.setFlag(true);
			managerFactory.synevelManager.depth =
					categories.length;
			MainMenuCategoryState categoryState = new MainMenuCategoryState(
					managerFactory,
					new HierarchyKey(
							categories
					)
			);
			// getNext() runs while the engine is between sync() and compact(); hasNonEmptyList()
			// is checked only after compacting.
			categoryState.getNext();
			((ServiceRegistry) delegateContext).getEngine().compact();
			if (!categoryState.hasNonEmptyList()) {
				return false;
			} else {
				manager.resumeWith(
						new SyncState(
								managerFactory,
								categoryState
						)
				);
				return true;
			}

		} catch (Exception exception) {
			((ServiceRegistry) delegateContext).getEngine().prepare();
			throw exception;
		}
	}

	/**
	 * Keeps only the first non-empty index list per Sink; null sinks, empty arrays and later calls
	 * for a known sink are ignored. The ints are copied into a new Integer[].
	 */
	public void rememberIndexes(final Sink ls, final int[] indices) {
		if (ls != null && indices.length > 0 && !categoryIndexes.containsKey(ls)) {
			Integer[] boxed = new Integer[indices.length];
			for (int index = 0; index < indices.length; index++) {
				boxed[index] = (indices[index]);
			}
			categoryIndexes.put(ls, boxed);
		}
	}

	/**
	 * Brings storage and session objects up in order: version migration, database open and sync,
	 * controller, session context, settings, push service, then list reload. On failure, progress
	 * 99 with the error text is reported and the exception rethrown; the databases are compacted
	 * either way.
	 */
	public final void upgrade() throws Exception {

		{

			reportProgress(10, "Upgrade");
			VersionMigrator upgradeHelper = VersionMigrator.INSTANCE;
			ServiceRegistry registry = (ServiceRegistry) delegateContext;
			// Creates the StorageHandler lazily on the registry, so later calls reuse the same
			// loader.
			if (registry.loader == null) {
				Context context = registry.context;
				DatabaseContextWrapper databaseContext = new DatabaseContextWrapper(context);
				registry.loader = new StorageHandler(databaseContext, registry.appConfig,
						registry.fileLogger, registry.settings);
			}
			Loader loader = registry.loader;
			Codec codec = registry.fileLogger;
			Localizer localizer = registry.resources;
			Listener listener = registry.settings;
			// Locks the shared VersionMigrator singleton so reading the stored version and
			// migrating happen under one lock.
			synchronized (upgradeHelper) {
				if (loader != null && codec != null) {
					short storedVersion = ((StorageHandler) loader).findDbVersion((short) 14);
					upgradeHelper.currentVersion = storedVersion;
					// stores from version 14 on that are not at version 16 are migrated to 16
					if (storedVersion != 16 && storedVersion >= 14) {
						String text = localizer.getText("migration-text");
						ThemeProvider migrationListener = new ThemeProvider(listener);
						((DeviceSettings) host).showMigrationDialog(text, migrationListener);
						// The version is read back from the helper after the dialog; for example,
						// 15 is rolled back to 16 and 17 is migrated to 16.
						short version = upgradeHelper.currentVersion;
						if (version < 16) {
							upgradeHelper.rollback(version, (short) 16, codec, loader);
						} else if (version > 16) {
							upgradeHelper.migrate(version, (short) 16, codec, loader);
						}
					}
				}
			}
			reportProgress(20, "Dataaccess");
			AbstractRecordStore accessInterface = ((ServiceRegistry) delegateContext)
					.getEngine();
			StorageDatabase accessClient = (StorageDatabase) accessInterface;
			accessClient.openDatabases();
			accessClient.sync();
			try {
				reportProgress(30, "Controller");
				if (manager == null) {
					manager = new SessionController(observers, host, this,
							environment, flag, sessionId,
							((ServiceRegistry) delegateContext).getEngine(),
							null
					);
				}
				// Appended on every upgrade() call, even when the controller already existed, so
				// each call adds another entry after the shutdown action.
				observers.actions.addElement(manager);
				reportProgress(50, "ManagerFactory");
				if (managerFactory == null) {
					managerFactory = new SessionContext(
							(environment),
							(delegateContext),
							host,
							settings,
							observers,
							this,
							manager,
							this
					);
				}
				observers.actions.addElement(managerFactory);
				reportProgress(60, "Customizations");
				// customizations is set only here; registration commands and -start depend on it,
				// so upgrade() must reach this step first.
				customizations = managerFactory.pushProxy;
				// the texts of the stored language, as after a reset (ResetHelper)
				if (customizations.language != null) {
					customizations.setLanguage(customizations.language);
				}
				// Push service failures are reported and startup continues, whereas list reload
				// failures below are wrapped in code 50 and abort startup.
				if (managerFactory.pushManager != null && customizations.pushEnabled) {
					reportProgress(65, "PushService");
					try {
						managerFactory.pushManager.reset();
					} catch (Exception pushException) {
						managerFactory.errorDelegate.reportException(
								new CodedException(
										(short) 155,
										"Exception upon PushManager initialization",
										pushException,
										(byte) 3
								)
						);
					}
				}
				reportProgress(70, "List");
				ListManager listManager = managerFactory.synevelManager;
				try {
					listManager.reload(
							true, false);
				} catch (Exception listException) {
					throw new CodedException(
							(short) 50,
							false, listException, (byte) 3
					);
				}
				// Must come after managerFactory is set, because reportProgress(100) reads its
				// pushProxy through the host.
				reportProgress(100, "Controller start");
			} catch (Exception exception) {
				reportProgress(99, "Error: " + exception);
				throw exception;
			} finally {
				// Runs whenever the try was entered, pairing with openDatabases() and sync()
				// above; failures before the try skip it.
				accessClient.compact();
			}
		}
	}

	/**
	 * Sets the host's progress bar; values 100 and 99 also run the extra steps below.
	 */
	public final void reportProgress(final int progress, String message) {
		DeviceSettings frame = (DeviceSettings) host;
		frame.progressBar.setProgress(progress);
		switch (progress) {
			case 100:
				frame.settings = frame.startup.managerFactory.pushProxy;
				try {
					// Copies option 4 into the private SharedPreferences file named after
					// OptionStore, under key "4"; a missing value or any other failure is ignored.
					Integer divisionId = (Integer) frame.settings.getOptionValue(4);
					SharedPreferences mPrefs = ClientProxy
							.getInstance().activity
							.getSharedPreferences(OptionStore.class.getSimpleName(),
									Context.MODE_PRIVATE
							);
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putInt(
							String
									.valueOf(4),
							divisionId.intValue()
					).commit();
				} catch (Exception e) {
				}
				// only checks that the splash activity is present
				frame.activity.getClass();
				break;
			case 99:
				// 99 marks a failed startup: the loader thread reference is dropped and the splash
				// activity is finished.
				SplashActivity sa = frame.activity;
				if (sa.loaderThread != null) {
					sa.loaderThread = null;
				}
				sa.finish();
				break;
			default:
				// only checks that the splash activity is present
				frame.activity.getClass();
				break;
		}
	}

	/**
	 * If either the id or the secret differs from the stored pair, it resets local data, clears
	 * the sync state, issues writeLong(15, 2L), reloads settings and sets the list flag; the same
	 * pair changes nothing. The new pair itself is not stored here.
	 */
	public final void ensureRegistered(final long id,
	                            final long pwd) throws Exception {
		ClientSettings p = customizations;
		if (p.userId != id || p.secret != pwd) {
			managerFactory.dataAccess.resetStore();
			managerFactory.syncManager.syncState = null;
			((ServiceRegistry) managerFactory.spiFactory).getEngine().
					writeLong(15, 2L);
			customizations.loadSettings();
			managerFactory.synevelManager.setFlag(true);
		}
	}

	@Override
	public String toString() {
		// Returns a fixed text with no field values.
		return "ZenlaroStartupDelegate=[]";
	}

}
