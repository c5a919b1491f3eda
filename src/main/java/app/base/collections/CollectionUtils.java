package app.base.collections;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Static helpers over Hashtables, Vectors and Enumerations.
 */
public class CollectionUtils {

  /** Puts every entry of source into target; a null source adds nothing. */
  public static void mergeHashtable(Hashtable source, Hashtable target) {
    if (source != null) {
      target.putAll(source);
    }
  }

  /** Adds each element of source that target does not hold yet; a null source adds nothing. */
  public static void mergeVector(Vector source, Vector target) {
    if (source != null) {
      for (int i = 0; i < source.size(); i++) {
        Object item = source.elementAt(i);
        if (!target.contains(item)) {
          target.addElement(item);
        }
      }
    }
  }

  /** A snapshot of the remaining elements, so the source may change while it is walked. */
  public static Enumeration copyOf(Enumeration source) {
    Vector items = new Vector();
    while (source.hasMoreElements()) {
      items.addElement(source.nextElement());
    }
    return items.elements();
  }
}
