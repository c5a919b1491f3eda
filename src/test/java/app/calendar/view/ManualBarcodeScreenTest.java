package app.calendar.view;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.MainMenuTest;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.scan.tabs.symbol.SymbolTab;
import app.wire.survey.AnswerResponse;

import static org.junit.Assert.assertEquals;

/** Form 702: the part number is typed in; OK takes it as the question's answer. */
@RunWith(RobolectricTestRunner.class)
public class ManualBarcodeScreenTest {

    @Rule
    public final Start.Served sync = new Start.Served();

    @Test
    public void takesTheTypedCode() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        MainMenuTest.tap(controller, "Field kit", "Part number");
        MainMenuTest.tap(controller, "Part number", "Type the part number");
        ManualBarcodeScreen screen = (ManualBarcodeScreen) Start.find(Start.top(controller.get()), "CaptureBarcodeScreenView");
        screen.inputField.requestFocus();
        screen.inputField.setText("PN-20-7731");
        AnswerResponse answer = (AnswerResponse) screen.getEventData();
        assertEquals("PN-20-7731", answer.answerText);
        assertEquals(((SymbolTab) screen.model).getKey(), answer.answerId);
        MainMenuTest.tap(controller, "OK", "Part scan");
        System.out.println("after OK: " + Start.shown(controller));
    }
}
