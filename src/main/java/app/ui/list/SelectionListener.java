/*
 * Receives a row's view, id and new selection after each click-driven change.
 */
package app.ui.list;

import android.view.View;

public interface SelectionListener {
  void onSelectionItemChanged(View view, int id, boolean selected);
}
