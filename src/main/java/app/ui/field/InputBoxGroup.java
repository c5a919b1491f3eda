/*
 * A horizontal row of InputBox fields placed in a FlowLayout. init builds it through rebuildBoxes
 * with one box per requested count, sized from charCounts, and a separator text between
 * neighbours. The group is the listener for its own boxes: it moves focus forward when a box fills
 * or gets ENTER, back on a backspace in an empty box, and hands off to parentCallback after the
 * last box. validate checks the boxes, pushes a per-box message into each and sets valid. The
 * joined value from getValue reaches valueChangeListener only after a passing validation. init
 * must run first, since it creates container and inputBoxes.
 */
package app.ui.field;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.camera3.ClientProxy;
import app.connect.Localizer;
import app.synevel.screen.Callback;
import app.ui.widget.WidgetDimens;
import app.ui.form.group.ErrorProvider;
import app.ui.form.group.Executable;
import app.ui.form.group.FlowLayout.FlowLayoutParams;
import app.ui.form.group.InputErrorCallback;
import app.ui.form.group.ItemClickListener;
import app.ui.form.group.Marker2;
import app.ui.form.group.RequiredCheck;
import app.ui.form.group.ViewActionListener;
import app.ui.group.FlowLayout;
import app.ui.input.DisplayUtils;
import app.ui.input.KeyboardUtils;
import app.ui.input.ViewStyles;
import image.header.StringUtils2;
import image.header.view.ViewFactory;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.textitem.widget.TextItemEditText;

import java.util.ArrayList;

/**
 * Handles a group of decorated input boxes with horizontal navigation.
 */
public class InputBoxGroup extends LinearLayout implements Executable, RequiredCheck, ErrorProvider, ItemClickListener, ViewActionListener, View.OnFocusChangeListener, Marker2 {
    public FlowLayout container;
    public Metrics boxStyle;
    public Settings2 fontStyle;
    public Callback theme;
    public ArrayList<InputBox> inputBoxes;
    /**
     * Box type given to every InputBox and to the keyboard helper. When focusFirstOnFocus is set,
     * validate accepts only 23 or 24 and treats 24 as numeric.
     */
    public byte boxStyleId;	// Additional data for correct validation
    public ViewActionListener parentCallback;
    public ItemClickListener valueChangeListener;
    /**
     * Besides redirecting group focus to the first box, this flag turns on the per-box checks in
     * validate.
     */
    public boolean focusFirstOnFocus;
    public boolean required;
    /**
     * Maximum characters per box, one entry per box. rebuildBoxes indexes it for each box, and
     * validate throws if its length differs from the number of boxes.
     */
    public int[] charCounts;
    /**
     * When set, a non-blank box whose length differs from its count is an error, and so is any
     * blank box once some box has input.
     */
    public boolean checkMismatch;
    public boolean mandatory;
    /**
     * Starts false and changes only in validate, so an empty group never becomes valid.
     */
    public boolean valid = false;
    public String errorText;
    public InputErrorCallback inputErrorCallback;
    public boolean focusWrap;

    public InputBoxGroup(Context context) {
        super(context);
    }

    /**
     * Parameters map into fields and rebuildBoxes by position, not by name. For example, box
     * becomes required, length becomes focusFirstOnFocus, boxType the box count, dimensionId the
     * separator and color the password flag.
     */
    public void init(byte dimension, boolean box, boolean length, int boxType, String[] hints, int[] charCounts, String dimensionId, boolean callback, boolean color, Orientation box1, byte fontSize, boolean backgroundColor, int buttonHeight, boolean clicked, Metrics deltaX, Settings2 deltaY, Callback boxSize1, ItemClickListener resource, ViewActionListener strokeWidth, boolean center) {
        this.focusWrap = center;

        // Default error text
        errorText = ClientProxy.getInstance().translator.getText("invalid-value");

        this.boxStyle = deltaX;
        this.fontStyle = deltaY;
        this.parentCallback = strokeWidth;
        this.theme = boxSize1;
        this.valueChangeListener = resource;

        DisplayUtils.dpToPx(6.0F);
        // This must be set before rebuildBoxes, which creates each box with boxStyleId. The same
        // holds for mandatory, which configure reads.
        this.boxStyleId = dimension;

        container = new FlowLayout(getContext());
        addView(container);
        inputBoxes = new ArrayList<InputBox>();

        this.setVerticalGravity(Gravity.CENTER);

        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(p);

        setOrientation(HORIZONTAL);

        this.mandatory = clicked;

        // Validating right after the build gives valid its first value and each box its error
        // state. With no boxes, validate returns early and valid stays false.
        rebuildBoxes(box, length, boxType, hints, charCounts, dimensionId, callback, color, box1, fontSize, backgroundColor, buttonHeight);
        // Default validation
        validate();
    }

