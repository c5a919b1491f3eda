/*
 * Holds an int index paired with a boxed Long id; both fields are final.
 */
package app.dataaccess.model;

public class ItemRef {
    public final int index;
    public final Long id;

    public ItemRef(
            int index,
            Long id
            ) {
        this.index = index;
        this.id = id;
    }
}
