/*
 * A barcode screen with a single text field and no camera. The constructor picks a container for
 * the layout mode, adds the question text, a title and a single-line EditText, then calls
 * onRefresh to apply the model's state. onRefresh shows the title and field only while the model
 * is ready to scan, and the model's editable flag controls focusability and background.
 * getEventData yields the typed text as an answer only while the field has focus. onResumeScreen
 * gives the field focus when a hardware keyboard is present.
 */
package app.calendar.view;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenlaro.client.android.muve.street.app.R;

import app.camera3.ClientProxy;
import app.camera3.SplashActivity;
import app.synevel.screen.SynevelScreen;
import app.screen.base.BaseScreen;
import app.ui.widget.WidgetDimens;
import app.ui.form.group.DismissListener;
import app.ui.input.KeyboardUtils;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import image.header.view.ViewFactory;
import app.session.engine.StartupDelegate;
import app.common.engine.core.content.event.listener.ActionButtonListener;
import app.common.engine.core.content.event.listener.BarcodeInputListener;
import app.common.engine.core.content.event.listener.ScreenEventListener;
import app.layout.style.Orientation;
import app.wire.survey.AnswerResponse;
import app.wire.survey.ScreenGroup;
import app.model.element.ShapeElement;

public class ManualBarcodeScreen extends BaseScreen implements ScreenEventListener, ActionButtonListener, BarcodeInputListener {

    public final ShapeElement model;
    public ViewGroup container;
    public TextView titleView;
    public EditText inputField;

    public ManualBarcodeScreen(View dimensions, ScreenGroup screen, boolean tablet, SynevelScreen listener, DismissListener dismissListener, StartupDelegate appCallbacks) {
        super(dimensions, screen, tablet, listener, dismissListener, appCallbacks);
        model = (ShapeElement) screen;

        // In the special layout, a new linear layout added directly to the screen holds the header
        // and content. Otherwise the header bar is created on its own and content goes into the
        // inflated scroll view's SynevelScreenContent group.
        if (hasSpecialLayout) {
            container = ViewFactory.createLinearLayout(this.getContext());
            addView(container);
            //special layout: header view
            addHeaderBar(model, container);
        } else {
            createHeaderBar(model);

            final ScrollView scrollView = ViewFactory.inflateScreenLayout(model);
            addView(scrollView);
            container = (ViewGroup) scrollView.findViewById(R.id.SynevelScreenContent);
        }

        //question text + add question text to the view
        addQuestionText(model.getQuestionText(), container);

        titleView = ViewFactory.createTextView();
        ViewStyles.applyOuterPadding(titleView);
        container.addView(titleView);
        SplashActivity activity = ClientProxy.getInstance().activity;

        inputField = ViewFactory.createEditText(colors, true);
        inputField.setSingleLine();
        ViewStyles.setImeAction(inputField, EditorInfo.IME_ACTION_DONE);


        // FieldEditorActionListener reads inputField back from this screen, so the listener
        // depends on this field staying assigned.
        inputField.setOnEditorActionListener(new FieldEditorActionListener(this));

        final LinearLayout.LayoutParams focusVaryingParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewStyles.setMarginsFromDefaults(focusVaryingParams);

        inputField.setLayoutParams(focusVaryingParams);
        container.addView(inputField);
        // onRefresh reads titleView and inputField, so it can only run after both have been
        // created and added.
        onRefresh();

        setContentDescription("CaptureBarcodeScreenView");
    }

    @Override
    public boolean isScrollable() {
        // The screen counts as scrollable only while the input field has focus; the null check
        // covers calls made before the field exists.
        return inputField != null && inputField.isFocused();
    }

    @Override
    public void onRefresh() {
        //set visibility of title and input field based on readyToScan
        titleView.setVisibility(model.isReadyToScan() ? VISIBLE : GONE);
        // When the model is not ready to scan, both views are GONE and the styling block below is
        // skipped, so they keep their previous text and style.
        inputField.setVisibility(model.isReadyToScan() ? VISIBLE : GONE);

        if (model.isReadyToScan()) {

            //set style for the TextView (message)
            ViewStyles.styleTextView(titleView, model.getTitleStyle());

            titleView.setText(model.getTitle());

            Orientation style = model.getInputStyle();
            ViewStyles.styleText(inputField, style, (byte) 0, style.color);
            inputField.setHeight(WidgetDimens.iconSize);
            // Every refresh overwrites whatever the user typed with the model's current value.
            inputField.setText(model.getValue());
        }

        // This runs whether or not the model is ready to scan: a non-editable model gets an
        // unfocusable field with an unfilled background, and an editable one gets a focusable,
        // filled field.
        final boolean focusable = model.isEditable();
        ViewStyles.setEditTextFocusable(inputField, focusable);

        final boolean rounded = model.isRounded();
        final boolean filled = focusable;
        inputField.setBackground(ViewFactory.createInputBackground(rounded, false, Color.WHITE, filled));
    }

    @Override
    public void onResumeScreen() {
        // Focus is requested only when a hardware keyboard is attached and the field is not
        // already focused, so repeated resumes do not re-request it.
        if (this.inputField != null && KeyboardUtils.hasHardKeyboard(this.getContext()) && !this.inputField.isFocused()) {
            inputField.requestFocus();
        }
    }

    @Override
    public void applyLayout(Size2 alignment) {
        //do nothing
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onPrepare() {
        //do nothing
    }

    @Override
    public void onActionClick() {
    }

    @Override
    public Object getEventData() {
        // An answer is built only when the model is editable and the field has focus; once focus
        // has moved away this returns null.
        if (model.isEditable() && inputField != null && inputField.hasFocus()) {
            return  new AnswerResponse(model.getKey(), model.getClientKey(), inputField.getText().toString());
        } else {
            return null;
        }
    }

    @Override
    public boolean handleBack(boolean trigger) {
        // Back is always reported as handled, whatever the trigger value.
        return true;
    }

    @Override
    public void release() {
    }
}
