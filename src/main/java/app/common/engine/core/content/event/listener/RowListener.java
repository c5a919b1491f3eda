package app.common.engine.core.content.event.listener;

/**
 * Row callbacks of a list screen: its model inserted, removed or changed an item, renumbered or
 * reordered them, or changed the question text.
 */
public interface RowListener {

    void insertItem(int index, boolean update);

    void removeItem(int index, boolean update);

    default void updateItemView(int index) {
    }

    default void assignIds() {
    }

    default void restoreOrder(int[] order) {
    }

    default void showText(String text) {
    }

    default void markDirty() {
    }
}
