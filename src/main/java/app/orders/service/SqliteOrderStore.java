/*
 * Keeps orders and their reference data in a local SQLite database: order headers in orders, lines
 * in order_products, and lookup tables for directions, price lists, comps and products. Writes
 * fill ContentValues and run inside a transaction that is marked successful only after every
 * statement ran. Reads map cursor columns onto OrderData, OrderTypeInfo, Customer and
 * OrderProductsListItem objects. Several methods repeat their whole body up to ten times, taking a
 * fresh handle from databaseManager on each pass and releasing it in finally. The integer Status
 * column links the methods: markOrderReady writes 1, getPendingOrder and countPendingOrders select
 * 1, resetSentOrders turns 3 back into 1, and queryOrderList can exclude 0, 1 or 2.
 */
package app.orders.service;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.text.TextUtils;
import android.util.Log;

import app.common.AppLogger;
import app.common.AppUtils;
import app.database.BaseDao;
import app.orders.data.OrderTypeInfo;
import model.Customer;

import com.mirabex.al_classes.types.Mobi_ComDirection;
import com.mirabex.al_classes.types.Mobi_Comps;
import com.mirabex.al_classes.types.Mobi_PriceList;
import com.mirabex.al_classes.types.Product;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.orders.OrderData;
import com.mirabex.mirabex.orders.OrderProductsListItem;
import com.mirabex.mirabex.orders.PriceList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLite-backed order store. Each public method gets its own handle from databaseManager and
 * hands it to closeResources. queryOrderProducts is the exception: it uses the handle its caller
 * passes in and closes only its own cursor.
 */
public class SqliteOrderStore extends BaseDao {

    /**
     * Replaces the whole com_directions table with the given list. The loop has no break, so the
     * delete-and-insert pass runs ten times whether or not a pass succeeds. Each pass clears the
     * table first, so a pass that finishes leaves only the given rows. Errors are logged and never
     * reach the caller.
     */
    public void saveComDirections(List<Mobi_ComDirection> directions) {
        // Repeated 10 times
        for (int x = 0; x < 10; x++) {
            // Reset on every pass so that finally never sees a handle left over from an earlier
            // pass.
            SQLiteDatabase wdb = null;
            try {
                wdb = databaseManager.getWritableDb(logTag);

                // The delete and all inserts share one transaction; setTransactionSuccessful is
                // reached only when none of them threw.
                wdb.beginTransaction();
                wdb.delete("com_directions", null, null);
                for (Mobi_ComDirection d : directions) {

                    // Filling Values
                    ContentValues values = new ContentValues();
                    values.put("id", d.ComDirection_Id);
                    values.put("name", d.ComDirection_Name);
                    // On a constraint conflict, SQLite's REPLACE removes the existing row and
                    // inserts this one instead of failing the statement.
                    wdb.insertWithOnConflict("com_directions", null, values,
                            SQLiteDatabase.CONFLICT_REPLACE);
                }
                wdb.setTransactionSuccessful();
            } catch (Exception e) {
                // Failures are only logged. The next pass tries again, and after the tenth pass
                // the method returns without signalling anything.
                AppLogger.logWithThrowable(logTag, Level.ERROR, e);
            } finally {
                closeResources(null, wdb);
            }
        }
    }

