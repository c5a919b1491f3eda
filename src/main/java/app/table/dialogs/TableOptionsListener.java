/*
 * Receives the CellFlags edited in place when the table options dialog is confirmed.
 */
package app.table.dialogs;

public interface TableOptionsListener {
  void onConfirm(CellFlags cellFlags);
}
