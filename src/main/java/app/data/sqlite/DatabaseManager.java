package app.data.sqlite;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {
	public static DatabaseManager instance;
	public static DatabaseHelper helper ;

	public SQLiteDatabase database ;
	public int refCount ;

	/**
	 * @param helper NotificationDatabaseHelper
	 * @return DatabaseManager
	 */
	public static synchronized DatabaseManager getInstance(final NotificationDatabaseHelper helper) {
		// Only the helper from the first call is kept. Helpers passed on later calls are ignored.
		if (instance == null) {
			instance = new DatabaseManager() ;
			DatabaseManager.helper = helper ;
		}

		return instance ;
	}

	/**
	 * Decrement the counter and close the database if zero.
	 */
	public synchronized void release() {
		// Every open() must be matched by exactly one release(). The database closes when the
		// count reaches zero.
		if (--refCount == 0) database.close();
	}

	/**
	 * Increment the counter, opening the database on first use.
	 * @return SQLiteDatabase
	 */
	public synchronized SQLiteDatabase open() {
		// Only the first open fetches the database. Later callers share the same handle until all
		// of them release it.
		if (++refCount == 1) {
			database = helper.getWritableDatabase();
		}
		return database;
	}
}
