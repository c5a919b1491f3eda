/*
 * Reads a Properties file, named by the caller, from the app's private file storage.
 */
package app.connect;

import android.content.Context;

import java.io.BufferedInputStream;
import java.util.Properties;

public class PropertiesLoader
{

	public final Context context;


	public PropertiesLoader(Context activity)
	{
		this.context = activity;
	}

	public final Properties loadProperties(String fileName)
	{
		Properties properties = new Properties();
        // A missing file or a parse error is swallowed, so the caller gets an empty or partly
        // filled Properties rather than an exception; the finally block closes the stream once it
        // has been opened.
        try
        {
    		BufferedInputStream inputStream = new BufferedInputStream(context.openFileInput(fileName));
    		try
    		{
                properties.load(inputStream);
    		}
    		finally
    		{
                inputStream.close();
    		}
        }
        catch (Exception e)
        {
        }

        return properties;
	}
}
