/*
 * Mutable pair of an index and its text; toString returns only the index, so index 3 with text "a"
 * prints "3".
 */
package app.ui.entry;

public class IndexedValue {
	public int index;
	public String text;

	public IndexedValue(int index, String text) {
		this.index = index;
		this.text = text;
	}

	public int getIndex() {
		return index;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return String.valueOf(index);
	}
}
