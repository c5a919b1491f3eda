package app.api.query;

import app.layout.style.Orientation;

/**
 * Declares per-index slot data: origin orientation, read-only flag, border byte and name.
 */
public interface SlotQuery {
	Orientation getOrigin(int index);
	boolean isReadOnly(int index);
	byte getBorder(int index);
	String getSlotName(int index);
}
