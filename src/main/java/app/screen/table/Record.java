package app.screen.table;

import app.list.sort.Orderable;

/**
 * Holds a tag's name, namespace, value, type code and start position. Every record compares as
 * equal to any other.
 */
public class Record implements Orderable {
    public int startColumn;
    public int startLine;
    public String tagName = null;
    public short typeCode = -1;
    public String value = null;
    public String namespace = null;
    public int index = -1;

    public int compareTo(Object obj) {
        return 0;
    }
}
