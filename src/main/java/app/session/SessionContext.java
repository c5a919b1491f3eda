/*
 * Holds the manager objects of one session, all built in the constructor from the service
 * registry, which supplies the engine store, resources and trackers. Several fields are aliases
 * that point to the same objects under other names. The class keeps three key slots, loaded from
 * engine records 16 to 18, and setKey writes them back. It derives keys from PINs and picks the
 * cipher for a document by testing each stored key against the document's header. As a
 * ShutdownAction, perform closes the push manager, every tracked connection and the data access.
 */
package app.session;

import app.connect.ConnectModule;
import app.connect.Localizer;
import app.connect.ServiceRegistry;
import app.customization.CustomizationManager;
import app.dataaccess.model.ListManager;
import app.error.CodedException;
import app.masterdata.PushReceiver;
import app.masterdata.SyncManager;
import app.synevel.screen.DeviceSettings;
import app.storage.core.Store;
import app.ui.style.delegate.StyleDelegate;
import app.util.ByteUtils;
import app.variables.ShortKeyMap;
import app.variables.SyncAccess;
import app.cache.store.index.ByteCodec;
import app.crypto.mode.CipherMode;
import app.crypto.mode.NullCipherMode;
import app.crypto.mode.OutputFeedbackMode;
import app.session.engine.ActionStack;
import app.session.engine.RequestConfig;
import app.session.engine.Resolver;
import app.session.engine.SessionControl;
import app.session.engine.StartupDelegate;
import app.session.engine.StartupHost;
import app.session.engine.ShutdownAction;
import app.session.engine.UiHost;
import app.crypto.algorithm.BlockAlgorithm;
import app.crypto.algorithm.BlockAlgorithm1;
import app.crypto.algorithm.BlockAlgorithm2;
import app.crypto.algorithm.BlockAlgorithm3;
import app.crypto.algorithm.BlockAlgorithm4;
import app.crypto.algorithm.BlockAlgorithm5;
import app.crypto.engine.BlockCipher;
import app.crypto.engine.CipherEngine;
import app.crypto.engine.NonceSource;
import app.engine.data.access.storage.records.AbstractRecordStore;
import image.header.StringUtils2;

/**
 * Holder and access class for all necessary runtime manager objects.<br>
 */
public class SessionContext implements ShutdownAction {
    /**
     * The slot count; slot i is stored in engine record 16 + i, so records 16, 17 and 18.
     */
    protected static final int KEY_TOTAL = 3;

    /**
     * Elements may be null: resetHard nulls them all, and a record that was never written may load
     * as null.
     */
    public final byte[][] keys = new byte[KEY_TOTAL][];
    /** The key slots, under the names that the decoding callers use. */
    public final byte[][] cipherConfig = keys;
    /**
     * cipherConfig and decoder are the same array as keys, so a write through any of the three
     * names is seen by all.
     */
    public final byte[][] decoder = keys;
    public final RequestConfig serviceBag;
    public final SessionControl listener;
    public final StartupDelegate errorDelegate;
    /** The global variables that the menu's texts read; null while no script store is open. */
    public app.variables.VariableStore variables;
    /**
     * A fresh, empty item table for each session.
     */
    public final ItemTable store;
    public final Store spiFactory;
    public final AbstractRecordStore dataAccess;
    public final Localizer settings;
    public final SyncAccess syncAccess;
    public final Resolver propProxy;
    public final ClientSettings pushProxy;
    public PushReceiver pushManager;
    /**
     * Sized for four entries, keys 0 to 3, which are the only keys that ResetHelper.clearFlags
     * checks.
     */
    public final ShortKeyMap bitFlags;
    public final ListManager synevelManager;
    public final UiHost screenManager;
    public final SyncManager syncManager;
    public final ActionStack context;
    public final CustomizationManager stateManager;
    /** The same objects under the names that the states and screens use. */
    public final RequestConfig requestConfig;
    /**
     * These aliases are final and are assigned once at the end of the constructor, so they always
     * equal their originals.
     */
    public final Store platform;
    public final ListManager listManager;
    public final Localizer localizer;
    public final Localizer strings;
    public final StartupDelegate errorHandler;
    /** The push manager, which also hands stored notifications on to the session. */
    public PushReceiver manager;
    /** Names of the database backups that a script asked for, taken when the Synevel ends. */
    public String transactionalBackup = null;
    public String masterdataBackup = null;
    public String deviceName = null;
    /**
     * status 0 means not ready; isReady and matchesUser depend on it being set elsewhere.
     */
    public boolean active;
    public byte[] hash = null;
    public long timestamp = -1;
    /**
     * -1 means no deadline, and timeLeft then returns 0.
     */
    public long deadline = -1;
    public String userName = null;
    public long deviceId;
    public byte[] secret = null;
    public int status = 0;
    public boolean closed = false;