    @Override
    public void onViewSelected(View v) {
        // A box calls this after a backspace that deleted nothing. With fewer than two boxes there
        // is nowhere to move back to.
        final int c = inputBoxes.size();
        if (c < 2)
            return;

        InputBox b;
        for (int i=0; i < c; i++) {
            b = inputBoxes.get(i);
            if (b.hasFocus()) {
                final int pos = i+1;
                if (pos > 0) {
                    // Only an empty box that is not the first one gives focus to its predecessor.
                    // A box with text keeps focus.
                    if(b.getText().length() == 0 && i > 0) {
                        // Move back to the previous box when the current one is empty
                        inputBoxes.get(i-1).requestFocus();
                    }
                }
                break ;
            }
        }
    }

    @Override
    public void onItemClicked(View v, Object var) {
        // Every box reports its changes here. The whole group is revalidated, and only a pass
        // forwards the joined value, with the group rather than the box as the source.
        validate();
        if (valid && valueChangeListener != null)
            valueChangeListener.onItemClicked(this, getValue());
    }

    @Override
    public void execute() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // With no boxes, or with a box already focused, nothing changes. Otherwise the
                // first box gets focus and a keyboard suited to boxStyleId.
                if (inputBoxes.size() > 0) {
                    boolean focused = false;
                    for (InputBox iBox: inputBoxes) {
                        if (iBox.hasFocus()) {
                            focused = true;
                            break;
                        }
                    }
                    // Focus the first box unless one of the boxes is focused already
                    if (!focused) {
                        inputBoxes.get(0).requestFocus();
                        KeyboardUtils.showKeyboardForType(inputBoxes.get(0), boxStyleId);
                    }
                }
            }
        }, 200);
    }

    @Override
    public void clearFocus() {
        // Only the focused box is cleared. The layout's own clearFocus is not called.
        for (InputBox iBox: inputBoxes) {
            if (iBox.hasFocus()) {
                iBox.clearFocus();
                break;
            }
        }
    }

    @Override
    public boolean isInvalid() {
        // A required group fails only when every box is blank; one box with non-blank text is
        // enough to pass. A group that is not required never fails this check.
        if(!required) {
            return false;
        }
        for (InputBox b: inputBoxes)  {
            if(!StringUtils2.isBlank(b.getText().toString())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean hasError() {
        return !valid;
    }

    @Override
    public String getErrorText() {
        return errorText;
    }

    public void highlightLastBox() {
        int pos = inputBoxes.size();
        // Sets the Done IME action on the last box only. Nothing happens when there are no boxes.
        if(pos > 0) {
            ViewStyles.setImeAction(inputBoxes.get(pos-1), EditorInfo.IME_ACTION_DONE);
        }
    }

    /**
     * Triggers a group validation
     */
    public void validate() {
        // Input
        final int inputSize = inputBoxes.size();

        if(inputSize == 0) {
            // Nothing to validate without input boxes
            return ;
        }

        final String[] input = new String[inputSize];
        for(int i=0; i<inputSize; i++) {
            input[i] = inputBoxes.get(i).getText().toString();
        }

        // Character configurations (validation)
        final Localizer translator = ClientProxy.getInstance().translator;
        final int[] charCounts = this.charCounts;
        final boolean isPartialEntryAllowed = this.checkMismatch;
        final byte type = this.boxStyleId;
        final boolean focusFirstOnInput = this.focusFirstOnFocus;

        // Validate
        boolean valid = true, blank = true;
        String[] result = null;	// Indicates no invalid state
        // charCounts must match the current boxes one to one, and a translator must exist, or
        // validation throws before any box is touched.
        if (translator == null || charCounts == null || inputSize != charCounts.length) {
            throw new IllegalArgumentException();
        }

        // Per-box checks run only in this mode. Otherwise result stays null and every box is shown
        // as valid.
        if(focusFirstOnInput) {
            if(!(type == 23 || type == 24))   {
                // Only the above types are allowed in this context
                throw new IllegalArgumentException();
            }

            String checkMessage = null;
            result = new String[inputSize];

            for(int i=0; i<inputSize; i++) {
                result[i] = "";

                // If all fields are blank then the validation can be skipped
                if(blank && !StringUtils2.isBlank(input[i])) {
                    blank = false;
                }

                String in = input[i];
                int cc = charCounts[i];

                checkMessage = null;
                if(focusFirstOnInput) {
                    // Additional validation
                    try {
                        // Type 24 needs text that parses as a long. A failed parse jumps past the
                        // length check, so the numeric message replaces any length message.
                        if(type == 24 && !StringUtils2.isBlank(in)) {
                            Long.parseLong(in);
                        }

                        // Example: with count 4 and checkMismatch set, input "123" gets the
                        // mismatch message with %num% replaced by 4. A blank box passes here.
                        if(checkMismatch && !StringUtils2.isBlank(in) && in.length() != cc) {
                            checkMessage = translator.getText("validation-error-inputboxes-mismatch-num-chars");
                            checkMessage = checkMessage.replace("%num%", Integer.toString(cc));
                        }
                    } catch(NumberFormatException e) {
                        checkMessage = translator.getText("validation-error-numeric");
                    }
                }

                if(!(StringUtils2.isBlank(checkMessage))) {
                    result[i] = checkMessage;
                }
                if(valid && !StringUtils2.isBlank(result[i])) {
                    valid = false;
                }
            }

            // When any box has input, each blank box also gets the mismatch message. Example: "12"
            // and "" with counts 2 and 3 mark only the second box, asking for 3.
            if(isPartialEntryAllowed && !blank) {
                for(int i=0; i<inputSize; i++) {
                    if (StringUtils2.isBlank(input[i])) {
                        result[i] = translator.getText("validation-error-inputboxes-mismatch-num-chars");
                        result[i] = result[i].replace("%num%", Integer.toString(charCounts[i]));
                        valid = false;
                    }
                }
            }
        }

        // An all-blank group, or one without messages, shows no errors. An all-blank group
        // therefore passes here even when required; isInvalid covers that case.
        if(blank || valid) {
            result = null;
        }

        // Display
        for(int i=0; i<inputSize; i++) {
            // A null result clears the error on every box, so no stale message remains.
            if(result == null) {
                inputBoxes.get(i).setValidationError(null);
            } else {
                inputBoxes.get(i).setValidationError(result[i]);
            }
        }

        this.valid = result == null;

        if(this.valid) {
            // When the group passes and isInvalid is false, the index stored under the
            // tag_view_index tag, if any, goes to inputErrorCallback.
            if (!isInvalid() && inputErrorCallback != null) {
                // Report the position of this group
                Integer pos = (Integer) this.getTag(R.id.tag_view_index);
                if(pos != null) {
                    inputErrorCallback.onInputError(pos);
                }
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When the group itself takes focus in this mode, focus passes on to the first box.
        if(hasFocus && focusFirstOnFocus && inputBoxes.size() > 0) {
            // Focus the first box when the group itself receives focus
            inputBoxes.get(0).requestFocus();
        }
    }

    public void rebuildBoxes(boolean required, boolean focusFirst, int count, String[] hints, int[] charCounts, String separator, boolean checkMismatch, boolean password, Orientation textStyle, byte alignment, boolean required2, int groupSize) {
        // Old boxes and views are removed before building count new ones. hints and charCounts
        // need at least count entries, or indexing throws. The group itself is made unfocusable so
        // that focus lands on the boxes.
        inputBoxes.clear();
        container.removeAllViewsInLayout();
        setFocusable(false);
        setFocusableInTouchMode(false);

        this.required = required;
        this.focusFirstOnFocus = focusFirst;
        this.checkMismatch = checkMismatch;
        this.charCounts = charCounts;

        // Alignment of the boxes and separators
        switch (alignment) {
            case 0:
                container.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            case 1:
                container.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
            case 2:
                container.setGravity(Gravity.CENTER | Gravity.CENTER_VERTICAL);
                setGravity(Gravity.CENTER | Gravity.CENTER_VERTICAL);
                break;
            default:
                container.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        for(int a=0; a<count; a++) {
            // The group serves as each box's navigation callback, change listener and error
            // provider, which wires every box event back into this class.
            InputBox ibox = new InputBox(getContext(), boxStyleId, charCounts[a], this, (ItemClickListener) this, this);
            inputBoxes.add(ibox);
            ibox.setGravity(Gravity.CENTER_VERTICAL);	// All input boxes CENTER_VERTICAL

            ibox.required2 = required2;
            ibox.groupSize = groupSize;
            ibox.configure(boxStyleId, (byte) 0, required, focusFirst, required2, groupSize, hints[a], textStyle, alignment, this.mandatory, this.theme, this.boxStyle, this.fontStyle, null, false, focusWrap, false);
            ibox.setLines(1);
            ibox.hasInvalidStyle = focusWrap;


            ibox.setValueChangeListener(this);
            // Box ids equal their indices, so pointing next-focus-down at id+1 targets the
            // following box. The last box gets no such link.
            ibox.setId(a);


            // Focus configuration
            if(a < count-1) {	// Not on last item
                ibox.setNextFocusDownId(ibox.getId()+1);
            }

            ViewStyles.setMaxLength(ibox, charCounts[a]);

            final int maxHeight = WidgetDimens.iconSize;
            ViewStyles.styleText(ibox, textStyle, (byte) 2, textStyle.color);
            ibox.setHeight(maxHeight);

            // Width fits one more character than the box accepts
            String measureProbe = "X";
            for (int x=0; x < charCounts[a]; x++) {
                measureProbe = measureProbe + "X";
            }
            int textPadding = (int) ibox.getPaint().measureText(measureProbe);

            int sizeToUse = ibox.getPaddingLeft() + textPadding + ibox.getPaddingRight();

            FlowLayoutParams p1 = new FlowLayoutParams(sizeToUse, LayoutParams.WRAP_CONTENT);
            ibox.setLayoutParams(p1);

            Drawable bg = ViewFactory.createBoxBackground(boxStyle, required2, groupSize, focusFirst);
            ibox.setBackground(bg);

            container.addView(ibox);

            // Separator after every box but the last
            if(a+1 < count) {
                TextView sep = new TextView(getContext());
                ViewStyles.styleText(sep, textStyle, (byte) 2, textStyle.color);
                sep.setTextColor(textStyle.color);
                sep.setText(separator);
                FlowLayoutParams p2 = new FlowLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                sep.setLayoutParams(p2);
                sep.setGravity(Gravity.CENTER_VERTICAL);

                container.addView(sep);
            }
        }

        for(InputBox iBox: inputBoxes)  {
            // Password mode masks every box in the same way.
            if(password) {
                iBox.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    }

    public ArrayList<InputBox> getInputBoxes() {
        return inputBoxes;
    }

    public String getValue() {
        // Box texts are joined with the currency sign U+00A4 between them. For example, "12", ""
        // and "345" give "12¤¤345", and an empty group gives an empty string.
        StringBuffer buf = new StringBuffer();
        final int inputSize = inputBoxes.size();
        for(int i=0; i<inputSize; i++) {
            buf.append(((TextItemEditText) inputBoxes.get(i)).getText().toString());
            if(i < inputSize-1) {
                // Value separator
                buf.append("\u00a4");
            }
        }

        return buf.toString();
    }

    @Override
    public void onViewRemoved(View v) {
        // Validate only once the focus has left all boxes of the group
        boolean walked = false;
        // Runs when a box loses focus. If another box of this group already reports focus, nothing
        // happens, so validation and the change notice run only when focus has left the whole
        // group.
        for(InputBox iBox: inputBoxes)  {
            if (iBox.hasFocus()) {
                walked = true;
                break ;
            }
        }

        if(!walked) {
            this.validate();
            if (this.valid && this.valueChangeListener != null)
                valueChangeListener.onItemClicked(this, getValue());
        }
    }

    @Override
    public void onViewUpdated(View v) {
        int last = inputBoxes.size();
        // Focus moves from the focused box to the next one; from the last box, control passes to
        // parentCallback. Nothing happens if no box has focus or v is not an InputBox.
        for(int a=0; a<last; a++) {
            if(inputBoxes.get(a).hasFocus() && v instanceof InputBox) {
                if(++a < last) {
                    inputBoxes.get(a).requestFocus();
                } else {
                    parentCallback.onViewUpdated(this);
                }
                break ;
            }
        }
    }
    public void setInputErrorCallback(InputErrorCallback callback) {
        inputErrorCallback = callback;
    }
}
