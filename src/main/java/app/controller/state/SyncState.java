/*
 * Startup step that compares stored session identifiers and the sync URL with live values, then
 * decides whether a first sync and a language prompt come before the given next state. It reads
 * records 1, 2 and 278 from the registry's record store and updates ClientSettings when they are
 * missing or stale. It reports with code 706 when the configured SyncURL differs from a stored
 * one. Any exception is rethrown wrapped in a CodedException with code 500.
 */
package app.controller.state;

import app.camera3.PropertiesStore;
import app.connect.DeviceInfo;
import app.connect.ServiceRegistry;
import app.controller.event.SyncEventHandler;
import app.controller.event.action.ActionRequest;
import app.error.CodedException;
import app.session.ClientSettings;
import app.session.SessionContext;
import app.session.engine.Payload;
import app.session.engine.ActionStack;
import app.session.engine.SessionState;
import app.storage.core.Store;
import app.engine.data.access.storage.records.AbstractRecordStore;
import image.header.StringUtils2;

public class SyncState implements SessionState {

    public final SessionContext context;
    public final SessionState next;
    /**
     * Aliases taken from the context at construction; if those context fields are replaced later,
     * this state does not see it.
     */
    public final ActionStack logger;
    public final ClientSettings settings;
    public final Store host;

    public SyncState(final SessionContext context, final SessionState next) {
        this.context = context;
        this.next = next;
        this.logger = context.context;
        this.settings = context.pushProxy;
        this.host = context.spiFactory;
    }

    @Override
    public Boolean getNextSessionFlag() {
        return Boolean.TRUE;
    }

    @Override
    public Boolean getSessionFlag() {
        return Boolean.TRUE;
    }

    @Override
    public SessionState getNext() {
        try {
            final ServiceRegistry spiFactory = (ServiceRegistry) host;
            final AbstractRecordStore engine = spiFactory.getEngine();
            boolean requiresSessionIdReset = false;
            // Masking with Integer.MAX_VALUE clears the sign bit, so the device id is never
            // negative; for example -1 (0xFFFFFFFF) becomes 2147483647.
            final int deviceId = ((DeviceInfo) spiFactory.deviceInfo).getDeviceId() & Integer.MAX_VALUE;
            // Long.MAX_VALUE is treated below as no stored id. Otherwise only the low 32 bits are
            // compared, so a stored 4294967301 matches device id 5.
            final long lastKnownSessionId = engine.readLong(1, Long.MAX_VALUE);
            if (lastKnownSessionId == Long.MAX_VALUE || deviceId != (int) lastKnownSessionId) {
                settings.setSessionId(deviceId);
                requiresSessionIdReset = true;
            }
            // Record 2 is checked only for presence; its value is never compared.
            if (engine.readLong(2, Long.MAX_VALUE) == Long.MAX_VALUE) {
                settings.resetSessionId();
                requiresSessionIdReset = true;
            }
            // Record 278 holds the sync URL that was in effect last time
            final String storedSyncUrl = engine.readString(278, null);
            final String liveSyncUrl = ((PropertiesStore) context.propProxy).getProperty("SyncURL", "").trim();
            // The stored value can be null (the fallback given to readString), while the live
            // value is trimmed and falls back to an empty string.
            if (!StringUtils2.equalsSafe(storedSyncUrl, liveSyncUrl)) {
                // A first-time URL with no stored value is written silently; only a change from a
                // previous value is reported.
                if (storedSyncUrl != null) {
                    context.errorDelegate.reportException(new CodedException((short) 706, "Sync URL has changed from '" + storedSyncUrl + "' to '" + liveSyncUrl + "'", null, (byte) 2));
                }
                // Writing the new URL means the next start compares against it, so each change is
                // reported once.
                engine.writeString(278, liveSyncUrl);
            }
            logger.getClass();
            final SessionContext context = this.context;
            boolean synchronizationRequired;
            if (requiresSessionIdReset) {
                ((ServiceRegistry) host).ringerState.getClass();
                // A sync is inserted only when an id was reset and userId is zero or negative.
                synchronizationRequired = settings.userId <= 0L;
            } else {
                synchronizationRequired = false;
            }
            SessionState sessionState;
            if (synchronizationRequired) {
                // next fills all three state slots of ControllerStateSync.
                sessionState = new ControllerStateSync(context, next, next, next, (byte) 17, null, -1, -1, false);
            } else {
                sessionState = next;
            }
            if (StringUtils2.isBlank(settings.language)) {
                // Language is set to "en" before the options menu opens, and the menu then
                // continues to whichever state was chosen above.
                settings.setLanguage("en");
                return new OptionsMenuState(this.context, sessionState, new byte[]{(byte) 18});
            }
            return sessionState;
        } catch (Exception exception2) {
            // host is attached to the wrapped exception together with the original cause.
            throw new CodedException((short) 500, host, exception2);
        }
    }

    @Override
    public boolean canSkip() {
        return false;
    }

    @Override
    public boolean isFinal() {
        return false;
    }

    @Override
    public int getCode() {
        return 0;
    }

    @Override
    public boolean isSyncRequired() {
        return false;
    }

    @Override
    public SessionState onEvent(int eventType, Payload payload) {
        return this;
    }

    @Override
    public SyncEventHandler getReport() {
        return null;
    }

    @Override
    public boolean clearsCache() {
        return false;
    }

    @Override
    public Integer[] getTimeouts() {
        return null;
    }

    @Override
    public void release() {

    }

    @Override
    public ActionRequest getFinalEvent() {
        return null;
    }

    @Override
    public String toString() {
        return "ControllerStateCS";
    }
}