    public String primaryServer;
    public String secondaryServer;
    public String region;
    public String locale;
    
    public boolean needsSync = false;
    public boolean dirty = false;
    public boolean documentsReset = false;
    public boolean masterdataReset = false;

    /**
     * Creates all manager objects of the session.
     */
    public SessionContext(RequestConfig serviceContext, Store serviceRegistry, UiHost callbacks, Resolver properties, ActionStack context, StartupDelegate errors, SessionControl response,
            StartupHost listeners) throws Exception {
        // The order matters: dataAccess must be set before the key slots are read, stateManager
        // must exist before pushProxy is linked to it, and the aliases come last because
        // synevelManager and syncManager are built only near the end.
        deviceId = 0L;
        region = null;
        locale = null;
        store = new ItemTable();
        serviceBag = serviceContext;
        spiFactory = serviceRegistry;
        ServiceRegistry regObject = (ServiceRegistry)spiFactory;

        dataAccess = regObject.getEngine();
        screenManager = callbacks;
        listener = response;
        propProxy = properties;
        settings = regObject.resources;
        this.context = context;
        errorDelegate = errors;
        stateManager = new CustomizationManager(spiFactory, properties, errors);
        pushProxy = new ClientSettings(this, listeners);
        stateManager.clientSettings = pushProxy;

        for (int i = 0; i < keys.length; i++) {
            // With three slots this reads records 16, 17 and 18.
            keys[i] = dataAccess.readBytes(i + 16);
        }

        this.serviceBag.getClass();

        {
            // A failing PushReceiver is reported as error 155 and construction goes on with
            // pushManager null; later code checks for that null.
            try {
                pushManager = new PushReceiver(this);
                // The push manager is added to the action stack's actions, so it takes part in
                // that stack's processing.
                this.context.actions.addElement(pushManager);
            }
            catch (Exception e) {
                errors.reportException(new CodedException(
                        (short)155,
                        "Exception upon PushManager initialization",
                        e,
                        (byte)3));
            }
        }

        syncAccess = new SyncAccess();
        
        ((ServiceRegistry)spiFactory).sessionTracker.getClass();

        bitFlags = new ShortKeyMap(4);
        this.synevelManager = new ListManager(this, dataAccess, errors, serviceBag, this.spiFactory, listener, screenManager);
        this.serviceBag.getClass();
        if (pushManager != null) {
            ((ServiceRegistry)pushManager.context.spiFactory).reporter.getClass();
        }
        syncManager = new SyncManager(this);
        requestConfig = serviceBag;
        platform = spiFactory;
        listManager = synevelManager;
        localizer = settings;
        strings = settings;
        errorHandler = errorDelegate;
        // manager is a non-final copy taken here, so it can later differ from pushManager if
        // either is reassigned.
        manager = pushManager;
    }

    public CustomizationManager getCustomization() {
        return stateManager;
    }

    public Localizer getLocalizer() {
        return settings;
    }

    public Resolver getResolver() {
        return propProxy;
    }

    public SyncManager getSyncManager() {
        return syncManager;
    }

    public Store getPropertyProxy() {
        return spiFactory;
    }

    public UiHost getScreenManager() {
        return screenManager;
    }

    /**
     * Shows a message to the user in the screen manager's message dialog, styled like postReset's.
     */
    public void showMessage(String message) {
        ((DeviceSettings) screenManager).showDialog(message, new StyleDelegate(stateManager, pushProxy));
    }

    /** The scope that a Synevel's texts are resolved in: its cipher and the variables they read. */
    public static app.script.ExpressionContext createExpressionContext(app.dns.reply.Synevel synevel, CipherMode cipher,
            app.variables.VariableStore variables) {
        return new app.script.ExpressionContext(synevel, cipher, variables);
    }

