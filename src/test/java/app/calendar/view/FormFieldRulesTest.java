package app.calendar.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.layout.style.Orientation;

import app.screen.base.FormScreenTest;
import app.ui.field.SelectableEditItem;
import app.ui.form.group.ItemClickListener;
import com.zenlaro.client.android.ui.commons.edittext.AutoSuggestEditText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the form screen's fields, on form 401 and 400 as synced: what each field answers,
 * that a required field left empty and an invalid e-mail keep the user on the form with the app's
 * messages, and that an empty optional field does not.
 */
@RunWith(RobolectricTestRunner.class)
public class FormFieldRulesTest {

    @Rule
    public final Start.Served sync = new Start.Served();

    @Test
    public void fieldsAnswerTheirValuesAndRequiredAndInvalidInputKeepTheForm() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        MultiTextScreenView form = FormScreenTest.open(controller, "More fields");
        List<String> shown = Start.shown(controller);
        // the link and the date label show the form's values
        assertTrue(shown.toString(), shown.contains("http://example.org") && shown.contains("2026-12-14"));
        assertEquals("http://example.org", form.buildAnswer(0).answerText);

        // the required Inspector (index 5) is empty: OK shows "Required" and keeps the form
        Start.tap(controller, "OK");
        shown = Start.shown(controller);
        assertTrue(shown.toString(), shown.contains("Required") && shown.contains("Other kinds of field"));

        // an e-mail that is no e-mail address shows its message when the user leaves the field
        EditText email = (EditText) form.inputViews.get(4);
        EditText inspector = (EditText) form.inputViews.get(5);
        email.requestFocus();
        email.setText("nobody");
        inspector.requestFocus();
        inspector.setText("Anna");
        Start.wait(controller, 1500);
        assertFalse(form.validateItems(false, true));
        Start.wait(controller, 500);
        assertTrue(Start.shown(controller).toString(), Start.shown(controller).contains("Please enter a valid e-mail address."));

        email.requestFocus();
        email.setText("anna@example.org");
        inspector.requestFocus();
        Start.wait(controller, 1500);
        assertEquals("anna@example.org", form.buildAnswer(4).answerText);
        assertEquals("Anna", form.buildAnswer(5).answerText);
        assertTrue(form.validateItems(false, true));
        Start.tap(controller, "OK");
        assertTrue(Start.shown(controller).toString(), Start.shown(controller).contains("More fields"));

        // form 400: a check box answers "X" when checked and "" when not; slider and stepper their numbers
        MultiTextScreenView fields = FormScreenTest.open(controller, "Field form");
        SelectableEditItem agree = (SelectableEditItem) fields.inputViews.get(1);
        assertEquals("", fields.buildAnswer(1).answerText);
        agree.checkBox.performClick();
        Start.wait(controller, 500);
        assertEquals("X", fields.buildAnswer(1).answerText);
        assertEquals("0", fields.buildAnswer(3).answerText);
        app.ui.field.StepperField count = (app.ui.field.StepperField) fields.inputViews.get(5);
        count.increaseButton.performClick();
        count.increaseButton.performClick();
        assertEquals("1", fields.buildAnswer(5).answerText);
    }

    /** Form 401's Town, given suggestions as the form screen gives them and focused. */
    static AutoSuggestEditText suggestingTown(MultiTextScreenView form) {
        AutoSuggestEditText town = (AutoSuggestEditText) form.inputViews.get(6);
        Orientation plain = new Orientation((byte) 0, (byte) 0);
        town.configureAutoSuggest((byte) 28, false, true, false, 0, "", plain, (byte) 0, false, null, new String[] {"Berlin", "Bremen"},
                (byte) 0, false, form.model.getMetrics(), form.model.getSettings(), form.model, null, true, false);
        town.requestFocus();
        return town;
    }

    /** A suggestion popup that a touch outside it closed opens again when the user types on. */
    @Test
    public void aSuggestionPopupClosedByATouchOutsideOpensAgainOnTyping() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        AutoSuggestEditText town = suggestingTown(FormScreenTest.open(controller, "More fields"));
        town.setText("B");
        Start.wait(controller, 1000);
        assertTrue(town.isPopupShowing());
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ((ListPopupWindow) popup.get(town)).getListView().getRootView()
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertFalse(town.isPopupShowing());
        town.setText("Be");
        Start.wait(controller, 1000);
        assertTrue(town.isPopupShowing());
    }

    /** Under a system font scale of 1.5, a suggestion row in the Town shows the field's own text size. */
    @Test
    @Config(fontScale = 1.5f)
    public void aSuggestionRowKeepsTheFieldsTextSizeUnderAFontScale() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        MultiTextScreenView form = FormScreenTest.open(controller, "More fields");
        AutoSuggestEditText town = suggestingTown(form);
        town.setText("B");
        Start.wait(controller, 1000);
        TextView row = (TextView) town.getAdapter().getView(0, null, form);
        assertEquals(town.getTextSize(), row.getTextSize(), 0.01f);
    }

    /** A suggestion the user picks in the focused Town, which notifies on change, tells the form once. */
    @Test
    public void aPickedSuggestionTellsTheFormOnce() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        AutoSuggestEditText town = suggestingTown(FormScreenTest.open(controller, "More fields"));
        town.notifyOnChange = true;
        town.setText("Ber");
        Start.wait(controller, 1000);
        final List<Object> told = new ArrayList<>();
        town.setValueChangeListener(new ItemClickListener() {
            @Override
            public void onItemClicked(View sender, Object info) {
                told.add(info);
            }
        });
        town.setListSelection(0);
        town.performCompletion();
        assertEquals("Berlin", town.getText().toString());
        assertEquals(Arrays.asList("Berlin"), told);
    }
}
