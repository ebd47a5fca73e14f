/*
 * Runs a Room shared statement for one value: executeWith acquires the statement, lets the
 * subclass bind the value, executes it, and releases it in finally even when binding or execution
 * throws.
 */
package app.sqlite;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.RoomDatabase;

public abstract class StatementExecutor<T> extends androidx.room.SharedSQLiteStatement {

    protected abstract void bind(SupportSQLiteStatement stmt, T value);

    public StatementExecutor(RoomDatabase db) {
        super(db);
    }

    public final void executeWith(T value) {
        SupportSQLiteStatement stmt = acquire();
        try {
            bind(stmt, value);
            stmt.execute();
        } finally {
            release(stmt);
        }
    }

}
