/*
 * Copies each RecyclerView scroll-state change into the table's scrollState, which its search
 * thread polls every 100 ms until idle before filtering rows.
 */
package app.table.rows;

import androidx.recyclerview.widget.RecyclerView;

public class TableScrollListener extends RecyclerView.OnScrollListener {
	
	
	public final TableView tableView;

	public TableScrollListener(TableView tableView) {
		
		this.tableView = tableView;
	}
	
	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		tableView.scrollState = newState;
	}

}
