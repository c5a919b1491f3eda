/*
 * Abstract base for session states that read display settings from the shared context and route
 * two event codes into menu navigation. onEvent handles code 253 (a named payload) and code 100
 * (any payload) by building a category key from the subclass's getArguments, sometimes wrapping
 * the category state in a synevel start for a root id. Other codes, and values of an unmatched
 * type, fall through to the subclass's handleCommand. resolveRequest holds the shared rule for
 * turning a key into either a direct category or a root-started one.
 */
package app.controller.state;

import app.controller.event.SidebarEventData;
import app.dataaccess.model.HierarchyKey;
import app.layout.style.Orientation;
import app.layout.view.CellData;
import app.session.SessionContext;
import app.session.engine.NamedPayload;
import app.session.engine.Payload;
import app.session.engine.SessionState;
import app.util.ByteUtils;

public abstract class BaseState implements SessionState {
    /**
     * Shared session context that every getter below reads from, mostly through its pushProxy
     * settings.
     */
    public final SessionContext context;

    public BaseState(SessionContext sessionContext) {
        this.context = sessionContext;
    }

    public Orientation getPreferences() {
        // Resolved by ByteUtils from the whole context rather than from a single pushProxy field.
        return ByteUtils.getPreferences(context);
    }

    public boolean isTwoSided() {
        return context.pushProxy.dialogPopupButtonTextUppercase;
    }

    public boolean isTiled() {
        return context.pushProxy.dialogPopupTitleTextUppercase;
    }

    public boolean isScrollbarVisible() {
        return context.pushProxy.scrollbarPersists;
    }

    public Orientation getPrimary() {
        return context.pushProxy.primary;
    }

    public Orientation getSecondary() {
        return context.pushProxy.secondary;
    }

    public Orientation getTertiary() {
        return context.pushProxy.tertiary;
    }

    public Orientation getFooter() {
        return context.pushProxy.footer;
    }

    public CellData getFrameData() {
        return context.pushProxy.buildSyncRequest();
    }

    public CellData getPanelData() {
        return context.pushProxy.buildSearchRequest();
    }

    /**
     * Same value as isScrollbarVisible.
     */
    public boolean isEnabled2() {
        return isScrollbarVisible();
    }

    @Override
    public final boolean isSyncRequired() {
        return true;
    }

    /**
     * A key with no root opens its category directly. A key with a root opens the same category
     * through a synevel start for rootId.
     */
    public SessionState resolveRequest(HierarchyKey hierarchyKey) {
        // hasRoot picks the branch, and rootId is read only when a root exists.
        if (!hierarchyKey.hasRoot()) {
            return new MainMenuCategoryState(context, hierarchyKey);
        }
        // Each call creates a new MainMenuCategoryState, so repeated requests never share a
        // category instance.
        return new ControllerStateMenuStartSynevel(
                context,
                new MainMenuCategoryState(context, hierarchyKey),
                hierarchyKey.rootId);
    }

    @Override
    public SessionState onEvent(int eventType, Payload payload) throws Exception {
        // Code 253 expects a NamedPayload; any other payload type sent with this code throws
        // ClassCastException at the cast.
        if (eventType == 253) {
            final NamedPayload namedPayload = (NamedPayload) payload;
            final Object value = namedPayload.value;
            // A numeric value launches the app named by namedPayload.name. The current category is
            // the next state on both success and failure, and the synevel start with rootId runs
            // first.
            if (value instanceof Integer) {
                final int rootId = (int) value;
                // The current category is rebuilt from getArguments, so the launch comes back to
                // the category this state was built for.
                MainMenuCategoryState mainMenuCategoryState = new MainMenuCategoryState(context, new HierarchyKey(getArguments()));
                return new ControllerStateMenuStartSynevel(context, new LaunchAppState(namedPayload.name, mainMenuCategoryState, mainMenuCategoryState, context), rootId);
            } else if (value instanceof Long) {
                // intValue keeps only the low 32 bits of the Long; for example 4294967297L becomes
                // 1.
                final int rootId = ((Long) value).intValue();
                MainMenuCategoryState mainMenuCategoryState = new MainMenuCategoryState(context, new HierarchyKey(getArguments()));
                return new ControllerStateMenuStartSynevel(context, new LaunchAppState(namedPayload.name, mainMenuCategoryState, mainMenuCategoryState, context), rootId);
            } else if (value instanceof String) {
                // The string becomes one more level below the current path: arguments {"a","b"}
                // with value "c" give the key {"a","b","c"}.
                String[] arguments = getArguments();
                String[] hierarchyTokens = new String[arguments.length + 1];
                System.arraycopy(arguments, 0, hierarchyTokens, 0, arguments.length);
                hierarchyTokens[arguments.length] = (String) value;
                return new MainMenuCategoryState(context, new HierarchyKey(hierarchyTokens));
            } else if (value instanceof String[]) {
                // Unlike event 100, an array here always opens the category directly and never
                // starts a root synevel.
                final HierarchyKey hierarchyKey = new HierarchyKey((String[]) value);
                return new MainMenuCategoryState(context, hierarchyKey);
            }
        } else if (eventType == 100) {
            // Reads the value through getValue, so any Payload type is accepted here, unlike the
            // cast used for 253.
            final Object value = payload.getValue();
            if (value instanceof SidebarEventData) {
                // The sidebar event goes to the subclass first. Only when handleCommand returns
                // this same instance (identity, not equals) does the sidebar key go on to
                // resolveRequest.
                SessionState sessionState = handleCommand(eventType, payload);
                if (sessionState != this) {
                    return sessionState;
                }
                return resolveRequest(((SidebarEventData) value).sidebarEventData);
            } else if (value instanceof Integer) {
                // Like the numeric case of 253 but with no app launch: the current category is
                // reopened through a synevel start for the root id.
                final int rootId = (Integer) value;
                return new ControllerStateMenuStartSynevel(context, new MainMenuCategoryState(context, new HierarchyKey(getArguments())), rootId);
            } else if (value instanceof Long) {
                final int rootId = ((Long) value).intValue();
                return new ControllerStateMenuStartSynevel(context, new MainMenuCategoryState(context, new HierarchyKey(getArguments())), rootId);
            } else if (value instanceof String) {
                String[] arguments = getArguments();
                String[] rootKeys = new String[arguments.length + 1];
                System.arraycopy(arguments, 0, rootKeys, 0, arguments.length);
                rootKeys[arguments.length] = (String) value;
                return new MainMenuCategoryState(context, new HierarchyKey(rootKeys));
            } else if (value instanceof String[]) {
                // Arrays and keys both pass through resolveRequest, so a key with a root starts a
                // synevel here.
                return resolveRequest(new HierarchyKey((String[]) value));
            } else if (value instanceof HierarchyKey) {
                return resolveRequest((HierarchyKey) value);
            }
        }
        // Reached for every other event code and for values of any type not matched above,
        // including null.
        return handleCommand(eventType, payload);
    }

    /**
     * Tokens of the current category path. They must be non-null because their length is read when
     * building child keys.
     */
    public abstract String[] getArguments();

    /**
     * Hook for events the base does not route; returning this tells the sidebar branch of code 100
     * to fall back to resolveRequest.
     */
    public abstract SessionState handleCommand(int eventType, Payload payload) throws Exception;
}
