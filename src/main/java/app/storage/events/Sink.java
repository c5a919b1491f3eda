/*
 * Takes values starting at an index, either through accept, which declares no checked exception,
 * or through write, which may throw.
 */
package app.storage.events;

public interface Sink {
	public void accept(int beginIndex, Object values);

	public void write(int beginIndex, Object values) throws Exception;

}
