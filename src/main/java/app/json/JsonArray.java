package app.json;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSON array over org.json.
 */
public class JsonArray {

    public final JSONArray array;

    public JsonArray(JSONArray array) {
        this.array = array;
    }

    public int length() {
        return array.length();
    }

    /** The element at the index; null past the end, so that JsonObject.NULL.equals() tells both. */
    public Object get(int index) {
        return array.opt(index);
    }

    public String getString(int index) throws JSONException {
        return array.getString(index);
    }

    public JsonObject getObject(int index) throws JSONException {
        return new JsonObject(array.getJSONObject(index));
    }

    @Override
    public String toString() {
        return array.toString();
    }
}
