/*
 * Stores debts in SQLite through the databaseManager inherited from BaseDao, reading and writing
 * the debts table and reading payment rows from DebtsWithPaid. Each method opens its own database
 * handle and hands it to closeResources in a finally block, so no handle is held between calls.
 * The two read paths retry a failed query up to ten times and return an empty list if every
 * attempt fails, while writes are not retried. findPayments delegates to findPaymentsFiltered,
 * which turns the criteria that are set into a parameterised WHERE clause for the shared
 * queryPayments loop.
 */
package app.debts;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.common.AppLogger;
import app.database.BaseDao;

import com.mirabex.al_classes.types.Mobi_Debts;
import com.mirabex.mirabex.debts.DebtsPayments;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;

public class SqliteDebtsDao extends BaseDao implements DebtsDao {

    /**
     * Copies the cursor's current row into a new DebtsPayments without moving the cursor; columns
     * are looked up by name, and the Currency_Short_Name column fills the Currency_ShortName
     * field.
     */
    @SuppressLint("Range")
    private DebtsPayments readPayment(Cursor cursor) {
        DebtsPayments payment = new DebtsPayments();
        payment.Comp_Id = cursor.getInt(cursor.getColumnIndex("Comp_Id"));
        payment.ComDirection_Id = cursor.getInt(cursor.getColumnIndex("ComDirection_Id"));
        payment.Date_Doc = cursor.getString(cursor.getColumnIndex("Date_Doc"));
        payment.DocNumber = cursor.getString(cursor.getColumnIndex("DocNumber"));
        payment.Date_ToPayment = cursor.getString(cursor.getColumnIndex("Date_ToPayment"));
        payment.Days_Overdue = cursor.getInt(cursor.getColumnIndex("Days_Overdue"));
        payment.OverdueDepth_Id = cursor.getInt(cursor.getColumnIndex("OverdueDepth_Id"));
        payment.Saldo = cursor.getDouble(cursor.getColumnIndex("Saldo"));
        payment.Saldo1 = cursor.getDouble(cursor.getColumnIndex("Saldo1"));
        payment.TypeDebt_Id = cursor.getInt(cursor.getColumnIndex("TypeDebt_Id"));
        payment.Comp_Name = cursor.getString(cursor.getColumnIndex("Comp_Name"));
        payment.ComDirection_Name = cursor.getString(cursor.getColumnIndex("ComDirection_Name"));
        payment.Currency_Id = cursor.getInt(cursor.getColumnIndex("Currency_Id"));
        payment.Currency_ShortName = cursor.getString(cursor.getColumnIndex("Currency_Short_Name"));

        // A NULL Paid counts as nothing paid, so Debt is then Saldo + Saldo1; for example Saldo
        // 100, Saldo1 20 and NULL Paid give Debt 120, while Paid 50 gives 70.
        if (cursor.isNull(cursor.getColumnIndex("Paid"))) {
            payment.Paid = 0.0;
        } else {
            payment.Paid = cursor.getDouble(cursor.getColumnIndex("Paid"));
        }
        payment.Debt = payment.Saldo + payment.Saldo1 - payment.Paid;
        return payment;
    }

    /**
     * Copies the current debts row into a new Mobi_Debts; unlike readPayment it reads no names and
     * computes no Paid or Debt.
     */
    @SuppressLint("Range")
    private Mobi_Debts readDebt(Cursor cursor) {
        Mobi_Debts debt = new Mobi_Debts();
        debt.Comp_Id = cursor.getInt(cursor.getColumnIndex("Comp_Id"));
        debt.ComDirection_Id = cursor.getInt(cursor.getColumnIndex("ComDirection_Id"));
        debt.Date_Doc = cursor.getString(cursor.getColumnIndex("Date_Doc"));
        debt.DocNumber = cursor.getString(cursor.getColumnIndex("DocNumber"));
        debt.Date_ToPayment = cursor.getString(cursor.getColumnIndex("Date_ToPayment"));
        debt.Days_Overdue = cursor.getInt(cursor.getColumnIndex("Days_Overdue"));
        debt.OverdueDepth_Id = cursor.getInt(cursor.getColumnIndex("OverdueDepth_Id"));
        debt.Saldo = cursor.getDouble(cursor.getColumnIndex("Saldo"));
        debt.Saldo1 = cursor.getDouble(cursor.getColumnIndex("Saldo1"));
        debt.TypeDebt_Id = cursor.getInt(cursor.getColumnIndex("TypeDebt_Id"));
        debt.Currency_Id = cursor.getInt(cursor.getColumnIndex("Currency_Id"));
        return debt;
    }

