package app.masterdata;

import app.cache.store.CacheStore;
import app.cache.store.index.EntryIndex;
import app.data.sqlite.MasterdataDao;
import app.data.sqlite.QuestionDataAccess;
import app.dataaccess.DataAccessManager;
import app.dns.reply.Question;
import app.dns.reply.Synevel;
import app.engine.data.access.storage.records.AbstractRecordStore;
import app.error.CodedException;
import app.io.BlobUtils;
import app.session.SessionContext;
import app.session.engine.RequestConfig;
import app.wire.item.ItemLabel;

import java.io.DataInput;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads the server's answer to a sync request. Encodings are BlobUtils' (int = zig-zag varint,
 * long = 8 bytes, string/bytes = length and bytes, -1 for null).
 *
 * Header:  int 1 (format version); long timestamp (server time, 0 if the answer is not final);
 *          bool needsResync; bool needsFullSync; bool forced (wait without progress bar);
 *          int latestVersion (seconds the client must wait, 0 for none);
 *          string latestVersionLabel (null for none, "%num%" stands for the seconds left; a label
 *          without a resync makes the sync "not allowed", so uploads stay pending).
 * Body:    records, each opened by its opcode and closed by the same byte, until 0x3B ';':
 *   0x53 'S' synevel: int uid, long ackTimestamp, int count, byte flag, bytes filterValue,
 *            bytes data, int n, n question frames (app.dns.reply.Question: int number, int answer
 *            count, bytes header, one bytes per answer), 0x53. Replaces the stored synevel and its
 *            questions.
 *   0x2D '-' delete synevel: int uid, 0x2D. The client acknowledges it in its next request.
 *   0x4D 'M' masterdata pool: long poolId, string poolGroup, long poolTimestamp, then the commands
 *            of MasterdataReader (0x40 reset; 0x3C insert: string key, byte algorithm, bytes iv,
 *            bytes hmac, MasterdataRecord fields; 0x3E delete: string key; each closed by its
 *            opcode), ended by 0x3B, then 0x4D.
 *   0x49 'I' cache index entry: long key, long offset, long stamp, 0x49.
 *   0x44 'D' document pool: long poolId, int n, n documents (string name, string extension,
 *            bytes content), 0x44. Each document replaces the stored one of its name in the
 *            document store (CacheStore), written under "$name" and then renamed to its name.
 * The shortest complete answer ("nothing new", sync ends as successful) is the bytes
 * 02, the 8-byte time, 00 00 00, 00, 01, 3B.
 */
public class DownloadProcessor {

  public final RequestConfig clock;
  public final SessionContext securityContext;
  public final SyncManager transactionListener;
  public final DataAccessManager currentTask;
  public final EntryIndex syncState;
  public final boolean fullSync;
  public final AbstractRecordStore dataStore;
  public final Registry synevelRegistry = new Registry();
  public final MasterdataReader masterdataReader;

  public long timestamp;
  public Boolean needsResync;
  public boolean needsFullSync;
  public boolean forced;
  public int latestVersion;
  public String latestVersionLabel;
  public final Hashtable received;
  public final Vector deleted = new Vector();

  /** Counts what the masterdata commands changed into the running sync's counters. */
  public class Registry {
    public void markProcessed(long poolId, String poolGroup, String key, int command) {
      if (command == 0x3C) {
        transactionListener.downloadCount++;
      } else if (command == 0x3E) {
        transactionListener.deleteCount++;
      }
    }
  }

  public DownloadProcessor(RequestConfig clock, SessionContext ctx, SyncManager listener,
      DataAccessManager currentTask, EntryIndex syncState, boolean fullSync) throws Exception {
    this.clock = clock;
    this.securityContext = ctx;
    this.transactionListener = listener;
    this.currentTask = currentTask;
    this.syncState = syncState;
    this.fullSync = fullSync;
    this.dataStore = ctx.dataAccess;
    this.masterdataReader = new MasterdataReader(this);
    // The received map ends up as the client's complete list of synevels and their ack times.
    this.received = new Hashtable(fullSync ? this.dataStore.dumpTable() : listener.serverMap);
  }

  public void processDownloadHeader(DataInput in) throws Exception {
    int version = BlobUtils.readInt(in);
    if (version != 1) {
      throw new CodedException((short) 0x6c, "Unknown sync format " + version);
    }
    this.timestamp = BlobUtils.readLong(in);
    this.needsResync = Boolean.valueOf(in.readBoolean());
    this.needsFullSync = in.readBoolean();
    this.forced = in.readBoolean();
    this.latestVersion = BlobUtils.readInt(in);
    this.latestVersionLabel = BlobUtils.readString(in);
  }

