/*
 * Shows a PathElement's stored signature or lets the user draw a new one. onRefresh and
 * applyLayout both clear the content views and call redrawSignature. That method decodes
 * signatureBytes into signatureBitmap: if it gets a bitmap, it shows it in an ImageView; otherwise
 * it adds a fresh SignatureView drawing area. getEventData turns the current state into answer
 * responses: the stored image, an empty answer, or a PNG of the drawn path, each optionally
 * preceded by a count answer. The action button clears the drawing or discards the stored image,
 * and release hands bitmap cleanup to ClearHandler through a message.
 */
package app.calendar.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.footer.FooterBar;

import java.util.Vector;

import app.camera3.ClientProxy;
import app.common.engine.core.content.event.listener.ActionButtonListener;
import app.common.engine.core.content.event.listener.BarcodeInputListener;
import app.common.engine.core.content.event.listener.ScreenEventListener;
import app.synevel.screen.SynevelScreen;
import app.model.element.PathElement;
import app.screen.base.BaseScreen;
import app.session.engine.StartupDelegate;
import app.ui.form.group.DismissListener;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import app.ui.titlebar.ComplexToolbar;
import app.ui.titlebar.api.ActionListener;
import app.ui.titlebar.api.TitleBarView;
import app.util.ByteUtils;
import app.util.bitmap.BitmapResult;
import app.util.bitmap.BitmapUtil;
import app.wire.survey.AnswerResponse;
import app.wire.survey.ScreenGroup;
import signature.ui.SignatureListener;
import signature.ui.SignatureView;

/** ViewGroup that renders the element of PathElement.
 *
 * @see PathElement
 */
public class SignatureScreenView extends BaseScreen implements BarcodeInputListener, ActionButtonListener, ScreenEventListener, ActionListener, SignatureListener {

    public final PathElement dataModel;    // cast of BaseScreen's member

    /**
     * Replaced with ClientProxy's metrics in the constructor and again whenever a drawing area is
     * built; widthPixels is the width used when decoding stored signatures.
     */
    public DisplayMetrics metrics = new DisplayMetrics();
    /**
     * The no-argument Handler constructor binds it to the looper of the thread that builds this
     * screen, so release cleanup runs on that thread.
     */
    public Handler clearHandler;
    public ComplexToolbar contentView4;
    /**
     * Non-null only while a stored image is shown; it is recycled before each redraw and by
     * ClearHandler.
     */
    public Bitmap signatureBitmap = null;
    /**
     * Encoded image bytes. onRefresh loads them from the model, applyLayout takes them from the
     * last event answer, and clearing the stored image nulls them.
     */
    public byte[] signatureBytes = null;
    public SignatureView signatureView;
    public String[] optionLabels;
    public ImageView signatureImage;
    /**
     * Count answer from the latest getEventData call. It is reported again ahead of a stored
     * image, and dropped when a drawing area is rebuilt or the action button is pressed.
     */
    public AnswerResponse lastSignatureData;
    /**
     * A ComplexToolbar with the special layout and a FooterBar otherwise; in both cases it drives
     * the action button.
     */
    public TitleBarView footer;
    /**
     * Receives the question text and the signature view or image: an inner weighted layout with
     * the special layout, this view otherwise.
     */
    public ViewGroup contentContainer;

