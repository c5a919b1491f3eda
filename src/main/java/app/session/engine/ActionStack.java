package app.session.engine;

import java.util.Stack;

public class ActionStack implements Step2 {
   public final Stack actions = new Stack();
  /**
   * Runs and removes actions last-in first-out until the stack is empty.
   */
  public void perform() {
      while(!this.actions.isEmpty()) {
         ((Step2)this.actions.pop()).perform();
      }

   }
}
