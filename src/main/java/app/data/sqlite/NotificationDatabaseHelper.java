/*
 * Fixes the file name "MN" for the notification database and supplies either caller-given
 * descriptors or a single SynevelNotification table at version 16.
 */
package app.data.sqlite;

import android.content.Context;

import app.database.DbDescriptor;
import image.header.StringUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * For 'SynevelNotification' table.
 */
public class NotificationDatabaseHelper extends DatabaseHelper {
	public NotificationDatabaseHelper(final Context context, final List<DbDescriptor> descriptorList,
			final int dbVersion) {
		// The directory part is built by StringUtils2.concatNumber from the "data_V" prefix and
		// dbVersion.
		super(context, StringUtils2.concatNumber("data_V", dbVersion), "MN", descriptorList, dbVersion) ;
	}

	/**
	 * Uses a fixed version of 16 and a single SynevelNotification table.
	 */
	public NotificationDatabaseHelper(final Context context) {
		// The create statement uses IF NOT EXISTS, so running it on a file that already holds the
		// table does nothing.
		super(context,
				"data_V16",
				"MN",
				new ArrayList<DbDescriptor>(Collections.singletonList(new DbDescriptor(
					"SynevelNotification",
					"CREATE TABLE IF NOT EXISTS SynevelNotification (synevelUID INTEGER PRIMARY KEY, syncPrio INTEGER,  isDeleteNotification INTEGER, isValid INTEGER, useRingtone INTEGER, isForNotificationCenter INTEGER, compressedData BLOB)"))),
				16) ;
	}
}
