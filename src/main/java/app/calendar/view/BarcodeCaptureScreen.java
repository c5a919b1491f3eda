package app.calendar.view;

import android.Manifest;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.honeywell.barcode.HSMDecodeComponent;
import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.footer.FooterBar;

import app.barcode2.BarcodeScanner;
import app.barcode2.ScanCallback;
import app.camera3.ClientProxy;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.synevel.screen.DeviceSettings;
import app.synevel.screen.DismissDialogTask;
import app.synevel.screen.SynevelScreen;
import app.screen.base.BaseScreen;
import app.ui.titlebar.api.ActionListener;
import app.ui.titlebar.api.TitleBarView;
import app.ui.form.group.DismissListener;
import app.ui.input.DisplayUtils;
import app.ui.input.KeyboardUtils;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import app.ui.titlebar.ComplexToolbar;
import app.util.bitmap.BitmapResult;
import app.util.bitmap.BitmapUtil;
import image.header.StringUtils2;
import image.header.view.ViewFactory;
import app.error.CodedException;
import app.session.engine.StartupDelegate;
import app.controller.event.input.ScanEvent;
import app.common.engine.core.content.event.listener.ActionButtonListener;
import app.common.engine.core.content.event.listener.BarcodeInputListener;
import app.common.engine.core.content.event.listener.ScreenEventListener;
import app.layout.style.Orientation;
import app.wire.survey.AnswerResponse;
import app.wire.survey.ScreenGroup;
import app.model.element.ShapeElement;
import app.util.ByteUtils;

/**
 * Screen for one barcode answer. It offers a camera scan and, when the model allows manual input,
 * an editable field. It shows the stored scan image, a placeholder or nothing above the input.
 */
