/*
 * Forwards each SupportSQLiteProgram call to a wrapped Android SQLiteProgram, so code written
 * against the support interface can bind arguments to a framework-compiled statement; the class
 * holds no state of its own beyond that one reference.
 */
package androidx.sqlite.db.framework;

import androidx.sqlite.db.SupportSQLiteProgram;

import android.database.sqlite.SQLiteProgram;

/**
 * Adapts an Android SQLiteProgram to SqlBinder. Every call is passed through unchanged, so bind
 * indexes stay 1-based, as SQLite requires.
 */
class SQLiteProgramBinder implements SupportSQLiteProgram {
    /**
     * The framework program that every method delegates to; it is set once in the constructor and
     * never replaced.
     */
    private final SQLiteProgram statement;

    SQLiteProgramBinder(SQLiteProgram statement) {
        this.statement = statement;
    }

    @Override
    public void bindLong(int bindIndex, long value) {
        statement.bindLong(bindIndex, value);
    }

    @Override
    public void bindBlob(int bindIndex, byte[] value) {
        statement.bindBlob(bindIndex, value);
    }

    @Override
    public void close() {
        statement.close();
    }

    @Override
    public void bindString(int bindIndex, String value) {
        statement.bindString(bindIndex, value);
    }

    @Override
    public void bindNull(int bindIndex) {
        statement.bindNull(bindIndex);
    }

    @Override
    public void bindDouble(int bindIndex, double value) {
        statement.bindDouble(bindIndex, value);
    }

    /**
     * Resets every bound value on the wrapped program so it can be rebound before reuse.
     */
    @Override
    public void clearBindings() {
        statement.clearBindings();
    }
}
