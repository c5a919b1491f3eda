/*
 * Pairs a row index with a byte code. compareTo orders keys by code in descending order (other
 * minus this), and by index in ascending order when the codes are equal.
 */
package app.list.sort;

/** Class for indexed byte codes. */
public class ByteIndexKey implements Orderable
{
    public final byte type;
    public final int index;

    public ByteIndexKey(int index, byte type)
    {
        this.index = index;
        this.type = type;
    }

    public int compareTo(Object o)
    {
        ByteIndexKey k1 = (ByteIndexKey)o;
        return (k1.type != type ? k1.type - type : index - k1.index);
    }

    public String toString()
    {
        return "Index: " + index + ", value: " + type;
    }

}
