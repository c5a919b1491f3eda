package app.masterdata;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import android.content.Context;
import android.content.SharedPreferences;

import app.connect.DeflateCodec;
import app.crypto.stream.KeystreamGenerator;
import app.dns.reply.FlaggedSynevel;
import app.io.BlobUtils;
import app.session.SessionContext;
import app.session.engine.ShutdownAction;
import app.camera3.ClientProxy;
import app.crypto.engine.BlockBuffer;
import app.crypto.engine.BlockCipher;
import lib.base.crypto.cipher.StreamCipher;

/**
 * The session's side of push: decodes the packets that the push service receives, hands the
 * pushed Synevels on to the list manager, and keeps the push service's settings (user, secret)
 * in step with the session's credentials.
 * <p>
 * A push packet has the layout of the registration that the push service sends: an opcode byte,
 * the user id, a 4-byte nonce, the encrypted payload and the closing byte 0xFF. The payload is
 * encrypted the same way (a keystream from the secret, advanced block by block from a key that
 * the nonce selects), so decrypting is the same operation. The plain payload holds the number
 * of pushed Synevels and each of them.
 */
public class PushReceiver implements ShutdownAction {
    public final SessionContext context;
    public boolean active = false;

    public PushReceiver(SessionContext context) {
        this.context = context;
    }

    /**
     * The pushed Synevels of a packet; none when the packet is not a push packet (a registration,
     * opcode 0x10, or one without the closing byte).
     */
    public static FlaggedSynevel[] decode(byte[] packet, long secret) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet));
        if (in.readByte() == 0x10) {
            return new FlaggedSynevel[0];
        }
        BlobUtils.readLong(in);
        byte[] nonce = BlobUtils.readBytes(in);
        byte[] encrypted = BlobUtils.readBytes(in);
        if ((in.readByte() & 0xFF) != 0xFF) {
            return new FlaggedSynevel[0];
        }
        byte[] payload = crypt(encrypted, nonce, secret);
        DataInputStream p = new DataInputStream(new ByteArrayInputStream(payload));
        int count = BlobUtils.readInt(p);
        FlaggedSynevel[] items = new FlaggedSynevel[count];
        for (int i = 0; i < count; i++) {
            items[i] = new FlaggedSynevel();
            items[i].readFrom(p);
            items[i].deserialize(new DeflateCodec(), false);
        }
        return items;
    }

    /**
     * Encrypts or decrypts: each keystream block is the cipher of the one before, starting from
     * the nonce's key, and is XORed over the data.
     */
    public static byte[] crypt(byte[] source, byte[] nonce, long secret) {
        if (source == null) {
            return null;
        }
        StreamCipher crypt = new StreamCipher();
        crypt.init(KeystreamGenerator.keystream(secret, 16));
        BlockCipher cipher = new BlockBuffer(16);
        cipher.update(nonce);
        cipher.update(cipher.digest());
        byte[] k = cipher.digest();
        byte[] b = new byte[16];
        byte[] c = new byte[16];
        System.arraycopy(k, 0, c, 0, 16);
        byte[] target = new byte[source.length];
        int off = 0;
        while (off < source.length) {
            crypt.processBlock(c, 0, b, 0);
            byte[] m = b;
            b = c;
            c = m;
            for (int i = 0; i < 16 && off < source.length; i++, off++) {
                target[off] = (byte) (m[i] ^ source[off]);
            }
        }
        return target;
    }

    /**
     * Pushed Synevels reach the list: a retraction (ack) removes an announced one, any other is
     * announced and waits for the sync that fetches it. With fromStore the items come from the
     * stored notifications of an earlier run.
     */
    public void deliver(FlaggedSynevel[] items, boolean fromStore) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            FlaggedSynevel item = items[i];
            if (item == null) {
                continue;
            }
            Integer id = new Integer(item.muid);
            if (item.ack) {
                context.synevelManager.encodedContexts.remove(id);
            } else {
                context.synevelManager.encodedContexts.put(id, item);
            }
        }
        context.synevelManager.setFlag(true);
    }

    /**
     * The stored notifications of an earlier run, handed on like new pushes.
     */
    public void update(FlaggedSynevel[] items, boolean fromStore) {
        deliver(items, fromStore);
    }

    /**
     * Writes the session's credentials and the push host's address into the push service's
     * preferences, so that its next registration is sent for the current user.
     */
    public void reset() {
        SharedPreferences prefs = ClientProxy.getInstance().activity.getSharedPreferences("pushPreferences", Context.MODE_PRIVATE);
        prefs.edit()
                .putLong("userId", context.pushProxy.userId)
                .putLong("secret", context.pushProxy.secret)
                .putInt("deviceId", context.pushProxy.deviceId)
                .putString("pushHostAddress", context.pushProxy.pushHostAddress)
                .apply();
        active = true;
    }

    public void shutdown() {
        active = false;
    }

    public void perform() {
        shutdown();
    }
}
