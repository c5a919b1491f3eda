package app.collections;

import java.util.Vector;

/**
 * Static helpers over vectors.
 */
public class VectorUtils {

    public static void addInteger(int value, Vector vector) {
        vector.addElement(Integer.valueOf(value));
    }
}
