package app.masterdata;

import android.database.Cursor;

import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Hashtable;

import app.connect.DeflateCodec;
import app.crypto.mode.CipherMode;
import app.data.sqlite.MasterdataDao;
import app.dns.reply.MasterdataRecord;
import app.dns.reply.Reply;
import app.dns.reply.ReplyItem;
import app.io.BlobUtils;
import app.session.SessionContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The sync answer's masterdata commands (0x40 reset, 0x3C insert or replace, 0x3E delete) as the
 * running app's DownloadProcessor applies them to its store, and the round trips of the records
 * and replies that the sync carries.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {

    SessionContext ctx;
    MasterdataDao dao;

    @Before
    public void start() throws Exception {
        ctx = Start.session().session.managerFactory;
        dao = ctx.dataAccess.getLocks();
    }

    /** An insert command of a record written as the server writes it (MasterdataRecord.writeFields). */
    void insert(DataOutputStream out, long pool, String key, String filter, String description, Object value) throws Exception {
        MasterdataRecord r = new MasterdataRecord(pool);
        r.key = key;
        r.encryptionIV = BlobUtils.longToBytes(pool);
        r.encryptionHMAC = BlobUtils.EMPTY_BYTES;
        CipherMode mode = SessionContext.decodeWithKey(r, null, ctx.keys);
        r.initialize("group", filter, null, null, 7L, null, null, description, value, new DeflateCodec(), mode);
        out.writeByte(0x3C);
        BlobUtils.writeString(key, out);
        out.writeByte(r.encryptionAlgorithm);
        BlobUtils.writeBytes(r.encryptionIV, out);
        BlobUtils.writeBytes(r.encryptionHMAC, out);
        r.writeFields(out, mode);
        out.writeByte(0x3C);
    }

    /** Applies one sync answer body: the commands of pool (id, "group"), as DownloadProcessor reads them. */
    void answer(long pool, byte[] commands) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0x4D);
        BlobUtils.writeLong(pool, out);
        BlobUtils.writeString("group", out);
        BlobUtils.writeLong(1L, out);
        out.write(commands);
        out.writeByte(0x3B);
        out.writeByte(0x4D);
        out.writeByte(0x3B);
        new DownloadProcessor(ctx.serviceBag, ctx, ctx.syncManager, null, null, false)
                .processDownloadBody(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    String keys(long pool) {
        StringBuilder s = new StringBuilder();
        try (Cursor c = dao.database.rawQuery("SELECT key FROM Masterdata WHERE poolId = ? ORDER BY key", new String[] {String.valueOf(pool)})) {
            while (c.moveToNext()) {
                s.append(s.length() > 0 ? "," : "").append(c.getString(0));
            }
        }
        return s.toString();
    }

    @Test
    public void insertedRecordReadsBackWithItsFieldsAndValue() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Hashtable<String, Object> value = new Hashtable<>();
        value.put("name", "Depot Nord");
        insert(new DataOutputStream(bytes), 41, "d1", "north", "Depot", value);
        answer(41, bytes.toByteArray());

        MasterdataRecord stored = dao.findRecord(41, "d1");
        assertEquals("group/north/Depot/7", stored.poolGroup + "/" + stored.filter1 + "/" + stored.description + "/" + stored.filter4);
        stored.decryptData(new DeflateCodec(), SessionContext.decodeWithKey(stored, null, ctx.keys));
        assertEquals(value, stored.value);
    }

    @Test
    public void resetUpsertAndDeleteChangeTheStoredPool() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0x40);
        out.writeByte(0x40);
        insert(out, 42, "a", "1", "A", "first");
        insert(out, 42, "b", "1", "B", "b");
        insert(out, 42, "c", "1", "C", "c");
        answer(42, bytes.toByteArray());
        insert(new DataOutputStream(bytes = new ByteArrayOutputStream()), 43, "other", "1", "O", "o");
        answer(43, bytes.toByteArray());
        assertEquals("a,b,c", keys(42));

        // an insert of a held key replaces it; a delete removes its key
        out = new DataOutputStream(bytes = new ByteArrayOutputStream());
        insert(out, 42, "a", "2", "A2", "second");
        out.writeByte(0x3E);
        BlobUtils.writeString("b", out);
        out.writeByte(0x3E);
        answer(42, bytes.toByteArray());
        assertEquals("a,c", keys(42));
        assertEquals("A2", dao.findRecord(42, "a").description);
        assertNull(dao.findRecord(42, "b"));

        // a reset empties the pool, and only that pool
        out = new DataOutputStream(bytes = new ByteArrayOutputStream());
        out.writeByte(0x40);
        out.writeByte(0x40);
        answer(42, bytes.toByteArray());
        assertEquals("", keys(42));
        assertEquals("other", keys(43));
    }

    @Test
    public void replyItemsReadBackFromTheEncodedReply() throws Exception {
        ReplyItem item = new ReplyItem();
        item.asid = 3;
        item.seed = 2;
        item.key = "good".getBytes("UTF-8");
        item.type = 1;
        item.text = "Good".getBytes("UTF-8");
        item.mac = new byte[] {9};
        Reply reply = new Reply((short) 2, (short) 5, (short) 1, (short) 0, (short) -1, new java.util.Date(1000L),
                new byte[64][], new ReplyItem[] {item}, new DeflateCodec());

        reply.parse(new DeflateCodec());
        ReplyItem read = reply.entries[0];
        assertEquals("3/2/good/1/Good/[9]", read.asid + "/" + read.seed + "/" + new String(read.key, "UTF-8") + "/" + read.type
                + "/" + new String(read.text, "UTF-8") + "/" + Arrays.toString(read.mac));
        assertEquals("0/-1/5/1000", reply.partNum + "/" + reply.nameNum + "/" + reply.questionCountA + "/" + reply.createdAt.getTime());
    }
}
