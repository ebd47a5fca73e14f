/*
 * Stores the product catalogue in a local SQLite database through the shared DatabaseManager, and
 * serves filtered, name-ordered product pages to the Paging library as a positional data source.
 * Write methods rebuild whole tables inside a transaction, deleting old rows before inserting new
 * ones, or upsert rows by key. Read methods map cursor rows into Product, filter and group
 * objects. Paging reads depend on the search state set through setFilter and setMetaFields, which
 * buildWhereClause turns into one SQL condition used both to count matches and to fetch each page.
 * Each method that takes a database handle gives it back in a finally block through
 * releaseResources.
 */
package app.product;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.paging.PositionalDataSource;

import app.common.AppLogger;
import app.common.AppUtils;
import app.database.DatabaseManager;
import app.product.viewmodel.ProductSearchParams;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.al_classes.types.IdentifiedName;
import com.mirabex.al_classes.types.Mobi_ComDirection;
import com.mirabex.al_classes.types.Mobi_ProductFilter;
import com.mirabex.al_classes.types.Mobi_ProductGroup;
import com.mirabex.al_classes.types.Mobi_ProductPriceLists;
import com.mirabex.al_classes.types.Mobi_ProductRestStock;
import com.mirabex.al_classes.types.Product;
import com.mirabex.al_classes.types.ResponseDeliveryComps;
import com.mirabex.al_classes.types.ResponseDeliveryProducts;
import com.mirabex.mirabex.ORM;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * As a PositionalDataSource, loadInitial counts the matching rows first so the pager knows the
 * total, and later loadRange calls fetch further windows by position using the same WHERE clause
 * and the same name ordering.
 */
public class ProductDao extends PositionalDataSource<Product> {
    /**
     * Also passed as the caller to the DatabaseManager calls.
     */
    private static final String LOG_TAG = "a";
    /**
     * Shared manager obtained once in the constructor; every handle taken from it here is balanced
     * by the release call made inside releaseResources.
     */
    private DatabaseManager dbHelper;
    /**
     * Null means no WHERE clause, so paging then covers every product. It is read afresh on every
     * count and page query rather than cached.
     */
    private ProductSearchParams filter;
    /**
     * Must be set before a filter with a non-empty query is applied, since buildWhereClause
     * iterates over it to pick the columns to search.
     */
    private ArrayList<MetaField> metaFields;

    public ProductDao() {
        this.dbHelper = DatabaseManager.getInstance();
    }

