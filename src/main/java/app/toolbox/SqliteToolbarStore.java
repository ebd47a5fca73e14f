/*
 * Persists toolbar layouts in the SQLite table appsettings_toolbox, one row per action, keyed by
 * screen ordinal and type. Items are saved with their list index as pos and read back sorted by
 * pos, so a saved list loads in the same order. After a failure, both the read and the write wait
 * three seconds and try again, stopping early only when the thread is interrupted. loadAllItems is
 * loadItems without the visibility filter.
 */
package app.toolbox;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.BaseDao;

import java.util.ArrayList;
import java.util.List;

import toolbox.ToolboxAdapter;
import toolbox.ToolboxItem;

public class SqliteToolbarStore extends BaseDao implements ToolbarStore {
    @Override
    public List<ToolboxItem> loadItems(ToolboxAdapter.ToolboxScreen screen, int type, boolean visibleOnly) {
        String where = "target = ? AND type = ? ";
        // With visibleOnly set, the clause becomes target = ? AND type = ? AND visible != 0.
        if (visibleOnly) where += " AND " + "visible" + " != 0 ";
        // The screen is matched by its enum ordinal, which is the same value saveItems writes to
        // target.
        String[] whereArgs = {String.valueOf(screen.ordinal()), String.valueOf(type)};

        boolean needRetry = true;
        List<ToolboxItem> result = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Repeats the query until it succeeds.
        do {
            try {
                // A fresh list on each attempt keeps rows from a failed attempt out of the next
                // one.
                result = new ArrayList<>();
                db = databaseManager.getReadableDb(this.logTag);
                cursor = db.query("appsettings_toolbox", null, where, whereArgs, null, null, "pos");
                while (cursor.moveToNext()) {
                    result.add(new ToolboxItem(
                            cursor.getInt(cursor.getColumnIndex("id")),
                            true,
                            cursor.getInt(cursor.getColumnIndex("visible")) != 0
                    ));
                }
                needRetry = false;
            } catch (Exception caught) {
                logError(caught);
            } finally {
                closeResources(cursor, db);
            }
            if (needRetry)
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    logError(e);
                    // Restores the interrupt flag and gives up, returning the list from the last
                    // failed attempt.
                    Thread.currentThread().interrupt();
                    break;
                }
        } while (needRetry);

        return result;
    }

    @Override
    public void saveItems(ToolboxAdapter.ToolboxScreen screen, int type, List<ToolboxItem> items) {
        boolean needRetry = true;
        SQLiteDatabase db = null;
        // Repeats the write until it succeeds.
        do {
            try {
                db = databaseManager.getWritableDb(this.logTag);
                db.beginTransaction();
                for (int i = 0; i < items.size(); i++) {
                    ToolboxItem item = items.get(i);
                    ContentValues g = new ContentValues();
                    g.put("target", screen.ordinal());
                    g.put("type", type);
                    g.put("id", item.action.ordinal());
                    // The list index becomes pos. For example, items [A, B, C] get pos 0, 1, 2,
                    // and loadItems sorts on that.
                    g.put("pos", i);
                    g.put("visible", item.visible ? 1 : 0);
                    db.insertWithOnConflict("appsettings_toolbox", null, g, SQLiteDatabase.CONFLICT_REPLACE);
                }
                db.setTransactionSuccessful();
            } catch (Exception caught) {
                logError(caught);
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    logError(e);
                    Thread.currentThread().interrupt();
                    break;
                }
                // The finally block still closes the connection before the loop condition starts
                // another attempt.
                continue;
            } finally {
                closeResources(null, db);
            }
            needRetry = false;
        } while (needRetry);

        if (needRetry)
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                logError(e);
            }
    }

    @Override
    public List<ToolboxItem> loadAllItems(ToolboxAdapter.ToolboxScreen screen, int type) {
        return loadItems(screen, type, false);
    }
}
