package com.honeywell.camera;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import app.camera.CameraController;
import app.log.ErrorLogger;
import app.scanner.ScanCoordinator;
import app.scanner.ScanListener;
import app.scanner.ScanView;

/** A fullscreen activity showing the camera preview.
 *  It registers itself with the ScanCoordinator while started.
 */
public class HSMCameraPreview extends Activity implements ScanListener {
    /**
     * Back simply closes the activity.
     */
    @Override
    public void onBackPressed() {
        try {
            finish();
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //over-ride the onCreate, and add the camera view.
        try {
            super.onCreate(savedInstanceState);
            try {
                // The window feature must be requested before setContentView, or the platform
                // throws.
                this.requestWindowFeature(Window.FEATURE_NO_TITLE);
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                //Look up and set the preview layout
                Context context = getApplication();
                // This is 0 when no layout named hsm_preview exists; setContentView then throws
                // and the inner catch logs it.
                int hsm_preview = context.getResources().getIdentifier("hsm_preview", "layout", context.getPackageName());
                this.setContentView(hsm_preview);
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The activity listens only between onStart and onStop, so a stopped activity gets no
        // scanner events.
        ScanCoordinator.addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ScanCoordinator.removeListener(this);
    }

    @Override
    public void onScannerStarted() {
        // When scanning starts, the preview is stopped, all scanning is paused and this activity
        // closes.
        CameraController cc = CameraController.getInstance(this);
        cc.previewing = false;
        //There could exist a null point exception thrown if preview isn't running
        cc.camera.stopPreview();
        ScanCoordinator.pauseAll();
        //terminate this activity
        finish();
    }

    @Override
    public void onViewRemoved(ScanView view){
        //not functional, but can be of use if need be.
    }

    @Override
    public void onViewAdded(ScanView view){
        //not functional, but can be of use if need be.
    }


}
