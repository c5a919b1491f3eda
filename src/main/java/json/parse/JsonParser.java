/*
 * Parses JSON text by recursive descent over a StringCursor, building Hashtable objects,
 * index-keyed Hashtable arrays, Strings, Longs, Doubles and Booleans. parseValue drives parsing:
 * it returns either a value or one of the shared sentinel tokens, and its object and array
 * branches call it again to read keys, colons, commas and closers. The current character c,
 * last_value and the reused stringBuffer are shared by all the methods. Before the first call the
 * caller must set cursor and load c with its first character, because advance moves the cursor
 * before reading.
 */
package json.parse;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class JsonParser {
	public StringBuilder stringBuffer = new StringBuilder();
	public StringCursor cursor;
	public char c;
	/**
	 * Most recent result of parseValue; the array and object loops test it to see whether a nested
	 * call hit a closing bracket.
	 */
	public Object last_value;
	/**
	 * Maps the letter after a backslash to the character it stands for, e.g. 'n' to a newline;
	 * letters not in the map are kept as themselves by parseString.
	 */
	public static Map escMap = new HashMap();
	/**
	 * Sentinels returned by parseValue for punctuation; they are compared by identity, so no
	 * parsed value can equal them.
	 */
	public static final Object OBJECT_END = new Object();
	public static final Object ARRAY_END = new Object();
	public static final Object COLON = new Object();
	public static final Object COMMA = new Object();

	static {
		escMap.put(new Character('"'), new Character('"'));
		escMap.put(new Character('\\'), new Character('\\'));
		escMap.put(new Character('/'), new Character('/'));
		escMap.put(new Character('b'), new Character('\b'));
		escMap.put(new Character('f'), new Character('\f'));
		escMap.put(new Character('n'), new Character('\n'));
		escMap.put(new Character('r'), new Character('\r'));
		escMap.put(new Character('t'), new Character('\t'));
	}

	public final char advance() {
		c = this.cursor.next();
		return c;
	}

	/**
	 * Buffers the current character and moves on, so the digit and string loops progress one
	 * character per call.
	 */
	public final void appendChar(char ch) {
		this.stringBuffer.append(ch);
		this.advance();
	}

	public final void readDigits() {
		while (Character.isDigit(c)) {
			this.appendChar(c);
		}
	}

	public final JsonParseException invalidCharError() {
		return new JsonParseException(
				"Input string is not well formed JSON (invalid char " + c
						+ ")");
	}

	public final Object parseValue() throws JsonParseException {
		// Starts as OBJECT_END so that the '}' branch, which sets nothing, returns that sentinel.
		Object current_value = OBJECT_END;
		Object end_of_array = ARRAY_END;
		Object comma = COMMA;

		while (Character.isWhitespace(c)) {
			advance();
		}

		if (c == '"') {
			advance();
			current_value = parseString('"');
		} else if (c == '\'') {
			advance();
			current_value = parseString('\'');
		} else if (c == '[') {
			advance();
			// arrays are kept as tables keyed by the element index
			Hashtable arr = new Hashtable();
			current_value = arr;
			int i = 0;

			// Reads the first element; for '[]' this returns ARRAY_END and the loop is skipped.
			// Example '[1,2]': 1 is stored under "0", the comma leads to 2, stored under "1", then
			// ']' breaks out.
			Object item = parseValue();
			while (last_value != end_of_array) {
				// Null elements are dropped without taking an index, so '[1,null,2]' gives keys
				// "0" and "1".
				if (item != null) {
					arr.put(String.valueOf(i), item);
					i++;
				}

				Object token = parseValue();

				if (token == comma) {
					item = parseValue();
				} else if (token == end_of_array) {
					break;
				} else {
					throw this.invalidCharError();
				}
			}
		} else if (c == ']') {
			advance();
			current_value = ARRAY_END;
		} else if (c == ',') {
			advance();
			current_value = COMMA;
		} else if (c == '{') {
			advance();
			Hashtable obj = new Hashtable();
			current_value = obj;
			// A String key is expected here; '{}' yields OBJECT_END and leaves the table empty.
			Object key = parseValue();

			if (key != OBJECT_END) {
				String keyStr = (String) key;
				while (last_value != OBJECT_END) {
					// skips the colon after the key
					parseValue();
					// Example '{"a":1}': the colon is consumed above, 1 is read as val, and the
					// '}' token sets last_value to OBJECT_END, ending the loop.
					if (last_value != OBJECT_END) {
						Object val = parseValue();
						// Members whose value is null are left out of the table.
						if (val != null) {
							obj.put(keyStr, val);
						}
						Object token = this.parseValue();
						if (token == comma) {
							token = this.parseValue();

							if (token instanceof String) {
								keyStr = (String) token;
							} else {
								throw this.invalidCharError();
							}
						}
					}
				}
			}
		} else if (c == '}') {
			advance();
		} else if (c == ':') {
			advance();
			current_value = COLON;
		} else if (c == 't' && (advance()) == 'r' && (advance()) == 'u'
				&& (advance()) == 'e') {
			current_value = Boolean.TRUE;
			advance();
		} else if (c == 'f' && advance() == 'a' && advance() == 'l'
				&& advance() == 's' && advance() == 'e') {
			current_value = Boolean.FALSE;
			advance();
		} else if (c == 'n' && advance() == 'u' && advance() == 'l'
				&& advance() == 'l') {
			current_value = null;
			advance();
		} else if (Character.isDigit(c) || c == '-') {
			// Numbers reuse stringBuffer: an optional minus, integer digits, an optional fraction
			// and an optional signed exponent.
			stringBuffer.setLength(0);
			if (c == '-') {
				this.appendChar(c);
			}
			this.readDigits();
			if (c == '.') {
				this.appendChar(c);
				this.readDigits();
			}
			if (c == 'e' || c == 'E') {
				this.appendChar(c);
				if (c == '+' || c == '-') {
					this.appendChar(c);
				}
				this.readDigits();
			}
			// Any '.', 'e' or 'E' makes a Double, otherwise a Long: "-12" gives Long -12 and
			// "1.5e3" gives Double 1500.0. A digit run outside the long range makes Long.valueOf
			// throw NumberFormatException.
			if (stringBuffer.indexOf(".") >= 0 || stringBuffer.indexOf("e") >= 0
					|| stringBuffer.indexOf("E") >= 0) {
				current_value = Double.valueOf(stringBuffer.toString());
			} else {
				current_value = Long.valueOf(stringBuffer.toString());
			}
		} else {
			throw this.invalidCharError();
		}

		// Recording the result here also resets last_value after a nested array or object, whose
		// closing sentinel would otherwise stop the enclosing loop.
		last_value = current_value;
		return last_value;
	}

	/**
	 * Expects c on the first character after the opening quote and reads up to the matching quote
	 * type or the end-of-input marker; the closing quote is skipped before returning. The result
	 * is copied out of stringBuffer, which later calls overwrite.
	 */
	public final Object parseString(char quoteType) {
		stringBuffer.setLength(0);
		while (c != quoteType && c != '\uffff') {
			if (c == '\\') {
				advance();
				if (c == 'u') {
					int value = 0;
					for (int i = 0; i < 4; i++) {
						char hex = advance();
						switch (hex) {
						case '0':
						case '1':
						case '2':
						case '3':
						case '4':
						case '5':
						case '6':
						case '7':
						case '8':
						case '9':
							value = (value << 4) + (c - 48);
							break;
						case 'A':
						case 'B':
						case 'C':
						case 'D':
						case 'E':
						case 'F':
							value = (value << 4) + 10 + (c - 65);
							break;
						case 'a':
						case 'b':
						case 'c':
						case 'd':
						case 'e':
						case 'f':
							value = (value << 4) + 10 + (c - 97);
							break;
						}
					}
					// Appends the decoded char and steps past the last hex digit.
					this.appendChar((char) (value));
				} else {
					Character ch = (Character) escMap.get(new Character(c));
					// An escape not in escMap appends nothing here, so the loop's else branch then
					// copies the letter itself: "\q" becomes "q".
					if (ch != null) {
						this.appendChar(ch);
					}
				}
			} else {
				this.appendChar(c);
			}
		}
		advance();
		return stringBuffer.toString();
	}
}
