/*
 * Unchecked exception the JSON parser throws when input is not well formed.
 */
package json.parse;

public class JsonParseException extends RuntimeException {

	public JsonParseException(String str) {
		super(str);
	}

}
