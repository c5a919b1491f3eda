/*
 * Picks which synchronization state follows a menu choice. The constructor snapshots
 * showInfoDialog from the shared ListManager when it has decoded entries. getNext combines that
 * snapshot with the menu code and returns either a ControllerStateSync or the given next state.
 * That sync uses command 20 with the queued keys, command 17, or the menu code with the route.
 * onEvent ignores input, so only getNext moves on.
 */
package app.controller.state;

import app.controller.event.action.ActionRequest;
import app.controller.event.SyncEventHandler;
import app.dataaccess.DataAccessManager;
import app.dataaccess.model.ListManager;
import app.session.SessionContext;
import app.session.engine.Payload;
import app.session.engine.SessionState;
import java.util.Enumeration;

/**
Starts the synchronization of all movelets or of the given route, as selected from the menu.
 */
public class ControllerStateMenuStartSync implements SessionState  {

    public final SessionContext context;
    public final SessionState nextState;
    public final ListManager    syncSettings;
    public final int startCount;
    public final int menuCode;
    public final DataAccessManager route;
    public final int x;
    public final int y;

    public ControllerStateMenuStartSync(final SessionContext context
        , final SessionState nextState, int menuCode, DataAccessManager route, int lineWidth, int rLimit) {
        this.context      = context;
        this.nextState    = nextState;
        this.syncSettings = context.synevelManager;
        // Fixed at construction; with no decodeBytes entries it is 0, which matches neither case
        // below, so later changes to the list cannot alter the branch getNext takes.
        startCount = syncSettings.decodeBytes.size() > 0 ? syncSettings.showInfoDialog : 0;
        this.menuCode = menuCode;
        this.route    = route;
        this.x = lineWidth;
        this.y = rLimit;
    }

    @Override
    public Boolean getSessionFlag() {
        return Boolean.FALSE;
    }

    @Override
    public Boolean getNextSessionFlag() {
        return Boolean.FALSE;
    }

    @Override
    public SessionState getNext() {
        if (menuCode != 49) {
            // Cleared first, so a state built later snapshots 0; menu code 49 skips both this
            // reset and the switch.
            syncSettings.showInfoDialog = 0;
            // check if any sync-able movelets are available
            switch (startCount) {
                case 4:
                    if (menuCode <= 0) {
                        // collect the keys of all queued items
                        int[] syncKeys;
                        if (syncSettings.decodeBytes.size() > 0) {
                            Enumeration<?> keys = syncSettings.decodeBytes.keys();
                            int size = syncSettings.decodeBytes.size();
                            // One slot per entry; every key must be an Integer or the cast throws
                            // ClassCastException. Keys 3, 8 and 12 give a three-element array in
                            // enumeration order.
                            syncKeys = new int[size];
                            for (int i = 0; i < size; i++) {
                                syncKeys[i] = (Integer) keys.nextElement();
                            }
                        } else {
                            // Only possible if decodeBytes was emptied since construction; control
                            // then falls to the command 17 sync below.
                            syncKeys = null;
                        }
                        if (syncKeys != null) {
                            return new ControllerStateSync(context, nextState, nextState, nextState
                                , (byte) 20 // command
                                , syncKeys, x, y
                                , false
                            );
                        }
                    }
                    // With a positive menu code, the code and route are ignored here in favour of
                    // a command 17 sync with no route.
                    return new ControllerStateSync(context, nextState, nextState, nextState, (byte) 17, false, null, x, y, false);

                case 5:
                    return new ControllerStateSync(context, nextState, nextState, nextState, (byte) 17, false, null, x, y, false);
            }
        }

        // Otherwise a positive code, 49 included, becomes the command with the given route; the
        // byte cast keeps only the low eight bits, so 300 becomes 44. Zero or negative returns
        // nextState, e.g. menuCode 0 with startCount 0.
        return menuCode > 0
                ? new ControllerStateSync(context, nextState, nextState, nextState, (byte) menuCode, false, route, x, y, false)
                : nextState
                ;
    }

    @Override
    public boolean canSkip() {
        return false;
    }

    @Override
    public SyncEventHandler getReport() {
        return null;
    }

    @Override
    public boolean isFinal() {
        return false;
    }

    @Override
    public boolean isSyncRequired() {
        return true;
    }

    @Override
    public ActionRequest getFinalEvent() {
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
    public int getCode() {
        return 1;
    }

    @Override
    public String toString() {
        return "ControllerStateMenuStartSync";
    }

    @Override
    public SessionState onEvent(int command, Payload data) {
        return this;
    }
    @Override
    public void release() { }
}
