/*
 * Sleeps the calling thread; an interrupt ends the sleep early and is swallowed, leaving the
 * interrupt flag cleared.
 */
package app.util2;

public class Sleeper {

	public static Sleeper instance;

	public static void sleep(long millis) {
		if (instance == null) {
			instance = new Sleeper();
		}
		instance.sleep2(millis);
	}

	private void sleep2(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) { }
	}

}
