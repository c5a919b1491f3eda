package app.collections;

/**
 * Static helpers over vectors.
 */
public class VectorUtils {
}
