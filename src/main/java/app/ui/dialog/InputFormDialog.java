/*
 * Builds a modal form from a FullItem. For each field, the constructor reads the field's settings,
 * picks an input widget by its type code, and wraps it with a label, a description and an info
 * label in a MultiTextItem row that goes into the content layout. inputViews, labelViews and
 * answerViews get one entry per field in the same order, so a field index finds its input, info
 * label and row in all three. Inputs that can take keyboard input are also gathered in
 * requiredViews, which is then walked to chain IME actions. On confirm, onClick checks the tagged
 * inputs and dismisses only when none fail; cancel sets submitted and dismisses at once.
 */
package app.ui.dialog;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.camera3.ClientProxy;
import app.connect.Localizer;
import app.label.DateLabelHelper;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.layout.style.Sizes;
import app.synevel.screen.Callback;
import app.ui.checkbox.CheckBoxItemView;
import app.ui.field.DropDownField;
import app.ui.field.InputBox;
import app.ui.field.InputBoxGroup;
import app.ui.field.SelectableEditItem;
import app.ui.field.SliderField;
import app.ui.field.StepperField;
import app.ui.form.group.DismissListener;
import app.ui.form.group.ErrorProvider;
import app.ui.form.group.Executable;
import app.ui.form.group.InputErrorCallback;
import app.ui.form.group.RadioChoiceGroup;
import app.ui.form.group.RequiredCheck;
import app.ui.form.group.ViewActionListener;
import app.ui.group.MultiTextItem;
import app.ui.input.EditTextUtils;
import app.ui.input.KeyboardUtils;
import app.ui.input.ViewStyles;
import app.ui.link.LinkTextView;
import app.ui.edittext.SecureEditText;
import app.ui.widget.WidgetDimens;
import image.header.view.ViewFactory;
import app.wire.survey.ClientAnswer;
import app.wire.survey.FullItem;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.commons.edittext.AutoSuggestEditText;
import com.zenlaro.client.android.ui.textitem.widget.TextItemEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog is its own listener for editor actions, view updates, dismissal and input errors, so
 * every widget built below calls back into this one instance.
 */
