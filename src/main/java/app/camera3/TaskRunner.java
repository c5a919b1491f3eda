package app.camera3;

import app.session.engine.Marker2;
import app.session.engine.Task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The scheduler that the splash activity hands to RequestConfig: runs each Task on a pooled
 * background thread. Tasks sleep and loop inside run(), so every task gets its own thread while
 * it runs; idle threads are reused.
 */
public class TaskRunner implements Marker2 {
   private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
      private int count = 0;

      public synchronized Thread newThread(Runnable r) {
         Thread thread = new Thread(r, "TaskRunner-" + (++count));
         thread.setDaemon(true);
         return thread;
      }
   });

   /**
    * Runs a one-shot task, such as a session timeout or a queued event.
    */
   public void submit(final Task task) {
      execute(task);
   }

   /**
    * Runs a task, such as a QoS monitor timer, that loops until it is stopped.
    */
   public void execute(final Task task) {
      pool.execute(new Runnable() {
         public void run() {
            task.run();
         }
      });
   }

   /**
    * Interrupts the running tasks and starts no more.
    */
   public void shutdown() {
      pool.shutdownNow();
   }
}
