package app.ui.searchbar;

import android.view.View;

/**
 * Interface callback for the SearchBar events.
 */
public interface SearchBarListener {
    /**
     * Called when the search text changes.
     *
     * @param searchBarView The search bar view
     * @param text          the text of the search bar
     */
    void onSearchTextChanged(View searchBarView, String text);
}
