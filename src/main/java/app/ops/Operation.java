/*
 * Plain holder pairing a name and a string value with an integer index, all public and set by the
 * constructor.
 */
package app.ops;

/** An operation with a value and an index */
public class Operation
{

    public String name;
    public String value;
    public int index;

    public Operation(String name, String value, int index)
    {
        this.name = name;
        this.value = value;
        this.index = index;
    }

    @Override
    public String toString()
    {
        return "Op:'" + name + "' value:'" + value + "' index:" + index;
    }

}
