/*
 * Keeps sale analytics in the SQLite table sale_analytics. Each record's date string is turned
 * into epoch milliseconds on write and back into a string on read, both through ALApp's shared
 * date format. saveAnalytics writes a whole batch in one transaction, clear empties the table, and
 * getAnalytics returns the row matching a company, direction and product, or null. Database
 * handles come from the inherited databaseManager and are passed to closeResources after each
 * operation.
 */
package app.analytics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.BaseDao;
import app.database.DatabaseHelper;

import com.mirabex.al_classes.types.Mobi_SaleAnalytics;
import com.mirabex.mirabex.ALApp;

import java.text.ParseException;
import java.util.Collection;
import java.util.Date;

public class SqliteSaleAnalytics extends BaseDao implements SaleAnalyticsDao {
    public SqliteSaleAnalytics() {
        // The tag is passed with every request for a database handle and identifies this DAO
        // there.
        logTag = SqliteSaleAnalytics.class.getSimpleName();
    }

    /**
     * Rebuilds a record from the current cursor row; Sale_LastDate is stored as milliseconds, so
     * formatting it with the same date format that saveAnalytics parsed with gives back a string
     * in the saved format.
     */
    private Mobi_SaleAnalytics readAnalytics(Cursor c) {
        long tm = c.getLong(c.getColumnIndex("Sale_LastDate"));
        String dateStr = ALApp.getDateFormat().format(new Date(tm));
        return new Mobi_SaleAnalytics(c.getInt(c.getColumnIndex("Comp_id")),
                c.getInt(c.getColumnIndex("ComDirection_id")),
                c.getInt(c.getColumnIndex("Product_id")), dateStr,
                c.getDouble(c.getColumnIndex("Sale_Qty")));
    }

    @Override
    public boolean saveAnalytics(Collection<Mobi_SaleAnalytics> data) {
        SQLiteDatabase db = databaseManager.getWritableDb(logTag);
        try {
            // All items share one transaction, so the batch is marked successful only after every
            // item's date has parsed.
            db.beginTransaction();
            for (Mobi_SaleAnalytics item : data) {
                ContentValues cv = new ContentValues();
                cv.put("Comp_id", item.Comp_Id);
                cv.put("ComDirection_id", item.ComDirection_Id);
                cv.put("Product_id", item.Product_Id);
                // A date string the format cannot parse throws ParseException, which jumps to the
                // catch before setTransactionSuccessful and makes the method return false.
                Date last = ALApp.getDateFormat().parse(item.Sale_LastDate);
                cv.put("Sale_LastDate", last.getTime());
                cv.put("Sale_Qty", item.Sale_Qty);
                // With CONFLICT_REPLACE, a row that collides with an existing one under the
                // table's constraints replaces it instead of failing.
                db.insertWithOnConflict("sale_analytics", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (ParseException e) {
            logError(e);
            return false;
        } finally {
            closeResources(null, db);
        }
        return true;
    }

    @Override
    public void clear() {
        SQLiteDatabase db = databaseManager.getWritableDb(logTag);
        try {
            // A null where-clause deletes every row in sale_analytics.
            db.delete("sale_analytics", null, null);
        } finally {
            closeResources(null, db);
        }
    }

    @Override
    public Mobi_SaleAnalytics getAnalytics(int custId, int direction_id, int product_id) {
        SQLiteDatabase db = databaseManager.getReadableDb(logTag);
        Cursor c = null;
        Mobi_SaleAnalytics res = null;
        String selection = "Comp_id = ? AND ComDirection_id = ? AND Product_id = ?";
        // The three ids are bound as string arguments to the placeholders rather than concatenated
        // into the selection.
        String[] args = new String[]{String.valueOf(custId), String.valueOf(direction_id), String.valueOf(product_id)};
        try {
            c = db.query("sale_analytics", null, selection, args, null, null, null, null);
            // Only the first matching row is read; when none matches, res stays null and null is
            // returned.
            if (c.moveToNext()) {
                res = readAnalytics(c);
            }
        } finally {
            closeResources(c, db);
        }
        return res;
    }

}
