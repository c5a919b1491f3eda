/*
 * Ten parameterless integer size getters; Metrics extends it, and Theme.getSizes returns one.
 */
package app.layout.style;

public interface Sizes {

    int getFrame();

    int getJump();

    int getNominal();

    int getInset();

    int getQuota();

    int getBaseline();

    int getExtentY();

    int getExtentX();

    int getPosition();

    int getNarrow();
}
