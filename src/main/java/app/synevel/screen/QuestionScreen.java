package app.synevel.screen;

import android.view.KeyEvent;
import android.widget.LinearLayout;

import app.camera3.ClientProxy;
import app.connect.Localizer;
import app.controller.event.SyncEventHandler;
import app.controller.event.action.ActionRequest;
import app.controller.event.input.ActionExecutor;
import app.controller.event.dispatch.listener.ScreenActionListener;
import app.layout.style.Settings2;
import app.screen.base.BaseScreen;
import app.screen.base.ContentViewFactory;
import app.session.engine.Payload;
import app.session.engine.RequestConfig;
import app.session.engine.SessionController;
import app.session.engine.SimplePayload;
import app.session.engine.StartupDelegate;
import app.sidebar.SidebarListener;
import app.ssl.dialog.ScreenLifecycle;
import app.ui.form.group.DismissListener;
import app.ui.input.KeyboardUtils;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import app.ui.titlebar.api.NavigationListener;
import app.wire.survey.ScreenGroup;
import synevel.state.tracking.BaseState;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.footer.FooterBar;

/**
 * Hosts a single question: the content view factory builds the view for its screen type between a
 * header and a footer. The answer of the screen is the view's event data.
 */
public class QuestionScreen extends AbstractScreen implements SynevelScreen, NavigationListener, DismissListener, ScreenLifecycle {

    public final Size2 size;
    public ScreenGroup group;
    public BaseScreen content;

    public QuestionScreen(Size2 size, RequestConfig config, StartupDelegate delegate, ContentViewFactory factory, SidebarListener model) {
        super(R.layout.synevel_screen, config, delegate, factory, model);
        this.size = size;
    }

    @Override
    public void onResponse(SyncEventHandler data) {
        group = (ScreenGroup) data;
        headerBar = ViewStyles.buildHeaderBar(view, group, R.id.SynevelScreenHeaderBar, model, this);
        footerBar = findView(R.id.SynevelScreenFooterBar, FooterBar.class);
        Localizer texts = ClientProxy.getInstance().translator;
        // The footer's left button answers (onNavigationBack), the right one goes back.
        Settings2 icons = data.getStyle();
        footerBar.setFooterLeftButton(texts.getText("command-ok"), icons.setAnimated(false), icons.setAnimated(true));
        footerBar.setFooterRightButton(texts.getText("command-back"), icons.setTouchable(false), icons.setTouchable(true));
        footerBar.setNavigationListener(this);
        ViewStyles.styleFooterBar(footerBar, group);
        LinearLayout screenLayout = findView(R.id.SynevelScreen, LinearLayout.class);
        content = contentViewFactory.createView(view, group, false, listener, config, this, this, size, this, this);
        contentViewFactory.currentView = content;
        screenLayout.addView(content);
        content.onShow();
        content.onResumeScreen();
        content.requestInitialFocus();
    }

    @Override
    public void updateHeader() {
        // The screen is being replaced: its view is hidden and lets go of what it holds.
        if (content != null) {
            content.onHide();
            content.release();
            content.cleanup();
        }
        KeyboardUtils.hideCurrentKeyboard();
    }

    @Override
    public boolean isComplete() {
        return content == null || content.handleBack(false);
    }

    @Override
    public void setSynevelData(Size2 size) {
        if (content != null) {
            content.applyLayout(size);
        }
    }

    @Override
    public void loadQuestion(ActionRequest request, SessionController controller) {
        // The question's changes (a sort, a search, a switch of pages) bind the view again, as a grid's cells do.
        if (request instanceof ActionExecutor && content != null) {
            BaseState[] changes = ((ActionExecutor) request).changeSets;
            if (changes.length > 0 && changes[0] != null && changes[0].hasChanges()) {
                content.refresh();
            }
        }
        controller.busy = false;
    }

    @Override
    public Payload getAnswer() {
        return new SimplePayload(content != null ? content.getEventData() : null);
    }

    @Override
    public void sendAnswerResponse(Object answer, int screenId) {
        sendAnswer(new SimplePayload(answer), true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sendAnswer(getAnswer(), false);
            return true;
        }
        return false;
    }

    @Override
    public void onNavigationBack() {
        if (content instanceof ScreenActionListener && !((ScreenActionListener) content).validateOnSubmit()) {
            return;
        }
        sendAnswer(getAnswer(), true);
    }

    /** A view asks to answer the screen, as the OK button does. */
    @Override
    public void onAction() {
        onNavigationBack();
    }

    @Override
    public void onNavigationNext() {
        sendAnswer(getAnswer(), false);
    }

    @Override
    /** The user works in the view: a keyboard left open by an earlier field goes away. */
    public void onDismissed() {
        KeyboardUtils.hideCurrentKeyboard();
    }

    @Override
    public void onNavigationViewsChanged(ScreenGroup item) {
        if (content != null) {
            content.onRefresh();
        }
    }

    @Override
    public void onPause() {
        if (content != null) {
            content.onPrepare();
        }
    }
}
