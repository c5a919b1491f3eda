/*
 * Single-method job type that the controller submits to its TaskRunner.
 */
package app.session.engine;

public interface Task {
   void run();
}
