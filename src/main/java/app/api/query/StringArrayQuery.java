package app.api.query;

/**
 * Declares per-index string array, text, enablement, column, reversal flag and int ranges, and
 * extends nothing.
 */
public interface StringArrayQuery {
	public String[] getItems(int i);
	public String getTextAt(int i);
	public boolean isEnabled(int i);
	public int getColumn(int i);
	public boolean isReversed(int i);
	public int[] getRanges(int i);
}
