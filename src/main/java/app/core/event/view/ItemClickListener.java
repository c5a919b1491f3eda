package app.core.event.view;

import android.view.View;

/**
 * A list screen whose items can be found for a click or a scroll: the item view at an index, and
 * its offset in the list.
 */
public interface ItemClickListener {

    View findItemView(int index);

    int getItemOffset(View itemView) throws Exception;
}
