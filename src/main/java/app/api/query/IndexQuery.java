package app.api.query;

/**
 * Declares a per-index required flag and int offset, mixed into ByteCodeQuery and KeyQuery.
 */
public interface IndexQuery {
	boolean isRequired(int index);
	int getOffset(int index);
}
