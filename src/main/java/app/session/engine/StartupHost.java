/*
 * Empty interface that StartupDelegate implements and passes as itself.
 */
package app.session.engine;

public interface StartupHost {

}