    public SignatureScreenView(View view, ScreenGroup screenGroup, boolean isFlat, SynevelScreen ms, DismissListener dl, StartupDelegate sd, Size2 dimensions) {
        super(view, screenGroup, isFlat, ms, dl, sd);
        dataModel = (PathElement) screenGroup;

        clearHandler = new ClearHandler(this);
        
        Bitmap iconFingerprint = this.dimensions.getActionButtonIcon(false);
        Bitmap iconFingerprintActive = this.dimensions.getActionButtonIcon(true);
        
        if (hasSpecialLayout) {
            this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            this.setOrientation(LinearLayout.VERTICAL);
            addHeaderBar(dataModel, this);
            contentView4 = addSimpleHeader(iconFingerprint, iconFingerprintActive, this);
            footer = contentView4;

            LinearLayout wrapperLayout = new LinearLayout(getContext());
            wrapperLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            wrapperLayout.setOrientation(LinearLayout.VERTICAL);
            wrapperLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            LinearLayout subLayout1 = new LinearLayout(getContext());
            subLayout1.setOrientation(LinearLayout.VERTICAL);
            // Zero height with weight 1 makes this layout take all the height left over by the
            // toolbar added after it.
            subLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            contentContainer = subLayout1;

            wrapperLayout.addView(contentContainer);
            // Added after the content layout, so the toolbar sits below the signature area.
            wrapperLayout.addView(contentView4);

            addView(wrapperLayout);
        } else {
            // Header bar
            createHeaderBar(dataModel);

            this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            this.setOrientation(LinearLayout.VERTICAL);

            contentContainer = this;

            FooterBar footerBar = createFooterBar();
            footer = footerBar;

            footerBar.setActionButtonIcons(iconFingerprint, iconFingerprintActive);
            footer.setActionButtonListener(this);
        }
        // The action button is shown only when the element is enabled; redrawSignature repeats
        // this on every redraw.
        footer.setActionButtonVisible(dataModel.isEnabled(), null);
        
        metrics = ClientProxy.getInstance().getDisplayMetrics();
        // Question text view
        addQuestionText(dataModel.getQuestionText(), contentContainer);

        // Runs after the question text is added, so the signature area comes after it.
        onRefresh();

        setContentDescription("CaptureSignatureScreenView");
    }

    @Override
    public void onRefresh() {
        clearViews();
        signatureBytes = dataModel.getSignatureBytes();
        redrawSignature();
    }

    @Override
    public void applyLayout(Size2 dimensions) {
        // Takes signatureBytes from the extra of the last answer. getEventData appends the image
        // answer last in every branch, so that is the answer read here.
        signatureBytes = ((Vector<AnswerResponse>) getEventData()).lastElement().extra;

        clearViews();
        redrawSignature();
    }

    public final void redrawSignature() {
        // The previous bitmap is freed before a new one is decoded; callers remove the ImageView
        // that showed it before this runs.
        if (signatureBitmap != null) {
            signatureBitmap.recycle();
            signatureBitmap = null;
        }
        footer.setActionButtonVisible(dataModel.isEnabled(), null);
        // With the special layout, a disabled element hides the whole toolbar, not just the
        // button.
        if (hasSpecialLayout) ((ComplexToolbar) footer).setVisibility(dataModel.isEnabled() ? View.VISIBLE : View.GONE);
        if (!ByteUtils.isEmpty(signatureBytes)) {
            BitmapResult result = BitmapUtil.decodeBytesSampled(signatureBytes, 0, metrics.widthPixels);
            // A non-zero status counts as a failed decode and is treated like having no image, so
            // a drawing area is shown instead.
            if (result.status != 0) {
                signatureBitmap = null;
            } else {
                signatureBitmap = result.bitmap;
            }
        } else {
            signatureBitmap = null;
        }
        // With no image to show, a new drawing area is built and any earlier count answer is
        // forgotten.
        if (signatureBitmap == null) {
            lastSignatureData = null;
            metrics = ClientProxy.getInstance().getDisplayMetrics();
            int optionCount = dataModel.getOptionCount();
            // Option labels are copied from the model in order; a count of zero gives an empty
            // array.
            optionLabels = new String[optionCount];
            for (int i = 0; i < optionCount; i++) {
                optionLabels[i] = dataModel.getOptionLabel(i);
            }
            signatureView = new SignatureView(
                getContext(),
                dataModel.getSignatureMode(),
                optionLabels,
                metrics,
                this,
                dataModel.getBorderWidth(),
                dataModel.getTextStyle(),
                dataModel.getLabelStyle(),
                dataModel.getStrokeColor());
            signatureView.setEnabled(dataModel.isEnabled());
            LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Default margins are set first, then the element's insets are applied on top after
            // the view is added.
            ViewStyles.setMarginsFromDefaults(layoutParams);
            signatureView.setLayoutParams(layoutParams);
            signatureView.setBackgroundResource(R.drawable.signature_view_drawing_area_border);
            contentContainer.addView(signatureView);
            ViewStyles.applyMarginsToViews(dataModel.getInsets(), signatureView);
        } else {
            // An existing ImageView is reused; clearViews nulls the field, so after a refresh a
            // new one is created.
            if (signatureImage == null) {
                signatureImage = new ImageView(getContext());
            }
            signatureImage.setImageBitmap(signatureBitmap);
            contentContainer.addView(signatureImage);
            ViewStyles.applyMarginsToViews(dataModel.getInsets(), signatureImage);
        }
    }

