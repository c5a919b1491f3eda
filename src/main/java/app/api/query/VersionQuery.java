package app.api.query;

/**
 * Declares a per-index revision number and revision flag byte for implementers to supply.
 */
public interface VersionQuery {
	int getRevision(int index);
	byte getRevisionFlag(int index);
}
