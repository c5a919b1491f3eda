/*
 * Handler that tears down a SignatureScreenView when it gets a message: it drops the view's
 * children without requesting layout, recycles and clears the stored signature bitmap, and makes
 * the drawing view recycle its bitmaps.
 */
package app.calendar.view;

import android.os.Handler;
import android.os.Message;

/**
 * Handler used to clear the signature view
 */
public class ClearHandler extends Handler {

    public final SignatureScreenView owner;

    public ClearHandler(SignatureScreenView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.removeAllViewsInLayout();
        if (owner.signatureBitmap != null) {
            owner.signatureBitmap.recycle();
            owner.signatureBitmap = null;
        }
        if (owner.signatureView != null) {
            owner.signatureView.recycleBitmaps();
        }
        super.handleMessage(msg);
    }
}
