/*
 * Declares per-index attribute getters: flags, rates, text fragments, enablement and an
 * Orientation layout.
 */
package app.api.query;

import app.layout.style.Orientation;

public interface AttributeQuery {
	boolean isActive(int i);
	Object getFlag(int i);
	float getRate(int i);
	String getAlias(int i);
	String getSuffix(int i);
	boolean isEnabled(int i);
	Orientation getLayout(int i);
}
