package app.support.compat.text;

import app.collections.VectorUtils;

import java.util.Vector;

/**
 * Small text and vector building helpers used by the answer lists.
 */
public class BuilderHelper {

    /** Appends the value as an Integer to the vector. */
    public static void addInteger(int value, Vector vector) {
        VectorUtils.addInteger(value, vector);
    }

    /** Joins a prefix, a number and a suffix into one string. */
    public static String concat(String prefix, int value, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix).toString();
    }
}
