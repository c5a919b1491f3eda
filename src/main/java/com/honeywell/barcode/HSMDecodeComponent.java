package com.honeywell.barcode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.camera.CameraPreview;
import app.log.ErrorLogger;
import app.scanner.ScanCoordinator;
import app.scanner.ScanListener;
import app.scanner.ScanView;

/** A reusable view that shows the camera preview and hosts scan views.
 *  It registers itself with the ScanCoordinator while attached.
 *
 *  This component adds 2 child views, both of which occupy all of the parent components space:
 *  CameraPreview,
 *  FrameLayout, which is used for adding ScanView's to.
 */
public class HSMDecodeComponent extends FrameLayout implements ScanListener {

    /** Camera preview child view. */
    public CameraPreview cameraView;
    /** Container used for scan views. Empty by default. */
    public FrameLayout overlayContainer;

    /** Used for adding child views.
     *  Defaulted to MATCH_PARENT, MATCH_PARENT. */
    public FrameLayout.LayoutParams childLayoutParams= new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
    );

    /** HSMDecodeComponent constructor
     * @param context Context for within the application the view is drawn in. */
    public HSMDecodeComponent(Context context) {
        super(context);
        initViews(context);
    }

    /** HSMDecodeComponent constructor
     * @param context Context for within the application the view is drawn in.
     * @param attrs Attribute set passed to the view from resources. */
    public HSMDecodeComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Does nothing here; this component only reacts to scan views being added or removed.
     */
    @Override
    public void onScannerStarted(){
        //not functional, but can be of use if need be.
    }

    @Override
    public void onViewAdded(ScanView view) {
        // Failures are logged, and the view is then left out of the overlay.
        try {
            //If the ScanView already has a parent, remove it from there
            if (view.getParent() != null) {
                // A view can have only one parent, so it is detached first. A parent that is not a
                // FrameLayout fails this cast.
                FrameLayout view_parent = (FrameLayout) view.getParent();
                view_parent.removeView(view);
            }
            //Add child to overlay container
            overlayContainer.addView(view, childLayoutParams);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    @Override
    public void onViewRemoved(ScanView view) {
        //Remove child from overlay container
        overlayContainer.removeView(view);
    }

    /**
     * The overlay is added after the preview so scan views draw on top of it. In edit mode only a
     * placeholder is shown and no listener is registered.
     */
    public final void initViews(Context context) {
        //If the layout is being viewed from design perspective just display a simple text component
        if (isInEditMode()) {
            TextView textView = new TextView(context);
            textView.setText("HSM Decode Component");
            textView.setTextColor(0xFFFF0000);
            addView(textView);
            setBackgroundColor(0xFFCCCCCC);
        } else {
            cameraView = new CameraPreview(context);
            addView(cameraView, childLayoutParams);

            overlayContainer= new FrameLayout(context);
            addView(overlayContainer, childLayoutParams);

            // Registration happens here, not on attach; it is undone in onDetachedFromWindow.
            ScanCoordinator.addListener(this);
        }
    }

    /** Turns the camera preview to the display's current rotation, as after a configuration change. */
    public void updatePreviewOrientation(SurfaceHolder holder) {
        if (cameraView != null) {
            cameraView.surfaceChanged(holder, 0, getWidth(), getHeight());
        }
    }

    /**
     * Nothing re-adds the children or the listener after this, so a detached component stays
     * empty.
     */
    @Override
    public void onDetachedFromWindow() {
        //remove scan listener
        ScanCoordinator.removeListener(this);
        //remove managed child views
        removeAllViews();
        super.onDetachedFromWindow();
    }
}
