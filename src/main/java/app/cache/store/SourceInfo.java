/*
 * Declares a source that must be opened and that reports a label, alias and location, each of
 * which may throw.
 */
package app.cache.store;

public interface SourceInfo {

	public void open() throws Exception;

	public String getLabel() throws Exception;

	public String getAlias() throws Exception;

	public String getLocation() throws Exception;
}
