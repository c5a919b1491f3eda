/*
 * Final step of a synchronization run that both decides the next state and supplies the result
 * screen. getNext copies status and upload count from the SyncManager. It then returns nextState
 * when skipSync is set, or jumps to a ControllerStateMenuStartSynevel when a due timeout is at
 * most 1000. Otherwise it fills menuIds and synevelStates and returns itself for display. As its
 * own SyncEventHandler, its getters read header, footer, separator and list settings from the
 * ClientSettings and styles from the CustomizationManager. onEvent then handles user commands,
 * each handled one resetting the SyncManager first.
 */
package app.controller.state;

import app.connect.ServiceRegistry;
import app.connect.Localizer;
import app.connect.RingerState;
import app.controller.event.action.ActionRequest;
import app.controller.event.SyncEventHandler;
import app.customization.CustomizationManager;
import app.dataaccess.model.ListManager;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.layout.style.Sizes;
import app.layout.view.CellData;
import app.layout.view.Tree;
import app.masterdata.SyncManager;
import app.session.ClientSettings;
import app.session.SessionContext;
import app.session.engine.ModeValue;
import app.session.engine.Payload;
import app.session.engine.SessionState;
import app.error.input.KeyListener;
import app.storage.events.Listener;
import image.header.StringUtils2;
import app.util.ByteUtils;
import app.wire.item.ItemLabel;
import app.wire.item.ItemType;
import java.util.Stack;
import java.util.Vector;

/**
Shows the result of synchronization attempt and does additional tasks before switching to the next state
 */
public class ControllerStateSyncDone implements Tree, SessionState {

    /**
     * Both receive values copied from the SyncManager by getNext; until then status 0 maps to icon
     * 452 and numMoveletsSynced is -1, so canSync is false and getPendingRoute returns null.
     */
    public int
        status      = 0,
        numMoveletsSynced = -1 // undefined

    ;

    public final SessionContext context;
    public final ClientSettings settings;
    public final CustomizationManager data;
    public final Localizer session;
    public final SyncManager syncManager;
    public final SessionState nextState;
    public final boolean skipSync;

    public final ItemType[]       routes;
    public final Orientation    secondOrientation;

    /**
     * Filled by getNext from SyncManager.messages; stays null when getNext has not run or took the
     * skipSync path.
     */
    public ItemLabel[] synevelStates;

    /**
     * Once non-null, computeWeights returns this array for every later range, so a value passed to
     * the constructor bypasses computation entirely.
     */
    public int[] cachedRoute;
    public final String[] hotkeys;
    public final Orientation firstOrientation;
    public final Orientation thirdOrientation;
    public final Orientation syncOrientation;

    /**
     * @param nextState optional next state to continue with
     * @param skipSync to avoid additional synchronization attempts
     */
    public ControllerStateSyncDone(final SessionContext context, final SessionState nextState, boolean   skipSync, ItemType[] routes, int[] cachedRoute, Orientation   firstOrientation,
          Orientation secondOrientation, Orientation thirdOrientation, String[] hotkeys) {
        this.context      = context;
        // Each collaborator is read from the context once: ClientSettings from context.pushProxy,
        // the CustomizationManager from stateManager and the Localizer from context.settings.
        this.settings     = context.pushProxy;
        this.data         = context.stateManager;
        this.session      = context.settings;
        this.syncManager  = context.syncManager;
        this.nextState    = nextState;
        this.skipSync     = skipSync;
        this.routes       = routes;
        this.cachedRoute  = cachedRoute;
        this.firstOrientation  = firstOrientation;
        this.secondOrientation = secondOrientation;
        this.thirdOrientation  = thirdOrientation;

        // Built once here and returned by getHeaderStyle for the life of this state.
        this.syncOrientation = new Orientation((byte) 1, (byte) 0, data.styleDefaults.getDefaultSize());
        this.hotkeys      = hotkeys;
    }

    @Override
    public double getProgress() {
        // Stored as a percentage: a fontSizeMultiplicator of 150 yields 1.5.
        return (double)settings.fontSizeMultiplicator / 100d;
    }

    @Override
    public Object getItem(int index) {
        return settings.getOptionValue(index);
    }

    @Override
    public Orientation getRootStyle() {
        return thirdOrientation;
    }

    @Override
    public Settings2 getDefaultSettings() {
        return data.helper;
    }

    @Override
    public String getText() {
        return syncManager.getStatusText(true);
    }
    @Override
    public String getStatusText() {
        return StringUtils2.valueOrEmptyCase(settings.footerButtonText, settings.footerButtonTextUppercase);
    }

    @Override
    public boolean isFooterSeparatorVisible() {
        return settings.bottomBorderLinestyle != 0;
    }

    @Override
    public Boolean getSessionFlag() {
        return Boolean.FALSE;
    }

    @Override
    public Orientation getTitleStyle() {
        return ByteUtils.createHeaderOrientation(null, null, null, settings, data, ((ServiceRegistry) context.spiFactory).settings);
    }

