package app.session.engine.values;

/** A value with the key it belongs to, such as the parsed content of an external event and its source id. */
public class KeyedValue
{
    public final String key;
    public final Object value;

    public KeyedValue(String key, Object value)
    {
        this.key = key;
        this.value = value;
    }
}
