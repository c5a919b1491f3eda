package app.masterdata;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.crypto.mode.CipherMode;
import app.data.sqlite.MasterdataDao;
import app.dns.reply.MasterdataRecord;
import app.dns.reply.RecordHeader;
import app.error.CodedException;
import app.session.SessionContext;
import app.io.BlobUtils;

import java.io.DataInput;
import java.io.IOException;

/**
 * Applies one pool's masterdata commands from a sync stream to the local SQLite store, records
 * each applied command in the registry, and finally records an acknowledgement row and commits the
 * caller's transaction.
 */
public class MasterdataReader {

    /**
     * Set when at least one record could not be decrypted for lack of a key; cleared at the start
     * of every readMasterdata call, so it only reflects the latest call.
     */
    public boolean hasMissing;
    public final DownloadProcessor context;

    public MasterdataReader(DownloadProcessor context) {
        super();
        this.context = context;
    }

    /**
     * Reads command bytes until the end marker 59, then writes the MasterdataAck row and commits.
     * The caller must already have begun a transaction on dao.database, because this method marks
     * it successful and ends it. For example, the bytes 62, key, 62, 59 delete that key, mark it
     * processed with 0x3e, and then leave the loop.
     */
    public void readMasterdata(DataInput dataInput, MasterdataDao dao, long timestamp,
            String referenceDate, long oldTimestamp) throws IOException, Exception {

        MasterdataRecord mdrecord;
        String mdkey;
        int cmd;

        this.hasMissing = false;
        // The mask keeps the command in 0..255. An end of stream here is thrown from
        // DataInput.readByte outside the try, so it is not wrapped in the CodedException below.
        while ((cmd = dataInput.readByte() & 0xff) != 59) {
            try {
                switch (cmd) {
                    // Each command is followed by a trailing byte, which is passed to checkCommand
                    // with the expected command code before anything is changed.
                    case 64: { // 0x40 - reset Masterdata
                        int cmd2 = dataInput.readByte() & 0xff;
                        this.context.checkCommand(cmd2, 64);
                        SyncTransactionListener transactionListener =
                                (SyncTransactionListener) this.context.transactionListener;
                        transactionListener.incrementRetries();
                        // Removes every row of this pool and group, so later 60 commands in the
                        // same stream rebuild it.
                        dao.database.delete("Masterdata",
                                "poolId = ? AND poolGroup = ?",
                                new String[] {
                                        Long.toString(timestamp),
                                        referenceDate });
                        this.context.synevelRegistry.markProcessed(
                                timestamp, referenceDate, null, 0x40);
                        break;
                    }
                    // Fields are read in a fixed order: key, algorithm byte, IV, HMAC, record
                    // fields, then the trailing byte. A null key becomes "" and a null IV or HMAC
                    // becomes an empty array, so later steps never see null there.
                    case 60: { // 0x3c - (<)
                        mdrecord = new MasterdataRecord(timestamp);
                        mdkey = BlobUtils.readString(dataInput);
                        if (mdkey == null) {
                            mdkey = "";
                        }
                        mdrecord.key = mdkey;
                        mdrecord.encryptionAlgorithm = dataInput.readByte();
                        byte[] bytes = BlobUtils.readBytes(dataInput);
                        if (bytes == null) {
                            bytes = BlobUtils.EMPTY_BYTES;
                        }
                        mdrecord.encryptionIV = bytes;
                        bytes = BlobUtils.readBytes(dataInput);
                        if (bytes == null) {
                            bytes = BlobUtils.EMPTY_BYTES;
                        }
                        mdrecord.encryptionHMAC = bytes;
                        mdrecord.readFields(dataInput);
                        int cmd3 = dataInput.readByte() & 0xff;
                        this.context.checkCommand(cmd3, 60);
                        SyncTransactionListener transactionListener =
                                (SyncTransactionListener) this.context.transactionListener;
                        transactionListener.incrementRetries();
                        CipherMode password = SessionContext.decodeWithKey(mdrecord,
                                null, this.context.securityContext.keys);
                        // With no usable key, the record is reported and neither saved nor marked
                        // processed. The loop goes on with the next command, and hasMissing later
                        // affects the acknowledgement and needsResync.
                        if (password == null) {
                            this.context.reportMissingPassword("Masterdata: "
                                    + Long.toString(timestamp) + "/"
                                    + mdrecord.poolGroup);
                            ((SyncTransactionListener) this.context.transactionListener)
                                    .setStatus(
                                            798,
                                            new CodedException(
                                                    (short) 323,
                                                    "Masterdata:" + mdrecord,
                                                    null,
                                                    (byte) 3,
                                                    null,
                                                    new Long(timestamp),
                                                    null),
                                            null);
                            this.hasMissing = true;
                            break;
                        }
                        // Fields are decrypted before saving, so the DAO stores plaintext values.
                        mdrecord.decryptFields(password, true);
                        dao.saveMasterdata(mdrecord);
                        this.context.synevelRegistry.markProcessed(timestamp,
                                referenceDate, mdrecord.key, 0x3c);
                        break;
                    }
                    case 62: { // 0x3e - (>)
                        // Unlike command 60, a null key is not replaced here and reaches
                        // deleteMasterdata and markProcessed as is.
                        mdkey = BlobUtils.readString(dataInput);
                        int cmd2 = dataInput.readByte() & 0xff;
                        this.context.checkCommand(cmd2, 62);
                        SyncTransactionListener transactionListener =
                                (SyncTransactionListener) this.context.transactionListener;
                        transactionListener.incrementRetries();
                        dao.deleteMasterdata(timestamp, mdkey);
                        this.context.synevelRegistry.markProcessed(
                                timestamp, referenceDate, mdkey, 0x3e);
                        break;
                    }
                    default: {
                        // Any byte other than 59, 60, 62 or 64 ends processing through the catch
                        // below.
                        throw this.context.buildError(cmd, 0x3a);
                    }
                }
            } catch (Exception e) {
                // Failures from reading, checks, decryption or the DAO are wrapped with code 0x6d
                // and the failing command. This leaves the method before the commit, so ending the
                // transaction is left to the caller.
                throw new CodedException((short) 0x6d, cmd, e,
                        (byte) 3);
            }
        }

        // flag the received masterdata as needing an acknowledgement
        if (!this.hasMissing) {
            // The acknowledgement is only written when every record in this call could be
            // decrypted.
            RecordHeader recordHeader = null;
            Cursor cursor = dao.database.rawQuery(
                    "SELECT * FROM MasterdataAck WHERE poolId = ? AND poolGroup = ?",
                    new String[] { Long.toString(timestamp), referenceDate });
            try {
                // Only the first matching row is used to build the header.
                if (cursor.moveToFirst()) {
                    boolean needsAck = cursor.getInt(3) == 1;
                    long oldTS = cursor.getLong(2);
                    long newTS = cursor.getLong(3);
                    recordHeader = new RecordHeader(timestamp,
                            referenceDate, oldTS, newTS, needsAck);
                }
            } finally {
                cursor.close();
            }
            // For a pool without an acknowledgement row, a new row is inserted with oldTimestamp 0
            // and the caller's oldTimestamp as newTimestamp. insertOrThrow raises SQLException on
            // failure.
            if (recordHeader == null) {
                ContentValues contentValues = new ContentValues();
                try {
                    contentValues.put("poolId", Long.valueOf(timestamp));
                    contentValues.put("poolGroup", referenceDate);
                    contentValues.put("oldTimestamp", Long.valueOf(0));
                    contentValues.put("newTimestamp", Long.valueOf(oldTimestamp));
                    contentValues.put("needsAck", Boolean.valueOf(true));
                    dao.database.insertOrThrow("MasterdataAck", null,
                            contentValues);
                } finally {
                    contentValues.clear();
                }
            } else {
                // For an existing row, the row to update is chosen by the header's timestamp and
                // label, not by the method parameters. referenceDate is overwritten here for that
                // purpose.
                long oldTS = recordHeader.length;
                long newTS = recordHeader.timestamp;
                referenceDate = recordHeader.label;
                ContentValues contentValues = new ContentValues();
                try {
                    contentValues.put("oldTimestamp", Long.valueOf(oldTS));
                    contentValues.put("newTimestamp", Long.valueOf(oldTimestamp));
                    contentValues.put("needsAck", Boolean.valueOf(true));
                    dao.database.update("MasterdataAck", contentValues,
                            "poolId = ? AND poolGroup = ?",
                            new String[] { Long.toString(newTS), referenceDate });
                } finally {
                    contentValues.clear();
                }
            }
        }
        if (this.hasMissing) {
            // When a record was skipped, needsResync is set to Boolean.FALSE.
            this.context.needsResync = Boolean.FALSE;
        }
        try {
            // The commit also happens when records were skipped. endTransaction runs in finally so
            // the transaction is closed even if marking it successful throws.
            dao.database.setTransactionSuccessful();
        } finally {
            dao.database.endTransaction();
            SQLiteDatabase.releaseMemory();
        }
    }
}