    /**
     * Removes both the drawing area and the image, freeing their bitmaps, and nulls both fields so
     * redrawSignature starts from scratch.
     */
    public final void clearViews() {
        if (signatureView != null) {
            contentContainer.removeView(signatureView);
            signatureView.recycleBitmaps();
            signatureView = null;
        }
        if (signatureImage != null) {
            contentContainer.removeView(signatureImage);
            signatureImage.setImageBitmap(null);
            signatureImage = null;
        }
    }

    @Override
    public Object getEventData() {
        Vector<AnswerResponse> answers = new Vector<>();
        // With no drawing area, or an empty path, the answer is the stored image if there is one,
        // otherwise an empty answer.
        if (signatureView == null || signatureView.signaturePath.isEmpty()) {
            if (signatureBitmap != null) {
                // Keeps the order count answer first, then image answer, when a count was recorded
                // earlier.
                if (lastSignatureData != null) {
                    answers.add(lastSignatureData);
                }
                answers.add(new AnswerResponse(dataModel.getAnswerKey(), dataModel.getAnswerId(), dataModel.getImageName(), signatureBytes));
            } else {
                if (dataModel.isCounted()) {
                    // When nothing is captured, the count is reported as "0".
                    lastSignatureData = new AnswerResponse(dataModel.getCountKey(), dataModel.getCountId(), "0");
                    answers.add(lastSignatureData);
                }
                answers.add(new AnswerResponse(dataModel.getAnswerKey(), dataModel.getAnswerId(), null, null));
            }
        } else {
            if (dataModel.isCounted()) {
                int countValue = 0;
                int count = (int) signatureView.getSignaturePixelCount();
                // Below the threshold the count is 0. Otherwise it is the drawing-area ratio
                // truncated to an int: for example, threshold 50 and 30 pixels gives "0", while 80
                // pixels with a ratio of 12.7 gives "12".
                if (count >= dataModel.getThreshold()) {
                    countValue = (int) signatureView.getSignatureDrawingAreaRatio();
                }
                lastSignatureData = new AnswerResponse(dataModel.getCountKey(), dataModel.getCountId(), String.valueOf(countValue));
                answers.add(lastSignatureData);
            }
            // The name is whole seconds since the epoch plus ".png"; for example, 1500 ms gives
            // "1.png".
            String imageName = (System.currentTimeMillis() / 1000L) + ".png";
            AnswerResponse imageAR = new AnswerResponse(dataModel.getAnswerKey(), dataModel.getAnswerId(), imageName, signatureView.getSignatureImageAsPNG());
            answers.add(imageAR);
        }
        return answers;
    }

    @Override
    public void onActionClick() {
        // Empties the path, clears the drawn flag and resets the bounding box to an empty range
        // (minimum at the top value, maximum at 0), so the next stroke sets fresh bounds.
        if (signatureView != null) {
            signatureView.signaturePath.reset();
            signatureView.hasDrawn = false;
            signatureView.invalidate();
            signatureView.minX = 2.1474836E9F; // Integer.MAX_VALUE
            signatureView.minY = 2.1474836E9F; // Integer.MAX_VALUE
            signatureView.maxX = 0;
            signatureView.maxY = 0;
        } else {
            // Clear image
            contentContainer.removeView(signatureImage);
            // Null bytes make redrawSignature build a fresh drawing area in place of the image.
            signatureBytes = null;
            redrawSignature();
        }
        // The count answer is discarded in both branches.
        lastSignatureData = null;
    }

    @Override
    public void release() {
        // Cleanup happens when the handler processes the message on its looper, not during this
        // call.
        clearHandler.sendMessage(new Message());
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onResumeScreen() {

    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public void onHide() {
    }

    @Override
    public boolean handleBack(boolean fab) {
        return true;
    }
}
