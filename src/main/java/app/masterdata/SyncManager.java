/*
 * Runs a master-data synchronization on a background thread. startSync resets per-run state and
 * starts a worker, whose run() loop builds a request with SyncPayloadWriter, posts it through the
 * HTTP transport and feeds the reply to DownloadProcessor; rounds repeat until the server asks for
 * no further round, and a cancel, an attempt limit or a failure also ends the loop. After each
 * round the received server map and deleted-item list are saved under record keys 14 and 11 so the
 * next request can reuse them. The fields status, cancelLevel, messages and error are shared
 * between the worker and callers of requestCancel, getStatusText and handleAction. finishSync
 * clears the full-sync marker and writes the stored fingerprints, and cleanup prunes stored lists
 * and pending items.
 */
package app.masterdata;

import android.content.ContentValues;
import android.database.Cursor;

import app.session.engine.RequestConfig;
import app.session.engine.Resolver;
import app.session.engine.StartupDelegate;
import app.error.CodedException;
import app.session.ClientSettings;
import app.session.SessionContext;
import sync.qos.monitor.UploadRateMonitor;
import sync.qos.monitor.SyncQoSController;
import app.dataaccess.DataAccessManager;
import app.dataaccess.model.ListManager;
import app.storage.core.Store;
import app.engine.data.access.storage.records.AbstractRecordStore;
import app.cache.store.CacheStore;
import app.cache.store.index.EntryIndex;
import app.base.client.core.spi.data.model.ListEntry;
import app.base.client.core.spi.data.model.MasterdataInfo;
import app.base.client.core.spi.data.model.dto.MasterdataInfoDto;
import app.wire.stream.Sink;
import app.wire.item.ItemLabel;
import app.base.collections.CollectionUtils;
import image.header.StringUtils2;
import app.camera3.PropertiesStore;
import app.connect.HttpConnection;
import app.connect.Localizer;
import app.connect.ServiceRegistry;
import app.connect.SignalMonitor;
import app.data.sqlite.MasterdataDao;

