package app.sqlite;

import app.sqlitedb.SqlStatement;

import androidx.room.RoomDatabase;

public abstract class StatementExecutor<T> extends StatementBase {

    protected abstract void bind(SqlStatement stmt, T value);

    public StatementExecutor(RoomDatabase db) {
        super(db);
    }

    /**
     * Releasing in finally returns the statement even when bind or execute throws, so a failed
     * write never keeps it.
     */
    public final void executeWith(T value) {
        SqlStatement stmt = acquire();
        try {
            bind(stmt, value);
            stmt.execute();
        } finally {
            release(stmt);
        }
    }

}
