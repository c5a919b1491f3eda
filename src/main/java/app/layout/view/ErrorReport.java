/*
 * Supplies a minimal screen for showing an error. Nearly every SyncEventHandler query returns a
 * fixed value such as false, 0, null or Orientation.START; the exceptions are the title, a
 * progress of 1, and style, metrics and size objects built fresh on each call. The error text
 * lives in message and cause, which recordError fills by walking a chain of CodedException causes.
 * Each outer level's code and message goes into errors through addError, and the innermost
 * exception supplies message and cause. The CodedException constructor runs that walk, while the
 * three-string constructor stores message and cause directly.
 */
package app.layout.view;

import app.controller.event.SyncEventHandler;
import app.customization.IconLayoutSettings;
import app.customization.ImageStateHelper;
import app.error.CodedException;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.layout.style.Sizes;
import app.session.engine.ModeValue;
import image.header.StringUtils2;

import java.util.Vector;

public class ErrorReport implements SyncEventHandler {

    public java.lang.String detail;
    public java.lang.String hint;
    /**
     * Holds the outer-level "code:message" lines gathered by recordError, outermost first; it
     * stays null until addError keeps its first entry.
     */
    public Vector errors;
    public String message;
    public String cause;
    /**
     * The text getTitle returns. The field is public and may be replaced, while getTitle itself is
     * final and cannot be overridden.
     */
    public String title = "System Error";

    /**
     * Stores message and cause exactly as given, and title keeps its default.
     */
    public ErrorReport(String message, String hint, String cause) {
        this.message = message;
        this.cause = cause;
    }

    @Override
    public boolean canSync() {
        return false;
    }

    @Override
    public boolean isHeaderSeparatorVisible() {
        return false;
    }

    @Override
    public byte getHeaderSeparatorStyle() {
        return 0;
    }

    @Override
    public Settings2 getDefaultSettings() {
        // Each call builds a new helper, so results are never shared between calls; the same holds
        // for getStyle, getMetrics and getSizes.
        return new ImageStateHelper(null, false);
    }

    @Override
    public boolean isFooterSeparatorVisible() {
        return false;
    }

    @Override
    public Orientation getTitleStyle() {
        return Orientation.START;
    }

    @Override
    public boolean isTiled() {
        return false;
    }

    @Override
    public boolean isEnabled2() {
        return false;
    }

    @Override
    public Metrics getMetrics() {
        return new IconLayoutSettings(null, null, null, false);
    }

    @Override
    public CellData getPanelData() {
        return null;
    }

    @Override
    public Orientation getBackButtonStyle() {
        return Orientation.START;
    }

    @Override
    public byte getHeaderSeparatorWeight() {
        return 0;
    }

    @Override
    public Orientation getPrimary() {
        return Orientation.START;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public Orientation getSecondary() {
        return Orientation.START;
    }

    @Override
    public Orientation getTertiary() {
        return Orientation.START;
    }

    @Override
    public Object getScreenTypeIcon() {
        return null;
    }

    @Override
    public final java.lang.String getTitle() {
        return title;
    }

    @Override
    public double getProgress() {
        return 1;
    }

    @Override
    public byte getTitleAlignment() {
        return 0;
    }

    @Override
    public Sizes getSizes() {
        // Returns the same class as getMetrics, typed here as Sizes, which Metrics extends.
        return new IconLayoutSettings(null, null, null, false);
    }

    @Override
    public ModeValue getPendingRoute() {
        return null;
    }

    @Override
    public CellData getFrameData() {
        return null;
    }

    @Override
    public Orientation getOkButtonStyle() {
        return Orientation.START;
    }

    // Unwraps nested coded exceptions, collecting each wrapped code and message
    public final Throwable recordError(Throwable e) {
        // Returns the innermost exception of the chain. Example: A with code 5 wrapping B with
        // code 7 and no cause first adds "5:" plus A's message to errors. It then sets message to
        // B's code as text and cause to B's message, and returns B.
        if (e instanceof CodedException) {
            CodedException cErr = ((CodedException) e);
            Throwable cause = cErr.cause;
            if (cause == null) {
                this.message = StringUtils2.newBuilder("").append(cErr.code).toString();
                this.cause = StringUtils2.newBuilder("").append(e.getMessage()).toString();

                StringUtils2.newBuilder("").append(e.getClass()).toString();
                return e;
            } else {
                this.addError(StringUtils2.newBuilder("").append(cErr.code).append(":").append(cErr.getMessage()).toString());
                // Recurses once for each wrapped level, so the stack depth grows with the length
                // of the chain.
                return recordError(cause);
            }
        } else {
            // A non-coded exception has no code, so message becomes "0". cause reads "null" when
            // getMessage returns null, because the message is concatenated onto an empty string.
            this.message = "0";
            StringUtils2.newBuilder("").append(e.getClass()).toString();
            this.cause = "" + e.getMessage();
            return e;
        }
    }

    public final void addError(String error2) {
        // Drops null silently; duplicate texts are kept as separate elements.
        if (error2 != null) {
            if (errors == null) {
                errors = new Vector();
            }
            errors.addElement(error2);
        }
    }

    @Override
    public boolean isScrollbarVisible() {
        return false;
    }

    @Override
    public Settings2 getStyle() {
        return new ImageStateHelper(null, false);
    }

    @Override
    public byte getFooterSeparatorStyle() {
        return 0;
    }

    @Override
    public byte getFooterSeparatorWeight() {
        return 0;
    }

    @Override
    public String getStatusText() {
        return null;
    }

    @Override
    public boolean isTwoSided() {
        return false;
    }

    @Override
    public Orientation getFooter() {
        return Orientation.START;
    }

    /**
     * title keeps its default, message and cause come only from recordError, and the Throwable it
     * returns is discarded.
     */
    public ErrorReport(final CodedException cErr) {
        recordError(cErr);
    }
}
