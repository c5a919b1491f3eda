package app.api.query;

import app.layout.style.Orientation;

/**
 * Declares a per-index color byte, direction orientation and description string, mixed into
 * CommandQuery.
 */
public interface TextLookup {
	byte getColor(int i);
	Orientation getDirection(int i);
	String getDescription(int i);
}
