package app.api.query;

import app.layout.style.Orientation;

/**
 * Declares per-index label data: group byte, length, heading, hidden flag and placement
 * orientation.
 */
public interface LabelQuery {
	byte getGroup(int index);
	int getLength(int index);
	String getHeading(int index);
	boolean isHidden(int index);
	Orientation getPlacement(int index);
}
