/*
 * Stores payments in the SQLite table payments and reads them back through the view v_payments,
 * which also supplies the company, direction and currency names that readPayment copies into
 * Payment objects. Locally created payments are written with IsSent 0 and later flagged by
 * markSent. Batches loaded through insertPayments are written already flagged, and clear deletes
 * only flagged rows. Most operations take a database from the inherited databaseManager, release
 * it with closeResources in a finally block, and retry up to ten times when an exception is
 * thrown; insertPayments and clear make a single attempt.
 */
package app.payments2;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.database.BaseDao;

import com.mirabex.al_classes.types.Mobi_Payments;
import com.mirabex.mirabex.debts.Payment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Level;

import app.common.AppLogger;

public class PaymentDaoImpl extends BaseDao implements PaymentDao {

    /**
     * Passed to every getWritableDb and getReadableDb call and used as the log tag when a read
     * fails.
     */
    private static final String TAG = "b";

    @Override
    public boolean addPayment(int compId, int comDirectionId, String datePaymentStr, String docNumber, double amount,
                              Mobi_Payments.PaymentType paymentType, String info, int currencyId) {
        // A fresh random UUID becomes Payment_Ident, so each call adds a new unsent row rather
        // than replacing an existing one.
        return insertPayment(UUID.randomUUID().toString(), compId, comDirectionId, datePaymentStr, docNumber,
                amount, paymentType, info, currencyId, false);
    }

    @Override
    public boolean insertPayment(String paymentIdent, int compId, int comDirectionId, String datePaymentStr, String docNumber, double amount, Mobi_Payments.PaymentType paymentType, String info, int currencyId) {
        // Passing false as the last argument is what lets the private overload's retry loop run;
        // true would skip the insert entirely and still report success.
        return insertPayment(paymentIdent, compId, comDirectionId, datePaymentStr, docNumber, amount, paymentType, info, currencyId, false);
    }

    @Override
    public List<Payment> findPaymentsFiltered(int compId, int comDirectionId, String datePaymentStr, String
            docNumber, int currencyId, String filterText) {
        // Each placeholder appended to sql gets its value added to params at the same moment,
        // keeping the positional ? bindings in order.
        List<String> params = new ArrayList<>();
        String sql = null;

        // For the integer criteria -1 means no constraint; for date and document number, null or
        // empty means the same.
        if (compId != -1) {
            sql = "Comp_Id = ? ";
            params.add(String.valueOf(compId));
        }
        if (currencyId != -1) {
            // An empty sql means no condition has been added yet, so this one needs no leading
            // AND.
            if (TextUtils.isEmpty(sql)) {
                sql = "CurrencyId = ? ";
            } else {
                sql = sql + " AND CurrencyId = ? ";
            }
            params.add(String.valueOf(currencyId));
        }
        if (comDirectionId != -1) {
            if (TextUtils.isEmpty(sql)) {
                sql = "ComDirection_Id = ? ";
            } else {
                sql = sql + " AND ComDirection_Id = ? ";
            }
            params.add(String.valueOf(comDirectionId));
        }
        if (!TextUtils.isEmpty(datePaymentStr)) {
            if (TextUtils.isEmpty(sql)) {
                sql = "IFNULL(Date_Doc,'') = ? ";
            } else {
                sql = sql + " AND IFNULL(Date_Doc,'') = ? ";
            }
            params.add(datePaymentStr);
        }
        if (!TextUtils.isEmpty(docNumber)) {
            if (TextUtils.isEmpty(sql)) {
                sql = "IFNULL(DocNumber,'') = ? ";
            } else {
                sql = sql + " AND IFNULL(DocNumber,'') = ? ";
            }
            params.add(docNumber);
        }
        if (!TextUtils.isEmpty(filterText)){
            // Example: filterText "12" gives "%12%", bound three times so a name, document number
            // or date containing 12 matches; any % or _ inside filterText also acts as a wildcard.
            String pattern = "%" + filterText + "%";
            if (TextUtils.isEmpty(sql)) {
                sql = "Comp_Name LIKE ? " +
                        " OR DocNumber LIKE ? " +
                        " OR " + " IFNULL(Date_Doc,'') LIKE ? ";
            } else {
                // Parentheses keep the OR group under the AND conditions. For example, compId 5
                // with filter "a" gives "Comp_Id = ? AND (Comp_Name LIKE ? OR DocNumber LIKE ? OR
                // IFNULL(Date_Doc,'') LIKE ? )" with params 5, %a%, %a%, %a%.
                sql = sql + " AND (" +
                        "Comp_Name LIKE ? " +
                        " OR DocNumber LIKE ? " +
                        " OR " + " IFNULL(Date_Doc,'') LIKE ? )";
            }
            params.add(pattern);
            params.add(pattern);
            params.add(pattern);
        }
        String[] paramsArray = new String[params.size()];
        paramsArray = params.toArray(paramsArray);
        // With every criterion absent, sql stays null and the query returns every row of
        // v_payments.
        return queryPayments(sql, paramsArray);
    }

