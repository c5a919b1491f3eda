package app.synevel.screen;

import app.controller.event.SyncEventHandler;
import app.screen.base.ContentViewFactory;
import app.session.engine.RequestConfig;
import app.ui.input.Size2;

import com.zenlaro.client.android.muve.street.app.R;

/**
 * Builds the screen for a page code that the controller states report (SessionState.getCode):
 * 1 main menu, 4 sync in progress, 5 sync done, 6 info, 7 options, 9 one question, 10 several
 * questions in a grid, 21 validation progress, 9999 error report. Also holds the content view
 * factory, which observes the soft keyboard.
 */
public class ScreenFactory {

    public final RequestConfig config;
    public final ContentViewFactory observer;
    /** Screen size type of the device: 0 phone, 1 long phone, 2 tablet. */
    public int mode;

    public ScreenFactory(RequestConfig config, ContentViewFactory factory) {
        this.config = config;
        this.observer = factory;
    }

    public AbstractScreen createScreen(int pageId, SyncEventHandler data, Size2 size, DeviceSettings host) {
        switch (pageId) {
            case 1:
                return new MainMenuCategoryScreen(size, config, host.startup, host);
            case 4:
                return new SyncScreen2(config, host.startup);
            case 5:
                return new SyncScreen(config, host.startup);
            case 6:
                return new InfoScreen(config, host.startup, host);
            case 7:
                return new OptionScreen(config, host.startup, host);
            case 9:
                return new QuestionScreen(size, config, host.startup, observer, host);
            case 10:
                return new ComplexGridScreen(size, R.layout.synevel_screen, config, host.startup, observer, host);
            case 21:
                return new ProgressScreen(config, host.startup);
            case 9999:
                return new ErrorScreen(config, host.startup);
            default:
                throw new IllegalArgumentException("No screen for page " + pageId);
        }
    }
}
