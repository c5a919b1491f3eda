/*
 * Runs on the UI thread for a DeliverEventThread: sets the table screen's suppressFocus flag
 * first, then enqueues the thread's event.
 */
package app.calendar.view;

public class DeliverEventRunnable implements Runnable {
    public final DeliverEventThread thread;

    public DeliverEventRunnable(DeliverEventThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.tableScreen.suppressFocus = true;
        thread.tableScreen.listener.enqueue(this.thread.event);
    }
}