    /**
     * Versions outside 1 to 5 get a NullCipherMode rather than null. Null is returned only when no
     * digest yields a matching checksum, for example when digests is empty or all its slots are
     * null, since cipherBlocks returns null for a null digest.
     */
    public static CipherMode decodeWithKey(ByteCodec codec, byte[] label, byte[][] digests) {
        byte version = codec.getVersion();

        if ((version != 1) && (version != 2) && (version != 3) && (version != 4) && (version != 5)) {
            return new NullCipherMode();
        }

        BlockAlgorithm algorithm;

        switch (version) {
        case 1:
            algorithm = new BlockAlgorithm1();
            break;

        case 2:
            algorithm = new BlockAlgorithm2();
            break;

        case 3:
            algorithm = new BlockAlgorithm3();
            break;

        case 4:
            algorithm = new BlockAlgorithm4();
            break;

        case 5:
            algorithm = new BlockAlgorithm5();
            break;

        default:
            algorithm = null;
        }

        byte[] derivedSecret = null;

        // use the first stored key whose derived checksum matches the document
        for (int i = 0; i < digests.length; i++) {
            // A candidate is derived from the digest and the document header at the algorithm's
            // key length, and is accepted when transforming it reproduces the payload.
            byte[] candidateChecksum = cipherBlocks(digests[i], codec.getHeader(), algorithm.getKeyLength());

            if ((candidateChecksum != null) && ByteUtils.equalBytes(codec.getPayload(), codec.transform(
                            candidateChecksum))) {
                derivedSecret = candidateChecksum;

                // With a label, the key is derived a second time from the same digest, using the
                // label in place of the header; the header-based candidate only identifies which
                // digest to use.
                if (label != null) {
					derivedSecret = cipherBlocks(digests[i], label, algorithm.getKeyLength());
				}

                break;
            }
        }

        if (derivedSecret == null) {
			return null;
		}
        else {
            return new OutputFeedbackMode(algorithm, derivedSecret);
        }
    }

    public static CipherMode resolveCipherMode(ByteCodec codec, byte[] label, byte[][] digests) {
        return decodeWithKey(codec, label, digests);
    }

    /**
     * Stretches a digest into length bytes. Each round runs the engine over the digest; after the
     * first round the previous block is fed in before the digest, forming a chain. For example,
     * with a 20-byte MAC size and a length of 32, bytes 0 to 19 come from the first round and
     * bytes 20 to 31 from MAC(block1 || digest). A length of 0 still runs one round and returns an
     * empty array.
     */
    public static byte[] cipherBlocks(byte[] digest, byte[] input, int length) {
        if (digest == null) {
			return null;
		}

        NonceSource iv = new NonceSource();
        BlockCipher cipher = new CipherEngine(iv, 10, input);
        int ivLen = cipher.getMacSize();
        byte[] buffer = new byte[ivLen];

        byte[] result = new byte[length];
        int off = 0;

        cipher.reset();

        do {
            cipher.update(digest, 0, digest.length);
            cipher.doFinal(buffer, 0);

            // The final round copies only the bytes still missing, so result is never overrun.
            int len = (length > ivLen) ? ivLen : length;
            System.arraycopy(buffer, 0, result, off, len);
            off += len;
            length -= len;

            if (length > 0) {
                cipher.reset();
                cipher.update(buffer, 0, ivLen);
            }
        } while (length > 0);

        return result;
    }

    /**
     * Without a label the key comes from the header-based derivation over the session's own key
     * slots.
     */
    public CipherMode decode(ByteCodec document) {
        return decodeWithKey(document, null, keys);
    }

    public CipherMode decodeWithSecret(ByteCodec document, byte[] label) {
        return decodeWithKey(document, label, keys);
    }

    /**
     * Each step has its own try block, so a failure in one does not skip the others. Every index
     * up to connections.length is closed, not only the flagged ones.
     */
    @Override
    public void perform() {
        try {
            if (pushManager != null) {
                pushManager.shutdown();
            }
        }
        catch (Exception e) {
        }

        try {
            if (((ServiceRegistry)spiFactory).sessionTracker != null) {
                ConnectModule tracker = (ConnectModule)((ServiceRegistry)spiFactory).sessionTracker;

                for (short i = 0; i < tracker.connections.length; i++) {
                    tracker.close2(i);
                }
            }
        }
        catch (Exception e) {
        }

        try {
            dataAccess.close();
        }
        catch (Exception e) {
        }

    }

