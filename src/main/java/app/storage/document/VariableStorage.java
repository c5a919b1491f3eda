package app.storage.document;

import android.database.sqlite.SQLiteDatabase;

import app.core.client.data.store.db.source.model.record.Movelet;
import app.protocol.message.Synevel;
import survey.model.Variable;

/**
 * Keeps its own Synevel built from the given one, not the caller's instance.
 */
public class VariableStorage implements Variable {
    public final SQLiteDatabase database;
    public final Movelet variableData;

    public VariableStorage(SQLiteDatabase database, Synevel move) {
        this.database = database;
        this.variableData = new Movelet(move);
    }
}