    @Override
    public byte getHeaderSeparatorStyle() {
        return settings.headerBorderLinestyle;
    }

    @Override
    public Metrics getMetrics() {
        return data.styleDefaults;
    }

    @Override
    public ModeValue getPendingRoute() {
        ModeValue pendingRoute = null;
        RingerState notifier = ((ServiceRegistry) context.spiFactory).ringerState;
        // A ModeValue is returned only when ringtoneEnabled is set, at least one synevel was
        // synced and the ringer is normal. Otherwise the result is null.
        if (this.settings.ringtoneEnabled && numMoveletsSynced > 0 && notifier.isRingerNormal()) {
            // Example: ringtone enabled, three uploads and a normal ringer give ModeValue 1; zero
            // uploads or the initial -1 give null.
            pendingRoute = new ModeValue((byte) 1);
        }
        return pendingRoute;
    }

    @Override
    public byte getFooterSeparatorWeight() {
        return settings.dialogBorderMode;
    }

    @Override
    public Orientation getBackButtonStyle() {
        return ByteUtils.createFooterOrientation(false, null, null, null, settings, data, ((ServiceRegistry) context.spiFactory).settings);
    }

    @Override
    public Boolean getNextSessionFlag() {
        return Boolean.FALSE;
    }

    @Override
    public boolean isTwoSided() {
        return settings.dialogPopupButtonTextUppercase;
    }

    @Override
    public boolean isTiled() {
        return settings.dialogPopupTitleTextUppercase;
    }

    @Override
    public SessionState onEvent(final int command, final Payload data) {
        SessionState newState = this;
        // Any command not listed keeps this state and leaves the SyncManager untouched.
        switch (command) {
            case 230:
                // try again
                syncManager.reset();
                // A full command 17 sync without a route, with -1 for both layout values and
                // nextState in every follow-up slot.
                newState = new ControllerStateSync(
                        context
                        , nextState
                        , nextState
                        , nextState
                        , (byte) 17
                        , false
                        , null
                        , -1
                        , -1
                        , false
                );
                break;
            case 240:
            case 241:
                // continue
                syncManager.reset();
                // May be null, since the constructor documents nextState as optional.
                newState = nextState;
                break;

            case 231:
                syncManager.reset();
                // start soonest timeout (if available now)
                Integer timeout = context.synevelManager.getNextTimeout();
                // With no pending timeout the state stays on this screen, although the SyncManager
                // has already been reset.
                if (timeout != null) {
                    newState = new ControllerStateMenuStartSynevel(context, nextState, timeout);
                }
                break;
        }
        return newState;
    }

    @Override
    public int[] computeWeights(int rangeFrom, int rangeTo, KeyListener dbManager) {
        // The cache ignores the range: a second call with a different rangeFrom or rangeTo returns
        // the first array. A null result from computeRoute is not kept, so the next call computes
        // again.
        if (cachedRoute != null) {
            return cachedRoute;
        }
        Listener storage = ((ServiceRegistry) context.spiFactory).settings;
        // compute key list only, once
        cachedRoute = ByteUtils.computeRoute(dbManager, hotkeys, rangeFrom, rangeTo);
        return cachedRoute;
    }

    @Override
    public Orientation getHeaderStyle() {
        return syncOrientation;
    }

    @Override
    public boolean isScrollbarVisible() {
        return settings.scrollbarPersists;
    }

    @Override
    public Orientation getSecondary() {
        return settings.listOrientation;
    }

    @Override
    public int getCode() {
        return 5;
    }

    @Override
    public SessionState getNext() {
        // store last values, just in case they are needed when showed later again
        status = syncManager.status;
        // Copied before any reset, so the display getters and toString keep these values after
        // syncManager.reset().
        numMoveletsSynced = syncManager.uploadCount;

        // In this path menuIds and synevelStates are left unchanged.
        if (skipSync) {
            // Leaves without a result screen; menuIds and synevelStates keep whatever they held
            // before.
            syncManager.reset();
            return nextState;
        }
        // after a successful sync without queued items, check for timeouts that have occurred
        ListManager state = context.synevelManager;
        // An empty stack counts as no stack, so addQueue is true only when items are actually
        // waiting; any waiting item skips the timeout check.
        Stack<?> itemStack =
                state.addItem.isEmpty() ? null : state.addItem;
        boolean addQueue = itemStack != null && !itemStack.empty();
        if (status == 266 && nextState != null && !addQueue) {
            // check for one or more timeouts that have occured
            Integer timeout  = context.synevelManager.getTimeout(true);
            // Set before the timeout test, so it holds the static menu id and the timeout, which
            // may be null, even when getNext then leaves this screen.
            menuIds = new Integer[] {
                  context.pushProxy.getStaticMenuId()
                , timeout
            };
            // Only a timeout of at most 1000 switches straight to starting a synevel. A larger one
            // keeps this screen.
            if (timeout != null && timeout.intValue() <= 1000) {
                // Example: a timeout of 800 fetches the next timeout and starts that synevel;
                // 1500, or a null next timeout, falls through and shows this screen with both menu
                // ids.
                timeout = context.synevelManager.getNextTimeout();
                if (timeout != null) {
                    return new ControllerStateMenuStartSynevel(context, nextState, timeout);
                }
            }
        } else {
            menuIds = new Integer[] {
                context.pushProxy.getStaticMenuId() // static menu
            };
        }
        Vector<?> messageList = syncManager.messages;
        // A null message list gives an empty array, so getChildren is non-null from here on; each
        // element must be an ItemLabel or the cast below throws ClassCastException.
        synevelStates = null == messageList
            ? new ItemLabel[0]
            : new ItemLabel[messageList.size()]
        ;
        for (int i = 0; i < synevelStates.length; i++) {
            synevelStates[i] = (ItemLabel)messageList.elementAt(i);
        }
        // Returning itself keeps the result screen up until onEvent chooses the next state.
        return this;
    }

