package app.calendar.view;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.MainMenuTest;
import com.zenlaro.client.android.muve.street.app.Start;

import org.apache.cordova.engine.SystemWebView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.web.ZenlaroWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Form 706: each HTML5 app question (types 32 and 34) loads its app in the cordova web view; the
 * app's OK goes on to the next question, its back returns to the one before.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardAwareWebFragmentTest {

    @Rule
    public final Start.Served sync = new Start.Served();

    /** The texts of the screen under any dialog. */
    static List<String> screen(ActivityController<LauncherActivity> controller) {
        List<String> texts = new ArrayList<>();
        Start.texts(controller.get().getWindow().getDecorView(), texts);
        return texts;
    }

    static KeyboardAwareWebFragment app(ActivityController<?> controller, String url) throws Exception {
        KeyboardAwareWebFragment screen = (KeyboardAwareWebFragment) Start.find(((android.app.Activity) controller.get()).getWindow().getDecorView(), "WebScreenView");
        for (int i = 0; i < 10 && shadowOf((SystemWebView) screen.webView.getView()).getLastLoadedUrl() == null; i++) {
            Start.wait(controller, 500);
        }
        assertEquals(url, shadowOf((SystemWebView) screen.webView.getView()).getLastLoadedUrl());
        // the engine has loaded the page: the loading dialog goes
        assertEquals("[Loading app..., Cancel]", Start.shown(controller).toString());
        screen.chromeClient.onProgressChanged((SystemWebView) screen.webView.getView(), 100);
        Start.wait(controller, 500);
        return screen;
    }

    @Test
    public void loadsTheAppsAndFollowsTheirOkAndBack() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        MainMenuTest.tap(controller, "Field library", "Field app");
        Start.tap(controller, "Field app");
        KeyboardAwareWebFragment first = app(controller, "http://127.0.0.1:8182/app/index.html");
        System.out.println("web app 32: " + screen(controller));

        // the page's OK, through its web view
        ((ZenlaroWebView) first.webView).fireOKEvent();
        Start.wait(controller, 1500);
        System.out.println("after OK: " + screen(controller));
        assertTrue(screen(controller).toString(), screen(controller).contains("Checklist"));
        KeyboardAwareWebFragment second = app(controller, "http://127.0.0.1:8182/app/checklist.html");

        // the page's back
        ((ZenlaroWebView) second.webView).fireBackEvent();
        Start.wait(controller, 1500);
        System.out.println("after back: " + screen(controller));
        assertTrue(screen(controller).toString(), screen(controller).contains("Field app"));
    }
}
