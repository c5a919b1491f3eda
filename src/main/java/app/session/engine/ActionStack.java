/*
 * Pops and runs each pushed shutdown action, last pushed first, until none remain.
 */
package app.session.engine;

import java.util.Stack;

public class ActionStack implements ShutdownAction {
   public final Stack actions = new Stack();
  public void perform() {
      while(!this.actions.isEmpty()) {
         ((ShutdownAction)this.actions.pop()).perform();
      }

   }
}