    /**
     * Read by getTimeouts; null until getNext runs past the skipSync check.
     */
    public Integer[] menuIds;

    @Override
    public Orientation getPrimary() {
        return this.settings.gridOrientation;
    }

    @Override
    public CellData getFrameData() {
        return settings.buildSyncRequest();
    }

    @Override
    public Orientation getDefaultStyle() {
        return secondOrientation;
    }

    @Override
    public Orientation getTertiary() {
        return settings.dialogOrientation;
    }

    @Override
    public boolean clearsCache() {
        return false;
    }

    @Override
    public Integer[] getTimeouts() {
        return menuIds;
    }

    @Override
    public boolean canSync() {
        // Same condition as getPendingRoute, except that it only rules out a silent ringer instead
        // of requiring a normal one.
        return (settings.ringtoneEnabled) && numMoveletsSynced > 0 && !(((ServiceRegistry) context.spiFactory).ringerState.isSilent());
    }

    @Override
    public String getTitle() {
        return StringUtils2.valueOrEmptyCase(session.getText("sync-title"), settings.headerTextUppercase);
    }

    @Override
    public Sizes getSizes() {
        return data.styleDefaults;
    }

    @Override
    public CellData getPanelData() {
        return settings.buildSearchRequest();
    }

    @Override
    public boolean isEnabled2() {
        return settings.scrollbarPersists;
    }

    @Override
    public Object getPayload() {
        short imageId;
        // Maps the copied status to an icon id: 266 gives 451 and 276 gives 454; 277, 799 and 800
        // share 453, while 0 and any unlisted status give 452.
        switch (status) {
            case 0: // only initial
                imageId = 452;
                break;
            case 266: // success
                imageId = 451;
                break;
            case 276:
                imageId = 454;
                break;
            case 277:
                imageId = 453;
                break;
            case 799:
            case 800:
                imageId = 453;
                break;
            default:
                imageId = 452;
                break;
        }

        return data.getCustomIcon(imageId);
    }

    @Override
    public Orientation getOkButtonStyle() {
        return ByteUtils.createContentOrientation(null, null, null, settings, data, ((ServiceRegistry) context.spiFactory).settings);
    }

    @Override
    public byte getHeaderSeparatorWeight() {
        return settings.headerBorderLineweight;
    }

    @Override
    public boolean isHeaderSeparatorVisible() {
        return settings.headerBorderLinestyle != 0;
    }

    @Override
    public ActionRequest getFinalEvent() {
        return null;
    }

    @Override
    public Object getScreenTypeIcon() {
        data.isAvailable();
        // Icon 54 is looked up only when screen-type icons are enabled; otherwise the result is
        // null.
        return (settings.screentypeIconsVisible ? data.getCustomIcon((short) 54) : null);
    }

    @Override
    public byte getTitleAlignment() {
        return settings.headerBorderMode;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ControllerStateSyncDone=[_syncManager=").append(syncManager).append(" _status=")
                .append(status)
        ;
        stringBuilder.append("; _numMoveletsSynced=")
                .append(numMoveletsSynced)
        ;
        return new String(stringBuilder.append("]"));
    }

    @Override
    public void release() {}

    @Override
    public ItemType[] getItemTypes() {
        return routes;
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
    public SyncEventHandler getReport() {
        // Returning itself makes this state the SyncEventHandler the client view reads.
        return this;
    }

    @Override
    public boolean isSyncRequired() {
        return true;
    }

    @Override
    public ItemLabel[] getChildren() {
        // Null until getNext builds the list on its non-skip path.
        return synevelStates;
    }

    @Override
    public byte getFooterSeparatorStyle() {
        return settings.bottomBorderLinestyle;
    }

    @Override
    public Settings2 getStyle() {
        return data.helper;
    }

    @Override
    public Orientation getFooterStyle() {
        return firstOrientation;
    }

    @Override
    public Orientation getFooter() {
        return this.settings.popupOrientation;
    }
}
