package app.table.field.search;

/**
 * Listener notified when a search field has gained focus.
 */
public interface SearchFocusListener {

  /**
   * A search field has gained focus.
   */
  public void onSearchFocused();
}