    /**
     * Folds the 64-bit millisecond clock into 32 bits by XORing its high and low halves, then
     * writes the int into 4 bytes.
     */
    public byte[] timeBytes() {
        serviceBag.getClass();
        long time = System.currentTimeMillis();
        byte[] timeBytes = new byte[4];
        ByteUtils.writeInt((int)((time >>> 32) ^ time), timeBytes,
                0);

        return timeBytes;
    }

    /**
     * index must be 0 to 2; the result may be null after resetHard.
     */
    public byte[] getKey(int index) {
        return keys[index];
    }

    /**
     * Builds a 16-byte key from the pin's UTF-8 bytes with the same chaining as cipherBlocks, but
     * over an empty input and with 1000 in place of 10. A blank pin gives an empty array, not
     * null.
     */
    public byte[] deriveKey(String pin) {
        byte[] key = null;

        if (!StringUtils2.isBlank(pin)) {
            NonceSource iv = new NonceSource();
            byte[] source = StringUtils2.toUtf8Bytes(pin);
            byte[] nonce = {};
            BlockCipher cipher = new CipherEngine(iv, 1000, nonce);
            int ivLen = cipher.getMacSize();
            byte[] buffer = new byte[ivLen];

            key = new byte[16];

            int off = 0;
            int left = key.length;

            cipher.reset();

            do {
                cipher.update(source, 0, source.length);
                cipher.doFinal(buffer, 0);

                int len = (left > ivLen) ? ivLen : left;
                System.arraycopy(buffer, 0, key, off, len);

                off += len;
                left -= len;

                if (left > 0) {
                    cipher.reset();
                    cipher.update(buffer, 0, ivLen);
                }
            } while (left > 0);
        }
        else {
            key = new byte[0];
        }

        return key;
    }

    /**
     * Returns the amount of milliseconds left before expiry.
     * 
     * @return The milliseconds left or 0 if already expired.<br>
     */
    public long timeLeft() {
        // Negative differences clamp to 0, so the initial deadline of -1 always yields 0.
        long result = Math.max(0, deadline - System.currentTimeMillis());
        return result;
    }

    public Store getEnvironment() {
        return spiFactory;
    }

    public Localizer getSettings() {
        return settings;
    }

    public boolean isReady() {
        return (status != 0);
    }

    /**
     * Requires the name to match and the session to be ready; a matching name while status is 0
     * still returns false.
     */
    public boolean matchesUser(String uid) {
        boolean result = false;

        if (StringUtils2.equalsSafe(uid, userName)) {
            result = isReady();
        }

        return result;
    }

    /**
     * pin is a slot index, not a secret. The derived key goes to the in-memory slot, to engine
     * record 16 + pin and to session-view record pin, and the list manager is flagged. Any
     * failure, including an index outside 0 to 2, is wrapped as CodedException 30.
     */
    public void setKey(int pin, String pass) {
        try {
            keys[pin] = deriveKey(pass);
            dataAccess.writeBytes(16 + pin, keys[pin]);
            dataAccess.getSessionView().writeRecord(pin, keys[pin]);
            synevelManager.setFlag(true);
        }
        catch (Exception e) {
            throw new CodedException((short)30, pin, e,
                    (byte)3);
        }
    }

    /**
     * The dialog is posted to the activity's main handler, so it appears later on the UI thread
     * while the caller carries on.
     */
    public void postReset(String dialogTitle) {
        UiHost screen = screenManager;
        StyleDelegate customMan = new StyleDelegate(
                stateManager, pushProxy);

        DeviceSettings device = (DeviceSettings)screen;
        device.activity.mainHandler.post(new DeviceSettings.PerformRunnable(device, dialogTitle, customMan));
    }

    public String toString() {
        String result = new StringBuffer("ManagerFact=[").append("_spiFactory=").append(spiFactory).
                append("; _dataAccess=").append(dataAccess).append("; _propProxy=").append(propProxy).
                append("; _synevelManager=").append(synevelManager).append("; _syncManager=").append(syncManager).
                append("; _errorDelegate=").append(errorDelegate).append("; _screenManager=").append(screenManager).
                append("]").toString();

        return result;
    }
}
