package app.masterdata;

import app.cache.store.index.EntryIndex;
import app.data.sqlite.ErrorDao;
import app.dataaccess.DataAccessManager;
import app.engine.data.access.storage.records.AbstractRecordStore;
import app.data.sqlite.ReplyDataAccess;
import app.dns.reply.ErrorRecord;
import app.dns.reply.Reply;
import app.dns.reply.ReplySet;
import app.io.BlobUtils;
import app.session.SessionContext;
import app.session.engine.RequestConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds the body of a sync request (POSTed to SyncURL?u=user). Encodings are BlobUtils' (int =
 * zig-zag varint, long = 8 bytes, string/bytes = length and bytes, -1 for null).
 *
 *   int 1 (format version); byte syncMode; bool fullSync; int attempt; int readTimeout (ms);
 *   long clientTime; long userId; int sessionId; int deviceId;
 *   bytes client signature (RequestConfig.payloadBytes);
 *   int n, n pending synevel ids (the items this sync is for, none for a plain sync);
 *   int n, n times (int uid, long ackTimestamp): the synevels the client holds (all stored ones
 *     on a full sync);
 *   int n, n synevel ids whose deletion the last answer carried (acknowledged here);
 *   bool; if true the cache index: 'H', int n, n times (long key, long offset, long stamp), 'I'
 *     (inactive entries too on a full sync);
 *   upload records, each opened by its opcode: 0x52 'R' finished reply set (ReplySet.write:
 *     int uid, int run count, int host id, bytes header; int n, n replies (Reply.write); 0x52),
 *     each finished (flag 1) reply of the store, by upload priority (positive, none, negative);
 *     0x14 error log entry (ErrorRecord.write, which ends with 0x15), at most MAX_ERRORS per
 *     request;
 *   0x3B ';'.
 * The answer is read by DownloadProcessor.
 */
public class SyncPayloadWriter {

  public static final int MAX_ERRORS = 16;

  public final byte[] payload;
  public final ErrorRecord[] errors;
  public final ErrorDao errorLog;
  public final boolean needsResync;
  public final AbstractRecordStore store;
  public final Vector replies = new Vector();

  public SyncPayloadWriter(RequestConfig clock, SessionContext ctx, SyncManager listener,
      DataAccessManager currentTask, byte syncMode, boolean fullSync, int[] pendingIds,
      Vector deleted, Hashtable existing, EntryIndex index, int attempt, int readTimeout)
      throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    BlobUtils.writeInt(1, out);
    out.writeByte(syncMode);
    out.writeBoolean(fullSync);
    BlobUtils.writeInt(attempt, out);
    BlobUtils.writeInt(readTimeout, out);
    BlobUtils.writeLong(clock.currentTime(), out);
    BlobUtils.writeLong(ctx.pushProxy.userId, out);
    BlobUtils.writeInt(ctx.pushProxy.sessionId, out);
    BlobUtils.writeInt(ctx.pushProxy.deviceId, out);
    BlobUtils.writeBytes(clock.payloadBytes, out);
    int[] pending = pendingIds == null ? new int[0] : pendingIds;
    BlobUtils.writeInt(pending.length, out);
    for (int id : pending) {
      BlobUtils.writeInt(id, out);
    }
    BlobUtils.writeHashtable(existing == null ? new Hashtable() : existing, out);
    BlobUtils.writeIntVector(deleted == null ? new Vector() : deleted, out);
    out.writeBoolean(index != null);
    if (index != null) {
      index.writeFiltered(out, fullSync);
    }

    // The finished replies go up whole; they leave the store once the server has answered.
    this.store = ctx.dataAccess;
    for (int prio = 1; prio >= -1; prio--) {
      for (Object keys : this.store.getArrayFor(prio)) {
        ReplyDataAccess access = this.store.findRecord(keys);
        ReplySet set = access.synevel;
        if (set == null) {
          continue;
        }
        Reply[] questions = access.getAllQuestions();
        out.writeByte(0x52);
        set.write(out);
        BlobUtils.writeInt(questions.length, out);
        for (Reply question : questions) {
          question.write(out);
        }
        out.writeByte(0x52);
        this.replies.addElement(set);
      }
    }
    listener.itemCount += this.replies.size();

    // One more error than fits is loaded to tell whether another round is needed.
    this.errorLog = (ErrorDao) ctx.dataAccess.openSession();
    ErrorRecord[] loaded = this.errorLog.loadRecentErrors(MAX_ERRORS + 1);
    this.needsResync = loaded.length > MAX_ERRORS;
    this.errors = new ErrorRecord[Math.min(loaded.length, MAX_ERRORS)];
    System.arraycopy(loaded, 0, this.errors, 0, this.errors.length);
    for (ErrorRecord error : this.errors) {
      error.write(out);
    }
    listener.itemCount += this.errors.length;
    out.writeByte(0x3B);
    out.flush();
    this.payload = bytes.toByteArray();
  }

  public byte[] getPayload() {
    return this.payload;
  }

  /** True when uploads are left that did not fit this request. */
  public boolean getNeedsResync() {
    return this.needsResync;
  }

  /** Called once the server has answered: the uploaded replies leave the store, the errors the log. */
  public void flushPending() throws Exception {
    for (int i = 0; i < this.replies.size(); i++) {
      ReplySet set = (ReplySet) this.replies.elementAt(i);
      this.store.setRecordValue(set.messageId, set.messageCount);
    }
    for (ErrorRecord error : this.errors) {
      this.errorLog.deleteError(error);
    }
  }
}
