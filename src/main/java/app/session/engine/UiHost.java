/*
 * Empty interface; StartupDelegate casts its UiHost to DeviceSettings.
 */
package app.session.engine;

public interface UiHost {

}
