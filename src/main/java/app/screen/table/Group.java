package app.screen.table;

import java.util.Vector;

/**
 * A numbered group of Record items held in a Vector, read back by position.
 */
public class Group {
    public int index;
    public Vector items = new Vector();

    public Group(String str, int i) {
        this.index = i;
    }

    public int getSize() {
        return this.items.size();
    }

    public Record getItem(int i) {
        // The cast fails for any item that is not a Record.
        return (Record) this.items.get(i);
    }
}
