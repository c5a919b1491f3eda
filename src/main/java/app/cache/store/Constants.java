/*
 * Holds one shared zero-length byte array; as an interface field it is implicitly public, static
 * and final.
 */
package app.cache.store;

public interface Constants {

	static final byte[] EMPTY = {};
}
