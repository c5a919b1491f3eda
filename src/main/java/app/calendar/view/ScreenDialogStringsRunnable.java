/*
 * Holds a screen and a string array and, when run, passes the array to the screen's addAll on
 * whichever thread runs it.
 */
package app.calendar.view;

public class ScreenDialogStringsRunnable implements Runnable {

	public final TableScreenView2 screen;
	public final String[] strings;

	public ScreenDialogStringsRunnable(final TableScreenView2 screen, final String[] strings) {
		this.screen = screen;
		this.strings = strings;
	}

	@Override
	public void run() {
		screen.addAll(strings);
	}

}