  public void processDownloadBody(DataInput in) throws Exception {
    int cmd;
    while ((cmd = in.readByte() & 0xff) != 0x3B) {
      switch (cmd) {
        case 0x53:
          readSynevel(in);
          break;
        case 0x2D: {
          int uid = BlobUtils.readInt(in);
          checkCommand(in.readByte() & 0xff, 0x2D);
          this.dataStore.lockRecord(uid);
          this.received.remove(Integer.valueOf(uid));
          this.deleted.addElement(Integer.valueOf(uid));
          this.transactionListener.deleteCount++;
          break;
        }
        case 0x4D: {
          long poolId = BlobUtils.readLong(in);
          String poolGroup = BlobUtils.readString(in);
          long poolTimestamp = BlobUtils.readLong(in);
          MasterdataDao dao = this.dataStore.getLocks();
          // readMasterdata commits and ends this transaction after the pool's terminator.
          dao.database.beginTransaction();
          this.masterdataReader.readMasterdata(in, dao, poolId, poolGroup, poolTimestamp);
          checkCommand(in.readByte() & 0xff, 0x4D);
          break;
        }
        case 0x49: {
          long key = BlobUtils.readLong(in);
          long offset = BlobUtils.readLong(in);
          long stamp = BlobUtils.readLong(in);
          checkCommand(in.readByte() & 0xff, 0x49);
          if (this.syncState != null) {
            this.syncState.put(key, offset, stamp);
          }
          break;
        }
        case 0x44:
          readDocuments(in);
          break;
        default:
          throw buildError(cmd, 0x3B);
      }
    }
  }

  /** Stores one synevel with its questions in place of the stored one. */
  public void readSynevel(DataInput in) throws Exception {
    Synevel synevel = new Synevel();
    synevel.muid = BlobUtils.readInt(in);
    synevel.time = BlobUtils.readLong(in);
    synevel.count = (short) BlobUtils.readInt(in);
    synevel.flag = in.readByte();
    synevel.digest = BlobUtils.readBytes(in);
    synevel.data = BlobUtils.readBytes(in);
    int questionCount = BlobUtils.readInt(in);
    Question[] questions = new Question[questionCount];
    for (int i = 0; i < questionCount; i++) {
      questions[i] = new Question(in);
    }
    checkCommand(in.readByte() & 0xff, 0x53);
    this.dataStore.lockRecord(synevel.muid);
    QuestionDataAccess access = (QuestionDataAccess) this.dataStore.openCursor(synevel);
    for (Question question : questions) {
      access.insertQuestion(question);
    }
    this.received.put(Integer.valueOf(synevel.muid), Long.valueOf(synevel.time));
    this.transactionListener.uploadCount++;
  }

  /**
   * Stores one pool's documents. The store's exists() renames the written "$name" file to its
   * name, and encrypts a PDF or zip to "name.ext.enc" where the store asks for it.
   */
  public void readDocuments(DataInput in) throws Exception {
    long poolId = BlobUtils.readLong(in);
    CacheStore store = this.dataStore.getState();
    for (int n = BlobUtils.readInt(in); n > 0; n--) {
      String name = BlobUtils.readString(in);
      String extension = BlobUtils.readString(in);
      byte[] content = BlobUtils.readBytes(in);
      store.writeText(poolId, name);
      Object file = store.load(poolId, "$" + name, extension, false, Long.valueOf(content.length));
      try {
        store.write(file, 0, content);
      } finally {
        store.release(file);
      }
      store.exists(poolId, "$" + name, name);
      this.transactionListener.downloadCount++;
    }
    checkCommand(in.readByte() & 0xff, 0x44);
  }

  /** Each record repeats its opcode as a closing byte; anything else breaks the stream. */
  public void checkCommand(int got, int expected) {
    if (got != expected) {
      throw buildError(got, expected);
    }
  }

  public CodedException buildError(int got, int expected) {
    return new CodedException((short) 0x6c,
        "Unexpected sync command " + got + " (expected " + expected + ")");
  }

  /** A record that no stored key opens is skipped; the sync then ends with a warning. */
  public void reportMissingPassword(String what) {
    this.transactionListener.addMessage(new ItemLabel((byte) 1, "Missing password: " + what));
  }

  public Hashtable getReceived() {
    return this.received;
  }

  public Vector getDeleted() {
    return this.deleted;
  }

  public long getTimestamp() {
    return this.timestamp;
  }

  public boolean isNeedsResync() {
    return Boolean.TRUE.equals(this.needsResync);
  }

  public boolean isNeedsFullSync() {
    return this.needsFullSync;
  }

  public int getLatestVersion() {
    return this.latestVersion;
  }

  public String getLatestVersionLabel() {
    return this.latestVersionLabel;
  }

  public boolean isForced() {
    return this.forced;
  }
}
