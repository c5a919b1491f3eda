/*
 * Opens a SQLite database named from a directory string and a file name. When the file is first
 * created, it builds the schema from the descriptors in list order: each descriptor's create
 * statement, then its optional follow-up statements. Version changes in either direction leave the
 * schema as it is.
 */
package app.data.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.database.DatabaseContextWrapper;
import app.database.DbDescriptor;
import image.header.StringUtils2;

import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
	public final String TAG = DatabaseHelper.class.getSimpleName() ;
	public final List<DbDescriptor> descriptorList ;
	public final String dbName ;
	public final String sdir ;

	/**
	 * @param context Context
	 * @param sdir String
	 * @param dbName String
	 * @param descriptorList List of DbDescriptor
	 * @param dbVersion int
	 */
	public DatabaseHelper(final Context context, final String sdir, final String dbName,
			final List<DbDescriptor> descriptorList, final int dbVersion) {
		super(new DatabaseContextWrapper(context), StringUtils2.concat(sdir, dbName), null, dbVersion) ;
		this.descriptorList = descriptorList ;
		this.dbName = dbName ;
		this.sdir = sdir ;
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * An empty onDowngrade replaces SQLiteOpenHelper's default, which throws when the stored
	 * version is above dbVersion; here only the stored version number changes.
	 */
	@Override
	public void onDowngrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		for (final DbDescriptor desc: descriptorList) {
			final String tableName = desc.name ;
			// location holds the create statement, and it runs before the statements in files so
			// they act on a table that already exists.
			final String createStmt = desc.location ;
			db.execSQL(createStmt) ;
			final List<String> inits = desc.files ;
			if (inits != null) {
				for (final String sql: inits)
					db.execSQL(sql) ;
			}
		}
	}
}
