package app.calendar.view;

import android.view.KeyEvent;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.MainMenuTest;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import app.layout.style.Orientation;
import app.screen.base.FormScreenTest;
import app.ui.field.ChoiceField;
import app.ui.field.DropDownField;
import app.ui.field.InputBox;
import app.ui.field.InputBoxGroup;
import app.ui.form.group.RadioChoiceGroup;
import app.wire.survey.ClientAnswer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Form 1200's second question (type 5): a drop-down, a radio group and an input-box group, all
 * required. Each shows its answer's items (the drop-down's and radio's options, a box per item)
 * and answers as its view does (the option's key, the boxes joined with U+00A4); empty, they keep
 * the user on the form; back on it, they show the answers given.
 */
@RunWith(RobolectricTestRunner.class)
public class FormChoiceFieldsTest {

    @Rule
    public final Start.Served sync = new Start.Served();

    @Test
    public void choiceRadioAndBoxFieldsShowTheirItemsAndAnswerTheirKeys() throws Exception {
        ActivityController<LauncherActivity> app = Start.mainMenu();
        Start.tap(app, "Form returns");
        Start.tap(app, "Back and forth");
        MainMenuTest.tap(app, "OK", "Which parts?");
        MultiTextScreenView form = MediaForms.view(app, MultiTextScreenView.class);
        assertTrue(Start.shown(app).toString(), Start.shown(app).containsAll(Arrays.asList("Colour *", "Size *", "Small", "Large", "Code *")));
        assertFalse(form.validateItems(false, true));

        ChoiceField colour = (ChoiceField) form.inputViews.get(0);
        assertEquals(2, colour.answerItems.size());
        colour.performClick();
        MainMenuTest.tap(app, "Green", "Which parts?");
        assertEquals("Green", colour.getDropDownValue());
        assertEquals("green", form.buildAnswer(0).answerText);

        RadioChoiceGroup size = (RadioChoiceGroup) form.inputViews.get(1);
        size.onItemClicked(size.getChildAt(1), null);
        assertEquals("l", form.buildAnswer(1).answerText);

        InputBoxGroup code = (InputBoxGroup) form.inputViews.get(2);
        assertEquals(2, code.getInputBoxes().size());
        code.getInputBoxes().get(0).requestFocus();
        code.getInputBoxes().get(0).setText("123");
        code.getInputBoxes().get(1).requestFocus();
        code.getInputBoxes().get(1).setText("45");
        colour.requestFocus();
        Start.wait(app, 1000);
        assertEquals("123\u00a445", form.buildAnswer(2).answerText);

        assertTrue(form.validateItems(false, true));
        MainMenuTest.tap(app, "OK", "How is it?");

        // back on the form, each field shows its answer again
        MainMenuTest.tap(app, "Back", "Which parts?");
        form = MediaForms.view(app, MultiTextScreenView.class);
        assertEquals("Green", ((ChoiceField) form.inputViews.get(0)).getDropDownValue());
        assertEquals("l", form.buildAnswer(1).answerText);
        assertEquals("123\u00a445", form.buildAnswer(2).answerText);
    }

    /** A drop-down field (as a script's input form builds it) with its second answer selected gives that answer's key. */
    @Test
    public void aDropDownFieldGivesTheKeyOfItsSelectedAnswer() throws Exception {
        ActivityController<LauncherActivity> app = Start.mainMenu();
        MultiTextScreenView form = FormScreenTest.open(app, "Choice fields");
        Orientation plain = new Orientation((byte) 0, (byte) 0);
        ClientAnswer[] answers = {new ClientAnswer("red", "Red", 0), new ClientAnswer("green", "Green", 1, true, false, null, true)};
        DropDownField colour = new DropDownField(app.get(), null, plain, (byte) 0, null, answers, true, plain, (byte) 0, 0,
                form.model.getMetrics(), form.model.getSettings(), null, true, null, false);
        assertEquals("Green", colour.getDropDownValue());
        assertEquals("green", colour.getSelectedAnswerItemClientKey());
    }

    /** Under a system font scale of 1.5, a drop-down field's option row shows the field's own text size. */
    @Test
    @Config(fontScale = 1.5f)
    public void aDropDownRowKeepsTheFieldsTextSizeUnderAFontScale() throws Exception {
        ActivityController<LauncherActivity> app = Start.mainMenu();
        MultiTextScreenView form = FormScreenTest.open(app, "Choice fields");
        Orientation plain = new Orientation((byte) 0, (byte) 0);
        ClientAnswer[] answers = {new ClientAnswer("red", "Red", 0), new ClientAnswer("green", "Green", 1)};
        DropDownField colour = new DropDownField(app.get(), null, plain, (byte) 0, null, answers, true, plain, (byte) 0, 0,
                form.model.getMetrics(), form.model.getSettings(), null, true, null, false);
        TextView row = (TextView) colour.getAdapter().getView(0, null, form);
        assertEquals(colour.getTextSize(), row.getTextSize(), 0.01f);
    }

    /** A key that the keyboard sends while it composes in a code box is dropped, so its commit gives the composed text once. */
    @Test
    public void aCodeBoxDropsAKeyWhileComposingAndCommitsTheTextOnce() throws Exception {
        ActivityController<LauncherActivity> app = Start.mainMenu();
        MultiTextScreenView form = FormScreenTest.open(app, "Choice fields");
        InputBox box = ((InputBoxGroup) form.inputViews.get(3)).getInputBoxes().get(0);
        box.requestFocus();
        InputConnection ime = box.onCreateInputConnection(new EditorInfo());
        ime.setComposingText("1", 1);
        ime.setComposingText("12", 1);
        ime.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3));
        // the dropped key leaves the composed characters held, so the commit replaces them
        assertEquals(Arrays.asList("1", "12"), box.composingBuffer);
        ime.commitText("12", 1);
        assertEquals("12", box.getText().toString());
    }
}
