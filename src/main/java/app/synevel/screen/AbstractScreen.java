package app.synevel.screen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import app.camera3.ClientProxy;
import app.camera3.LifecycleListener;
import app.controller.event.SyncEventHandler;
import app.controller.event.action.ActionRequest;
import app.controller.event.input.TableSortEventData;
import app.controller.event.input.TextEvent;
import app.screen.base.ContentViewFactory;
import app.session.engine.Payload;
import app.session.engine.RequestConfig;
import app.session.engine.SessionControl;
import app.session.engine.SessionController;
import app.session.engine.SimplePayload;
import app.session.engine.StartupDelegate;
import app.sidebar.SidebarListener;
import app.ui.input.Size2;
import app.wire.survey.SurveyItem;

import com.zenlaro.client.android.ui.footer.FooterBar;
import com.zenlaro.client.android.ui.header.HeaderBar;

/**
 * A top-level screen: ScreenFactory builds one per page the controller shows, DeviceSettings puts
 * its view into the activity, and key and lifecycle events of the activity go to it. Events go
 * back to the controller through the dispatcher, tagged with the session id of the page.
 */
public abstract class AbstractScreen implements KeyHandler, LifecycleListener {

    /** Event types of the controller: OK/next, back/cancel, hotkey, value change, search, sort. */
    public static final int EVENT_OK = 240, EVENT_BACK = 241, EVENT_HOTKEY = 243, EVENT_CHANGE = 244,
            EVENT_SEARCH = 235, EVENT_SORT = 236;

    public final RequestConfig config;
    public final StartupDelegate listener;
    public final SidebarListener model;
    public final ContentViewFactory contentViewFactory;
    /** The inflated layout, or null for a layout id of -1. */
    public final View view;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public int sessionId;
    public SessionControl dispatcher;
    public FooterBar footerBar;
    public HeaderBar headerBar;
    public boolean cancelable;

    public AbstractScreen(int layoutId, RequestConfig config, StartupDelegate delegate, SidebarListener model) {
        this(layoutId, config, delegate, null, model);
    }

    public AbstractScreen(int layoutId, RequestConfig config, StartupDelegate delegate, ContentViewFactory contentViewFactory, SidebarListener model) {
        this.config = config;
        this.listener = delegate;
        this.model = model;
        this.contentViewFactory = contentViewFactory;
        this.view = layoutId == -1 ? null : ClientProxy.getInstance().getLayoutInflater().inflate(layoutId, null);
    }

    public abstract void onResponse(SyncEventHandler data);

    /** The screen is about to be replaced; a screen with views to let go of does so here. */
    public void updateHeader() {
    }

    public abstract boolean isComplete();

    /** Shows the screen's error before new data is laid out; screens that keep one override this. */
    public void showError() {
    }

    public abstract void setSynevelData(Size2 size);

    public abstract void loadQuestion(ActionRequest request, SessionController controller);

    /** Shows or hides the header's side-bar button. */
    public void setLoading(boolean visible) {
        setSideBarButtonVisibility(visible);
    }

    public void setSideBarButtonVisibility(boolean visible) {
        if (headerBar != null) {
            headerBar.setSideBarButtonVisibility(visible);
        }
    }

    public void setPanelToggleVisible(boolean visible) {
        setLoading(visible);
    }

    /** The side panel opened or closed; screens with a panel button follow it. */
    public void setPanelState(boolean open) {
    }

    public Context getContext() {
        return ClientProxy.getInstance().activity;
    }

    public Context getContext2() {
        return getContext();
    }

    public View getView() {
        return view;
    }

    public <T extends View> T findView(int id, Class<T> type) {
        View found = view.findViewById(id);
        if (found == null || !type.isInstance(found)) {
            throw new RuntimeException("No " + type.getName() + " with id " + id);
        }
        return type.cast(found);
    }

    /** The answer the controller reads when an action is sent without a payload; none by default. */
    public Payload getAnswer() {
        return null;
    }

    /** Sends an action; the controller takes the screen's current answer with it. */
    public void sendAction(int action) {
        if (dispatcher != null) {
            dispatcher.dispatch(sessionId, action);
        }
    }

    public void sendEvent(int eventType, Object value) {
        if (dispatcher != null) {
            dispatcher.handleEvent(sessionId, eventType,
                    value == null || value instanceof Payload ? (Payload) value : new SimplePayload(value));
        }
    }

    public void handleEvent(int eventType, Payload data) {
        sendEvent(eventType, data);
    }

    /** Sends the answer: OK/next when ok is true, else back. */
    public void sendAnswer(Payload answer, boolean ok) {
        sendEvent(ok ? EVENT_OK : EVENT_BACK, answer);
    }

    /** Leaves the screen through a hotkey, carrying the hotkey and the current values. */
    public void sendAbort(Object hotkey) {
        sendEvent(EVENT_HOTKEY, hotkey);
    }

    /** A view event goes to the controller: searches and sorts as such, others as a value change. */
    public void enqueue(Object event) {
        int type = event instanceof TextEvent ? EVENT_SEARCH : event instanceof TableSortEventData ? EVENT_SORT : EVENT_CHANGE;
        sendEvent(type, event);
    }

    /** An item of the header's or footer's action menu was chosen: a host answers with it for its screen. */
    public void handleResponse(SurveyItem item) {
        if (this instanceof SynevelScreen) {
            ((SynevelScreen) this).sendAnswerResponse(item, item.groupPos);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