    /**
     * Inserts a new order or updates an existing one, rewrites its lines, and returns the order
     * number. An empty number marks a new order: a random UUID string becomes its number and is
     * also written as Order_id. For an existing order, Order_id appears only in the WHERE clause.
     * Unlike most methods here, errors are thrown to the caller instead of logged.
     */
    public String saveOrder(OrderData order) throws Exception {
        boolean isNew = TextUtils.isEmpty(order.getNumber());
        if (isNew) {
            // The number is stored on the order object before the priority check, so it stays
            // there even when that check throws.
            order.setNumber(UUID.randomUUID().toString());
        }
        SQLiteDatabase wdb = null;
        try {
            // getPriority() feeds Comp_id below. A value of -1 aborts with a localized message
            // before any database handle is opened.
            if(order.getPriority() == -1) {
                String msg = ALApp.getInstance().getApplicationContext().getString(R.string.toast_error_no_comp_data);
                throw new Exception(msg);
            }
            ContentValues cv = new ContentValues();
            if (isNew) {
                cv.put("Order_id", order.getNumber());
            }
            cv.put("OrderDate", order.getDate());
            cv.put("OrderType_id", order.getTypeId());
            cv.put("Comp_id", order.getPriority());
            cv.put("ComDirection_id", order.getDirectionId());
            // Columns are filled from the getters exactly as paired here, for example getComment()
            // into Products and getStatus() into PriceList_Id. The readers below decode them with
            // the same pairing, so a change must be made on both sides.
            cv.put("Products", order.getComment());
            cv.put("isDeleted", order.getPricingLevel());
            cv.put("Status", order.getPaymentTermId());
            cv.put("Created_datetime", order.getTimestamp());
            cv.put("Created_latitude", order.getLatitude());
            cv.put("Created_longitude", order.getLongitude());
            cv.put("Notes", order.getNote());
            cv.put("Debt1", order.getTotalAmount());
            cv.put("Debt2", order.getTaxAmount());
            cv.put("Payment", order.getDiscount());
            cv.put("PriceList_Id", order.getStatus());
            // -1 is the sentinel for "no value". It is stored as SQL NULL, and the readers turn
            // NULL back into -1. Example: getReadyCount() == -1 writes NULL to Property1, and
            // getPendingOrder later passes -1 for that argument.
            if(order.getReadyCount() != -1){
                cv.put("Property1", order.getReadyCount());
            }
            else {
                cv.putNull("Property1");
            }

            if(order.getSentCount() != -1){
                cv.put("Property2", order.getSentCount());
            }
            else {
                cv.putNull("Property2");
            }

            if(order.getDeliveredCount() != -1){
                cv.put("Property3", order.getDeliveredCount());
            }
            else {
                cv.putNull("Property3");
            }
            // The handle is taken only after all values are built, so a failed validation above
            // never opens one.
            wdb = databaseManager.getWritableDb(logTag);


            wdb.beginTransaction();

            // For an update, a number with no matching row changes nothing and updateCode is 0.
            // The line rewrite below still runs for that number.
            if (isNew) {
                long insertCode = wdb.insert("orders", null, cv);
                Log.d("Insert", String.valueOf(insertCode));
            } else {
                int updateCode = wdb.update("orders", cv,
                        "Order_id = ?", new String[]{order.getNumber()});
                Log.d("Update", String.valueOf(updateCode));
            }
            // Old lines are deleted first so that lines dropped from the order disappear. The loop
            // then writes the current set, all in the same transaction as the header.
            wdb.delete("order_products", "order_id = ?",
                    new String[]{order.getNumber()});
            // A null product list leaves the order with no lines, because the delete above has
            // already run.
            if (order.getProducts() != null) {
                for (OrderProductsListItem item : order.getProducts()) {
                    // Only items whose hasValue() is true are stored; the rest are not written.
                    if (item.hasValue()) {
                        ContentValues cvO = new ContentValues();
                        cvO.put("order_id", order.getNumber());
                        cvO.put("prod_id", item.Product_Id);
                        cvO.put("order_qty", item.Order_Qty);
                        cvO.put("return_qty", item.Return_Qty);
                        cvO.put("rest_qty", item.Rest_Qty);
                        cvO.put("price_sale", item.Price_Sale);
                        cvO.put("price_sale2", item.Price_Sale2);
                        cvO.put("price_sale3", item.Price_Sale3);
                        cvO.put("price_sale4", item.Price_Sale4);
                        cvO.put("price_sale5", item.Price_Sale5);

                        cvO.put("order_user_field1", item.OrderUserField_1);
                        cvO.put("order_user_field2", item.OrderUserField_2);
                        cvO.put("order_user_field3", item.OrderUserField_3);
                        cvO.put("order_typevalue_id", item.OrderTypeValue_Id);
                        // On a constraint conflict, REPLACE swaps the old row for this one instead
                        // of aborting the transaction.
                        wdb.insertWithOnConflict("order_products", null, cvO,
                                SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
            }
            // Reached only after the header and every line were written. An exception before this
            // point skips it and propagates to the caller through finally.
            wdb.setTransactionSuccessful();
            // The number is evaluated before finally releases the handle.
            return order.getNumber();
        } finally {
            closeResources(null, wdb);
        }
    }

    /**
     * Removes an order header and its lines in one transaction. Returns true whenever no exception
     * was thrown, including when no row had this number, and false after a logged failure.
     */
    public boolean deleteOrder(String orderNum) {
        SQLiteDatabase wdb = null;
        try {
            wdb = databaseManager.getWritableDb(logTag);
            wdb.beginTransaction();
            wdb.delete("orders", "Order_id = ?;",
                    new String[]{orderNum});
            wdb.delete("order_products", "order_id = ?",
                    new String[]{orderNum});
            wdb.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            logError(e);
            return false;
        } finally {
            closeResources(null, wdb);
        }
    }

    /**
     * Lists rows of ordersList that match the filters, newest OrderDate first, then by Comp_id. A
     * numeric filter set to -1 is skipped, and each false flag excludes one Status value: isReady
     * excludes 0, isSelling excludes 1, isReturning excludes 2. Returns null both when nothing
     * matches and when the query fails, so callers must check for null, not only for an empty
     * list.
     */
    public List<OrderTypeInfo> queryOrderList(long dateFrom, long dateTo, int compId, int orderType,
                                              int comDirection, boolean isReady,
                                              boolean isSelling, boolean isReturning) {
        SQLiteDatabase rdb = null;
        Cursor cursor = null;
        List<OrderTypeInfo> result = null;
        try {
            // Clauses are appended one by one, and each checks whether the string is still empty
            // to decide whether it needs a leading AND. Example: dateFrom, comDirection and compId
            // all -1, dateTo set, orderType 3, isReady false, the other flags true gives
            // "OrderDate <= date(...) AND OrderType_id=3 AND Status != 0".
            String sqlWhere = "";
            if (dateFrom != -1) {
                // Dates are compared through SQLite's date() applied to the text
                // AppUtils.formatDate produces, so that text must be in a form date() accepts.
                sqlWhere += "OrderDate >= date('"
                        + AppUtils.formatDate(dateFrom) + "') ";
            }
            if (dateTo != -1) {
                if (TextUtils.isEmpty(sqlWhere))
                    sqlWhere += "OrderDate  <= date('"
                            + AppUtils.formatDate(dateTo) + "') ";
                else
                    sqlWhere += " AND OrderDate  <= date('"
                            + AppUtils.formatDate(dateTo) + "') ";
            }
            if (orderType != -1) {
                if (TextUtils.isEmpty(sqlWhere))
                    sqlWhere += "OrderType_id=" + orderType + " ";
                else
                    sqlWhere += " AND OrderType_id=" + orderType + " ";
            }
            if (comDirection != -1) {
                if (TextUtils.isEmpty(sqlWhere))
                    sqlWhere += "ComDirection_id =" + comDirection + " ";
                else
                    sqlWhere += " AND ComDirection_id =" + comDirection + " ";
            }
            if (compId != -1) {
                if (TextUtils.isEmpty(sqlWhere))
                    sqlWhere += "Comp_id = " + compId + " ";
                else
                    sqlWhere += " AND Comp_id = " + compId + " ";
            }
            // The status flags only exclude values. With all three false, the filter rules out 0,
            // 1 and 2 but still admits any other status.
            if (!isReady) {
                if (TextUtils.isEmpty(sqlWhere))
                    sqlWhere += "Status != 0 ";
                else
                    sqlWhere += " AND Status != 0 ";
            }
            if (!isSelling) {
                if (TextUtils.isEmpty(sqlWhere))
                    sqlWhere += "Status != 1 ";
                else
                    sqlWhere += " AND Status != 1 ";
            }
            if (!isReturning) {
                if (TextUtils.isEmpty(sqlWhere))
                    sqlWhere += "Status != 2 ";
                else
                    sqlWhere += " AND Status != 2 ";
            }
            rdb = databaseManager.getReadableDb(logTag);

            // Selection args are null because the filter values are already embedded in sqlWhere.
            cursor = rdb.query("ordersList", null,
                    sqlWhere, null, null, null, "OrderDate DESC, Comp_id");
            // The list is created only when at least one row exists, which is why an empty result
            // comes back as null.
            if (cursor.getCount() > 0) {
                result = new ArrayList<>();
                while (cursor.moveToNext()) {
                    OrderTypeInfo o = new OrderTypeInfo(
                            cursor.getString(cursor.getColumnIndex("Order_id")),
                            cursor.getInt(cursor.getColumnIndex("OrderType_id")),
                            cursor.getInt(cursor.getColumnIndex("Comp_id")),
                            cursor.getString(cursor.getColumnIndex("Comp_Name")),
                            cursor.getString(cursor.getColumnIndex("Address")),
                            cursor.getInt(cursor.getColumnIndex("ComDirection_id")),
                            cursor.getString(cursor.getColumnIndex("name")),
                            cursor.getString(cursor.getColumnIndex("OrderDate")),
                            cursor.getInt(cursor.getColumnIndex("Status")),
                            cursor.getInt(cursor.getColumnIndex("Prods_Qty")),
                            cursor.getLong(cursor.getColumnIndex("Created_datetime"))
                    );
                    result.add(o);
                }
                cursor.close();
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            closeResources(cursor, rdb);
        }
        return result;
    }

    /**
     * One row of the orders list, read as queryOrderList reads it. Null when no order has this id
     * or the query fails.
     */
    @SuppressLint("Range")
    public OrderTypeInfo getOrderInfo(String orderId) {
        SQLiteDatabase rdb = null;
        Cursor cursor = null;
        OrderTypeInfo result = null;
        try {
            rdb = databaseManager.getReadableDb(logTag);
            // The id is bound as a parameter and the row limit is 1, so at most one row is read.
            cursor = rdb.query("ordersList", null, "Order_id = ?", new String[]{orderId},
                    null, null, null, "1");
            if (cursor.moveToNext()) {
                result = new OrderTypeInfo(
                        cursor.getString(cursor.getColumnIndex("Order_id")),
                        cursor.getInt(cursor.getColumnIndex("OrderType_id")),
                        cursor.getInt(cursor.getColumnIndex("Comp_id")),
                        cursor.getString(cursor.getColumnIndex("Comp_Name")),
                        cursor.getString(cursor.getColumnIndex("Address")),
                        cursor.getInt(cursor.getColumnIndex("ComDirection_id")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("OrderDate")),
                        cursor.getInt(cursor.getColumnIndex("Status")),
                        cursor.getInt(cursor.getColumnIndex("Prods_Qty")),
                        cursor.getLong(cursor.getColumnIndex("Created_datetime"))
                );
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            closeResources(cursor, rdb);
        }
        return result;
    }

    /**
     * Replaces price_lists with the given rows using the same scheme as saveComDirections: ten
     * delete-and-insert passes with no break, failures logged and never thrown.
     */
    public void savePriceLists(ArrayList<Mobi_PriceList> data) {
        // Repeated 10 times
        for (int x = 0; x < 10; x++) {
            SQLiteDatabase wdb = null;
            try {
                wdb = databaseManager.getWritableDb(logTag);

                wdb.beginTransaction();
                wdb.delete("price_lists", null, null);
                for (Mobi_PriceList d : data) {

                    // Filling Values
                    ContentValues values = new ContentValues();
                    values.put("pricelist_id", d.PriceList_Id);
                    values.put("ext_code", d.Ext_Code);
                    values.put("pricelist_name", d.PriceList_Name);
                    wdb.insertWithOnConflict("price_lists", null, values,
                            SQLiteDatabase.CONFLICT_REPLACE);
                }
                wdb.setTransactionSuccessful();
            } catch (Exception e) {
                AppLogger.logWithThrowable(logTag, Level.ERROR, e);
            } finally {
                closeResources(null, wdb);
            }
        }
    }

    /**
     * Finds one order with Status 1 and returns it with its comment replaced by a JSON array of
     * its non-empty lines. Returns null when no such order exists. Up to ten attempts are made,
     * but only an exception leads to another one: the break after the body ends the loop whether
     * or not a row was found.
     */
    @SuppressLint("Range")
    public OrderData getPendingOrder() {
        OrderData result = null;
        SQLiteDatabase rdb = null;
        Cursor cursor = null;
        for (int x = 0; x < 10; x++) {
            try {
                // rdb and cursor are declared outside the loop, so finally on each pass releases
                // whatever that pass opened last.
                rdb = databaseManager.getReadableDb(logTag);
                String sqlWhere = "Status = ?";
                cursor = rdb.query("orders", null,
                        sqlWhere, new String[]{String.valueOf(1)}, null, null, null, "1");
                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    OrderData data = new OrderData(
                            cursor.getString(cursor.getColumnIndex("Order_id")),
                            cursor.getString(cursor.getColumnIndex("OrderDate")),
                            cursor.getInt(cursor.getColumnIndex("OrderType_id")),
                            cursor.getInt(cursor.getColumnIndex("Comp_id")),
                            cursor.getInt(cursor.getColumnIndex("ComDirection_id")),
                            cursor.getString(cursor.getColumnIndex("Products")),
                            cursor.getInt(cursor.getColumnIndex("isDeleted")),
                            cursor.getInt(cursor.getColumnIndex("Status")),
                            cursor.getLong(cursor.getColumnIndex("Created_datetime")),
                            cursor.getDouble(cursor.getColumnIndex("Created_latitude")),
                            cursor.getDouble(cursor.getColumnIndex("Created_longitude")),
                            cursor.getString(cursor.getColumnIndex("Notes")),
                            cursor.getDouble(cursor.getColumnIndex("Debt1")),
                            cursor.getDouble(cursor.getColumnIndex("Debt2")),
                            cursor.getDouble(cursor.getColumnIndex("Payment")),
                            cursor.isNull(cursor.getColumnIndex("Property1")) ? -1 :
                                    cursor.getInt(cursor.getColumnIndex("Property1")),
                            cursor.isNull(cursor.getColumnIndex("Property2")) ? -1 :
                                    cursor.getInt(cursor.getColumnIndex("Property2")),
                            cursor.isNull(cursor.getColumnIndex("Property3")) ? -1 :
                                    cursor.getInt(cursor.getColumnIndex("Property3")),
                            cursor.getInt(cursor.getColumnIndex("PriceList_Id")));
                    // The order is kept even if reading its products fails below
                    result = data;
                    // The header cursor is closed before the variable is reused for the lines
                    // query, because finally only sees the latest cursor.
                    cursor.close();
                    JSONArray prods = new JSONArray();
                    // A line is kept when its three quantities do not sum to zero or when any user
                    // field or type value is set. Example: order 2, rest 0 and return -2 sum to
                    // zero, so with all those fields NULL the line is left out.
                    cursor = rdb.query("order_products", null,
                            "order_id = ? "
                                    + " AND (order_qty+rest_qty+return_qty != 0 \n"
                                    + "OR order_user_field1 IS NOT NULL \n"
                                    + "OR order_user_field2 IS NOT NULL \n"
                                    + "OR order_user_field3 IS NOT NULL \n"
                                    + "OR order_typevalue_id IS NOT NULL \n"
                                    + ")", new String[]{data.getNumber()}, null, null, null);
                    while (cursor.moveToNext()) {
                        // A JSONException drops only this line; the other lines are still
                        // collected.
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("Product_Id", cursor.getInt(cursor.getColumnIndex("prod_id")));
                            // Keys are added only for non-NULL columns, so a consumer must treat
                            // every key except Product_Id as optional.
                            if (!cursor.isNull(cursor.getColumnIndex("price_sale")))
                                obj.put("Price_Sale", cursor.getDouble(cursor.getColumnIndex("price_sale")));

                            if (!cursor.isNull(cursor.getColumnIndex("price_sale2")))
                                obj.put("Price_Sale2", cursor.getDouble(cursor.getColumnIndex("price_sale2")));
                            if (!cursor.isNull(cursor.getColumnIndex("price_sale3")))
                                obj.put("Price_Sale3", cursor.getDouble(cursor.getColumnIndex("price_sale3")));
                            if (!cursor.isNull(cursor.getColumnIndex("price_sale4")))
                                obj.put("Price_Sale4", cursor.getDouble(cursor.getColumnIndex("price_sale4")));
                            if (!cursor.isNull(cursor.getColumnIndex("price_sale5")))
                                obj.put("Price_Sale5", cursor.getDouble(cursor.getColumnIndex("price_sale5")));

                            if (!cursor.isNull(cursor.getColumnIndex("order_qty")))
                                obj.put("Order_Qty", cursor.getDouble(cursor.getColumnIndex("order_qty")));
                            if (!cursor.isNull(cursor.getColumnIndex("return_qty")))
                                obj.put("Return_Qty", cursor.getDouble(cursor.getColumnIndex("return_qty")));
                            if (!cursor.isNull(cursor.getColumnIndex("rest_qty")))
                                obj.put("Rest_Qty", cursor.getDouble(cursor.getColumnIndex("rest_qty")));

                            if (!cursor.isNull(cursor.getColumnIndex("order_user_field1")))
                                obj.put("OrderUserField_1", cursor.getString(cursor.getColumnIndex("order_user_field1")));

                            if (!cursor.isNull(cursor.getColumnIndex("order_user_field2")))
                                obj.put("OrderUserField_2", cursor.getString(cursor.getColumnIndex("order_user_field2")));

                            if (!cursor.isNull(cursor.getColumnIndex("order_user_field3")))
                                obj.put("OrderUserField_3", cursor.getString(cursor.getColumnIndex("order_user_field3")));

                            if (!cursor.isNull(cursor.getColumnIndex("order_typevalue_id")))
                                obj.put("OrderTypeValue_Id", cursor.getString(cursor.getColumnIndex("order_typevalue_id")));

                            prods.put(obj);
                        } catch (JSONException e) {
                            logError(e);
                        }
                    }
                    // The JSON array replaces the text read from the Products column. With no
                    // matching lines it becomes an empty array.
                    data.setComment(prods.toString());
                }
                break;
            } catch (Exception e) {
                // Another attempt follows. After the tenth failure, the last value assigned to
                // result is returned, which may be null.
                AppLogger.logWithThrowable(logTag, Level.ERROR, e);
            } finally {
                closeResources(cursor, rdb);
            }
        }
        return result;
    }

    /**
     * Builds a Customer from an order, its comps row, and the lines listed in the order's Products
     * JSON. Returns null when the order or its comps row is missing, or after ten failed attempts.
     */
    @SuppressLint("Range")
    public Customer getOrderDetails(String orderNum) {
        SQLiteDatabase rdb = null;
        Cursor cursor = null;
        for (int x = 0; x < 10; x++) {
            try {
                rdb = databaseManager.getReadableDb(logTag);
                OrderData order = null;
                String sqlWhere = "Order_id = ?";
                cursor = rdb.query("orders", null,
                        sqlWhere, new String[]{String.valueOf(orderNum)}, null, null, null, null);
                // No limit is set, so if several rows share the number, the last one read is kept.
                while (cursor.moveToNext()) {
                    order = new OrderData(
                            cursor.getString(cursor.getColumnIndex("Order_id")),
                            cursor.getString(cursor.getColumnIndex("OrderDate")),
                            cursor.getInt(cursor.getColumnIndex("OrderType_id")),
                            cursor.getInt(cursor.getColumnIndex("Comp_id")),
                            cursor.getInt(cursor.getColumnIndex("ComDirection_id")),
                            cursor.getString(cursor.getColumnIndex("Products")),
                            cursor.getInt(cursor.getColumnIndex("isDeleted")),
                            cursor.getInt(cursor.getColumnIndex("Status")),
                            cursor.getLong(cursor.getColumnIndex("Created_datetime")),
                            cursor.getDouble(cursor.getColumnIndex("Created_latitude")),
                            cursor.getDouble(cursor.getColumnIndex("Created_longitude")),
                            cursor.getString(cursor.getColumnIndex("Notes")),
                            cursor.getDouble(cursor.getColumnIndex("Debt1")),
                            cursor.getDouble(cursor.getColumnIndex("Debt2")),
                            cursor.getDouble(cursor.getColumnIndex("Payment")),
                            cursor.isNull(cursor.getColumnIndex("Property1")) ? -1 :
                                    cursor.getInt(cursor.getColumnIndex("Property1")),
                            cursor.isNull(cursor.getColumnIndex("Property2")) ? -1 :
                                    cursor.getInt(cursor.getColumnIndex("Property2")),
                            cursor.isNull(cursor.getColumnIndex("Property3")) ? -1 :
                                    cursor.getInt(cursor.getColumnIndex("Property3")),
                            cursor.getInt(cursor.getColumnIndex("PriceList_Id")));
                }
                cursor.close();
                // A missing order ends the method at once with null. Returning from inside try
                // still runs finally.
                if (order == null) {
                    return null;
                }
                sqlWhere = "Comp_Id = ?";
                // The comps row is looked up by getPriority(), the value saveOrder wrote to
                // Comp_id.
                cursor = rdb.query("comps", null, sqlWhere,
                        new String[]{String.valueOf(order.getPriority())}, null, null, null, null);
                Mobi_Comps comp = null;
                if (cursor.moveToNext()) {
                    comp = readComp(cursor);
                }
                // prodsList stays null when the Products text is empty, and Customer receives that
                // null.
                List<OrderProductsListItem> prodsList = null;
                String prods = order.getComment();
                if (!TextUtils.isEmpty(prods)) {
                    prodsList = new ArrayList<>();
                    try {
                        // Products is parsed as a JSON array of objects with Product_Id, and
                        // Order_Qty, Return_Qty and Rest_Qty read strictly below. A missing key
                        // throws, which stops the loop and keeps the lines gathered so far.
                        JSONArray prodsArr = new JSONArray(prods);
                        for (int i = 0; i < prodsArr.length(); i++) {
                            JSONObject obj = prodsArr.getJSONObject(i);
                            int prodId = obj.getInt("Product_Id");
                            sqlWhere = "Product_id = ?";
                            // On the first pass this closes the comps cursor; on later passes it
                            // closes the previous product cursor.
                            cursor.close();
                            cursor = rdb.query("products", null,
                                    sqlWhere, new String[]{String.valueOf(prodId)}, null, null, null, null);
                            // An unknown product id leaves prod null, and the line item is still
                            // built from that null.
                            Product prod = null;
                            if (cursor.moveToNext()) {
                                prod = new Product(
                                        cursor.getInt(cursor.getColumnIndex("Product_id")),
                                        cursor.getString(cursor.getColumnIndex("Product_Name")),
                                        cursor.getLong(cursor.getColumnIndex("Ext_code")),
                                        cursor.getString(cursor.getColumnIndex("Extstr_code")),
                                        cursor.getString(cursor.getColumnIndex("UM")),
                                        cursor.getFloat(cursor.getColumnIndex("Price_sale")),
                                        cursor.getFloat(cursor.getColumnIndex("Price_sale1")),
                                        cursor.getFloat(cursor.getColumnIndex("Price_Sale2")),
                                        cursor.getFloat(cursor.getColumnIndex("Price_Sale4")),
                                        cursor.getFloat(cursor.getColumnIndex("Price_Sale5")),
                                        cursor.getFloat(cursor.getColumnIndex("Package_Qty")),
                                        cursor.getString(cursor.getColumnIndex("ProdUserField_1")),
                                        cursor.getString(cursor.getColumnIndex("ProdUserField_2")),
                                        cursor.getString(cursor.getColumnIndex("ProdUserField_3")),
                                        cursor.getString(cursor.getColumnIndex("ProdUserField_4")),
                                        cursor.getString(cursor.getColumnIndex("ProdUserField_5")),
                                        cursor.getInt(cursor.getColumnIndex("ProductGroup_Id")),
                                        cursor.getString(cursor.getColumnIndex("ProductGroup_Name")),
                                        cursor.getString(cursor.getColumnIndex("ProductFilters")),
                                        cursor.getString(cursor.getColumnIndex("ComDirections")));
                            }
                            // optDouble falls back to the item's current price, so a JSON line
                            // without Price_Sale keeps the price the item took from the product.
                            OrderProductsListItem item = new OrderProductsListItem(prod);
                            // The order's own line price, not the product's base price.
                            item.Price_Sale = obj.optDouble("Price_Sale", item.Price_Sale);
                            item.Order_Qty = obj.getDouble("Order_Qty");
                            item.Return_Qty = obj.getDouble("Return_Qty");
                            item.Rest_Qty = obj.getDouble("Rest_Qty");
                            prodsList.add(item);
                        }
                    } catch (JSONException e) {
                        // Parse errors are logged and the lines read so far are kept, so the
                        // Customer is still built.
                        AppUtils.logException(e);
                    }
                }
                Customer c = null;
                // Without a comps row the result is null, even though the order exists.
                if(comp != null)
                    c = new Customer(order, comp, prodsList);
                return c;
            } catch (Exception e) {
                // Any other failure, including one from the comps or products queries, leads to
                // another attempt after cursor and handle are released.
                AppLogger.logWithThrowable(logTag, Level.ERROR, e);
            } finally {
                closeResources(cursor, rdb);
            }
        }
        return null;
    }

    /**
     * Maps the current row of a comps cursor, so the caller must already have moved the cursor
     * onto a row. Is_Bound counts as true only when it equals 1.
     */
    @SuppressLint("Range")
    private Mobi_Comps readComp(Cursor cursor) {
        return new Mobi_Comps(
                cursor.getInt(cursor.getColumnIndex("Comp_Id")),
                cursor.getString(cursor.getColumnIndex("Comp_Name")),
                cursor.getString(cursor.getColumnIndex("Address")),
                cursor.getInt(cursor.getColumnIndex("Is_Bound")) == 1,
                cursor.getDouble(cursor.getColumnIndex("lat")),
                cursor.getDouble(cursor.getColumnIndex("lng")),
                cursor.getString(cursor.getColumnIndex("TimeWork_Beg")),
                cursor.getString(cursor.getColumnIndex("TimeWork_End")),
                cursor.getInt(cursor.getColumnIndex("Unload_Time")),
                cursor.getLong(cursor.getColumnIndex("Ext_Code")),
                cursor.getString(cursor.getColumnIndex("ExtStr_Code")),
                cursor.getString(cursor.getColumnIndex("Additional_Info")),
                cursor.getString(cursor.getColumnIndex("Contact_Person")),
                cursor.getString(cursor.getColumnIndex("Phone")),
                cursor.getString(cursor.getColumnIndex("UserField_1")),
                cursor.getString(cursor.getColumnIndex("UserField_2")),
                cursor.getString(cursor.getColumnIndex("UserField_3")),
                cursor.getString(cursor.getColumnIndex("UserField_4")),
                cursor.getString(cursor.getColumnIndex("UserField_5")),
                cursor.getString(cursor.getColumnIndex("Schedule")),
                cursor.getString(cursor.getColumnIndex("ComDirections")),
                cursor.getDouble(cursor.getColumnIndex("RadiusVisit")));
    }

    /**
     * Reads every remaining row of a cursor shaped by queryOrderProducts into line items; an empty
     * cursor yields an empty list. The price columns do not match the field names one to one:
     * Price_sale fills Price_Sale, Price_sale1 fills Price_Sale2, Price_Sale2 fills Price_Sale3,
     * and Price_Sale4 and Price_Sale5 match directly.
     */
    @SuppressLint("Range")
    private List<OrderProductsListItem> readOrderProducts(Cursor cursor) {
        List<OrderProductsListItem> data = new ArrayList<>();
        while (cursor.moveToNext()) {
            OrderProductsListItem item = new OrderProductsListItem();
            item.Product_Id = cursor.getInt(cursor.getColumnIndex("Product_id"));
            item.Product_Name = cursor.getString(cursor.getColumnIndex("Product_Name"));
            item.Ext_Code = cursor.getLong(cursor.getColumnIndex("Ext_code"));
            item.UM = cursor.getString(cursor.getColumnIndex("UM"));
            item.Price_Sale = cursor.getDouble(cursor.getColumnIndex("Price_sale"));
            item.Price_Sale2 = cursor.getDouble(cursor.getColumnIndex("Price_sale1"));
            item.Price_Sale3 = cursor.getDouble(cursor.getColumnIndex("Price_Sale2"));
            item.Price_Sale4 = cursor.getDouble(cursor.getColumnIndex("Price_Sale4"));
            item.Price_Sale5 = cursor.getDouble(cursor.getColumnIndex("Price_Sale5"));
            item.Package_Qty = cursor.getDouble(cursor.getColumnIndex("Package_Qty"));
            item.ProdUserField_1 = cursor.getString(cursor.getColumnIndex("ProdUserField_1"));
            item.ProdUserField_2 = cursor.getString(cursor.getColumnIndex("ProdUserField_2"));
            item.ProdUserField_3 = cursor.getString(cursor.getColumnIndex("ProdUserField_3"));
            item.ProdUserField_4 = cursor.getString(cursor.getColumnIndex("ProdUserField_4"));
            item.ProdUserField_5 = cursor.getString(cursor.getColumnIndex("ProdUserField_5"));
            item.ProductGroupName = cursor.getString(cursor.getColumnIndex("ProductGroup_Name"));
            item.ProductGroup_Id = cursor.getInt(cursor.getColumnIndex("ProductGroup_Id"));
            item.ProductFilters = cursor.getString(cursor.getColumnIndex("ProductFilters"));
            item.ComDirections = cursor.getString(cursor.getColumnIndex("ComDirections"));
            item.Order_Qty = cursor.getDouble(cursor.getColumnIndex("order_qty"));
            item.Rest_Qty = cursor.getDouble(cursor.getColumnIndex("rest_qty"));
            item.Return_Qty = cursor.getDouble(cursor.getColumnIndex("return_qty"));
            // rest_stock is left-joined, so this column is NULL when no stock row exists for the
            // product and direction.
            item.RestStock_Qty = cursor.getDouble(cursor.getColumnIndex("qty"));
            item.OrderUserField_1 = cursor.getString(cursor.getColumnIndex("order_user_field1"));
            item.OrderUserField_2 = cursor.getString(cursor.getColumnIndex("order_user_field2"));
            item.OrderUserField_3 = cursor.getString(cursor.getColumnIndex("order_user_field3"));
            item.Photo = cursor.getString(cursor.getColumnIndex("Photo"));
            // Assigned only when the column is not NULL; otherwise the field keeps the value the
            // no-argument constructor gave it.
            if (!cursor.isNull(cursor.getColumnIndex("order_typevalue_id"))) {
                item.OrderTypeValue_Id = cursor.getInt(cursor.getColumnIndex("order_typevalue_id"));
            }
            data.add(item);
        }
        return data;
    }

    /**
     * Reads all rows of com_directions. An empty list is returned when the table is empty or every
     * attempt fails. Only an exception leads to another of the ten attempts; a completed read
     * breaks out.
     */
    @SuppressLint("Range")
    public List<Mobi_ComDirection> getComDirections() {
        List<Mobi_ComDirection> directions = new ArrayList<>();
        SQLiteDatabase rdb = null;
        Cursor cursor = null;
        for (int x = 0; x < 10; x++) {
            try {
                rdb = databaseManager.getReadableDb(logTag);
                cursor = rdb.query("com_directions", null,
                        null, null, null, null, null);
                while (cursor.moveToNext()) {
                    Mobi_ComDirection d = new Mobi_ComDirection();
                    d.ComDirection_Id = cursor.getInt(cursor.getColumnIndex("id"));
                    d.ComDirection_Name = cursor.getString(cursor.getColumnIndex("name"));
                    directions.add(d);
                }
                cursor.close();
                break;
            } catch (Exception e) {
                AppLogger.logWithThrowable(logTag, Level.ERROR, e);
            } finally {
                closeResources(cursor, rdb);
            }
        }
        return directions;
    }

    /**
     * Returns the price lists linked to a comp and direction through CompsComDirections; a list
     * linked by several matching rows appears once per row. Throwable is caught, so any failure
     * returns the rows read so far, possibly none.
     */
    public List<PriceList> getPriceLists(int compId, int comDirId) {
        List<PriceList> data = new ArrayList<>();
        String sql = "SELECT p.* FROM price_lists p \n" +
                "INNER JOIN CompsComDirections c ON c.pricelist_id = p.pricelist_id \n"
                + "WHERE c.comp_id = ? AND c.com_direction_id = ?";
        SQLiteDatabase rdb = null;
        Cursor cursor = null;
        try {
            rdb = databaseManager.getReadableDb(logTag);
            cursor = rdb.rawQuery(sql, new String[]{String.valueOf(compId), String.valueOf(comDirId)});
            while (cursor.moveToNext()) {
                data.add(new PriceList(cursor.getInt(cursor.getColumnIndex("pricelist_id")),
                        cursor.getLong(cursor.getColumnIndex("ext_code")),
                        cursor.getString(cursor.getColumnIndex("pricelist_name"))));
            }
        } catch (Throwable e) {
            logError(e);
        } finally {
            closeResources(cursor, rdb);
        }
        return data;
    }

    /**
     * Lists every product assigned to a direction, with the order's lines merged in. The handle
     * belongs to the caller and is not closed here. Any failure is logged and an empty list is
     * returned instead of an exception.
     */
    public List<OrderProductsListItem> queryOrderProducts(SQLiteDatabase rdb, int comDirId, int priceListId, String orderNum) {
        List<OrderProductsListItem> data = null;
        // Each price comes first from the order line, then from the price list, then from the
        // product. Example: no order line, a list price of 12.5 and a base price of 10 give 12.5;
        // once the order line stores 11, that 11 wins. Quantities default to 0, and Photo is the
        // first photo ordered by Pos_Order, then pos_id.
        String sql = "SELECT p.Product_id, p.Product_Name, p.Ext_code, p.UM, r.qty, \n"
                + "IFNULL(op.price_sale,IFNULL(pp.price_sale, p.Price_sale)) as Price_sale,\n"
                + "IFNULL(op.price_sale2,IFNULL(pp.price_sale2, p.Price_sale1)) as Price_sale1,\n"
                + "IFNULL(op.price_sale3,IFNULL(pp.price_sale3, p.Price_Sale2)) as Price_Sale2, \n"
                + "IFNULL(op.price_sale4,IFNULL(pp.price_sale4, p.Price_Sale4)) as Price_Sale4, \n"
                + "IFNULL(op.price_sale5,IFNULL(pp.price_sale5, p.Price_Sale5)) as Price_Sale5, \n"
                + "IFNULL(op.order_qty, 0) as order_qty,\n"
                + "IFNULL(op.rest_qty, 0) as rest_qty,\n"
                + "IFNULL(op.return_qty, 0) as return_qty,\n"
                + "op.order_user_field1, \n"
                + "op.order_user_field2, \n"
                + "op.order_user_field3, \n"
                + "op.order_typevalue_id, \n"
                + "p.Package_Qty, p.ProdUserField_1,p.ProdUserField_2,p.ProdUserField_3,p.ProdUserField_4,p.ProdUserField_5,\n"
                + "p.ProductGroup_Name, p.ProductGroup_Id, p.ProductFilters, p.ComDirections,\n"
                + "(SELECT Photo  FROM ProductsPhotos f WHERE f.Product_Id = p.Product_id ORDER BY Pos_Order,pos_id  LIMIT 1) as Photo\n"
                + " FROM products p INNER JOIN ProductsDirections d ON p.Product_id = d.prod_id\n"
                + " LEFT JOIN rest_stock r ON p.Product_id = r.product_id AND r.com_direction_id = d.com_direction_id\n"
                + "LEFT JOIN product_price_lists pp ON pp.prodId = p.Product_id and pp.priceListId = ?\n"
                + "LEFT JOIN order_products op ON op.prod_id = p.Product_id AND op.order_id=?\n"
                + "  WHERE d.com_direction_id = ? ";
        Cursor cursor = null;
        try {
            // Arguments follow the placeholders in order: price list id, order number, direction
            // id. A null order number is bound as an empty string because a null bind argument is
            // rejected.
            cursor = rdb.rawQuery(sql,
                    new String[]{String.valueOf(priceListId),
                            orderNum == null ? "" : orderNum,
                            String.valueOf(comDirId)});
            data = readOrderProducts(cursor);
            cursor.close();
        } catch (Throwable e) {
            AppLogger.logError(logTag, e);
            // Collections.emptyList cannot be added to, so callers that modify the result must
            // copy it first.
            data = Collections.emptyList();
        } finally {
            // Closes the cursor only when the try did not reach its own close.
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Opens a handle and runs queryOrderProducts, retrying up to ten times only when the database
     * is locked. queryOrderProducts catches everything itself, so the retry covers a lock while
     * opening the handle; other exceptions from getReadableDb reach the caller. After ten locked
     * attempts the result is null.
     */
    public List<OrderProductsListItem> getOrderProducts(String orderNum, int comDirId, int priceListId) {
        SQLiteDatabase rdb = null;
        List<OrderProductsListItem> data = null;
        for (int x = 0; x < 10; x++) {
            try {
                rdb = databaseManager.getReadableDb(logTag);
                data = queryOrderProducts(rdb, comDirId, priceListId, orderNum);
                break;
            } catch (SQLiteDatabaseLockedException e) {
                // Database is locked, try again
            } finally {
                closeResources(null, rdb);
            }
        }
        return data;
    }

    /**
     * Sets Status on one order without an explicit transaction. Returns true even when no row
     * matched, and false only after a logged failure.
     */
    public boolean updateOrderStatus(String orderNum, int status) {
        SQLiteDatabase wdb = null;
        try {
            ContentValues cv = new ContentValues();
            cv.put("Status", status);
            wdb = databaseManager.getWritableDb(logTag);
            wdb.update("orders", cv, "Order_id = ? ",
                    new String[]{orderNum});
            return true;
        } catch (Exception e) {
            logError(e);
            return false;
        } finally {
            closeResources(null, wdb);
        }
    }

    /**
     * Moves every order with Status 3 back to Status 1. A failed update is retried after a
     * five-second sleep, up to ten attempts. Example: ten failures give ten sleeps, about 50
     * seconds of blocking, before the method gives up without reporting anything.
     */
    public void resetSentOrders() {
        boolean success = false;
        int repeatCount = 0;
        String where = "Status = ?";
        String[] whereArgs = new String[]{String.valueOf(3)};
        ContentValues cv = new ContentValues();
        cv.put("Status", 1);
        SQLiteDatabase wdb = null;
        while (!success && repeatCount < 10) {
            try {
                wdb = databaseManager.getWritableDb(logTag);
                wdb.update("orders", cv, where, whereArgs);
                // Once success is set, the break and the loop test both end the loop; finally
                // still releases the handle first.
                success = true;
                break;
            } catch (SQLiteDatabaseLockedException e) {
                AppLogger.logWithThrowable(logTag, Level.ERROR, e);
            } catch (Exception ex) {
                AppLogger.logWithThrowable(logTag, Level.ERROR, ex);
            } finally {
                closeResources(null, wdb);
            }
            // Reached only when the update threw, so the counter counts failed attempts.
            if (!success) {
                repeatCount++;
                try {
                    // Thread.sleep blocks the calling thread. An interrupt is logged and ends the
                    // retries.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    AppLogger.logWithThrowable(logTag, Level.ERROR, e);
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }

    /**
     * Loads one order by number and attaches its product lines through queryOrderProducts on the
     * same handle. Returns null when no row matches. Only an exception leads to another of the ten
     * attempts.
     */
    @SuppressLint("Range")
    public OrderData getOrder(String orderNum) {
        SQLiteDatabase rdb = null;
        Cursor cursor = null;
        OrderData result = null;
        for (int x = 0; x < 10; x++) {
            try {
                String sqlWhere = "Order_id = ?";
                rdb = databaseManager.getReadableDb(logTag);
                // With a limit of 1, the loop body below runs at most once.
                cursor = rdb.query("orders", null,
                        sqlWhere, new String[]{String.valueOf(orderNum)}, null, null, null, "1");
                while (cursor.moveToNext()) {
                    OrderData data = new OrderData(
                            cursor.getString(cursor.getColumnIndex("Order_id")),
                            cursor.getString(cursor.getColumnIndex("OrderDate")),
                            cursor.getInt(cursor.getColumnIndex("OrderType_id")),
                            cursor.getInt(cursor.getColumnIndex("Comp_id")),
                            cursor.getInt(cursor.getColumnIndex("ComDirection_id")),
                            cursor.getString(cursor.getColumnIndex("Products")),
                            cursor.getInt(cursor.getColumnIndex("isDeleted")),
                            cursor.getInt(cursor.getColumnIndex("Status")),
                            cursor.getLong(cursor.getColumnIndex("Created_datetime")),
                            cursor.getDouble(cursor.getColumnIndex("Created_latitude")),
                            cursor.getDouble(cursor.getColumnIndex("Created_longitude")),
                            cursor.getString(cursor.getColumnIndex("Notes")),
                            cursor.getDouble(cursor.getColumnIndex("Debt1")),
                            cursor.getDouble(cursor.getColumnIndex("Debt2")),
                            cursor.getDouble(cursor.getColumnIndex("Payment")),
                            cursor.isNull(cursor.getColumnIndex("Property1")) ? -1 :
                                    cursor.getInt(cursor.getColumnIndex("Property1")),
                            cursor.isNull(cursor.getColumnIndex("Property2")) ? -1 :
                                    cursor.getInt(cursor.getColumnIndex("Property2")),
                            cursor.isNull(cursor.getColumnIndex("Property3")) ? -1 :
                                    cursor.getInt(cursor.getColumnIndex("Property3")),
                            cursor.getInt(cursor.getColumnIndex("PriceList_Id")));
                    result = data;
                    // The order cursor is closed before the lines query uses the handle; finally
                    // closes it again along with the handle.
                    cursor.close();
                    // getStatus() is passed as the price list id. saveOrder writes getStatus()
                    // into PriceList_Id, and the constructor's last argument is read from that
                    // column.
                    data.setProducts(queryOrderProducts(rdb, data.getDirectionId(), data.getStatus(), orderNum));
                }
                // Returning here ends the loop after the first pass that did not throw, with or
                // without a row.
                return result;
            } catch (Exception e) {
                AppLogger.logWithThrowable(logTag, Level.ERROR, e);
            } finally {
                closeResources(cursor, rdb);
            }
        }
        return result;
    }

    /**
     * Reads only the Status column. A result of -1 means either no row or a failed query, and
     * callers cannot tell these apart.
     */
    @SuppressLint("Range")
    public int getOrderStatus(String orderId) {
        SQLiteDatabase rdb = null;
        Cursor cursor = null;
        int result = -1;
        try {
            rdb = databaseManager.getReadableDb(logTag);
            cursor = rdb.query("orders",
                    new String[]{"Status"},
                    "Order_id = ? ",
                    new String[]{orderId}, null, null, null);
            if (cursor.moveToNext()) {
                result = cursor.getInt(cursor.getColumnIndex("Status"));
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            closeResources(cursor, rdb);
        }
        return result;
    }

    /**
     * Returns a product's five prices, each taken from the given price list when it has a value
     * there and from the product row otherwise. Indexes 0 to 4 hold price_sale through price_sale5
     * from the list, or Price_sale, Price_sale1, Price_Sale2, Price_Sale4 and Price_Sale5 from the
     * product. The array stays all zeros when the product is missing or the query fails.
     */
    public double[] getProductPrices(int productId, int priceListId) {
        double[] data = new double[5];
        SQLiteDatabase rdb = null;
        Cursor cursor = null;
        try {
            rdb = databaseManager.getReadableDb(logTag);
            String sql = "SELECT  \n" +
                    "IFNULL(pp.price_sale, p.Price_sale) as price1,\n" +
                    "IFNULL(pp.price_sale2, p.Price_sale1) as price2,\n" +
                    "IFNULL(pp.price_sale3, p.Price_Sale2) as price3,\n" +
                    "IFNULL(pp.price_sale4, p.Price_Sale4) as price4,\n" +
                    "IFNULL(pp.price_sale5, p.Price_Sale5) as price5\n" +
                    "FROM products p  LEFT JOIN product_price_lists pp ON pp.prodId = p.Product_id"
                    + " and pp.priceListId = ?\n" +
                    "WHERE p.Product_id = ? ";
            cursor = rdb.rawQuery(sql, new String[]{String.valueOf(priceListId),
                    String.valueOf(productId)});
            // If the join returns several rows, the prices from the last row remain in the array.
            while (cursor.moveToNext()) {
                data[0] = cursor.getDouble(0);
                data[1] = cursor.getDouble(1);
                data[2] = cursor.getDouble(2);
                data[3] = cursor.getDouble(3);
                data[4] = cursor.getDouble(4);
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            closeResources(cursor, rdb);
        }
        return data;
    }

    /**
     * Counts orders with Status 1, the same value getPendingOrder selects. Returns 0 on failure.
     */
    public int countPendingOrders() {
        SQLiteDatabase rdb = null;
        int count = 0;
        Cursor cursor = null;
        try {
            rdb = databaseManager.getReadableDb(logTag);

            String countQuery = "SELECT " + "COUNT(*)"
                    + " FROM orders"
                    + " WHERE Status = ?";
            String[] args = {String.valueOf(1)};
            cursor = rdb.rawQuery(countQuery, args);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            closeResources(cursor, rdb);
        }
        return count;
    }

    /**
     * Saves through saveOrder and reports whether a number came back. saveOrder either returns the
     * number it used or throws, and the exception is not caught here.
     */
    public boolean isOrderSaved(OrderData data) throws Exception {
        return !TextUtils.isEmpty(saveOrder(data));
    }

    /**
     * Status 1 is the value getPendingOrder and countPendingOrders select, so this makes the order
     * show up there.
     */
    public boolean markOrderReady(String orderId) {
        return updateOrderStatus(orderId, 1);
    }
}