    @Override
    public boolean insertPayments(List<Mobi_Payments> payments) {
        // All rows share one transaction, and setTransactionSuccessful is reached only after every
        // row has been inserted; any exception is logged and yields false.
        SQLiteDatabase db = databaseManager.getWritableDb(TAG);
        try {
            db.beginTransaction();

            // An empty list writes nothing and returns true; a null list throws inside the try and
            // yields false.
            for (Mobi_Payments payment : payments) {
                ContentValues cv = new ContentValues();
                cv.put("Payment_Ident", payment.Payment_Ident);
                cv.put("Comp_Id", payment.Comp_Id);
                cv.put("ComDirection_Id", payment.ComDirection_Id);
                cv.put("Date_Doc", payment.Date_Doc);
                cv.put("DocNumber", payment.DocNumber);
                cv.put("Amount", payment.Amount);
                // Received rows are stored as already sent, so findUnsent skips them and clear
                // removes them.
                cv.put("IsSent", 1);
                // The type is stored as its enum ordinal and readPayment maps it back the same
                // way, so reordering the PaymentType constants changes what stored rows mean.
                cv.put("PaymentTypeId", payment.PaymentType_Id.ordinal());
                cv.put("PaymentInfo", payment.Payment_Info);
                cv.put("CurrencyId", payment.Currency_Id);
                // CONFLICT_REPLACE deletes any row that violates a uniqueness constraint before
                // inserting, so reloading a payment overwrites it instead of failing.
                db.insertWithOnConflict("payments", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            logError( e);
            return false;
        } finally {
            closeResources(null, db);
        }
        return true;
    }

    @Override
    public void markSent(String paymentIdent) {
        // An identifier that matches no row updates nothing, yet the attempt still counts as a
        // success.
        ContentValues cv = new ContentValues();
        cv.put("IsSent", 1);

        String table = "payments";
        String whereClause = "Payment_Ident = ?";
        String[] whereArgs = new String[]{paymentIdent};

        SQLiteDatabase db = null;
        boolean itWorks = false;
        int i = 0;
        // Each of up to 10 attempts reopens the database, and the loop stops at the first attempt
        // without an exception; after ten failures the method returns without signalling anything.
        while (!itWorks && i < 10) {
            i++;
            try {
                db = databaseManager.getWritableDb(TAG);
                db.beginTransaction();
                db.update(table, cv, whereClause, whereArgs);
                db.setTransactionSuccessful();

                itWorks = true;
            } catch (Exception e) {
                logError( e);
            } finally {
                closeResources(null, db);
            }
        }
    }

    @Override
    public void clear() {
        String table = "payments";
        // Only rows flagged as sent are removed, so payments not yet marked by markSent survive.
        String whereClause = "IsSent != 0 ";
        String[] whereArgs = null;

        SQLiteDatabase db = databaseManager.getWritableDb(TAG);
        // No catch here, so a failed delete reaches the caller after the database has been
        // released.
        try {
            db.delete(table, whereClause, whereArgs);
        } finally {
            closeResources(null, db);
        }
    }

    @Override
    public Payment findByIdent(String ident) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        Payment res = null;
        boolean itWorks = false;
        int attempts = 0;
        // At most 10 attempts. After the last failure the result is null.
        while (!itWorks && attempts < 10) {
            attempts++;
            try {
                db = databaseManager.getReadableDb(TAG);
                String table = ("v_payments");
                String selection = "Payment_Ident = ? ";
                String[] selectionArgs = new String[]{ident};
                String[] columns = null;
                String groupBy = null;
                String having = null;
                String orderBy = null;
                String limit = null;

                cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

                // Only the first matching row is read. No match leaves res null, which is the same
                // result as ten failed attempts, so callers cannot tell the two apart.
                if (cursor.moveToNext()) {
                    res = readPayment(cursor);
                }
                itWorks = true;
            } catch (Exception e) {
                AppLogger.logWithThrowable(TAG, Level.ERROR, e);
            } finally {
                closeResources(cursor, db);
            }
        }
        return res;
    }

    @Override
    public List<Payment> findUnsent() {
        // Rows created through addPayment or insertPayment start with IsSent 0 and appear here
        // until markSent flags them.
        String selection = "IsSent = 0";
        String[] selectionArgs = null;

        return queryPayments(selection, selectionArgs);
    }

    @Override
    public List<Payment> findPayments(int compId, int comDirectionId, String datePaymentStr, String docNumber, int currencyId) {
        return findPaymentsFiltered(compId, comDirectionId, datePaymentStr, docNumber, currencyId, null);
    }

    /**
     * Shared reader for every list finder; a null selection returns all rows of v_payments.
     */
    private List<Payment> queryPayments(String selection, String[] selectionArgs) {
        List<Payment> res = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        boolean itWorks = false;
        int iterCount = 0;
        while (!itWorks && iterCount < 10) {
            iterCount++;
            try {
                db = databaseManager.getReadableDb(TAG);
                String table = "v_payments";
                String[] columns = null;
                String groupBy = null;
                String having = null;
                String orderBy = null;
                String limit = null;

                cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

                // Clearing first keeps rows read by a failed partial attempt from being duplicated
                // by the next attempt.
                res.clear();
                while (cursor.moveToNext()) {
                    res.add(readPayment(cursor));
                }

                itWorks = true;
            } catch (Exception e) {
                AppLogger.logWithThrowable(TAG, Level.ERROR, e);
            } finally {
                closeResources(cursor, db);
            }
        }
        // After ten failures the list is empty, which looks the same as a query with no matches.
        return res;
    }

    /**
     * Every column named here must exist in v_payments; a missing one makes getColumnIndex return
     * -1 and the getter then fails.
     */
    @SuppressLint("Range")
    private Payment readPayment(Cursor cursor) {
        Payment p = new Payment();
        p.Comp_Id = cursor.getInt(cursor.getColumnIndex("Comp_Id"));
        p.ComDirection_Id = cursor.getInt(cursor.getColumnIndex("ComDirection_Id"));
        p.Comp_Name = cursor.getString(cursor.getColumnIndex("Comp_Name"));
        p.ComDirection_Name = cursor.getString(cursor.getColumnIndex("ComDirection_Name"));
        p.Date_Doc = cursor.getString(cursor.getColumnIndex("Date_Doc"));
        p.DocNumber = cursor.getString(cursor.getColumnIndex("DocNumber"));
        p.Amount = cursor.getDouble(cursor.getColumnIndex("Amount"));
        p.Payment_Ident = cursor.getString(cursor.getColumnIndex("Payment_Ident"));
        // Any non-zero stored value counts as sent.
        p.isSent = cursor.getInt(cursor.getColumnIndex("IsSent")) != 0;
        p.Currency_Id = cursor.getInt(cursor.getColumnIndex("CurrencyId"));
        p.Currency_ShortName = cursor.getString(cursor.getColumnIndex("Currency_Short_Name"));

        // Picks the constant whose ordinal equals the stored id, e.g. 1 selects the second
        // constant; an id outside the range leaves PaymentType_Id unassigned.
        int paymentTypeId = cursor.getInt(cursor.getColumnIndex("PaymentTypeId"));
        Mobi_Payments.PaymentType[] paymentTypes = Mobi_Payments.PaymentType.values();
        for (Mobi_Payments.PaymentType pt : paymentTypes) {
            if (pt.ordinal() == paymentTypeId) {
                p.PaymentType_Id = pt;
                break;
            }
        }

        p.Payment_Info = cursor.getString(cursor.getColumnIndex("PaymentInfo"));
        return p;
    }

    /**
     * The itWorks argument seeds the loop flag, and both public callers pass false so that at
     * least one attempt runs.
     */
    private boolean insertPayment(String paymentIdent, int compId, int comDirectionId, String datePaymentStr, String docNumber, double amount, Mobi_Payments.PaymentType paymentType, String info, int currencyId, boolean itWorks) {
        ContentValues cv = new ContentValues();
        cv.put("Payment_Ident", paymentIdent);
        cv.put("Comp_Id", compId);
        cv.put("ComDirection_Id", comDirectionId);
        cv.put("Date_Doc", datePaymentStr);
        cv.put("DocNumber", docNumber);
        cv.put("Amount", amount);
        cv.put("IsSent", 0);
        // paymentType must not be null: calling ordinal() on null throws here, before any attempt
        // is made.
        cv.put("PaymentTypeId", paymentType.ordinal());
        cv.put("PaymentInfo", info);
        cv.put("CurrencyId", currencyId);
        SQLiteDatabase db = null;
        boolean itWorks1 = itWorks;
        int attempts = 0;
        // At most 10 attempts at the insert.
        while (!itWorks1 && attempts < 10) {
            attempts++;
            try {
                db = databaseManager.getWritableDb(TAG);
                db.beginTransaction();
                db.insertWithOnConflict("payments", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                db.setTransactionSuccessful();
                itWorks1 = true;
            } catch (Exception e) {
                logError( e);
            } finally {
                closeResources(null, db);
            }
        }
        // False when every attempt failed.
        return itWorks1;
    }

}
