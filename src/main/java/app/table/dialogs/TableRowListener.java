/*
 * Single callback reporting that a row was switched on or off.
 */
package app.table.dialogs;

public interface TableRowListener {

    void onRowToggled(final int rowIndex, final boolean on);

}
