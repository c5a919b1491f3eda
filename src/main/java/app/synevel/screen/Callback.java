/*
 * Declares a single action hook with no arguments and no result, for implementers to run.
 */
package app.synevel.screen;

public interface Callback {
    void onAction();
}
