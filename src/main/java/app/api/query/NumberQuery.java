package app.api.query;

/**
 * Declares per-index depth, span and byte mask getters for implementers.
 */
public interface NumberQuery {
	int getDepth(int index);
	int getSpan(int index);
	byte getMask(int index);
}
