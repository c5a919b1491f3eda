package app.util.math;

/**
 * The sum of a child's offsets, as the flow layouts place it.
 */
public class IntSums {

    public static int sum(int a, int b, int c, int d) {
        return a + b + c + d;
    }
}
