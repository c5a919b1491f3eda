package app.api.query;

/**
 * Declares one per-index getter returning an untyped raw object.
 */
public interface ObjectLookup {
	Object getRaw(int index);
}
