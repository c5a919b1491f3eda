/*
 * Runnable that walks the owner's cellViews array and asks each DropDownEditText in it to refresh
 * its visible view; a null array does nothing, and null entries fail both type checks.
 */
package app.table.dialogs;

import android.view.View;

import app.ui.datetime.DateInputField;
import app.ui.dropdown.DropDownEditText;

public class DeferredViewUpdater implements Runnable {

    public final TableListView owner;

    public DeferredViewUpdater(final TableListView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Refresh the visible drop-down fields
        if (owner.cellViews != null) {
            for (int z = 0; z < owner.cellViews.length; z++) {
                View potentialDeferredView = owner.cellViews[z];
                // The DateInputField test runs first, so a view of that type is skipped even if it
                // is also a drop-down.
                if (potentialDeferredView instanceof DateInputField) {
                    // Date fields are left as they are
                } else if (potentialDeferredView instanceof DropDownEditText) {
                    DropDownEditText dropDown = (DropDownEditText) potentialDeferredView;
                    dropDown.refreshVisibleView();
                }
            }
        }
    }
}
