package app.api.query;

import app.layout.style.Insets;

/**
 * Declares per-index padding and margin, both returned as Insets from the layout style package.
 */
public interface ObjectQuery {
	public Insets getPadding(int i);
	public Insets getMargin(int i);
}
