/*
 * Stores delivery product rows in the DeliveryProductsQueue SQLite table and reads them back as
 * DeliveryProduct objects, acting as a queue of changes waiting to be sent. insert writes a row
 * with sent = 0, getPendingProducts and the isIssued = true route queries select rows still at
 * sent = 0, markSent sets one row's sent to 1, and clearSent deletes every row whose sent is
 * non-zero, so the usual order is insert, read pending, markSent, then clearSent. All reads go
 * through queryProducts, which maps each cursor row to a DeliveryProduct. Each operation opens its
 * own database handle from databaseManager and passes it to closeResources when done.
 */
package deliveryqueue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.common.AppLogger;
import app.database.BaseDao;
import app.database.DatabaseHelper;

import com.mirabex.mirabex.deliveryproducts.DeliveryProduct;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;

public class DeliveryProductQueueDao extends BaseDao implements DeliveryProductQueue {

    /**
     * Runs sql with params bound to its ? placeholders (params may be null when the query has
     * none) and builds one DeliveryProduct per result row in cursor order; an empty result gives
     * an empty list, never null.
     */
    private List<DeliveryProduct> queryProducts(String sql, String[] params) {
        List<DeliveryProduct> products = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = databaseManager.getReadableDb(logTag);
            c = db.rawQuery(sql, params);
            // Columns are looked up by name on every row, so the query must return all fifteen
            // columns named below; SELECT * on DeliveryProductsQueue does.
            while (c.moveToNext()) {
                // The constructor takes posid before compid, the reverse of insert's parameter
                // order, and issued is read as an integer, so any non-zero stored value becomes
                // true.
                DeliveryProduct prod = new DeliveryProduct(
                        c.getInt(c.getColumnIndex("routeid")),
                        c.getInt(c.getColumnIndex("posid")),
                        c.getInt(c.getColumnIndex("compid")),
                        c.getInt(c.getColumnIndex("prodid")),
                        c.getString(c.getColumnIndex("prodname")),
                        c.getLong(c.getColumnIndex("ext_code")),
                        c.getString(c.getColumnIndex("extstr_code")),
                        c.getDouble(c.getColumnIndex("qty")),
                        c.getDouble(c.getColumnIndex("new_qty")),
                        c.getDouble(c.getColumnIndex("qty_v")),
                        c.getDouble(c.getColumnIndex("new_qty_v")),
                        c.getDouble(c.getColumnIndex("qty_w")),
                        c.getDouble(c.getColumnIndex("new_qty_w")),
                        c.getInt(c.getColumnIndex("issued")) != 0,
                        c.getString(c.getColumnIndex("oper"))
                );
                products.add(prod);
            }
        } catch (Throwable e) {
            // Any failure is logged and rethrown, so callers see the original exception, while the
            // finally block still hands the cursor and database to closeResources.
            AppLogger.logWithThrowable(logTag, Level.ERROR, e);
            throw e;
        } finally {
            closeResources(c, db);
        }
        return products;
    }

    @Override
    public void insert(int routeId, int compId, int posId, int prodId, String prodName, long extCode, String extStrCode, double qty, double newQty, double qtyV, double newQtyV, double qtyW, double newQtyW, boolean issued, String oper) {
        ContentValues cv = new ContentValues();
        cv.put("routeid", routeId);
        cv.put("compid", compId);
        cv.put("posid", posId);
        cv.put("prodid", prodId);
        cv.put("prodname", prodName);
        cv.put("ext_code", extCode);
        cv.put("extstr_code", extStrCode);
        cv.put("qty", qty);
        cv.put("new_qty", newQty);
        cv.put("qty_v", qtyV);
        cv.put("new_qty_v", newQtyV);
        cv.put("qty_w", qtyW);
        cv.put("new_qty_w", newQtyW);
        cv.put("oper", oper);
        cv.put("issued", issued);
        // Every new row starts with sent = 0, so it appears in getPendingProducts until markSent
        // is called with the same route, company, point and product ids.
        cv.put("sent", 0);

        SQLiteDatabase db = null;
        try {
            db = databaseManager.getWritableDb(logTag);
            // CONFLICT_REPLACE makes SQLite remove any existing row that conflicts with a
            // uniqueness constraint before inserting, so re-inserting a product that was already
            // marked sent puts it back at sent = 0 instead of failing.
            db.insertWithOnConflict(
                    "DeliveryProductsQueue",
                    null,
                    cv,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Throwable e) {
            AppLogger.logWithThrowable(logTag, Level.ERROR, e);
            throw e;
        } finally {
            closeResources(null, db);
        }
    }

    @Override
    public List<DeliveryProduct> getPendingProducts() {
        List<DeliveryProduct> prods = new ArrayList<>();

        // The query has no placeholders, so null is passed as params. For example, a row inserted
        // for route 5 is returned here until markSent sets its sent to 1.
        String sql = String.format(
                "SELECT * FROM %s m WHERE %s = 0",
                "DeliveryProductsQueue",
                "sent");
        prods = queryProducts(sql, null);

        return prods;
    }

    @Override
    public void clearSent() {
        // This clause has no placeholders, so null is passed as the arguments; rows with any
        // non-zero sent value are deleted and pending rows are kept.
        String sql = String.format("%s != 0 ", "sent");

        SQLiteDatabase db = null;
        try {
            db = databaseManager.getWritableDb(logTag);
            db.delete(
                    "DeliveryProductsQueue",
                    sql,
                    null);
        } catch (Throwable e) {
            AppLogger.logWithThrowable(logTag, Level.ERROR, e);
            throw e;
        } finally {
            closeResources(null, db);
        }
    }

    /**
     * Same lookup as getProductsForRoute but also matching prodid; with isIssued true only rows
     * still at sent = 0 are returned, otherwise rows are returned whatever their sent value.
     */
    public List<DeliveryProduct> queryProductsForRoute(
            int routeId, int posId, int compId, int prodId, boolean isIssued) {

        String sql;
        String[] params;

        if (isIssued) {
            sql = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ? AND %s = ? " +
                            "AND %s = ? AND %s = 0 ;",
                    "DeliveryProductsQueue",
                    "routeid",
                    "posid",
                    "compid",
                    "prodid",
                    "sent");
            params = new String[]{
                    String.valueOf(routeId),
                    String.valueOf(posId),
                    String.valueOf(compId),
                    String.valueOf(prodId)
            };
        } else {
            sql = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ? AND %s = ? AND %s = ? ;",
                    "DeliveryProductsQueue",
                    "routeid",
                    "posid",
                    "compid",
                    "prodid");
            params = new String[]{
                    String.valueOf(routeId),
                    String.valueOf(posId),
                    String.valueOf(compId),
                    String.valueOf(prodId)
            };
        }

        return queryProducts(sql, params);
    }

    @Override
    public List<DeliveryProduct> getProductsForRoute(int routeId, int posId, int compId, boolean isIssued) {

        String sql;
        String[] params;

        // isIssued = true adds the sent = 0 condition, so products already marked sent are
        // excluded; false returns every queued row for the route, point and company. Values are
        // bound as strings in routeid, posid, compid order.
        if (isIssued) {
            sql = String.format("SELECT * FROM %s  WHERE %s = ? AND %s = ? AND %s = ? AND %s = 0 ;",
                    "DeliveryProductsQueue",
                    "routeid",
                    "posid",
                    "compid",
                    "sent");
            params = new String[]{
                    String.valueOf(routeId),
                    String.valueOf(posId),
                    String.valueOf(compId)
            };
        } else {
            sql = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ? AND %s = ? ;",
                    "DeliveryProductsQueue",
                    "routeid",
                    "posid",
                    "compid");
            params = new String[]{
                    String.valueOf(routeId),
                    String.valueOf(posId),
                    String.valueOf(compId)
            };
        }

        return queryProducts(sql, params);
    }

    @Override
    public DeliveryProduct getProduct(int routeId, int posId, int compId, int prodId) {
        DeliveryProduct prod = null;
        try {
            // Passes isIssued = false so a row is found whether or not it has been sent; if
            // several rows match, the first one the query returns is used.
            List<DeliveryProduct> prods = queryProductsForRoute(
                    routeId, posId, compId, prodId, false);
            if (prods != null && prods.size() > 0)
                prod = prods.get(0);

        } catch (Exception e) {
            // Exceptions are logged and swallowed, so the caller gets null both when no row
            // matches and when the query fails; Errors are not caught here and propagate.
            AppLogger.logWithThrowable(logTag, Level.ERROR, e);
        }
        return prod;
    }

    @Override
    public void markSent(int routeId, int compId, int posId, int prodId) {
        ContentValues cv = new ContentValues();
        cv.put("sent", 1);

        String whereClause = String.format("%s = ? AND %s = ? AND %s = ? AND %s = ?",
                "routeid",
                "posid",
                "compid",
                "prodid");

        // The parameters arrive as compId then posId, but the arguments are ordered posId then
        // compId to line up with the posid and compid placeholders; swapping them would update a
        // different row or none.
        String[] whereArgs = new String[]{
                String.valueOf(routeId), String.valueOf(posId),
                String.valueOf(compId), String.valueOf(prodId)
        };

        SQLiteDatabase db = null;
        try {
            db = databaseManager.getWritableDb(logTag);
            // Only the sent column changes; if no row matches the four ids, nothing is updated and
            // no error is raised.
            db.updateWithOnConflict(
                    "DeliveryProductsQueue",
                    cv,
                    whereClause,
                    whereArgs,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Throwable e) {
            AppLogger.logWithThrowable(logTag, Level.ERROR, e);
            throw e;
        } finally {
            closeResources(null, db);
        }
    }

}
