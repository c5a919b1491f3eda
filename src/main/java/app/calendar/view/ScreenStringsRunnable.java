/*
 * Holds a screen and a string array and, when run, passes the array to onOptionsSelected on
 * whichever thread runs it.
 */
package app.calendar.view;

public class ScreenStringsRunnable implements Runnable {

	public final TableScreenView screen;
	public final String[] strings;

	public ScreenStringsRunnable(final TableScreenView screen, final String[] strings) {
		this.screen = screen;
		this.strings = strings;
	}

	@Override
	public void run() {
		screen.onOptionsSelected(strings);
	}

}
