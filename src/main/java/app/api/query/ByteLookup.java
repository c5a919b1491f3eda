/*
 * Declares a single per-index byte type getter, mixed into MetaQuery.
 */
package app.api.query;

public interface ByteLookup {
	byte getType(int i);
}
