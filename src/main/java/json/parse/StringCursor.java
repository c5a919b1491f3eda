package json.parse;

public final class StringCursor {
	public int start, end, pos;
	public String text;

	public StringCursor(String text) {
		this.init(text, text.length(), 0);
	}

	private void init(String text, int length, int position) {
		this.init(text, 0, length, position);
	}

	private void init(String text, int start, int end, int position) {
		if (start < 0 || end > text.length()) {
			throw new IllegalArgumentException("Invalid substring range");
		}
		if (position < start) {
			throw new IllegalArgumentException("Invalid position");
		}

		this.text = text;
		this.start = start;
		this.end = end;
		// The cursor always begins at start; the position argument is only range-checked.
		this.pos = start;
	}

	public char peek() {
		return (pos < end && pos >= start) ? text.charAt(pos) : '\uffff';
	}

	public char next() {
		if (pos >= end - 1) {
			pos = end;
			return '\uffff';
		}
		pos++;
		return text.charAt(pos);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof StringCursor)) {
			return false;
		}
		StringCursor other = (StringCursor) obj;
		if (this.hashCode() != other.hashCode()) {
			return false;
		}
		if (!this.text.equals(other.text)) {
			return false;
		}
		return (this.pos == other.pos) && (this.start == other.start)
				&& (this.end == other.end);
	}

	@Override
	public int hashCode() {
		return this.text.hashCode() ^ this.pos ^ this.start ^ this.end;
	}
}
