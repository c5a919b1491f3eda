/*
 * Shared integer constant holding zero.
 */
package app.constants;

public class Constants {
	public static final int ZERO = 0;
}
