/*
 * A background thread whose only work is to post a DeliverEventRunnable to the activity's UI
 * thread, so the table screen and text event are handled there.
 */
package app.calendar.view;

import app.camera3.ClientProxy;
import app.controller.event.input.TextEvent;

public class DeliverEventThread extends Thread {

    public final TableScreenView tableScreen;
    public final TextEvent event;

    public DeliverEventThread(TableScreenView tableScreen, TextEvent event) {
        this.tableScreen = tableScreen;
        this.event = event;
    }

    @Override
    public void run() {
        ClientProxy.getInstance().activity.runOnUiThread(new DeliverEventRunnable(this));
    }
}
