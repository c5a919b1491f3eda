package app.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object over org.json. Missing or mistyped members throw JSONException.
 */
public class JsonObject {

    /** The JSON null value; it also equals Java null. */
    public static final Object NULL = JSONObject.NULL;

    public final JSONObject object;

    public JsonObject(JsonParser parser) throws JSONException {
        this(new JSONObject(parser));
    }

    public JsonObject(JSONObject object) {
        this.object = object;
    }

    public JsonArray getArray(String name) throws JSONException {
        return new JsonArray(object.getJSONArray(name));
    }

    public JsonObject getObject(String name) throws JSONException {
        return new JsonObject(object.getJSONObject(name));
    }

    public String getString(String name) throws JSONException {
        return object.getString(name);
    }

    public int getInt(String name) throws JSONException {
        return object.getInt(name);
    }

    public double getDouble(String name) throws JSONException {
        return object.getDouble(name);
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