public class InputFormDialog extends ModalDialog implements Callback, TextView.OnEditorActionListener, ViewActionListener,
        DismissListener, InputErrorCallback {

    /**
     * Describes every field; read during construction and marked by onInputErrorText when a field
     * fails.
     */
    public FullItem source;
    /**
     * Sizes taken from the item, handed to ViewFactory.createInputBackground for each input
     * background built here.
     */
    public Sizes colorScheme;
    /**
     * Filled after each row is built, from the input's kind and state rather than from isRequired,
     * and used only to chain IME Next/Done actions.
     */
    public List<View> requiredViews;
    /**
     * One input per field in field order; onClick validates these and onViewUpdated passes the
     * list on to move focus.
     */
    public ArrayList<View> inputViews;
    /**
     * Info labels, one per field at the same index as inputViews; onInputError rebuilds them.
     */
    public ArrayList<View> labelViews;
    /**
     * Row views, one per field at the same index; the error callbacks look rows up here by field
     * index.
     */
    public ArrayList<View> answerViews;
    /**
     * Becomes true only when the cancel button is clicked; nothing in this class resets it.
     */
    public boolean submitted = false;
    /**
     * Source of the translated required-input message shown by onClick.
     */
    public Localizer translator;

    /**
     * param1 and param2 are only stored on the inherited firstData and secondData fields. Every
     * row, list and button is built here, so all three per-field lists are complete once the
     * constructor returns.
     */
    public InputFormDialog(FullItem source, Object param1, Object param2) {
        super(source);
        translator = ClientProxy.getInstance().translator;
        this.source = source;
        colorScheme = source.getSizes();
        inputViews = new ArrayList<>();
        labelViews = new ArrayList<>();
        answerViews = new ArrayList<>();
        firstData = param1;
        secondData = param2;
        setHeader((Bitmap) source.getIcon(), source.getLabel(), false, source);
        setMessage(source.getDescription(), source);
        // One row is built for each index from 0 to getCount()-1; a count of zero leaves only the
        // header, message and buttons.
        int fields = source.getCount();
        requiredViews = new ArrayList<>();
        for (int i = 0; i < fields; i++) {
            View input = null;
            byte c = source.getType(i);
            LinkTextView label = new LinkTextView(getContext());
            // Labels of type code 13 are held to one line and cut with an end ellipsis; the value
            // text of the same code is truncated the same way further down.
            if (c == 13) {
                label.setLines(1);
                label.setEllipsize(TextUtils.TruncateAt.END);
            }
            ViewFactory.setupLabel(label, source, c, source.isRequired(i), i);
            LinkTextView value = new LinkTextView(getContext());
            ViewFactory.setupDescription(value, source, i);
            Orientation orientation = source.getAxis(i);
            Orientation choiceOrientation;
            byte align = source.getAlignment(i);
            // Starting answer text for the widget; the type 29 branch may replace it with a
            // selected suggestion.
            String selectedValue = source.getSourceName(i);
            boolean enabled = source.isEnabled(i);
            String options = source.getOptions(i);
            byte optionsAlign = source.getOptionsAlignment(i);
            choiceOrientation = source.getChoiceOrientation(i);
            byte choiceAlign = source.getChoiceAlignment(i);
            boolean isHighlighted = source.isFlagged(i);
            int highlightColor = source.getHighlightColor(i);
            boolean editable = source.isEditable(i);
            byte keyboardMode = source.getMode(i);
            boolean isRequired = source.isRequired(i);
            Settings2 settings = source.getStyle();
            Metrics metrics = source.getMetrics();
            Orientation hintOrientation = source.getHintOrientation(i);
            String hintContent = source.getHint(i);
            boolean renderRequiredAnswer = source.isRenderRequiredAnswer(i);
            // The constraint type of the answer decides which input widget is built
            switch (c) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                    // These text codes share one inflated TextItemEditText, configured with this
                    // dialog as listener so it reports errors through onInputError and
                    // onInputErrorText.
                    TextItemEditText widget = (TextItemEditText) ClientProxy.getInstance().getLayoutInflater().inflate(R.layout.synevel_screens_textitem_edittext, null);
                    widget.configure(c, keyboardMode, isRequired, enabled, isHighlighted, highlightColor, selectedValue,
                            orientation, align, editable, this, metrics, settings, hintContent, renderRequiredAnswer, true, source.getTextOptions());
                    input = widget;
                    widget.setInputErrorCallback(this);
                    // onClick reads this index tag to validate the input; inputs built without it
                    // (the text labels, check boxes, drop-down, slider and fallback field) are
                    // skipped during validation.
                    input.setTag(R.id.tag_view_index, i);
                    ViewStyles.setHintStyle(source.getPlaceholder(i), metrics.getHintColor(), widget, hintOrientation);
                    break;
                case 28:
                case 29: {
                    // Each answer's text becomes one offered suggestion, in the same order as the
                    // answers.
                    ClientAnswer[] suggestions = source.getAnswers(i);
                    String[] choices = new String[suggestions.length];
                    byte suggestionMode = source.getSuggestionMode(i);
                    boolean autofill = source.isAutofill(i);
                    for (int s = 0; s < suggestions.length; s += 1) {
                        choices[s] = suggestions[s].answerText;
                    }
                    // For code 29 each answer is resolved first, and the last one marked selected
                    // wins: if answers A and B are both selected, B's text becomes the starting
                    // value.
                    if (c == 29) {
                        for (int s = 0; s < suggestions.length; s += 1) {
                            ClientAnswer sugg = suggestions[s];
                            sugg.resolve();
                            if (sugg.selected) {
                                selectedValue = sugg.answerText;
                            }
                        }
                    }
                    AutoSuggestEditText autosuggest = (AutoSuggestEditText) ClientProxy.getInstance().getLayoutInflater().inflate(R.layout.synevel_screens_textitem_autosuggest_edittext, null);
                    autosuggest.configureAutoSuggest(c, isRequired, enabled, isHighlighted, highlightColor, selectedValue,
                            orientation, align, editable, this, choices,
                            suggestionMode, autofill, metrics, settings, source, hintContent, renderRequiredAnswer, true);
                    input = autosuggest;
                    autosuggest.setInputErrorCallback(this);
                    autosuggest.setTag(R.id.tag_view_index, i);
                    ViewStyles.setHintStyle(source.getPlaceholder(i), metrics.getHintColor(), autosuggest, hintOrientation);
                    input.setBackground(ViewFactory.createInputBackground(getContext(), colorScheme, enabled));
                    break;
                }
                case 8:
                case 13:
                case 25:
                case 26:
                case 27: {
                    // Codes 8, 13, 25, 26 and 27 show formatted text instead of an edit field:
                    // DateLabelHelper builds it from the stored value and the field's format.
                    // Being neither tagged nor EditText, these are never validated or chained.
                    LinkTextView linkText = new LinkTextView(getContext());
                    input = linkText;
                    ViewStyles.styleText(linkText, orientation, align, orientation.color);
                    linkText.setText(DateLabelHelper.getDateLabelValue(null, null, c, selectedValue, source.getFormat(i)));
                    if (c == 13) {
                        linkText.setLines(1);
                        linkText.setEllipsize(TextUtils.TruncateAt.END);
                    }
                    break;
                }
                case 11:
                case 60: {
                    // The box starts checked only when the stored value equals "X" ignoring case,
                    // so "x" checks it and null leaves it clear.
                    boolean isChecked = selectedValue != null && selectedValue.equalsIgnoreCase("X");
                    CheckBoxItemView checkbox = new SelectableEditItem(getContext(), KeyboardUtils.hasHardKeyboard(getContext()),
                            isChecked, enabled, true, c, settings,
                            metrics, this, hintContent, renderRequiredAnswer);
                    if (c == 60) {
                        checkbox.setLabelText(options, choiceOrientation, choiceAlign);
                    }
                    if (isHighlighted) {
                        checkbox.getHighlightCheckBoxItemLayout().setBackgroundColor(highlightColor);
                    }
                    // Alignment 1 places the box top-right, 2 top-centre, and 0 or any other value
                    // top-left.
                    if (align != 0) {
                        if (align == 1) {
                            checkbox.setGravity(Gravity.TOP | Gravity.RIGHT);
                        } else if (align == 2) {
                            checkbox.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        } else {
                            checkbox.setGravity(Gravity.TOP | Gravity.LEFT);
                        }
                    } else {
                        checkbox.setGravity(Gravity.TOP | Gravity.LEFT);
                    }
                    input = checkbox;
                    break;
                }
                case 23:
                case 24: {
                    // Codes 23 and 24 build a group of boxes from the field's column count, item
                    // texts, ranges, mask, pattern and hex flag. Each box gets its own background;
                    // the loop is skipped when getInputBoxes returns null.
                    InputBoxGroup fingerprintImage = new InputBoxGroup(getContext());
                    int digits = source.getColumn(i);
                    String[] fieldText = source.getItems(i);
                    int[] lengths = source.getRanges(i);
                    String mask = source.getMask(i);
                    boolean hexInput = source.isHexInput(i);
                    fingerprintImage.init(c, isRequired, enabled, digits,
                            fieldText, lengths, mask, source.getInputPattern(i), hexInput, orientation, align,
                            isHighlighted, highlightColor, editable, metrics, settings, this,
                            null, this, true);
                    input = fingerprintImage;
                    fingerprintImage.setInputErrorCallback(this);
                    fingerprintImage.setTag(R.id.tag_view_index, i);
                    ArrayList<InputBox> boxes = fingerprintImage.getInputBoxes();
                    if (boxes != null) {
                        for (InputBox box : boxes) {
                            box.setBackground(ViewFactory.createInputBackground(getContext(), colorScheme, enabled));
                        }
                    }
                    break;
                }
                case 6: {
                    ClientAnswer[] answers = source.getAnswers(i);
                    int screenSize = ClientProxy.getInstance().getScreenSize();
                    DropDownField dropDown = new DropDownField(getContext(), options, choiceOrientation, choiceAlign, selectedValue,
                            answers, enabled, orientation, align, screenSize, metrics, settings, this, isRequired, hintContent, renderRequiredAnswer);
                    dropDown.setupOptions(answers, true, orientation, align, isRequired, hintContent, renderRequiredAnswer);
                    ViewStyles.styleText(dropDown, orientation, align, orientation.color);
                    dropDown.setHeight(WidgetDimens.iconSize);
                    dropDown.setBackground(ViewFactory.createInputBackground(getContext(), colorScheme, enabled));
                    input = dropDown;
                    break;
                }
                case 38:
                    RadioChoiceGroup rbg = new RadioChoiceGroup(getContext(), null, settings, metrics, this, true);
                    rbg.populate(source, i);
                    input = rbg;
                    rbg.setInputErrorCallback(this);
                    input.setTag(R.id.tag_view_index, i);
                    break;
                case 18:
                    // Bounds and step are narrowed to int by cast, so a fractional value such as
                    // 2.7 would become 2.
                    int minValue = (int) source.getMinimum(i);
                    int maxValue = (int) source.getMaximum(i);
                    int steps = (int) source.getRatio(i);
                    SliderField slider = new SliderField(getContext(), minValue, maxValue, selectedValue, steps, orientation, metrics, null, this, enabled);
                    input = slider;
                    break;
                case 20:
                case 21:
                    // Reuses the variables declared in the slider case, since all cases of a
                    // switch share one scope; they must be assigned again here.
                    minValue = (int) source.getMinimum(i);
                    maxValue = (int) source.getMaximum(i);
                    steps = (int) source.getRatio(i);
                    byte decimals = source.getPrecision(i);
                    StepperField stepper = new StepperField(getContext());
                    stepper.init(c, isRequired, selectedValue, minValue, maxValue, decimals, steps, isHighlighted,
                            highlightColor, orientation, align, enabled, true, editable,
                            metrics, settings, this, null, this, this,
                            source.getHint(i), source.isRenderRequiredAnswer(i));
                    input = stepper;
                    stepper.setInputErrorCallback(this);
                    stepper.setTag(R.id.tag_view_index, i);
                    // Only an EditText value view gets the input background; code 21 also styles
                    // the hint on the stepper's edit text.
                    if (stepper.getValueView() instanceof EditText) {
                        stepper.getValueView().setBackground(ViewFactory.createInputBackground(getContext(), colorScheme, enabled));
                    }
                    if(c == 21) {
                        ViewStyles.setHintStyle(source.getPlaceholder(i), metrics.getHintColor(), stepper.getStepperEditText() , hintOrientation);
                    }
                    break;
                default:
                    // Any code without a case, 17 among them, falls back to a SecureEditText with
                    // the plain metrics background.
                    input = new SecureEditText(getContext());
                    input.setBackground(ViewFactory.createBackground(source.getMetrics(), false, -1, true));
                    break;
            }
            boolean isEnabledEditText = (input instanceof EditText);
            // Exactly one entry is added to inputViews, labelViews and answerViews per iteration,
            // which keeps their indices equal to the field index.
            inputViews.add(input);
            LinkTextView vi = new LinkTextView(getContext());
            ViewFactory.setupInfoLabel(vi, source, i);
            labelViews.add(vi);

            byte marginTop = source.getMarginTop(i);
            byte marginBottom = source.getMarginBottom(i);
            // The row joins label, description, input and info label, with the field's top and
            // bottom margins applied again by updateTextLayout below.
            MultiTextItem view = new MultiTextItem(getContext(), (byte) 5, optionsAlign, c,
                    false, 0, (byte) 0, label, value,
                    input, vi, false, marginTop, marginBottom, metrics, true);
            answerViews.add(view);
            // Field index, answer id, client key and type code are stored on the row so they can
            // be read from the view alone.
            view.setTag(R.id.tag_view_index, i);
            view.setTag(R.id.tag_answer_id, source.getCode(i));
            view.setTag(R.id.tag_answer_client_key, source.getKey(i));
            view.setTag(R.id.tag_constraint, c);
            view.updateTextLayout(false, marginTop, marginBottom);
            ViewStyles.applyMarginsToViews(source.getMargin(i), view);
            ViewStyles.applyPaddingToViews(source.getPadding(i), view);
            views.add(view);
            contentLayout.addView(view);
            // An input joins requiredViews when it is a focusable EditText, a StepperField that
            // has an edit text, or an enabled input of code 23, 24 or 17 (the fallback field).
            boolean isRequiredEditText = isEnabledEditText && input.isFocusable();
            boolean isRequiredStepper = input instanceof StepperField && ((StepperField) input).getStepperEditText() != null;
            boolean isRequiredFingerprint = (c == 23 || c == 24) && enabled;
            boolean isRequiredSignature = c == 17 && enabled;
            if (isRequiredEditText || isRequiredStepper || isRequiredFingerprint ||
                    isRequiredSignature) {
                requiredViews.add(input);
            }
        }
        // The item decides whether a cancel button appears; without one, null is passed as the
        // cancel text.
        if(source.hasCancelButton()) {
            setButtons(source.getCancelText(), source.getConfirmText(), source);
        }
        else{
            setButtons(null, source.getConfirmText(), source);
        }
        List<View> requiredViews = this.requiredViews;
        Localizer translator = ClientProxy.getInstance().translator;
        View currView;
        EditText input;
        // Chain the IME actions through the inputs; the last one finishes editing
        for (int i = 0; i < requiredViews.size() ; i++) {
            currView = requiredViews.get(i);
            // A stepper takes part through its inner edit text, so it gets an IME action like a
            // plain field.
            if (currView != null && currView instanceof StepperField) {
                currView = ((StepperField) currView).getStepperEditText();
            }
            if (currView instanceof EditText) {
                // Every EditText but the last gets Next; the last gets Done with this dialog as
                // editor listener. With three text fields the actions are Next, Next, Done; if the
                // list ends with a box group, no field gets Done.
                if(i < requiredViews.size()-1) {
                    ViewStyles.setImeAction((EditText) currView, EditorInfo.IME_ACTION_NEXT);
                } else {
                    input = (EditText) currView;
                    input.setOnEditorActionListener(this);
                    ViewStyles.setImeAction(input, EditorInfo.IME_ACTION_DONE);
                }
            } else if(currView instanceof InputBoxGroup) {
                // A box group that ends the list highlights its last box instead of taking an IME
                // action.
                if (currView != null && i == requiredViews.size() - 1) {
                    ((InputBoxGroup) currView).highlightLastBox();
                }
            }
        }
    }

    /**
     * Hides the soft keyboard and clears focus in the window's view tree; any exception is logged
     * under the ModalDialog tag and swallowed, so it never reaches the caller.
     */
    @Override
    public void onDismissed() {
        try {
            KeyboardUtils.hideKeyboard(getWindow().getDecorView());
            getWindow().getDecorView().clearFocus();
        } catch (Exception e) {
            Log.e("ModalDialog", Log.getStackTraceString(e));
        }
    }

    /**
     * Rebuilds the info label of the failing field from the item, then relayouts its row with null
     * margins. errorIndex must be a valid field index, or the list lookups throw.
     */
    @Override
    public void onInputError(int errorIndex) {
        View value = answerViews.get(errorIndex);
        ViewFactory.setupInfoLabel((LinkTextView) labelViews.get(errorIndex), source, errorIndex);
        if(value instanceof MultiTextItem) {
            ((MultiTextItem) value).updateTextLayout(false, null, null);
        }
    }

    /**
     * Marks the field on the item and shows the text as the row's info text; a row that is not a
     * MultiTextItem falls back to onInputError, which drops the text.
     */
    @Override
    public void onInputErrorText(int errorIndex, String text) {
        View value = answerViews.get(errorIndex);
        if(value instanceof MultiTextItem) {
            source.markError(errorIndex);
            ((MultiTextItem) value).setValueInfoText(text, false);
        } else {
            onInputError(errorIndex);
        }
    }

    @Override
    public void onClick(View view) {
        boolean canSubmit = true;
        // Cancel only sets the flag; control falls through to dismiss.
        if (view != null && view.equals(cancelButton)) {
            submitted = true;
        }
        if (view != null && view.equals(confirmButton)) {
            if (inputViews != null && inputViews.size() >= 1) {
                int count = inputViews.size();
                View focusedAfterFailed = null;
                for (int i = 0; i < count; i += 1) {
                    View v = inputViews.get(i);
                    Object tag = v.getTag(R.id.tag_view_index);
                    // Inputs without an index tag get -1 and are skipped.
                    int index = tag != null ? (int) tag : -1;
                    if (index >= 0) {
                        // An invalid RequiredCheck gets the translated required-input text;
                        // otherwise an ErrorProvider with an error shows its own text. Every
                        // failing input gets a message, but only the first is remembered.
                        if (v instanceof RequiredCheck && ((RequiredCheck) v).isInvalid()) {
                            if (focusedAfterFailed == null) {
                                focusedAfterFailed = v;
                            }
                            canSubmit = false;
                            onInputErrorText(index, translator.getText("required-input"));
                        } else if (v != focusedAfterFailed && v instanceof ErrorProvider) {
                            ErrorProvider e = (ErrorProvider) v;
                            if (e.hasError()) {
                                if (focusedAfterFailed == null) {
                                    focusedAfterFailed = v;
                                }
                                canSubmit = false;
                                onInputErrorText(index, e.getErrorText());
                            }
                        }
                    }
                }
                // After all inputs are checked, the first failing one runs execute() if it is
                // Executable; when nothing failed, nothing runs.
                if (focusedAfterFailed != null) {
                    Object tag = focusedAfterFailed.getTag(R.id.tag_view_index);
                    int indexAfterFailed = tag != null ? (int) tag : -1;
                    if (indexAfterFailed >= 0) {
                        if (focusedAfterFailed instanceof Executable) {
                            ((Executable) focusedAfterFailed).execute();
                        }
                    }
                }
            }
            // Any failure returns before dismiss, so the dialog stays open with the messages
            // shown. Example: field 1 invalid and field 2 with an error both show text, field 1
            // executes, and nothing is dismissed.
            if (!canSubmit) {
                return;
            }
        }
        // Reached by cancel, by a confirm with no failing input, or by a click on any other view.
        dismiss();
    }

    /**
     * Done on an EditText hides the keyboard, clears focus and consumes the event; any other
     * action goes to KeyboardUtils.moveFocusByKey, whose result is returned.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(v != null && v instanceof EditText && actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils.hideKeyboard(v);
            v.clearFocus();
            return true;
        }
        return KeyboardUtils.moveFocusByKey(v, actionId);
    }

    @Override
    public void onAction() {

    }

    /**
     * When a widget reports an update, focus is moved on within inputViews, with the item passed
     * to the helper.
     */
    @Override
    public void onViewUpdated(View view) {
        EditTextUtils.moveFocusToNext(view, inputViews, source);
    }

    @Override
    public void onViewSelected(View view) {

    }

    @Override
    public void onViewRemoved(View view) {

    }
}
