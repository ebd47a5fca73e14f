/*
 * Keeps currency records in the SQLite table "currencies" and maps each row to a URefsCurrency
 * through one shared reader. replaceAll empties the table and inserts the given list inside a
 * single transaction. The two read methods open a readable database, run their query, and repeat
 * the whole attempt up to ten times when an exception is thrown. Every failure is logged and not
 * rethrown, so callers only see the default result.
 */
package app.currency;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.BaseDao;
import app.database.DatabaseHelper;

import com.mirabex.al_classes.types.URefsCurrency;

import java.util.ArrayList;
import java.util.List;

public class SqliteCurrencyStore extends BaseDao implements CurrencyStore {

    /**
     * Copies the current cursor row into a new object; the Currency_ShortName field comes from the
     * column Currency_Short_Name. The Range suppression covers getColumnIndex, which returns -1
     * for a missing column.
     */
    @SuppressLint("Range")
    private URefsCurrency readCurrency(Cursor cursor) {
        URefsCurrency uRefsCurrency = new URefsCurrency();
        uRefsCurrency.Currency_Id = cursor.getInt(cursor.getColumnIndex("Currency_Id"));
        uRefsCurrency.Currency_Code = cursor.getString(cursor.getColumnIndex("Currency_Code"));
        uRefsCurrency.Currency_Name = cursor.getString(cursor.getColumnIndex("Currency_Name"));
        uRefsCurrency.Currency_ShortName = cursor.getString(cursor.getColumnIndex("Currency_Short_Name"));
        return uRefsCurrency;
    }

    @Override
    public void replaceAll(List<URefsCurrency> currencies) {
        SQLiteDatabase db = databaseManager.getWritableDb(logTag);

        try {
            // The delete and all inserts share one transaction, and only setTransactionSuccessful
            // marks them for commit, so an exception part-way through skips that call.
            db.beginTransaction();
            db.delete("currencies", null, null);

            for (URefsCurrency currency : currencies) {
                ContentValues values = new ContentValues();
                values.put("Currency_Id", currency.Currency_Id);
                values.put("Currency_Code", currency.Currency_Code);
                values.put("Currency_Name", currency.Currency_Name);
                values.put("Currency_Short_Name", currency.Currency_ShortName);
                // CONFLICT_REPLACE makes a row that clashes with a unique constraint replace the
                // stored one instead of aborting the insert.
                db.insertWithOnConflict("currencies", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The exception is logged and swallowed; the caller gets no sign that the replace
            // failed.
            logError(e);
        } finally {
            closeResources(null, db);
        }
    }

    @Override
    public URefsCurrency getCurrency(int currencyId) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        URefsCurrency currency = null;
        String[] selectionArgs = {String.valueOf(currencyId)};
        int cnt = 0;
        boolean isOk = false;

        // isOk becomes true once a query completes without an exception, even when it finds no
        // row, so only exceptions cause another attempt, at most ten in all.
        while (!isOk && cnt < 10) {
            cnt++;

            try {
                db = databaseManager.getReadableDb(logTag);
                cursor = db.query("currencies", null, "Currency_Id = ?", selectionArgs, null, null, null, null);

                // Only the first matching row is read; with no match currency stays null.
                if (cursor.moveToNext()) {
                    currency = readCurrency(cursor);
                }

                isOk = true;
            } catch (Exception e) {
                logError(e);
            } finally {
                closeResources(cursor, db);
            }
        }

        // Null both when no row matches and when all ten attempts threw.
        return currency;
    }

    @Override
    public List<URefsCurrency> getCurrencies() {
        List<URefsCurrency> currencies = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        int cnt = 0;
        boolean isOk = false;

        while (!isOk && cnt < 10) {
            cnt++;

            try {
                db = databaseManager.getReadableDb(logTag);
                cursor = db.query("currencies", null, null, null, null, null, null, null);
                // Clearing at the start of each attempt drops rows added by an earlier attempt
                // that threw, so a retry does not duplicate entries.
                currencies.clear();

                while (cursor.moveToNext()) {
                    URefsCurrency currency = readCurrency(cursor);
                    currencies.add(currency);
                }

                isOk = true;
            } catch (Exception e) {
                logError(e);
            } finally {
                closeResources(cursor, db);
            }
        }

        // Never null; empty when the table has no rows.
        return currencies;
    }
}
