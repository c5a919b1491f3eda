package app.api.query;

import app.layout.style.Orientation;

/**
 * Declares per-index accent, step, axis orientation, header and precision getters; seven
 * interfaces extend it directly.
 */
public interface TypedQuery {
	byte getAccent(int index);
	int getStep(int index);
	Orientation getAxis(int index);
	String getHeader(int index);
	byte getPrecision(int index);
}
