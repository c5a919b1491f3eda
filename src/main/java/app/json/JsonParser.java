package app.json;

import org.json.JSONTokener;

/**
 * Reads JSON text; a JsonObject is made from it.
 */
public class JsonParser extends JSONTokener {

    public JsonParser(String text) {
        super(text);
    }
}
