/*
 * Holds an int index, a boxed Long id and a name, each final once constructed.
 */
package app.dataaccess.model;

public class NamedItemRef {
    public final int index;
    public final Long id;
    public final String name;

    public NamedItemRef(
            int index,
            Long id,
            String name
            ) {
        this.index = index;
        this.id = id;
        this.name = name;
    }
}