public class BarcodeCaptureScreen extends BaseScreen
        implements ScreenEventListener, ActionButtonListener, BarcodeInputListener, ActionListener, ScanCallback, PermissionCallback {

    public final String logTag = getClass().getSimpleName();

    public final ShapeElement model;
    public BarcodeScanner scanner;
    public String scanType;

    public Bitmap decodedBitmap;
    public Drawable placeholderDrawable;
    public byte[] scanData = null;

    public TextView titleView;
    public TextView inputView;
    public ImageView barcodeImage;

    public LinearLayout contentLayout;
    public LinearLayout imageLayout;
    public ViewGroup contentGroup;
    public TitleBarView footer;

    public BarcodeCaptureScreen(View dimensions, ScreenGroup def, boolean tablet, SynevelScreen listener, DismissListener dismissListener, StartupDelegate appCallbacks) {
        super(dimensions, def, tablet, listener, dismissListener, appCallbacks);
        model = (ShapeElement) def;
        // Only the first screen creates the shared scanner, built from that screen's model. Every
        // later screen reuses the same instance as it is.
        if (BarcodeScanner.instance == null) {
            BarcodeScanner.instance = new BarcodeScanner(model);
        }

        scanner = BarcodeScanner.instance;

        scanType = "scan-barcode";

        //get scan icons for the action button
        Bitmap scanIcon = this.dimensions.getActionButtonIcon(false);
        Bitmap scanIcon2 = this.dimensions.getActionButtonIcon(true);

        // In the special layout the screen itself holds the content, and the footer is a
        // ComplexToolbar child that onRefresh removes and re-adds. Otherwise content goes
        // into the scroll view's SynevelScreenContent and the footer is a FooterBar.
        if (hasSpecialLayout) {
            //special layout: header view
            addHeaderBar(model, this);
            //special layout: footer view
            footer = addSimpleHeader(scanIcon, scanIcon2, this);

            //content group is this
            contentGroup = this;
        } else {
            //create header bar
            createHeaderBar(model);
            //create scroll view
            ScrollView mScrollView = ViewFactory.inflateScreenLayout(model);
            addView(mScrollView);
            //create view as content group
            contentGroup = (ViewGroup) mScrollView.findViewById(R.id.SynevelScreenContent);
            //create footer
            FooterBar footerBar = createFooterBar();
            footer = footerBar;
            //footer: set action button images
            footerBar.setActionButtonIcons(scanIcon, scanIcon2);
            //footer: set listener
            footer.setActionButtonListener(this);
        }

        //set action button visibility
        footer.setActionButtonVisible(model.isEditable(), scanType);

        //question text + add question text to the view
        addQuestionText(model.getQuestionText(), contentGroup);

        //inner title view and apply outer padding
        titleView = ViewFactory.createTextView();
        ViewStyles.applyOuterPadding(titleView);
        //create input field
        inputView = createInputField();

        //create image view
        barcodeImage = new ImageView(this.getContext());


        final int barcodeType = model.getBarcodeType();

        int imgId;
        // Any barcode type other than 23 or 24 falls back to the 1D placeholder.
        switch (barcodeType) {
            case 23:
                imgId = R.drawable.barcodedatamatrix;
                break;
            case 24:
                imgId = R.drawable.barcodeqrcode;
                break;
            default:
                imgId = R.drawable.barcode1d;
        }

        placeholderDrawable = ViewFactory.getDrawable(getContext(), imgId);
        final int maxWidth = (int) DisplayUtils.dpToPx(125); // max width in density independent pixels
        final int width = placeholderDrawable.getIntrinsicWidth();
        final int height = placeholderDrawable.getIntrinsicHeight();
        final Bitmap source = BitmapFactory.decodeResource(getResources(), imgId);

        // The placeholder is only ever shrunk, never enlarged, and keeps its aspect ratio. For
        // example, if 125 dp is 250 px, a 500 x 200 drawable becomes 250 x 100. The height is
        // computed in float and then truncated.
        if (maxWidth < width) {
            // resize drawable if it exceeds maxWidth
            final Bitmap scaled = Bitmap.createScaledBitmap(source, maxWidth, (int) ((float) height * maxWidth / width), true);
            placeholderDrawable = new BitmapDrawable(getResources(), scaled);
        } else {
            placeholderDrawable = new BitmapDrawable(getResources(), source);
        }


        scanData = model.getImageData();

        // Stored image bytes take priority. If bytes exist but do not decode, the image view stays
        // empty. The placeholder appears only when there are no bytes and the value is blank.
        if (!ByteUtils.isEmpty(scanData)) {
            BitmapResult bitmapResult = BitmapUtil.decodeBytes(scanData, 0);

            // A status of 0 is treated as a successful decode. Any other status leaves the image
            // view without content.
            if (bitmapResult.status == 0) {
                decodedBitmap = bitmapResult.bitmap;
                barcodeImage.setImageBitmap(decodedBitmap);
            }
        } else if (StringUtils2.isBlank(model.getValue())) {
            barcodeImage.setImageDrawable(placeholderDrawable);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        barcodeImage.setLayoutParams(params);


        // wrap image view in a linear layout
        imageLayout = new LinearLayout(this.getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) DisplayUtils.dpToPx(5);
        imageLayout.setLayoutParams(lp);
        imageLayout.setGravity(Gravity.CENTER);
        imageLayout.addView(barcodeImage);
        imageLayout.setContentDescription("_barcodeImageLayout");

        //title, barcode image and input field
        contentLayout = new LinearLayout(this.getContext());
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.CENTER;
        contentLayout.setLayoutParams(params2);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);

        contentGroup.addView(contentLayout);


        contentLayout.addView(titleView);
        contentLayout.addView(imageLayout);

        //empty focusable view between image and input field
        View emptyView = new View(getContext());
        ViewGroup.LayoutParams emptyParams = new ViewGroup.LayoutParams(0, 0);
        emptyView.setLayoutParams(emptyParams);
        emptyView.setFocusable(true);

        contentLayout.addView(emptyView);



        // onRefresh removes the input field and appends a new one. That keeps the child order
        // only because the input field is the last child.
        contentLayout.addView(inputView);

        //apply margins and padding to contentLayout
        if (model.isEditable()) {
            ViewStyles.applyMarginsToViews(model.getMargins(), contentLayout);
            ViewStyles.applyPaddingToViews(model.getPadding(), contentLayout);
        }



        final LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewStyles.setMarginsFromDefaults(inputParams);
        inputView.setLayoutParams(inputParams);


        // In the auto-scan branch onRefresh is not called here. Visibility, texts and the
        // image are left to a later refresh.
        if (model.isEditable() && model.isAutoScan()) {
            requestCameraPermission();
        } else {
            onRefresh();
        }

        setContentDescription("CaptureBarcodeScreenView");
    }

    /**
     * Rebuilds the input field on every refresh, because isManualInputAllowed decides whether it
     * is an EditText or a plain TextView. Title, image and input are shown only while the model is
     * ready to scan.
     */
    @Override
    public void onRefresh() {

        //set visibility of title, image and input field based on readyToScan
        titleView.setVisibility(model.isReadyToScan() ? VISIBLE : GONE);
        imageLayout.setVisibility(model.isReadyToScan() ? VISIBLE : GONE);


        //remove old edittext and create a new one with new properties / style
        contentLayout.removeView(inputView);
        inputView = createInputField();
        contentLayout.addView(inputView);

        inputView.setVisibility(model.isReadyToScan() ? VISIBLE : GONE);

        //remove old toolbar before adding it again
        if (hasSpecialLayout) {
            contentGroup.removeView((ComplexToolbar) footer);
        }

        footer.setActionButtonVisible(model.isEditable(), scanType);



        if (model.isReadyToScan()) {

            //set style for the TextView (message)
            titleView.setText(model.getTitle());

            Orientation style = model.getTitleStyle();
            ViewStyles.styleText(titleView, style, (byte) 2, style.color);

            inputView.setText(model.getValue());

            if (model.isManualInputAllowed()) {
                //style edittext and set background
                ViewStyles.styleEditText((EditText) inputView, model.getInputStyle(), model.getInputOptions());

                inputView.setBackground(ViewFactory.createInputBackground(model.isRounded(), false, Color.WHITE, model.isManualInputAllowed()));

            } else {
                //style non-editable textfield
                style = model.getInputStyle();
                ViewStyles.styleText(inputView, style, (byte) 2, style.color);
            }

            //show scanned image or placeholder
            if (!ByteUtils.isEmpty(model.getImageData())) {
                scanData = model.getImageData();
                final BitmapResult bitmapResult = BitmapUtil.decodeBytes(scanData, 0);

                if (bitmapResult.status == 0) { // valid image
                    barcodeImage.setImageBitmap(bitmapResult.bitmap);
                } else {
                    barcodeImage.setImageDrawable(null);
                }
            } else {
                barcodeImage.setImageDrawable(placeholderDrawable);
            }
        }


        if (model.isEditable() && hasSpecialLayout) {
            contentGroup.addView((ComplexToolbar) footer);
        }
    }

    //create and style input field
    public final TextView createInputField() {
        if (model.isManualInputAllowed()) {
            getContext();
            inputView = ViewFactory.createEditText(colors, true);
            inputView.setClickable(true);
            inputView.setFocusable(true);

            inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            inputView.setSingleLine();
            ViewStyles.setImeAction((EditText) inputView, EditorInfo.IME_ACTION_DONE);


            inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        inputView.clearFocus();
                        KeyboardUtils.hideKeyboard(v);
                        return true;
                    } else {
                        return KeyboardUtils.moveFocusByKey(v, actionId);
                    }
                }
            });


            // Every loss of focus enqueues a ScanEvent with the current text, even when it is
            // unchanged. Pressing Done triggers this through clearFocus.
            inputView.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        //Send to engine
                        AnswerResponse response = new AnswerResponse(model.getKey(), model.getClientKey(), inputView.getText().toString());
                        byte eventType = model.getEventType();
                        listener.enqueue(new ScanEvent(screenDef.getScreenKey(), eventType, response));
                    }
                }
            });
        } else {
            inputView = ViewFactory.createTextView();
            ViewStyles.applyOuterPadding(inputView);
        }

        return inputView;
    }

    /**
     * Asks for the camera permission; the scanner is started once it has been granted.
     */
    public final void requestCameraPermission() {
        // The result arrives through onGranted or onDenied on this screen.
        PermissionHelper.request(new String[]{Manifest.permission.CAMERA}, ClientProxy.getInstance().activity, null, this);
    }

    @Override
    public void onGranted() {
        // A scanner start failure is only printed. No error reaches the user.
        try {
            scanner.start(this, true, model.getTitle(), model.getScanSettings(), screenDef.getBarcodeType());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDenied(String[] permissions) {
        // On denial the scanner is not started and an error is shown instead.
        appCallbacks.reportException(new CodedException(
                (short) 289,
                "Cannot execute barcode scanning since the user did not grant the required runtime permission.",
                null, (byte) 2
        ));
    }

    /**
     * A null barcode is ignored entirely. The code's text is the answer; the frame stays in
     * scanData (null when missing or when it fails to compress). Direct-answer models send at
     * once; others queue a menu-item event.
     */
    @Override
    public void onResultWithImage(final String barcode, final Bitmap image) {
        if (barcode != null) {

            try {
                scanData = image != null ? ViewFactory.compressBitmap(image) : null;
            } catch (Exception e) {
                scanData = null;
            }
            AnswerResponse response = new AnswerResponse(model.getKey(), model.getClientKey(), barcode);
            if (model.isDirectAnswer()) {
                listener.sendAnswerResponse(response, model.getScreenKey());
            } else {
                listener.enqueue(createMenuItem(model.getEventType(), response));
            }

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
        //nothing
    }

    @Override
    public void onPrepare() {
        //do nothing
    }

    @Override
    public void onResumeScreen() {
        //do nothing
    }

    @Override
    public Object getEventData() {
        // An answer, the typed code, is returned only while the manual input field has focus.
        if (model.isManualInputAllowed() && inputView.isFocused()) {
            return new AnswerResponse(model.getKey(), model.getClientKey(), inputView.getText().toString());
        } else {
            return null;
        }
    }

    @Override
    public void onActionClick() {
        requestCameraPermission();
    }

    @Override
    public void onResultWithoutImage(String barcode) {
        //redirect to "onResultWithImage" and let it handle the null image
        onResultWithImage(barcode, null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HSMDecodeComponent hsmComponent = scanner.hsmComponent;
        if (hsmComponent != null) {
            hsmComponent.updatePreviewOrientation(null);
        }
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    /**
     * The scanner is released first. The dialog dismissal is posted to the host handler, so it
     * runs on a later pass. A failure there, including a screen manager that is not a
     * DeviceSettings, is only logged and does not stop finishActivity.
     */
    @Override
    public void release() {
        //release the scanner
        scanner.release();
        //closing form screen
        try {
            DeviceSettings dlg = (DeviceSettings) ClientProxy.getInstance().getScreenManager();
            dlg.activeScreen.handler.post(new DismissDialogTask(dlg));
        } catch (Exception e) {
            Log.e(logTag, Log.getStackTraceString(e));
        }
        ClientProxy.getInstance().activity.finishActivity(BarcodeScanner.REQUEST_CODE);
    }

    @Override
    public boolean handleBack(boolean trigger) {
        return true;
    }
}