    /**
     * Turns each id/name pair into a two-column row and hands the rows to replaceTableRows, so the
     * table ends up holding exactly these items. For example groups [(3, "Tools")] become one row
     * {id=3, name="Tools"}; an empty collection leaves the table empty.
     */
    private boolean replaceNamedRows(String table, String idColumn, String nameColumn, Collection<? extends IdentifiedName> items) {
        List<ContentValues> rows = new ArrayList<>(items.size());
        for (IdentifiedName identifiedName : items) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(idColumn, Integer.valueOf(identifiedName.getId()));
            contentValues.put(nameColumn, identifiedName.getName());
            rows.add(contentValues);
        }
        return replaceTableRows(table, rows);
    }

    /**
     * Deletes every row and inserts the new ones in one transaction, so an exception from any
     * insert also undoes the delete. Returns false only when something throws;
     * SQLiteDatabase.insert reports a rejected row by returning -1 instead of throwing, and that
     * value is not checked here.
     */
    private boolean replaceTableRows(String table, Collection<ContentValues> rows) {
        boolean ok;
        SQLiteDatabase readableDb = this.dbHelper.getReadableDb(LOG_TAG);
        try {
            readableDb.beginTransaction();
            // The table name is joined into the SQL text directly; within this class it is always
            // one of the constant names passed by the replace methods.
            readableDb.execSQL("DELETE FROM " + table + ";");
            Iterator<ContentValues> it = rows.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                readableDb.insert(table, null, it.next());
            }
            readableDb.setTransactionSuccessful();
            ok = true;
        } catch (Throwable e) {
            AppUtils.logException(e);
            ok = false;
        } finally {
            releaseResources(null, readableDb);
        }
        return ok;
    }

    /**
     * Unlike replaceTableRows, nothing is deleted first: a row colliding with an existing one on a
     * unique key of the table overwrites it, and all other existing rows stay. Returns false when
     * anything throws, after the transaction is rolled back.
     */
    private boolean insertRowsReplacing(String table, List<ContentValues> rows) {
        boolean ok;
        SQLiteDatabase readableDb = this.dbHelper.getReadableDb(LOG_TAG);
        try {
            readableDb.beginTransaction();
            for (ContentValues contentValues : rows) {
                readableDb.insertWithOnConflict(table, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
            readableDb.setTransactionSuccessful();
            ok = true;
        } catch (Throwable e) {
            AppUtils.logException(e);
            ok = false;
        } finally {
            releaseResources(null, readableDb);
        }
        return ok;
    }

    /**
     * Either argument may be null. The cursor is closed only if still open, so callers that
     * already closed it may pass it again without error.
     */
    private void releaseResources(Cursor cursor, SQLiteDatabase db) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if (db != null) {
            // endTransaction rolls the work back unless setTransactionSuccessful was reached, so a
            // failed write leaves the previous rows in place. release must pair with every
            // getReadableDb, getWritableDb or openDatabase call on LOG_TAG.
            if (db.isOpen() && db.inTransaction()) {
                db.endTransaction();
            }
            dbHelper.release(LOG_TAG);
        }
    }

    /**
     * Uses the same WHERE clause as queryProductPage so the total matches the pages the pager will
     * request. Returns 0 when the query fails, which the pager treats as an empty list.
     */
    private int countProducts() {
        int count = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String where = buildWhereClause();
        try {
            db = dbHelper.getWritableDb(LOG_TAG);
            StringBuilder sb = new StringBuilder("select COUNT(*) from products");
            sb.append(TextUtils.isEmpty(where) ? "" : " WHERE " + where);
            cursor = db.rawQuery(sb.toString(), null);
            // COUNT(*) yields exactly one row, so the loop sets count once.
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            AppLogger.logError(LOG_TAG, e);
        } finally {
            releaseResources(cursor, db);
        }
        return count;
    }

    // Matches the id as a whole element of the comma-separated ProductFilters column
    private String buildFilterIdsClause(int[] filterIds) {
        // Each id adds four tests joined by OR, so several selected ids match a product carrying
        // any one of them. For id 7 the tests accept "7", "7,12", "3,7,9" and "3,7" but not "17"
        // or "70". Returns null for an empty array; buildWhereClause only calls it when the array
        // has elements.
        String clause = null;
        for (int i : filterIds) {
            if (clause == null) {
                clause = "ProductFilters = '" + i + "' OR ProductFilters LIKE '" + i + ",%' OR ProductFilters LIKE '%," + i + ",%' OR ProductFilters LIKE '%," + i + "'";
            } else {
                clause += " OR ProductFilters = '" + i + "' OR ProductFilters LIKE '" + i + ",%' OR ProductFilters LIKE '%," + i + ",%' OR ProductFilters LIKE '%," + i + "'";
            }
        }
        return clause;
    }

    /**
     * Combines up to three parts: the text query ORed across searchable columns, the group id, and
     * the filter ids, each later part ANDed with the parenthesised clause so far. With query
     * "nut", columns Product_Name and UM, filterType 4 and ids [2] the result is "((Product_Name
     * LIKE '%nut%' OR UM LIKE '%nut%') AND (ProductGroup_Id = 4)) AND (ProductFilters = '2' OR
     * ...)". Returns "" when filter is null or no part applies, which callers treat as no
     * condition.
     */
    private String buildWhereClause() {
        String condition;
        SQLiteDatabase db = null;
        String clause = "";
        if (filter != null) {
            if (!TextUtils.isEmpty(filter.query)) {
                // Quotes are doubled so the search text stays inside the SQL string literal
                String escapedQuery = filter.query.replace("'", "''");
                try {
                    // A handle is opened only to read the table schema through hasColumn. There is
                    // no catch here, so a failure propagates to the caller after the finally block
                    // releases the handle.
                    db = dbHelper.openDatabase(LOG_TAG);
                    for (MetaField metaField : metaFields) {
                        // Meta fields that name no column of products are skipped, so the query
                        // never refers to an unknown column; if none match, the text query adds
                        // nothing and the search is effectively ignored.
                        if (hasColumn(db, "products", metaField.name)) {
                            if (!TextUtils.isEmpty(clause)) {
                                // The pattern wraps the text in % on both sides for a substring
                                // match; any % or _ typed by the user also acts as a LIKE
                                // wildcard. SQLite's LIKE ignores case for ASCII letters by
                                // default.
                                condition = String.format(" OR %s LIKE %s%s%s", metaField.name, "'%", escapedQuery, "%'");
                            } else {
                                condition = String.format("%s LIKE %s%s%s", metaField.name, "'%", escapedQuery, "%'");
                            }
                            clause += condition;
                        }
                    }
                } finally {
                    releaseResources(null, db);
                }
            }
            // -1 means all groups, so no group test is added.
            if (filter.filterType != -1) {
                if (!TextUtils.isEmpty(clause)) {
                    clause = String.format("(%s) AND (%s)", clause, "ProductGroup_Id = " + this.filter.filterType);
                } else {
                    clause = "ProductGroup_Id = " + this.filter.filterType;
                }
            }
            int[] filterIds = this.filter.selectedIds;
            if (filterIds != null && filterIds.length > 0) {
                if (!TextUtils.isEmpty(clause)) {
                    clause = String.format("(%s) AND (%s)", clause, buildFilterIdsClause(this.filter.selectedIds));
                } else {
                    // clause is empty on this branch, so this simply assigns the id clause.
                    clause += buildFilterIdsClause(this.filter.selectedIds);
                }
            }
        }
        return clause;
    }

    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                if (cursor.getString(nameIndex).toUpperCase().equals(column.toUpperCase())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Builds a fresh WHERE clause, then reads one window of rows. A buildWhereClause failure
     * happens before the try and so reaches the caller. If the query itself throws, the result
     * stays null.
     */
    private List<Product> queryProductPage(int offset, int count) {
        String where = buildWhereClause();
        SQLiteDatabase db = dbHelper.openDatabase(LOG_TAG);
        // SQLite's "offset, count" LIMIT form skips offset rows and returns at most count; offset
        // 40 with count 20 yields rows 41 to 60.
        String limit = String.format("%d, %d", Integer.valueOf(offset), Integer.valueOf(count));
        List<Product> products = null;
        Cursor cursor = null;
        try {
            // Ordering by Product_Name gives a stable order across calls, so positions from
            // separate loadRange requests line up with each other and with the total from
            // countProducts.
            cursor = db.query("products", null, where, null, null, null, "Product_Name", limit);
            products = readProducts(cursor);
        } catch (Exception e) {
            AppUtils.logException(e);
        } finally {
            releaseResources(cursor, db);
        }
        return products;
    }

    /**
     * Looks up each column index once before the loop, then builds one Product per remaining row
     * from the cursor's current position. The cursor is not closed here; callers close it. Price
     * and quantity columns are read as floats.
     */
    private List<Product> readProducts(Cursor cursor) {
        ArrayList products = new ArrayList(cursor.getCount());
        int idIndex = cursor.getColumnIndex("Product_id");
        int nameIndex = cursor.getColumnIndex("Product_Name");
        int extCodeIndex = cursor.getColumnIndex("Ext_code");
        int extStrCodeIndex = cursor.getColumnIndex("Extstr_code");
        int umIndex = cursor.getColumnIndex("UM");
        int priceSaleIndex = cursor.getColumnIndex("Price_sale");
        int priceSale1Index = cursor.getColumnIndex("Price_sale1");
        int priceSale2Index = cursor.getColumnIndex("Price_Sale2");
        int priceSale4Index = cursor.getColumnIndex("Price_Sale4");
        int priceSale5Index = cursor.getColumnIndex("Price_Sale5");
        int packageQtyIndex = cursor.getColumnIndex("Package_Qty");
        int userField1Index = cursor.getColumnIndex("ProdUserField_1");
        int userField2Index = cursor.getColumnIndex("ProdUserField_2");
        int userField3Index = cursor.getColumnIndex("ProdUserField_3");
        int userField4Index = cursor.getColumnIndex("ProdUserField_4");
        int userField5Index = cursor.getColumnIndex("ProdUserField_5");
        int groupIdIndex = cursor.getColumnIndex("ProductGroup_Id");
        int groupNameIndex = cursor.getColumnIndex("ProductGroup_Name");
        int filtersIndex = cursor.getColumnIndex("ProductFilters");
        int directionsIndex = cursor.getColumnIndex("ComDirections");
        while (cursor.moveToNext()) {
            products.add(new Product(cursor.getInt(idIndex), cursor.getString(nameIndex), cursor.getInt(extCodeIndex), cursor.getString(extStrCodeIndex), cursor.getString(umIndex), cursor.getFloat(priceSaleIndex), cursor.getFloat(priceSale1Index), cursor.getFloat(priceSale2Index), cursor.getFloat(priceSale4Index), cursor.getFloat(priceSale5Index), cursor.getFloat(packageQtyIndex), cursor.getString(userField1Index), cursor.getString(userField2Index), cursor.getString(userField3Index), cursor.getString(userField4Index), cursor.getString(userField5Index), cursor.getInt(groupIdIndex), cursor.getString(groupNameIndex), cursor.getString(filtersIndex), cursor.getString(directionsIndex)));
        }
        return products;
    }

    /**
     * Goes through insertRowsReplacing, so price lists for products absent from the argument stay
     * in the table. An empty list changes nothing and returns true.
     */
    public boolean replacePriceLists(ArrayList<Mobi_ProductPriceLists> priceLists) {
        ArrayList rows = new ArrayList(priceLists.size());
        Iterator<Mobi_ProductPriceLists> it = priceLists.iterator();
        while (it.hasNext()) {
            Mobi_ProductPriceLists priceList = it.next();
            ContentValues contentValues = new ContentValues();
            contentValues.put("prodId", Integer.valueOf(priceList.Product_Id));
            contentValues.put("priceListId", Integer.valueOf(priceList.PriceList_Id));
            contentValues.put("price_sale", Double.valueOf(priceList.Price_Sale));
            contentValues.put("price_sale2", Double.valueOf(priceList.Price_Sale2));
            contentValues.put("price_sale3", Double.valueOf(priceList.Price_Sale3));
            contentValues.put("price_sale4", Double.valueOf(priceList.Price_Sale4));
            contentValues.put("price_sale5", Double.valueOf(priceList.Price_Sale5));
            rows.add(contentValues);
        }
        return insertRowsReplacing("product_price_lists", rows);
    }

    /**
     * First builds three row sets: product rows, product-to-direction links and product-to-filter
     * links, the links split out of the comma-separated ComDirections and ProductFilters strings.
     * This happens before the try, so a non-numeric piece makes Integer.valueOf throw
     * NumberFormatException to the caller before any table is touched.
     */
    public boolean replaceProducts(Collection<Product> products) {
        ArrayList productRows = new ArrayList(products.size());
        ArrayList directionRows = new ArrayList();
        ArrayList filterRows = new ArrayList();
        Iterator<Product> it = products.iterator();
        while (it.hasNext()) {
            Product product = it.next();
            ContentValues contentValues = new ContentValues();
            contentValues.put("Product_id", Integer.valueOf(product.Product_Id));
            contentValues.put("Product_Name", product.Product_Name);
            contentValues.put("Ext_code", Long.valueOf(product.Ext_Code));
            contentValues.put("Extstr_code", product.ExtStr_Code);
            contentValues.put("UM", product.UM);
            contentValues.put("Price_sale", Double.valueOf(product.Price_Sale));
            contentValues.put("Price_sale1", Double.valueOf(product.Price_Sale2));
            contentValues.put("Price_Sale2", Double.valueOf(product.Price_Sale3));
            contentValues.put("Price_Sale4", Double.valueOf(product.Price_Sale4));
            contentValues.put("Price_Sale5", Double.valueOf(product.Price_Sale5));
            contentValues.put("Package_Qty", Double.valueOf(product.Package_Qty));
            contentValues.put("ProdUserField_1", product.ProdUserField_1);
            contentValues.put("ProdUserField_2", product.ProdUserField_2);
            contentValues.put("ProdUserField_3", product.ProdUserField_3);
            contentValues.put("ProdUserField_4", product.ProdUserField_4);
            contentValues.put("ProdUserField_5", product.ProdUserField_5);
            contentValues.put("ProductGroup_Id", Integer.valueOf(product.ProductGroup_Id));
            contentValues.put("ProductGroup_Name", product.ProductGroup_Name);
            contentValues.put("ProductFilters", product.ProductFilters);
            contentValues.put("ComDirections", product.ComDirections);
            productRows.add(contentValues);
            String directions = product.ComDirections;
            if (directions != null) {
                // A string like "3,,5" yields links for 3 and 5: the empty piece is skipped by the
                // isEmpty check, and split also drops trailing empty pieces.
                for (String directionId : directions.split(",")) {
                    if (!TextUtils.isEmpty(directionId)) {
                        ContentValues directionRow = new ContentValues();
                        directionRow.put("prod_id", Integer.valueOf(product.Product_Id));
                        directionRow.put("com_direction_id", Integer.valueOf(directionId));
                        directionRows.add(directionRow);
                    }
                }
            }
            String filters = product.ProductFilters;
            if (filters != null) {
                for (String filterId : filters.split(",")) {
                    if (!TextUtils.isEmpty(filterId)) {
                        ContentValues filterRow = new ContentValues();
                        filterRow.put("productId", Integer.valueOf(product.Product_Id));
                        filterRow.put("filterId", Integer.valueOf(filterId));
                        filterRows.add(filterRow);
                    }
                }
            }
        }
        // All three tables are cleared and refilled in one transaction, so the products and both
        // link tables change together or not at all. Products missing from the argument disappear;
        // when two input rows collide on a unique key, the later one wins through
        // CONFLICT_REPLACE.
        boolean ok = false;
        SQLiteDatabase readableDb = this.dbHelper.getReadableDb(LOG_TAG);
        try {
            readableDb.beginTransaction();
            readableDb.delete("products", null, null);
            Iterator it2 = productRows.iterator();
            while (it2.hasNext()) {
                readableDb.insertWithOnConflict("products", null, (ContentValues) it2.next(), SQLiteDatabase.CONFLICT_REPLACE);
            }
            readableDb.delete("ProductsDirections", null, null);
            Iterator it3 = directionRows.iterator();
            while (it3.hasNext()) {
                readableDb.insertWithOnConflict("ProductsDirections", null, (ContentValues) it3.next(), SQLiteDatabase.CONFLICT_REPLACE);
            }
            readableDb.delete("products_filters", null, null);
            Iterator it4 = filterRows.iterator();
            while (it4.hasNext()) {
                readableDb.insertWithOnConflict("products_filters", null, (ContentValues) it4.next(), SQLiteDatabase.CONFLICT_REPLACE);
            }
            readableDb.setTransactionSuccessful();
            ok = true;
        } catch (Throwable e) {
            AppUtils.logException(e);
        } finally {
            releaseResources(null, readableDb);
        }
        return ok;
    }

    /**
     * Full replacement through replaceTableRows: stock rows not in the argument are removed, and
     * an empty list clears rest_stock.
     */
    public boolean replaceRestStock(ArrayList<Mobi_ProductRestStock> restStock) {
        ArrayList rows = new ArrayList(restStock.size());
        Iterator<Mobi_ProductRestStock> it = restStock.iterator();
        while (it.hasNext()) {
            Mobi_ProductRestStock stock = it.next();
            ContentValues contentValues = new ContentValues();
            contentValues.put("com_direction_id", Integer.valueOf(stock.ComDirection_Id));
            contentValues.put("product_id", Integer.valueOf(stock.Product_Id));
            contentValues.put("qty", Double.valueOf(stock.RestStock_Qty));
            rows.add(contentValues);
        }
        return replaceTableRows("rest_stock", rows);
    }

    /**
     * Counts first because the library helpers need the total: computeInitialLoadPosition keeps
     * the start on a page boundary within the total, and computeInitialLoadSize caps the size at
     * the rows left, for example total 45, position 40 and requested 60 give 5.
     */
    @Override
    public void loadInitial(PositionalDataSource.LoadInitialParams initialParams, PositionalDataSource.LoadInitialCallback<Product> initialCallback) {
        int count = countProducts();
        int position = PositionalDataSource.computeInitialLoadPosition(initialParams, count);
        initialCallback.onResult(queryProductPage(position, PositionalDataSource.computeInitialLoadSize(initialParams, position, count)), position, count);
    }

    /**
     * Deletes every row of the named table inside a transaction. Failures are only logged and the
     * caller gets no result.
     */
    public void clearTable(String table) {
        SQLiteDatabase readableDb = this.dbHelper.getReadableDb(LOG_TAG);
        try {
            readableDb.beginTransaction();
            readableDb.delete(table, null, null);
            readableDb.setTransactionSuccessful();
        } catch (Throwable e) {
            AppLogger.logError(LOG_TAG, e);
        } finally {
            releaseResources(null, readableDb);
        }
    }

    /**
     * Reads the id of every group row. On failure part way through, the ids gathered so far are
     * still returned; on failure before the query an empty list comes back.
     */
    @SuppressLint("Range")
    public ArrayList<Integer> getGroupIds() {
        ArrayList<Integer> groupIds = new ArrayList<>();
        SQLiteDatabase writableDb = this.dbHelper.getWritableDb(LOG_TAG);
        Cursor cursor = null;
        try {
            cursor = writableDb.query("product_groups", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                groupIds.add(cursor.getInt(cursor.getColumnIndex("id")));
            }
            cursor.close();
        } catch (Throwable e) {
            AppUtils.logException(e);
        } finally {
            releaseResources(cursor, writableDb);
        }
        return groupIds;
    }

    /**
     * Uses a bound argument for the id. Returns null when no row matches or the query fails; if
     * several rows matched, the last one read would win. Unlike readProducts, Ext_code is read
     * here as a long.
     */
    @SuppressLint("Range")
    public Product getProductById(int productId) {
        Product product = null;
        Cursor cursor = null;
        String[] args = {String.valueOf(productId)};
        SQLiteDatabase writableDb = null;
        try {
            writableDb = this.dbHelper.getWritableDb(LOG_TAG);
            cursor = writableDb.query("products", null, "Product_id = ?", args, null, null, null, null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("Product_id"));
                String name = cursor.getString(cursor.getColumnIndex("Product_Name"));
                long extCode = cursor.getLong(cursor.getColumnIndex("Ext_code"));
                String extStrCode = cursor.getString(cursor.getColumnIndex("Extstr_code"));
                String um = cursor.getString(cursor.getColumnIndex("UM"));
                float priceSale = cursor.getFloat(cursor.getColumnIndex("Price_sale"));
                float priceSale1 = cursor.getFloat(cursor.getColumnIndex("Price_sale1"));
                float priceSale2 = cursor.getFloat(cursor.getColumnIndex("Price_Sale2"));
                float priceSale4 = cursor.getFloat(cursor.getColumnIndex("Price_Sale4"));
                float priceSale5 = cursor.getFloat(cursor.getColumnIndex("Price_Sale5"));
                float packageQty = cursor.getFloat(cursor.getColumnIndex("Package_Qty"));
                String userField1 = cursor.getString(cursor.getColumnIndex("ProdUserField_1"));
                String userField2 = cursor.getString(cursor.getColumnIndex("ProdUserField_2"));
                String userField3 = cursor.getString(cursor.getColumnIndex("ProdUserField_3"));
                String userField4 = cursor.getString(cursor.getColumnIndex("ProdUserField_4"));
                String userField5 = cursor.getString(cursor.getColumnIndex("ProdUserField_5"));
                int groupId = cursor.getInt(cursor.getColumnIndex("ProductGroup_Id"));
                String groupName = cursor.getString(cursor.getColumnIndex("ProductGroup_Name"));
                product = new Product(id, name, extCode, extStrCode, um, priceSale, priceSale1, priceSale2, priceSale4, priceSale5, packageQty, userField1, userField2, userField3, userField4, userField5, groupId, groupName, cursor.getString(cursor.getColumnIndex("ProductFilters")), cursor.getString(cursor.getColumnIndex("ComDirections")));
            }
        } catch (Throwable e) {
            AppUtils.logException(e);
        } finally {
            releaseResources(cursor, writableDb);
        }
        return product;
    }

    /**
     * Returns each filter linked to at least one product, once each thanks to distinct; filters
     * with no linked product are left out by the inner joins. A groupId of -1 means any group.
     * Columns are read by position, so the first two columns of product_filters are taken as id
     * and name.
     */
    public ArrayList<Mobi_ProductFilter> getFiltersByGroup(int groupId) {
        ArrayList<Mobi_ProductFilter> filters = new ArrayList<>();
        Cursor cursor = null;
        String sql = "select distinct m.*\nfrom product_filters m inner join products_filters d on d.filterId = m.id\ninner join products p on p.product_id = d.productId \n";
        String[] args = null;
        if (groupId != -1) {
            sql = sql + " where p.ProductGroup_Id=?";
            args = new String[]{String.valueOf(groupId)};
        }
        SQLiteDatabase writableDb = null;
        try {
            writableDb = this.dbHelper.getWritableDb(LOG_TAG);
            cursor = writableDb.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                Mobi_ProductFilter productFilter = new Mobi_ProductFilter();
                productFilter.ProductFilter_Id = cursor.getInt(0);
                productFilter.ProductFilter_Name = cursor.getString(1);
                filters.add(productFilter);
            }
        } catch (Throwable e) {
            AppUtils.logException(e);
        } finally {
            releaseResources(cursor, writableDb);
        }
        return filters;
    }

    /**
     * Adds a join on ProductsDirections, so only filters of products linked to the given direction
     * are returned. When a group is given, the argument array is rebuilt with two values in the
     * same order as the two placeholders.
     */
    public ArrayList<Mobi_ProductFilter> getFiltersByDirectionAndGroup(int directionId, int groupId) {
        ArrayList<Mobi_ProductFilter> filters = new ArrayList<>();
        String[] args = {String.valueOf(directionId)};
        String sql = "select distinct m.*\nfrom product_filters m inner join products_filters d on d.filterId = m.id\ninner join products p on p.product_id = d.productId \ninner join ProductsDirections c on c.prod_id = p.product_id\nwhere c.Com_Direction_id = ?";
        if (groupId != -1) {
            sql = sql + " and p.ProductGroup_Id=?";
            args = new String[]{String.valueOf(directionId), String.valueOf(groupId)};
        }
        Cursor cursor = null;
        SQLiteDatabase writableDb = null;
        try {
            writableDb = this.dbHelper.getWritableDb(LOG_TAG);
            cursor = writableDb.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                Mobi_ProductFilter productFilter = new Mobi_ProductFilter();
                productFilter.ProductFilter_Id = cursor.getInt(0);
                productFilter.ProductFilter_Name = cursor.getString(1);
                filters.add(productFilter);
            }
        } catch (Throwable e) {
            AppUtils.logException(e);
        } finally {
            releaseResources(cursor, writableDb);
        }
        return filters;
    }

    /**
     * Reads every filter by column name. Any failure replaces the list with an empty one, so a
     * partly read list is never returned.
     */
    public List<Mobi_ProductFilter> getAllFilters() {
        ArrayList filters;
        SQLiteDatabase writableDb = this.dbHelper.getWritableDb(LOG_TAG);
        Cursor cursor = null;
        try {
            cursor = writableDb.query("product_filters", null, null, null, null, null, null);
            filters = new ArrayList(cursor.getCount());
            int idIndex = cursor.getColumnIndex("id");
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                Mobi_ProductFilter productFilter = new Mobi_ProductFilter();
                productFilter.ProductFilter_Id = cursor.getInt(idIndex);
                productFilter.ProductFilter_Name = cursor.getString(nameIndex);
                filters.add(productFilter);
            }
            cursor.close();
        } catch (Throwable e) {
            AppUtils.logException(e);
            filters = new ArrayList(1);
        } finally {
            releaseResources(cursor, writableDb);
        }
        return filters;
    }

    /**
     * Same pattern as getAllFilters: every group is read by column name, and any failure yields an
     * empty list instead of a partial one.
     */
    public List<Mobi_ProductGroup> getAllGroups() {
        ArrayList groups;
        SQLiteDatabase writableDb = this.dbHelper.getWritableDb(LOG_TAG);
        Cursor cursor = null;
        try {
            cursor = writableDb.query("product_groups", null, null, null, null, null, null);
            groups = new ArrayList(cursor.getCount());
            int idIndex = cursor.getColumnIndex("id");
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                Mobi_ProductGroup productGroup = new Mobi_ProductGroup();
                productGroup.ProductGroup_Id = cursor.getInt(idIndex);
                productGroup.ProductGroup_Name = cursor.getString(nameIndex);
                groups.add(productGroup);
            }
            cursor.close();
        } catch (Throwable e) {
            AppUtils.logException(e);
            groups = new ArrayList(1);
        } finally {
            releaseResources(cursor, writableDb);
        }
        return groups;
    }

    /**
     * Ignores the current filter and applies no ordering. On failure it returns
     * Collections.emptyList(), which cannot be added to.
     */
    public List<Product> getAllProducts() {
        List<Product> products;
        SQLiteDatabase writableDb = this.dbHelper.getWritableDb(LOG_TAG);
        Cursor cursor = null;
        try {
            cursor = writableDb.query("products", null, null, null, null, null, null);
            products = readProducts(cursor);
            cursor.close();
        } catch (Throwable e) {
            AppLogger.logError(LOG_TAG, e);
            products = Collections.emptyList();
        } finally {
            releaseResources(cursor, writableDb);
        }
        return products;
    }

    /**
     * Finds the route comp whose Pos_Ident equals posIdent and loads the products listed on it. Returns
     * null when no comp matches, and an empty list when the query fails.
     */
    public List<Product> getProductsForRoutePoint(int compId, int posIdent) {
        Cursor cursor = null;
        List<Product> products;
        ResponseDeliveryComps routeComp = null;
        // Linear search of the in-memory route comps; the first comp whose Pos_Ident matches is
        // used.
        Iterator<ResponseDeliveryComps> it = ORM.route_comps.rows.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ResponseDeliveryComps comp = it.next();
            if (comp.Pos_Ident == posIdent) {
                routeComp = comp;
                break;
            }
        }
        if (routeComp == null) {
            return null;
        }
        // Joins the product ids into a comma-separated list, e.g. ids 5, 9 and 12 give "5,9,12"
        // and the selection "Product_id in (5,9,12)". The ids are ints, so only digits, minus
        // signs and commas enter the SQL. The rows come back in table order, not route order.
        String productIds = "";
        for (ResponseDeliveryProducts deliveryProduct : routeComp.Product_List) {
            if (TextUtils.isEmpty(productIds)) {
                productIds = String.valueOf(deliveryProduct.Product_Id);
            } else {
                productIds += "," + String.valueOf(deliveryProduct.Product_Id);
            }
        }
        SQLiteDatabase writableDb = this.dbHelper.getWritableDb(LOG_TAG);
        String selection = "Product_id in (" + productIds + ")";
        try {
            cursor = writableDb.query("products", null, selection, null, null, null, null);
            products = readProducts(cursor);
            cursor.close();
        } catch (Throwable e) {
            AppUtils.logException(e);
            products = Collections.emptyList();
        } finally {
            releaseResources(cursor, writableDb);
        }
        return products;
    }

    /**
     * Full replacement of com_directions through replaceNamedRows; returns false when the
     * transaction fails.
     */
    public boolean replaceComDirections(Collection<Mobi_ComDirection> directions) {
        return replaceNamedRows("com_directions", "id", "name", directions);
    }

    /**
     * Full replacement of product_filters through replaceNamedRows; the products_filters link
     * table is left untouched.
     */
    public boolean replaceFilters(Collection<Mobi_ProductFilter> filters) {
        return replaceNamedRows("product_filters", "id", "name", filters);
    }

    /**
     * Full replacement of product_groups through replaceNamedRows; products keep their own stored
     * ProductGroup_Id and ProductGroup_Name.
     */
    public boolean replaceGroups(Collection<Mobi_ProductGroup> groups) {
        return replaceNamedRows("product_groups", "id", "name", groups);
    }

    /**
     * The reference is kept, not copied, so later changes to the same ProductSearchParams object
     * also show up in whichever count or page query runs next.
     */
    public void setFilter(ProductSearchParams productSearchParams) {
        filter = productSearchParams;
    }

    /**
     * The list supplies the column names searched by a text query; only names that exist as
     * columns of products are used.
     */
    public void setMetaFields(ArrayList<MetaField> metaFields) {
        this.metaFields = metaFields;
    }

    /**
     * Reuses queryProductPage with the window the library asks for. No recount happens here, so
     * the total reported by loadInitial stays in force for this data source.
     */
    @Override
    public void loadRange(PositionalDataSource.LoadRangeParams rangeParams, PositionalDataSource.LoadRangeCallback<Product> rangeCallback) {
        rangeCallback.onResult(queryProductPage(rangeParams.startPosition, rangeParams.loadSize));
    }
}
