/*
 * Shows a modal table-options dialog with up to two checkboxes, each added only when its
 * constructor flag is true and each pre-checked from a field of the given CellFlags. On the OK
 * button the checked states are written back into that same CellFlags object, which is then passed
 * to the listener. Every click closes the dialog, and other clicks close it without changing the
 * flags.
 */
package app.table.dialogs;

import android.view.View;

import app.camera3.ClientProxy;
import app.connect.Localizer;
import app.layout.style.Metrics;
import app.layout.style.Theme;
import app.ui.dialog.ModalDialog;
import app.ui.field.SelectableEditItem;
import app.ui.input.KeyboardUtils;

public class TableOptionsDialog extends ModalDialog {

  public final SelectableEditItem columnHeadersCheck, searchFieldsCheck;
  public final CellFlags flags;
  public final TableOptionsListener listener;
  public final boolean showSearchFields, showColumnHeaders;

  public TableOptionsDialog(CellFlags cellFlags, TableOptionsListener tableOptionsListener,
                            boolean showSearchField, boolean showColumns, Theme theme) {
    super(theme);
    Localizer localizer = ClientProxy.getInstance().translator;
    flags = cellFlags;
    listener = tableOptionsListener;
    setHeader(null, localizer.getText("table-options"), true, theme);
    // Detected once here and passed to each checkbox item.
    boolean hasHardKeyboard = KeyboardUtils.hasHardKeyboard(this.getContext());
    showColumnHeaders = showColumns;
    // When this is false the checkbox stays null, so onClick must keep testing showColumnHeaders
    // before reading it.
    if (showColumnHeaders) {
      // The column-headers checkbox starts from flags.selectable, and onClick writes back to the
      // same field.
      columnHeadersCheck = new SelectableEditItem(this.getContext(), hasHardKeyboard, flags.selectable, true, true,
              (byte) 60, theme.getDefaultSettings(), (Metrics) theme.getSizes(), null, null, false);
      columnHeadersCheck.setLabelText(localizer.getText("table-options-show-columnheaders"), theme.getFooter(), (byte) 0);
      views.add(columnHeadersCheck);
      contentLayout.addView(columnHeadersCheck);
    } else {
      columnHeadersCheck = null;
    }
    showSearchFields = showSearchField;
    // Mirrors the column-headers branch: searchFieldsCheck is null whenever showSearchFields is
    // false.
    if (showSearchFields) {
      // The search-fields checkbox is bound to flags.expanded, not to a search-named field.
      searchFieldsCheck = new SelectableEditItem(this.getContext(), hasHardKeyboard, flags.expanded, true, true,
              (byte) 60, theme.getDefaultSettings(), (Metrics) theme.getSizes(), null, null, false);
      searchFieldsCheck.setLabelText(localizer.getText("table-options-show-searchfields"), theme.getFooter(), (byte) 0);
      views.add(searchFieldsCheck);
      contentLayout.addView(searchFieldsCheck);
    } else {
      searchFieldsCheck = null;
    }
    localizer.getText("command-cancel");
    // Only an OK button is configured; the first argument is null.
    setButtons(null, localizer.getText("command-ok"), theme);
  }

  @Override
  public void onClick(View view) {
    // Write-back needs a non-null listener and a click on the confirm button. The flags are
    // changed in place, so the caller's CellFlags instance changes too.
    if(view != null && listener != null && view.equals(confirmButton)) {
      if(showSearchFields) flags.expanded = searchFieldsCheck.isSelected();
      if(showColumnHeaders) flags.selectable = columnHeadersCheck.isSelected();
      listener.onConfirm(flags);
    }
    // Runs for every click, including confirm after the listener returns.
    dismiss();
  }
}