    /**
     * Maps every row that matches where through readPayment; a null where returns all rows, and
     * args must hold one value per placeholder in the same order.
     */
    private List<DebtsPayments> queryPayments(String where, String[] args) {
        List<DebtsPayments> payments = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        boolean readed = false;
        int attempts = 0;
        // At most 10 attempts, as in getDebts; after the last failure the list is empty.
        while (!readed && attempts < 10) {
            attempts++;
            try {
                db = databaseManager.getReadableDb(logTag);
                cursor = db.query("DebtsWithPaid", null, where, args, null, null, null, null);
                while (cursor.moveToNext()) {
                    payments.add(readPayment(cursor));
                }
            } catch (Exception e) {
                AppLogger.logWithThrowable(logTag, Level.ERROR, e);
                // Drops rows read before the failure so that the retry does not add them a second
                // time.
                payments.clear();
                // continue skips the success flag, but the finally block still closes this
                // attempt's cursor and handle before the next attempt starts.
                continue;
            } finally {
                closeResources(cursor, db);
            }
            readed = true;
        }
        return payments;
    }

    /**
     * Returns every debts row that matches both ids exactly; failCounter grows only on failed
     * attempts, so ten failures end the loop with an empty list.
     */
    @Override
    public List<Mobi_Debts> getDebts(int Comp_Id, int ComDirection_Id) {
        List<Mobi_Debts> debts = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        boolean readed = false;
        int failCounter = 0;
        while (!readed && failCounter < 10) {
            try {
                db = databaseManager.getReadableDb(logTag);
                String where = "Comp_Id = ? AND ComDirection_Id = ? ";
                String[] args = new String[]
                        {
                                String.valueOf(Comp_Id),
                                String.valueOf(ComDirection_Id)
                        };
                cursor = db.query("debts", null, where, args, null, null, null, null);
                while (cursor.moveToNext()) {
                    debts.add(readDebt(cursor));
                }
                readed = true;
            } catch (Exception e) {
                AppLogger.logWithThrowable(logTag, Level.ERROR, e);
                debts.clear();
            } finally {
                closeResources(cursor, db);
            }
            if (!readed) {
                failCounter++;
            }
        }
        return debts;
    }

    /**
     * Inserts all the given debts in one transaction and returns true, or logs the error and
     * returns false if any insert throws; an empty list still returns true. getWritableDb is
     * called outside the try, so an exception there reaches the caller.
     */
    @Override
    public boolean saveDebts(List<Mobi_Debts> debts) {
        SQLiteDatabase database = databaseManager.getWritableDb(logTag);
        try {
            database.beginTransaction();
            for (Mobi_Debts debt : debts) {
                ContentValues values = new ContentValues();
                values.put("Comp_Id", debt.Comp_Id);
                values.put("ComDirection_Id", debt.ComDirection_Id);
                values.put("Date_Doc", debt.Date_Doc);
                values.put("Date_ToPayment", debt.Date_ToPayment);
                values.put("Days_Overdue", debt.Days_Overdue);
                values.put("DocNumber", debt.DocNumber);
                values.put("OverdueDepth_Id", debt.OverdueDepth_Id);
                values.put("Saldo", debt.Saldo);
                values.put("Saldo1", debt.Saldo1);
                values.put("TypeDebt_Id", debt.TypeDebt_Id);
                values.put("Currency_Id", debt.Currency_Id);
                // With CONFLICT_REPLACE, a row that breaks a uniqueness constraint of the debts
                // table replaces the existing row instead of failing, so saving the same debts
                // again overwrites them.
                database.insertWithOnConflict(
                        "debts",
                        null,
                        values,
                        SQLiteDatabase.CONFLICT_REPLACE
                );
            }
            // Reached only after every insert has succeeded; an exception skips it, so the
            // transaction is never marked successful.
            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            logError(e);
            return false;
        } finally {
            closeResources(null, database);
        }
    }

