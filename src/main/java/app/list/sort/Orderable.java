package app.list.sort;

/**
 * Ordering interface for sort keys, each element compares itself to another.
 */
public interface Orderable
{
    /**
     * Compare this object to another. Return &lt; 0 if this object is less than the other, 0 if
     * they are equal, and &gt; 0 if it is larger than the other.
     * @param o1 other object to compare.
     * @return &lt; 0 if this &lt; o1, 0 if this == o1, &gt; 0 if this &gt; o1.
     */
    public int compareTo(Object o1);
}
