package app.api.query;

import app.layout.style.Orientation;

/**
 * Declares per-index group, symbol and placement; getGroup and getPlacement match LabelQuery's
 * signatures.
 */
public interface NameLookup {
	byte getGroup(int index);
	String getSymbol(int index);
	Orientation getPlacement(int index);
}
