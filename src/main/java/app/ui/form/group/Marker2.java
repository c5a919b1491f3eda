/*
 * An empty interface; implementing it adds no behavior.
 */
package app.ui.form.group;

public interface Marker2
{
}
