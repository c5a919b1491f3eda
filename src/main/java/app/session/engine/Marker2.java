/*
 * Empty interface with no methods, usable only as a type.
 */
package app.session.engine;

public interface Marker2 {

}
