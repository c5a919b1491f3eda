/*
 * Pairs a database connection with a mutable namespace string taken from the preferenceName
 * argument.
 */
package app.storage;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseHandle
{
	public String namespace;
	public final SQLiteDatabase database;
	
	public DatabaseHandle(
			final SQLiteDatabase database,
			final String preferenceName)
	{
		this.namespace = preferenceName;
		this.database = database;
	}
}
