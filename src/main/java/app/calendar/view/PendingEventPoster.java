/*
 * Runnable that ScrollWaitThread posts onto the table view; it enqueues the thread's text event on
 * the owner screen's listener.
 */
package app.calendar.view;

import app.screen.base.BaseScreen;

public class PendingEventPoster implements Runnable {
    public final ScrollWaitThread thread;

    public PendingEventPoster(ScrollWaitThread thread1) {
        this.thread = thread1;
    }

    @Override
    public void run() {
        BaseScreen screen = this.thread.owner;
        screen.listener.enqueue(this.thread.event);
    }
}
