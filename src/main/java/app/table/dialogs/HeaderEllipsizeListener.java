/*
 * One-shot layout listener that shortens a single-line column header label to fit its measured
 * width; for a multi-line header it stays registered and does nothing on each pass.
 */
package app.table.dialogs;

import android.view.ViewTreeObserver;

import com.zenlaro.client.android.ui.table.TableColumnHeader;

import image.header.view.ViewFactory;

public class HeaderEllipsizeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final TableColumnHeader header;

    public HeaderEllipsizeListener(final TableColumnHeader header) {
        this.header = header;
    }

    @Override
    public void onGlobalLayout() {
        if (!header.multiLine) {
            // Removed before the text changes, so the layout pass that setText causes does not run
            // it again.
            header.label.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            // Room for text is the measured width less both paddings, e.g. 120 - 8 - 8 = 104 px.
            final int pl = header.label.getMeasuredWidth() - header.label.getPaddingLeft() - header.label.getPaddingRight();
            final String ellipsized = ViewFactory.ellipsize(header.label, pl, null);
            if (ellipsized.trim().length() < 4) {
                header.label.setEllipsize(null);
            } else {
                header.label.setText(ellipsized);
            }
        }
    }
}
