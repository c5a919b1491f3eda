/*
 * Holds an Android Context in a final field set once at construction.
 */
package app.connect;

import android.content.Context;

public class AppContextHolder
{
    public final Context context;

    public AppContextHolder( Context context )
    {
        this.context = context;
    }
}
