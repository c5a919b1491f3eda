/*
 * One-method callback that StartupDelegate places first on its action stack.
 */
package app.session.engine;

public interface ShutdownAction {

	void perform();

}