    /**
     * Deletes every row of the debts table in a single call with no retry; any exception
     * propagates once the handle is closed.
     */
    @Override
    public void clear() {
        SQLiteDatabase database = databaseManager.getWritableDb(logTag);
        try {
            database.delete("debts", null, null);
        } finally {
            closeResources(null, database);
        }
    }

    /**
     * Treats -1 for an id and a null or empty string as no criterion. Set criteria are joined with
     * AND in a fixed order, and args grows in the same order as the placeholders. With nothing
     * set, conditions stays null and every payment row is returned.
     */
    @Override
    public List<DebtsPayments> findPaymentsFiltered(int compId, int comDirectionId, String dateDoc, String docNumber, int currencyId, String filterText) {
        String conditions = null;
        ArrayList<String> args = new ArrayList<>();

        if (compId != -1) {
            //use compId
            conditions = "Comp_Id = ? ";
            args.add(String.valueOf(compId));
        }

        if (comDirectionId != -1) {
            if (TextUtils.isEmpty(conditions)) {
                //empty compId
                conditions = "ComDirection_Id = ? ";
                args.add(String.valueOf(comDirectionId));
            } else {
                // use comDirection
                conditions = conditions + " AND ComDirection_Id = ? ";
                args.add(String.valueOf(comDirectionId));
            }
        }

        if (!TextUtils.isEmpty(dateDoc)) {
            if (TextUtils.isEmpty(conditions)) {
                //empty compId//comDirection
                conditions = "IFNULL(Date_Doc,'') = ? ";
                args.add(dateDoc);
            } else {
                // use dateDoc
                conditions = conditions + " AND IFNULL(Date_Doc,'') = ? ";
                args.add(dateDoc);
            }
        }

        if (!TextUtils.isEmpty(docNumber)) {
            if (TextUtils.isEmpty(conditions)) {
                //empty compId//comDirection/Date
                conditions = "IFNULL(DocNumber,'') = ? ";
                args.add(docNumber);
            } else {
                //query by docNumber
                conditions = conditions + " AND IFNULL(DocNumber,'') = ? ";
                args.add(docNumber);
            }
        }

        if (currencyId != -1) {
            if (TextUtils.isEmpty(conditions)) {
                //empty compId/comDirection/Date/docNumber
                conditions = "Currency_Id = ? ";
                args.add(String.valueOf(currencyId));
            } else {
                //use currency
                conditions = conditions + " AND Currency_Id = ? ";
                args.add(String.valueOf(currencyId));
            }
        }

        if (!TextUtils.isEmpty(filterText)) {
            // Wrapping the text in % matches it anywhere, so "ab" becomes "%ab%"; any % or _
            // inside filterText also acts as a LIKE wildcard.
            String pattern = "%" + filterText + "%";
            if (TextUtils.isEmpty(conditions)) {
                //empty compId/comDirection/Date/docNumber/currency
                conditions = "Comp_Name LIKE ?  OR DocNumber LIKE ?  OR  IFNULL(Date_Doc,'') LIKE ? ";
            } else {
                // append to the existing conditions
                conditions = conditions + " AND (Comp_Name LIKE ?  OR DocNumber LIKE ?  OR  IFNULL(Date_Doc,'') LIKE ?) ";
            }
            args.add(pattern);
            args.add(pattern);
            args.add(pattern);
        }
        // For example compId 5, comDirectionId -1, an empty date and number, currencyId -1 and
        // filterText "ab" give "Comp_Id = ?  AND (Comp_Name LIKE ? ...)" with args ["5", "%ab%",
        // "%ab%", "%ab%"].
        return queryPayments(conditions, args.toArray(new String[0]));
    }

    /**
     * Runs the same lookup without a text filter: passing null makes findPaymentsFiltered skip the
     * LIKE clause.
     */
    @Override
    public List<DebtsPayments> findPayments(int compId, int comDirectionId, String dateDoc, String docNumber, int currencyId) {
        return findPaymentsFiltered(compId, comDirectionId, dateDoc, docNumber, currencyId, null);
    }
}
