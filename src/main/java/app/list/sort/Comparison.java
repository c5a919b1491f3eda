package app.list.sort;

/**
 * Comparison of two objects for sorting.
 */
public interface Comparison
{
    /**
     * Compare two objects. Return &lt; 0 if o1 is less than o2, 0 if they are equal, and
     * &gt; 0 if o1 is larger than o2.
     * @param o1 first object to compare.
     * @param o2 second object to compare.
     * @return &lt; 0 if o1 &lt; o2, 0 if o1 == o2, &gt; 0 if o1 &gt; o2.
     */
    public int compare(Object o1, Object o2);
}
