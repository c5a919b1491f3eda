/*
 * Empty interface; StartupDelegate stores a Resolver as its settings and passes it on.
 */
package app.session.engine;

public interface Resolver {

}
