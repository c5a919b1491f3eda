/*
 * Declares no methods, so a class implements it without adding any members.
 */
package app.storage.core;

public interface Store {
}
