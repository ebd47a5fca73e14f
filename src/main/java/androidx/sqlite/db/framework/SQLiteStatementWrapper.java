/*
 * Extends the binder with the SupportSQLiteStatement execute and query calls, each passed straight
 * to the same framework statement that the inherited bind methods use, so arguments bound through
 * the superclass apply to these calls.
 */
package androidx.sqlite.db.framework;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.sqlite.SQLiteStatement;

/**
 * Keeps a second, SQLiteStatement-typed reference because the execute calls exist on that subclass
 * but not on SQLiteProgram.
 */
class SQLiteStatementWrapper extends SQLiteProgramBinder implements SupportSQLiteStatement {
    private final SQLiteStatement statement2;

    SQLiteStatementWrapper(SQLiteStatement statement) {
        // Handing the statement to the superclass makes bindings and close act on this same
        // object.
        super(statement);
        this.statement2 = statement;
    }

    @Override
    public long executeInsert() {
        return statement2.executeInsert();
    }

    @Override
    public int executeUpdateDelete() {
        return statement2.executeUpdateDelete();
    }

    @Override
    public void execute() {
        statement2.execute();
    }

    @Override
    public long simpleQueryForLong() {
        return statement2.simpleQueryForLong();
    }

    @Override
    public String simpleQueryForString() {
        return statement2.simpleQueryForString();
    }
}
