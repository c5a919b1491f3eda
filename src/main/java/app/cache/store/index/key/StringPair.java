/*
 * Mutable pair of name and value strings; both fields stay public and reassignable.
 */
package app.cache.store.index.key;

public class StringPair {

	public String name;
	public String value;

	public StringPair(String name, String value) {

		this.name = name;
		this.value = value;
	}
}