import java.io.DataInput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SyncManager implements Runnable, SyncTransactionListener {

  /**
   * Number of the current round in run(), starting at 1; run() stops with status 276 once it
   * reaches 50001.
   */
  public int attemptCount;
  public int cancelCount;
  /**
   * 0 means not cancelled; requestCancel adds one per call, and any level above 1 stops setStatus
   * and run() from reporting errors.
   */
  public int cancelLevel = 0;
  /**
   * Cancel error stored by requestCancel; the per-round finally block in run() reports it and sets
   * it back to null.
   */
  public CodedException error = null;
  public DataAccessManager currentTask;
  public long lastSyncTime;
  /**
   * ItemLabel entries with distinct text, added through setStatus and addMessage; status 266 with
   * any entries yields the warning text in getStatusText.
   */
  public final Vector messages = new Vector();
  public final RequestConfig clock;
  public final AbstractRecordStore dataStore;
  public final SessionContext context;
  public final ListManager itemStore;
  public final ClientSettings settings;
  public final Resolver properties;
  public final StartupDelegate notifier;
  public final Store connectivity;
  public final Localizer resources;
  public final Sink transport;
  public int deleteCount;
  public boolean fullSync;
  public int itemCount;
  public int connectTimeout;
  public int readTimeout;
  /**
   * Alternative sync URLs from the space-separated SyncURL property; urlIndex selects one and
   * moves to the next after a network or HTTP failure.
   */
  public final String[] syncUrls;
  public int urlIndex;
  /**
   * Mode 49 gets longer default timeouts and task bookkeeping; modes 1 and 17 clear all pending
   * items in cleanup, while the other modes discard only pendingIds.
   */
  public byte syncMode;
  public int errorCount;
  public final CacheStore masterDataStore;
  public final SyncQoSController syncStatus;
  public int downloadCount;
  /**
   * Loaded lazily by syncSettingsChanged and saved through masterDataStore.saveIndex after each
   * round and in cleanup.
   */
  public EntryIndex syncState = null;
  public int conflictCount;
  public int[] pendingIds;
  public int retryCount;
  public boolean progressVisible = true;
  public int skippedCount;
  public int uploadCount;
  /**
   * Non-null while a run is active; it is written by the worker and read by other threads, hence
   * volatile, and run() sets it to null when it exits.
   */
  public volatile Thread worker;
  public String progressMessage;
  public String statusMessage;
  /**
   * Codes read by getStatusText: 0 waiting, 1-3 starting, 4 connecting, 5 uploading, 6
   * downloading, 7 countdown, 266 success, 276/277 aborted, 798-801 failures.
   */
  public int status;
  public int pendingEvent = -1; // last event passed to handleAction
  public long startTime = 0L; // start of the current sync attempt
  /**
   * Deleted-item list persisted under record key 11; passed to each request and replaced or merged
   * from each reply.
   */
  public Vector itemList;
  /**
   * Server map persisted under record key 14; used as the request's existing indices unless a full
   * sync sends the whole dumped table.
   */
  public Hashtable serverMap;

  /**
   * Takes its collaborators from the session context, splits the SyncURL property into syncUrls,
   * and restores the deleted-item list and server map left by the previous run.
   */
  public SyncManager(SessionContext ctx) {
    clock = ctx.serviceBag;
    this.dataStore = ctx.dataAccess;
    this.context = ctx;
    this.itemStore = ctx.synevelManager;
    this.settings = ctx.pushProxy;
    this.properties = ctx.propProxy;
    this.notifier = ctx.errorDelegate;
    this.connectivity = ctx.spiFactory;
    this.resources = ctx.settings;
    this.transport = ((ServiceRegistry) this.connectivity).storage;
    String strListURL = ((PropertiesStore) this.properties).getProperty("SyncURL", null).trim();
    this.syncUrls = StringUtils2.split(strListURL, " ");
    this.urlIndex = 0;
    this.masterDataStore = this.dataStore.getState();
    this.syncStatus = new SyncQoSController(ctx);
    try {
      // A failed read is reported and replaced by an empty collection, so the next sync proceeds
      // as if nothing had been stored.
      this.itemList = this.dataStore.readIntVector(11);
    } catch (CodedException exc) {
      context.errorDelegate.reportException(exc);
      this.itemList = new Vector();
    }
    try {
      this.serverMap = this.dataStore.readHashtable(14);
    } catch (CodedException exc) {
      context.errorDelegate.reportException(exc);
      this.serverMap = new Hashtable();
    }
  }

  /**
   * For example, a detail of "timeout" turns "Synchronization failed: HTTP error" into
   * "Synchronization failed: HTTP error (timeout)"; a blank detail leaves the message unchanged.
   */
  public static String appendDetail(String message, String detail) {
    return !StringUtils2.isBlank(detail) ? message + " (" + detail + ")" : message;
  }

  /**
   * Returns a connect timeout in milliseconds: with hasMonitor, network generations 0, 1 and 2
   * give 15000, 12500 and 10000, and an exception gives 15000. Other generations fall through to
   * the connection type, where types 1-3 give 10000; every remaining case gives 15000. run()
   * doubles the result for mode 49, so 12500 becomes 25000.
   */
  public final int computeRetryDelay(app.wire.link.Resolver monitor, boolean hasMonitor) {
    if (monitor != null && hasMonitor) {
      try {
        byte generation = ((SignalMonitor) monitor).getNetworkGeneration();
        if (generation == 0) {
          return 15000;
        }
        if (generation == 1) {
          return 12500;
        }
        if (generation == 2) {
          return 10000;
        }
      } catch (Exception e) {
        return 15000;
      }
    }
    if (monitor != null) {
      try {
        byte type = ((SignalMonitor) monitor).getConnectionType();
        if (type == 1 || type == 2 || type == 3) {
          return 10000;
        }
      } catch (Exception e) {
        // fall back to the default delay
      }
    }
    return 15000;
  }

  /**
   * Compares by text, so a second message with the same text is dropped and the first one's
   * position is kept.
   */
  public void addMessage(ItemLabel message) {
    int size = this.messages.size();
    for (int i = 0; i < size; i++) {
      ItemLabel addedMessage = (ItemLabel) this.messages.elementAt(i);
      if (message.text.equals(addedMessage.text)) {
        return;
      }
    }
    this.messages.addElement(message);
  }

  /**
   * The first graceful call, at level 0, stores a cancel error and disconnects on the caller's
   * thread; a non-graceful call at level 1 stores a "hard" error and disconnects on a new thread,
   * so the caller does not wait for it.
   */
  public void requestCancel(boolean graceful) {
    int level = this.cancelLevel;
    if (level == 0 && graceful) {
      this.cancelLevel = 1;
      this.error = new CodedException(
          (short) 143,
          "Sync cancelled (t="
              + (System.currentTimeMillis() - this.startTime)
              + " s="
              + this.status
              + " url="
              + this.urlIndex
              + " t="
              + this.worker
              + ")",
          null,
          (byte) 1);
      ((HttpConnection) this.transport).disconnect();
    } else if (level == 1 && !graceful) {
      this.error = new CodedException(
          (short) 143,
          "Sync cancelled hard (t="
              + (System.currentTimeMillis() - this.startTime)
              + " s="
              + this.status
              + " url="
              + this.urlIndex
              + " t="
              + this.worker
              + ")",
          null,
          (byte) 1);
      Thread cancelThread = new Thread() {
        @Override
        public void run() {
          ((HttpConnection) transport).disconnect();
        }
      };
      cancelThread.start();
    }
    // Runs on every call, even when neither branch matched, so two graceful calls leave the level
    // at 2 and silence later error reports.
    ++this.cancelLevel;
  }

  /**
   * Compares the stored EntryIndex's version and generation with the session's sessionId and
   * deviceId. It returns false when there is no masterDataStore, and true when the index is
   * missing or either value differs. With update set, the new values are copied into the index in
   * memory, and any exception is rethrown as code 140.
   */
  public final boolean syncSettingsChanged(boolean update) throws Exception {
    try {
      if (this.masterDataStore != null) {
        if (this.syncState == null) {
          this.syncState = this.masterDataStore.loadIndex();
        }
        if (this.syncState == null) {
          // The new index exists in memory only until saveIndex is called after a round or in
          // cleanup.
          this.syncState = new EntryIndex(this.settings.sessionId, this.settings.deviceId);
          return true;
        }
        if (this.syncState.version != this.settings.sessionId
            || this.syncState.generation != this.settings.deviceId) {
          if (update) {
            this.syncState.generation = this.settings.deviceId;
            this.syncState.version = this.settings.sessionId;
          }
          return true;
        }
      }
      return false;
    } catch (Exception exc) {
      throw new CodedException((short) 140, this.dataStore, exc, (byte) 3);
    }
  }

  /**
   * Row infoId 1 of the MasterdataInfo table holds "sessionId|deviceId"; for example, session 5
   * and device 7 give "5|7". It returns true when the row is missing or differs, and with update
   * it inserts or updates that row. Without a DAO it returns false.
   */
  public final boolean updateMasterdataInfo(boolean update) throws Exception {
    MasterdataDao masterdataDao = this.dataStore.getLocks();
    if (masterdataDao != null) {
      Cursor cursor = masterdataDao.database.rawQuery(
          "SELECT * FROM MasterdataInfo WHERE infoId = ?",
          new String[] {String.valueOf(1)});
      MasterdataInfo masterdataInfoDto;
      try {
        // Column index 1 is read as the stored value.
        masterdataInfoDto = cursor.moveToFirst()
            ? new MasterdataInfoDto(1, cursor.getString(1))
            : null;
      } finally {
        cursor.close();
      }
      String strMasterdataInfo = new StringBuilder()
          .append(this.settings.sessionId)
          .append("|")
          .append(this.settings.deviceId)
          .toString();
      // A missing row counts as changed, so the first sync on a fresh database always reports a
      // change.
      if (masterdataInfoDto == null || !strMasterdataInfo.equals(masterdataInfoDto.value)) {
        if (update) {
          if (masterdataInfoDto == null) {
            ContentValues contentValues = new ContentValues();
            try {
              contentValues.put("infoId", Integer.valueOf(1));
              contentValues.put("value", strMasterdataInfo);
              masterdataDao.database.insertOrThrow("MasterdataInfo", null, contentValues);
            } finally {
              contentValues.clear();
            }
          } else {
            ContentValues contentValues = new ContentValues();
            try {
              contentValues.put("value", strMasterdataInfo);

              masterdataDao.database.update(
                  "MasterdataInfo",
                  contentValues,
                  "infoId = ?",
                  new String[] {String.valueOf(1)});
            } finally {
              contentValues.clear();
            }
          }
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Clears all per-run counters, texts, messages and the QoS controller; startSync calls it before
   * each run.
   */
  public void reset() {
    // A worker that is still alive keeps its reference, so startSync() can still detect it.
    if (worker != null && !worker.isAlive()) {
      worker = null;
    }
    currentTask = null;
    attemptCount = 0;
    cancelCount = 0;
    retryCount = 0;
    errorCount = 0;
    lastSyncTime = 0L;
    uploadCount = 0;
    downloadCount = 0;
    itemCount = 0;
    skippedCount = 0;
    deleteCount = 0;
    conflictCount = 0;
    cancelLevel = 0;
    statusMessage = null;
    progressMessage = null;
    progressVisible = true;
    status = 0;
    messages.removeAllElements();
    error = null;
    syncStatus.reset();
    pendingEvent = -1;
    startTime = 0L;
  }

  /**
   * Flushes the data store, collects the distinct captions of the ListManager entries, and removes
   * every stored list whose name is not among them. It then clears pending items by mode and saves
   * syncState. The store is compacted even on failure, and any exception is rethrown as code 76.
   */
  public final void cleanup(boolean success) {
    try {
      this.dataStore.sync();
      try {
        ListManager lists = this.itemStore;
        Enumeration ids = lists.entries.keys();
        int size = lists.entries.size();
        // The array is sized before the enumeration is walked, so the copy relies on the table not
        // changing meanwhile.
        ListEntry[] entries = new ListEntry[size];
        int count = 0;
        while (ids.hasMoreElements()) {
          entries[count] = (ListEntry) lists.entries.get(ids.nextElement());
          count++;
        }
        Vector listNames = new Vector();
        for (int i = 0; i < size; ++i) {
          ListEntry entry = entries[i];
          if (entry != null) {
            String lml = entry.caption;
            if (!listNames.contains(lml)) {
              listNames.addElement(lml);
            }
          }
        }
        // drop stored lists that no longer have an entry
        for (String name : this.dataStore.listNames()) {
          if (!listNames.contains(name)) {
            this.dataStore.removeList(name);
          }
        }
        // Modes 1 and 17 clear all pending items and record the sync time, but only when not
        // cancelled. Other modes discard only the ids passed to startSync().
        if (this.syncMode != 1 && this.syncMode != 17) {
          // Pending ids are discarded only after a successful run; a failed run keeps them for the
          // next sync.
          if (this.pendingIds != null && success) {
            for (int pendingId : pendingIds) {
              this.itemStore.discard(pendingId);
            }
          }
        } else if (success & this.cancelLevel <= 0) {
          this.settings.touchLastUpvSyncTime();
          this.itemStore.clearPending();
        }
        if (this.syncState != null) {
          this.masterDataStore.saveIndex(this.syncState);
        }
      } finally {
        this.dataStore.compact();
      }
    } catch (Exception exc) {
      throw new CodedException((short) 76, this, exc, (byte) 3);
    }
  }

  /**
   * For mode 49 it empties the task's pending lists and marks the task inactive. After a full sync
   * it also clears the marker and writes both fingerprints; any exception is rethrown as code 75.
   */
  public final void finishSync() {
    try {
      if (this.currentTask != null && this.syncMode == 49) {
        this.currentTask.pendingLists.clear();
        this.currentTask.active = false;
      }
      if (this.fullSync) {
        long lastSync = 1L;
        try {
          lastSync = this.dataStore.readLong(15, 1L);
        } catch (Exception ignore) {
          // keep the default
        }
        if (lastSync > 0L) {
          // Clearing the marker after a full sync stops startSync() from forcing another one. The
          // default of 1 means an unreadable marker is also overwritten with 0.
          this.dataStore.writeLong(15, 0L);
        }
        // Both stored fingerprints are updated only here, after a full sync. The read-only checks
        // at the start of run() then return false on the next non-synevel sync.
        this.updateMasterdataInfo(true);
        this.syncSettingsChanged(true);
      }
    } catch (Exception exc) {
      throw new CodedException((short) 75, this, exc, (byte) 3);
    }
  }

  /**
   * Returns the texts in insertion order; each distinct message appears once.
   */
  public String[] getMessages() {
    int size = this.messages.size();
    String[] messages = new String[size];

    for (int i = 0; i < size; ++i) {
      messages[i] = ((ItemLabel) this.messages.get(i)).text;
    }

    return messages;
  }

  /**
   * When not lazy, a status of 266 or above returns the cached statusMessage, falling back to the
   * waiting text. Otherwise the status is mapped to a localized text and cached, so a failure text
   * computed while lazy is what the next non-lazy call shows. Status 7 returns the countdown text
   * without caching it.
   */
  public String getStatusText(boolean lazy) {
    StringBuffer buf = new StringBuffer(128);
    if (!lazy && status >= 266) {
      if (StringUtils2.isBlank(this.statusMessage)) {
        return this.resources.getText("sync-waiting");
      }
      return this.statusMessage;
    }
    // Reached only with status below 266, so the cancelling text never hides a final result.
    if (this.cancelLevel > 0 && !lazy) {
      return this.resources.getText("sync-canceling");
    }
    switch (status) {
      case 276:
      case 277:
        buf.append(this.resources.getText("sync-aborted"));
        break;
      case 0:
        buf.append(this.resources.getText("sync-waiting"));
        break;
      case 266:
        if (this.messages.size() > 0) {
          buf.append(this.resources.getText("sync-done-warn"));
        } else {
          buf.append(this.resources.getText("sync-successful"));
        }
        break;
      case 1:
      case 2:
      case 3:
        buf.append(this.resources.getText("sync-starting"));
        break;
      case 4:
        buf.append(this.resources.getText("sync-connecting"));
        break;
      case 800:
        buf.append(this.resources.getText("sync-notconnect"));
        break;
      case 799:
        buf.append(this.resources.getText("sync-httperror"));
        break;
      case 5:
        buf.append(this.resources.getText("sync-uploading"));
        break;
      case 6:
        buf.append(this.resources.getText("sync-downloading"));
        break;
      case 7: {
        String pmsg = this.progressMessage;
        return !StringUtils2.isBlank(pmsg) ? pmsg : this.resources.getText("sync-waiting");
      }
      default:
        buf.append(this.resources.getText("sync-syncfailure"));
    }
    return this.statusMessage = buf.toString();
  }

  /**
   * When the session supports and enables static URLs, "static." is inserted after the scheme of
   * the current URL; other URLs are returned unchanged.
   */
  public String getSyncUrl() {
    String url = this.syncUrls[this.urlIndex];
    if (this.settings.supportsStaticSyncUrl && this.settings.staticSyncUrlEnabled) {
      if (url.startsWith("https://")) {
        return url.replaceAll("https://", "https://static.");
      }
      url = url.replaceAll("http://", "http://static.");
    }
    return url;
  }

  public boolean isStopped() {
    return worker == null;
  }

  public int getStatus() {
    return status;
  }

  /**
   * Callback from the transport during a post. Event 11 sets status 5; event 12 stops and drops
   * the upload monitor and sets status 6. The last event is kept in pendingEvent so run() can
   * classify a failed post.
   */
  public void handleAction(int action) {
    pendingEvent = action;
    if (action == 11) {
      setStatus(5, null, null);
    } else if (action == 12) {
      UploadRateMonitor watchdog = syncStatus.uploadMonitor;
      if (watchdog != null) {
        watchdog.stop();
        syncStatus.uploadMonitor = null;
      }
      setStatus(6, null, null);
    }
  }

  public void incrementRetries() {
    ++this.retryCount;
  }

  /**
   * A blank message is not added to messages, and an error is reported only while cancelLevel is
   * at most 1.
   */
  public final void setStatus(int s, CodedException err, String msg) {
    this.status = s;
    if (!StringUtils2.isBlank(msg)) {
      ItemLabel m = new ItemLabel((byte) 1, msg);
      addMessage(m);
    }
    if (err != null && cancelLevel <= 1) {
      this.notifier.reportException(err);
    }
  }

  /**
   * Returns false without changes while a worker is alive. Otherwise it stores the parameters,
   * decides fullSync, sets status 2 and starts a worker thread running run(). A full sync is
   * forced when userId is 0 or the marker under key 15 is positive. Any failure is rethrown as
   * code 72.
   */
  public boolean startSync(byte syncMode, int[] pendingIds,
                       DataAccessManager newTask, int connectTimeout, int readTimeout) {
    try {
      if (worker != null && worker.isAlive()) {
        return false;
      }
      reset();
      this.pendingIds = pendingIds;
      this.syncMode = syncMode;
      this.connectTimeout = connectTimeout;
      this.readTimeout = readTimeout;
      currentTask = newTask;

      dataStore.sync();
      // The default of 7 is positive, so an unreadable marker also forces a full sync.
      long lastSync = 7L;

      // A positive marker means the data store was cleaned up, so a full sync is needed.
      try {
        lastSync = dataStore.readLong(15, 7L);
      } catch (Exception ignore) {
        // keep the default
      }
      fullSync = settings.userId == 0L || lastSync > 0L;
      // Pairs with the sync() call above, as in each round of run().
      dataStore.compact();

      setStatus(2, null, null);
      worker = new Thread(this);
      worker.start();
      return true;
    } catch (Exception exc) {
      throw new CodedException((short) 72, this, exc, (byte) 3);
    }
  }

  /** Sends/receives a sync request. */
  @Override
  public void run() {
    // A shorter pause is used when the clock reports offline.
    try {
      if (this.clock.isOffline()) {
        Thread.sleep(10L);
      } else {
        Thread.sleep(100L);
      }

      app.wire.link.Resolver connectionTypeMonitor =
          ((ServiceRegistry) this.context.getEnvironment()).getNetworkMonitor();
      boolean hasMonitor = connectionTypeMonitor != null;
      boolean useDefaultConnectTimeout = this.connectTimeout <= 0;
      boolean useDefaultReadTimeout = this.readTimeout <= 0;
      boolean synevelSync = this.syncMode == 49;
      // Timeouts in milliseconds: mode 49 defaults to 30000 and 180000, the other modes to 15000
      // and 90000; given values are seconds, so a readTimeout of 60 becomes 60000.
      int compactConnectTimeout;
      int compactReadTimeout;
      if (synevelSync) {
        if (useDefaultConnectTimeout) {
          compactConnectTimeout = 30000;
        } else {
          compactConnectTimeout = this.connectTimeout * 1000;
        }
        if (useDefaultReadTimeout) {
          compactReadTimeout = 180000;
        } else {
          compactReadTimeout = this.readTimeout * 1000;
        }
      } else {
        if (useDefaultConnectTimeout) {
          compactConnectTimeout = 15000;
        } else {
          compactConnectTimeout = this.connectTimeout * 1000;
        }
        if (useDefaultReadTimeout) {
          compactReadTimeout = 90000;
        } else {
          compactReadTimeout = this.readTimeout * 1000;
        }
        // For non-synevel modes, a change in the session or device identity forces a full sync.
        // update is false here, so nothing is written until finishSync.
        if (this.updateMasterdataInfo(false)) {
          fullSync = true;
        }
        if (this.syncSettingsChanged(false)) {
          fullSync = true;
        }
      }

      ((HttpConnection) this.transport).configure(
          compactConnectTimeout,
          compactReadTimeout,
          this.settings.getHttpConfig(),
          this.settings.getHttpHeaders(),
          false,
          this.syncStatus,
          this);

      // serverSyncTime and allowedSync both decide whether cleanup() treats the run as successful.
      this.attemptCount = 1;
      long serverSyncTime = 0L;
      boolean allowedSync = false;

      while (true) {
        if (this.cancelLevel > 0) {
          break;
        }
        if (this.attemptCount >= 50001) {
          this.setStatus(276, null, null);
          break;
        }
        this.startTime = System.currentTimeMillis();
        this.dataStore.sync();

        try {
          this.settings.clearSynevelIndex();
          // Two network checks are made, and their violations end the run with status 800 and
          // status 277 respectively.
          this.syncStatus.checkNetwork();
          CodedException error = this.syncStatus.getViolation();
          if (error != null) {
            this.setStatus(800, error, this.syncStatus.getViolationMessage());
            allowedSync = false;
            break;
          }
          this.syncStatus.checkNetwork();
          error = this.syncStatus.getViolation();
          if (error != null) {
            this.setStatus(277, error, this.syncStatus.getViolationMessage());
            allowedSync = false;
            break;
          }

          SyncPayloadWriter requestPayload;
          boolean needsResync;
          try {
            this.setStatus(3, null, null);
            // A full sync sends the whole dumped table; otherwise the server map saved from the
            // last reply is sent.
            Hashtable existingIndices = this.fullSync
                ? this.dataStore.dumpTable()
                : this.serverMap;
            requestPayload = new SyncPayloadWriter(
                this.clock,
                this.context,
                this,
                this.currentTask,
                this.syncMode,
                this.fullSync,
                this.pendingIds,
                this.itemList,
                existingIndices,
                this.syncState,
                this.attemptCount,
                compactReadTimeout);
            needsResync = requestPayload.getNeedsResync();
          } catch (Exception ex) {
            this.setStatus(
                801,
                new CodedException((short) 130, "", ex),
                "" + this.attemptCount);
            allowedSync = false;
            break;
          }
          // Only when no connect timeout was passed does the network-based delay replace the
          // connect timeout for the post.
          if (connectionTypeMonitor != null && useDefaultConnectTimeout) {
            int connectProbeDelay = this.computeRetryDelay(connectionTypeMonitor, hasMonitor);
            if (synevelSync) {
              connectProbeDelay *= 2;
            }
            compactConnectTimeout = connectProbeDelay;
          }
          // The QoS controller is started with the payload size and the session's minimum speed,
          // timeout and mode; its violations are checked after failures.
          this.syncStatus.start(
              requestPayload.getPayload().length,
              this.settings.getQoSMinSpeed(),
              this.settings.getQoSTimeout(),
              this.settings.getQoSMode());
          this.setStatus(4, null, null);

          DataInput input;
          try {
            String syncUrl = this.getSyncUrl() + "?u=" + this.settings.getSyncUser();
            input = ((HttpConnection) this.transport).post(
                syncUrl,
                requestPayload.getPayload(),
                compactConnectTimeout,
                compactReadTimeout,
                this.settings.getHttpConfig(),
                this.settings.getHttpHeaders(),
                false,
                this.syncStatus,
                this);
            this.setStatus(6, null, null);
          } catch (Throwable ex) {
            allowedSync = false;
            CodedException violation = this.syncStatus.getViolation();
            if (violation != null) {
              this.setStatus(277, violation, this.syncStatus.getViolationMessage());
            } else {
              int event = this.pendingEvent;
              if (event == 2) {
                this.urlIndex = (this.urlIndex + 1) % this.syncUrls.length;
                String msg = appendDetail("Synchronization failed: Network failure",
                    ((HttpConnection) this.transport).getLastError());
                this.setStatus(800, new CodedException((short) 74, msg, ex, (byte) 1),
                    this.resources.getText("sync-network-failure"));
              } else if (event == 3) {
                this.urlIndex = (this.urlIndex + 1) % this.syncUrls.length;
                String msg = appendDetail("Synchronization failed: HTTP error",
                    ((HttpConnection) this.transport).getLastError());
                this.setStatus(799, new CodedException((short) 74, msg, ex, (byte) 2),
                    this.resources.getText("sync-http-connection-error"));
              } else {
                String msg = appendDetail("Synchonization failed: System failure",
                    ((HttpConnection) this.transport).getLastError());
                throw new CodedException((short) 74, msg, ex, (byte) 3);
              }
            }
            break;
          }

          DownloadProcessor responsePayload = new DownloadProcessor(
              this.clock,
              this.context,
              this,
              this.currentTask,
              this.syncState,
              this.fullSync);
          // The header is read before the writer's pending data is flushed; the body is processed
          // after that.
          responsePayload.processDownloadHeader(input);
          requestPayload.flushPending();

          // bodyProcessed is true in the catch only when the body was read and syncStatus.stop()
          // then threw; then the processor's collections replace the stored ones, otherwise they
          // are merged into them.
          boolean bodyProcessed = false;
          try {
            responsePayload.processDownloadBody(input);
            bodyProcessed = true;
            this.syncStatus.stop();
          } catch (Throwable ex) {
            // keep what was received so far before passing the error on
            if (bodyProcessed) {
              this.serverMap = responsePayload.getReceived();
              this.itemList = responsePayload.getDeleted();
            } else {
              CollectionUtils.mergeHashtable(responsePayload.getReceived(), this.serverMap);
              CollectionUtils.mergeVector(responsePayload.getDeleted(), this.itemList);
            }
            this.dataStore.writeIntVector(11, this.itemList);
            this.dataStore.writeHashtable(14, this.serverMap);
            if (this.masterDataStore != null && this.syncState != null) {
              this.masterDataStore.saveIndex(this.syncState);
            }
            if (bodyProcessed) {
              if (!needsResync) {
                responsePayload.isNeedsResync();
              }
              this.finishSync();
            }
            // Rethrown after saving, so the outer catch sets a failure status.
            throw ex;
          }

          // The reply's collections become the stored state for the next request and are written
          // before finishSync runs.
          this.serverMap = responsePayload.getReceived();
          this.itemList = responsePayload.getDeleted();

          this.dataStore.writeIntVector(11, this.itemList);

          this.dataStore.writeHashtable(14, this.serverMap);

          if (this.masterDataStore != null && this.syncState != null) {
            this.masterDataStore.saveIndex(this.syncState);
          }

          serverSyncTime = responsePayload.getTimestamp();
          if (!needsResync) {
            responsePayload.isNeedsResync();
          }
          this.finishSync();
          // A positive value is a wait in seconds: 30 sets the deadline 30000 ms ahead, and every
          // 500 ms the label's %num% shows the remaining whole seconds, such as 29.
          int latestVersion = responsePayload.getLatestVersion();
          // When no resync is requested, a version label marks the run as not allowed, so
          // cleanup() does not treat it as a success.
          boolean allowed = true;
          if (!responsePayload.isNeedsResync()) {
            String latestVersionLabel = responsePayload.getLatestVersionLabel();
            allowed = latestVersionLabel == null;
          }
          if (latestVersion > 0) {
            // count down the server-requested wait time
            long need = latestVersion * 1000L + this.clock.currentTime();
            String msg = responsePayload.getLatestVersionLabel();
            this.progressVisible = !responsePayload.isForced();
            for (; ; ) {
              long left = need - this.clock.currentTime();
              if (left <= 0L || this.cancelLevel > 0) {
                break;
              }
              this.progressMessage = msg.replace("%num%", Long.toString(left / 1000L));
              this.setStatus(7, null, null);
              // Going offline during the countdown aborts it with status 276 and the current
              // countdown text as the message.
              if (this.clock.isOffline()) {
                this.setStatus(276, null, this.progressMessage);
                break;
              }
              Thread.sleep(500L);
            }
            this.progressMessage = null;
            this.progressVisible = true;
          }
          allowedSync = this.cancelLevel < 1 && allowed;
          // A server request for a full sync starts another full round; no resync on either side
          // ends with status 266; any other case starts another incremental round.
          if (responsePayload.isNeedsFullSync()) {
            this.fullSync = true;
          } else if (!needsResync && !responsePayload.isNeedsResync()) {
            this.setStatus(266, null, null);
            break;
          } else {
            this.fullSync = false;
          }
        } finally {
          if (this.currentTask != null && this.syncMode == 49) {
            this.currentTask.markClean();
          }
          try {
            ((HttpConnection) this.transport).reset();
          } catch (Exception ignore) {
            // the connection is reset on a best-effort basis
          }
          // A cancel error stored by requestCancel() is reported once per attempt, then cleared.
          if (this.error != null) {
            this.notifier.reportException(this.error);
            this.error = null;
          }
          this.settings.clearSynevelIndex();
          this.dataStore.compact();
          if (this.clock.isOffline()) {
            Thread.sleep(10L);
          } else {
            Thread.sleep(200L);
          }
        }
        this.attemptCount++;
      }

      // Success also requires a positive server time, so a run that never completed a reply leaves
      // pending items in place.
      this.cleanup(allowedSync && serverSyncTime > 0L);
    } catch (Throwable csnError) {
      // Errors are reported only while cancelLevel is at most 1: a QoS violation gives 277, an
      // IOException gives 798 with code 74, and anything else gives 798 with code 73.
      if (this.cancelLevel <= 1) {
        SyncQoSController qos = this.syncStatus;
        CodedException csnQoSError = qos.getViolation();

        if (csnQoSError != null && this.cancelLevel <= 1) {
          this.setStatus(277, csnQoSError, qos.getViolationMessage());
        } else if (csnError instanceof IOException) {
          setStatus(
              798,
              new CodedException((short) 74, this, csnError, (byte) 2),
              null);
        } else {
          setStatus(798,
              new CodedException((short) 73, this, csnError, (byte) 3),
              null);
        }
      }
    } finally {
      try {
        ((HttpConnection) this.transport).close();
      } catch (Exception ignore) {
        // closing is best-effort
      }
      this.syncStatus.reset();
      // A cancelled run that did not reach 266 ends as 276; clearing worker afterwards lets
      // startSync begin a new run.
      if (this.cancelLevel > 0 && this.status != 266) {
        this.setStatus(276, null, null);
      }
      this.worker = null;
    }
  }

  /**
   * Lists the data store, error delegate, properties and transport for diagnostic messages.
   */
  @Override
  public String toString() {
    return "SyncManager=[datSPI=" + this.dataStore + "; err=" + this.notifier + "; prop=" +
        this.properties + "; httpSPI=" + this.transport + "]";
  }
}
