/*
 * Rebuilds the MasterdataAck table under a new schema in four ordered steps: rename, create, copy,
 * drop. The old timestamp column moves to newTimestamp, and oldTimestamp takes its default of 0.
 * Duplicate poolId and poolGroup pairs would fail the new primary key during the copy.
 */
package app.storage;

import android.database.sqlite.SQLiteDatabase;

public class MasterdataAckMigration {
    public MasterdataAckMigration(SQLiteDatabase database) {
        this.database = database;
    }

    public void migrateMasterdataAck() throws Exception {
        database.execSQL("ALTER TABLE MasterdataAck RENAME TO MasterdataAckTmp");
        database.execSQL("CREATE TABLE IF NOT EXISTS MasterdataAck (poolId INTEGER, poolGroup TEXT, oldTimestamp INTEGER DEFAULT 0, newTimestamp INTEGER, needsAck INTEGER, PRIMARY KEY(poolId, poolGroup))");
        database.execSQL("INSERT INTO MasterdataAck (poolId, poolGroup, newTimestamp, needsAck) SELECT poolId, poolGroup, timestamp, needsAck FROM MasterdataAckTmp");
        database.execSQL("DROP TABLE MasterdataAckTmp");
    }

    public final SQLiteDatabase database;
}
