package app.storage;

import android.database.sqlite.SQLiteDatabase;

import app.synevel.data.Synevel;
import app.core.client.engine.service.store.synevel.data.records.SizedRecord;
import app.store.RecordInfo;

public class DataStoreAdapter
        implements RecordInfo {

    public DataStoreAdapter(final SQLiteDatabase db, final Synevel store) {
        this.database = db;
        // The store field holds a SizedRecord wrapping the Synevel, not the argument itself.
        this.store = new SizedRecord(store);
    }

    public final SQLiteDatabase database;
    public final Synevel store;
}
