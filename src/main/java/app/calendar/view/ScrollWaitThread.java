/*
 * Background thread that checks its owner view's scrollState every 100 ms. Once the value is 0
 * (RecyclerView idle), it posts a PendingEventPoster to that view and ends, so the text event is
 * enqueued from the UI thread.
 */
package app.calendar.view;

import app.controller.event.input.TextEvent;

/**
 * Waits until the table stopped scrolling, then posts the event.
 */
public class ScrollWaitThread extends Thread {
    public final TableScreenView2 owner;
    public final TextEvent event;

    public ScrollWaitThread(TableScreenView2 parent, TextEvent textEvent) {
        this.owner = parent;
        this.event = textEvent;
    }

    @Override
    public void run() {
        while (true) {
            TableScreenView2 target = owner;
            if (target.scrollState == 0) {
                target.post(new PendingEventPoster(this));
                return;
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
        }
    }
}
