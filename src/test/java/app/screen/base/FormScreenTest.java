package app.screen.base;

import android.widget.EditText;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.Start;
import com.zenlaro.client.android.ui.textitem.widget.TextItemEditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.calendar.view.MultiTextScreenView;
import app.ui.field.DateTimeField;
import app.ui.field.LabelView;
import app.ui.field.SelectableEditItem;
import app.ui.field.SliderField;
import app.ui.field.StepperField;
import app.wire.survey.AnswerResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Form 400's first question (type 5): each field shows as its kind, a typed field answers its text, OK leads on. */
@RunWith(RobolectricTestRunner.class)
public class FormScreenTest {

    @Rule
    public final Start.Served sync = new Start.Served();

    /** The form of the question on top, once the main menu's category and form were tapped. */
    public static MultiTextScreenView open(ActivityController<LauncherActivity> controller, String form) throws Exception {
        if (Start.shown(controller).contains("Form kinds") && !Start.shown(controller).contains(form)) {
            Start.tap(controller, "Form kinds");
        }
        Start.tap(controller, form);
        MultiTextScreenView screen = Start.view(Start.top(controller.get()), MultiTextScreenView.class);
        assertNotNull(Start.shown(controller).toString(), screen);
        return screen;
    }

    @Test
    public void showsEachFieldKindAndAnswersTheTypedText() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        MultiTextScreenView form = open(controller, "Field form");
        List<String> shown = Start.shown(controller);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList(
                "Fill in the fields", "Name", "Agree", "Remarks", "Level", "Note", "Count", "Visit")));
        Class<?>[] kinds = {TextItemEditText.class, SelectableEditItem.class, EditText.class, SliderField.class,
                LabelView.class, StepperField.class, DateTimeField.class};
        for (int i = 0; i < kinds.length; i++) {
            assertTrue(i + ": " + form.inputViews.get(i), kinds[i].isInstance(form.inputViews.get(i)));
        }

        EditText name = (EditText) form.inputViews.get(0);
        name.requestFocus();
        name.setText("Anna");
        AnswerResponse answer = (AnswerResponse) form.getEventData();
        assertEquals(1, answer.answerId);
        assertEquals("Anna", answer.answerText);

        Start.tap(controller, "OK");
        assertTrue(Start.shown(controller).toString(), Start.shown(controller).contains("Pick a button"));
    }

    /** Form 3200: a field of integer type (attributeType 2) shows its label, as a text field does. */
    @Test
    public void integerFieldShowsItsLabel() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        Start.tap(controller, "Yard checks");
        open(controller, "Load note");
        List<String> shown = Start.shown(controller);
        assertTrue(shown.toString(), shown.contains("Driver") && shown.contains("Load kg"));
    }
}
