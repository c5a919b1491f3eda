/*
 * Stores and reads custom icon blobs, keyed by a short icon id, in the CustomIcons table of a
 * database passed in at construction. getCustomIconIds collects every stored id into a primitive
 * array. setCustomIcon first checks whether a row for the id exists and then deletes, updates or
 * inserts, depending on that check and on whether the new data is null. The private static helpers
 * build the SQL text, the id match clause and the ContentValues that both write paths use.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CustomIconTable
{
	/**
	 * The connection is only borrowed, and nothing in this class closes it.
	 */
	public final SQLiteDatabase database;

	public CustomIconTable(final SQLiteDatabase database)
	{
		this.database = database;
	}

	public short[] getCustomIconIds()
	{
		final SQLiteDatabase database = this.database;
		// The query has no placeholders, so the argument array is empty.
		final Cursor cursor = database.rawQuery(getSQLIconIdAll(), new String[0]);

		// The row count is not read up front, so ids are gathered in a boxed list and copied into
		// a short array afterwards.
		final List<Short> result=new ArrayList<>();
		try
		{
			while(cursor.moveToNext())
				result.add(new Short(cursor.getShort(0)));
		}
		finally
		{
			// Closing in finally releases the cursor even when reading a row throws.
			cursor.close();
		}

		// An empty table gives a zero-length array rather than null.
		short[] resultArray = new short[result.size()];
		{
			int i = 0;
			for(final Short iconId : result)
				resultArray[i++] = iconId.shortValue();
		}
		return resultArray;
	}

	/**
	 * Outcomes: row present with data updates the value, row present with null deletes it, row
	 * absent with data inserts it, and row absent with null does nothing; for example
	 * setCustomIcon(null, 7) with no row 7 leaves the table unchanged.
	 */
	public void setCustomIcon(final byte[] iconData,
			final short customIconId) throws Exception
	{
		final SQLiteDatabase database = this.database;

		//check if icon exists
		final Cursor c = database.rawQuery(
				getSQLSelectIconValueById(),
				new String[]{String.valueOf(customIconId)});
		boolean entryExists = false;
		try
		{
			// Only the presence of a row matters here; the value column is never read.
			if(c.moveToFirst())
				entryExists = true;
		}finally{
			c.close();
		}

		if(entryExists)
		{
			//remove the icon if the update is null
			if(iconData == null)
			{
				final String[] arg = new String[]{String.valueOf(customIconId)};
				database.delete(TABLE_NAME, matchId(), arg);
			}
			else
			{
				//update the content
				final ContentValues values = new ContentValues();
				try
				{
					copyValuesIconUpdateFrom(//
							iconData,
							values);
					final String[] arg = new String[]{String.valueOf(customIconId)};
					// Only the value column is written, so the id and primary key stay as they
					// are.
					database.update(//
							TABLE_NAME,
							values,
							matchId(),
							arg);
				}
				finally
				{
					values.clear();
				}
			}
		}
		else
		{
			//don't insert new when new value is `null`
			if(iconData != null)
			{
				final ContentValues values = new ContentValues();
				try
				{
					copyValuesIconInsertFrom(//
							customIconId,
							iconData,
							values);
					// insertOrThrow raises on failure instead of returning -1, so the error leaves
					// through the method's throws clause.
					database.insertOrThrow(//
							TABLE_NAME,
							null,
							values);
				}
				finally
				{
					values.clear();
				}
			}
		}
	}

	//sqlite table constants (for custom icons)
	private static final String TABLE_NAME = "CustomIcons";

	/**
	 * These names must match the CustomIcons CREATE TABLE statement in SqliteDataStore
	 * (customIconID INTEGER PRIMARY KEY, value BLOB).
	 */
	private interface Columns{
		String 		ID        = "customIconID";
		String 	  ICON        = "value";
	}

	/**
	 * Produces "SELECT value FROM CustomIcons WHERE customIconID = ?"; the trailing empty append
	 * adds nothing.
	 */
	private static String getSQLSelectIconValueById()
	{
		final StringBuilder buffer = new StringBuilder();
		buffer
			.append("SELECT ")
			.append(Columns.ICON)
			.append(" FROM ")
			.append(TABLE_NAME)
			.append(" WHERE ")
				.append(Columns.ID)
				.append(" = ?")
			.append("")
			;

		return buffer.toString();
	}

	private static String getSQLIconIdAll()
	{
		final StringBuilder buffer = new StringBuilder();
		buffer
			.append("SELECT ")
			.append(Columns.ID)
			.append(" FROM ")
			.append(TABLE_NAME)
			.append("")
			;

		return buffer.toString();
	}

	private static void copyValuesIconInsertFrom(
			final int customIconID,
			final byte[] iconContent,
			//---output---
			final ContentValues values)
	{
		values.put(
				Columns.ID,
				Integer.valueOf(customIconID));
		values.put(
				Columns.ICON,
				iconContent);
	}

	private static void copyValuesIconUpdateFrom(
			final byte[] iconContent,
			//---output---
			final ContentValues values)
	{
		values.put(
				Columns.ICON,
				iconContent);
	}

	/**
	 * Yields "customIconID = ?", which serves as the where clause for delete and update with the
	 * id as its single bound argument.
	 */
	private static String matchId()
	{
		final StringBuilder buffer = new StringBuilder();
		buffer
			.append(Columns.ID)
			.append(" = ?");
		return buffer.toString();
	}
}
