package app.api.query;

import app.layout.style.Orientation;

/**
 * Declares a per-index alignment byte and note text, mixed into KeyQuery.
 */
public interface ResultQuery {
	byte getAlignment(int index);
	String getNote(int index);
}
