/*
 * An empty public class that declares no fields or methods.
 */
package app.layout.placeholder;

public class Placeholder
{
}
