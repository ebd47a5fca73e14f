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
 * Paged source of products for the paging library, plus the writers that refill the product tables
 * from sync data. Every query reads the current filter and metaFields, so setMetaFields must be
 * called before a search with non-empty query text, because buildWhereClause iterates metaFields.
 */
public class ProductDao extends PositionalDataSource<Product> {
    /**
     * Also passed as the caller to the DatabaseManager calls.
     */
    private static final String LOG_TAG = "a";
    private DatabaseManager dbHelper;
    private ProductSearchParams filter;
    private ArrayList<MetaField> metaFields;

    public ProductDao() {
        this.dbHelper = DatabaseManager.getInstance();
    }

    /**
     * Maps each id/name pair into the given id and name columns of table str, then replaces the
     * whole table.
     */
    private boolean replaceNamedRows(String str, String str2, String str3, Collection<? extends IdentifiedName> collection) {
        List<ContentValues> arrayList = new ArrayList<>(collection.size());
        for (IdentifiedName identifiedName : collection) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(str2, Integer.valueOf(identifiedName.getId()));
            contentValues.put(str3, identifiedName.getName());
            arrayList.add(contentValues);
        }
        return replaceTableRows(str, arrayList);
    }

    /**
     * Deletes every row and inserts the new ones inside one transaction. Returns false after
     * logging if anything throws, and the old contents then survive the rollback. An empty
     * collection leaves the table empty.
     */
    private boolean replaceTableRows(String str, Collection<ContentValues> collection) {
        boolean z;
        SQLiteDatabase readableDb = this.dbHelper.getReadableDb(LOG_TAG);
        try {
            readableDb.beginTransaction();
            readableDb.execSQL("DELETE FROM " + str + ";");
            Iterator<ContentValues> it = collection.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                readableDb.insert(str, null, it.next());
            }
            readableDb.setTransactionSuccessful();
            z = true;
        } catch (Throwable th) {
            AppUtils.logException(th);
            z = false;
        } finally {
            releaseResources(null, readableDb);
        }
        return z;
    }

    /**
     * Does not clear the table first. Rows that collide with an existing key replace it, and all
     * other rows stay. The whole batch commits or rolls back together.
     */
    private boolean insertRowsReplacing(String str, List<ContentValues> list) {
        boolean z;
        SQLiteDatabase readableDb = this.dbHelper.getReadableDb(LOG_TAG);
        try {
            readableDb.beginTransaction();
            for (ContentValues contentValues : list) {
                readableDb.insertWithOnConflict(str, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
            readableDb.setTransactionSuccessful();
            z = true;
        } catch (Throwable th) {
            AppUtils.logException(th);
            z = false;
        } finally {
            releaseResources(null, readableDb);
        }
        return z;
    }

    private void releaseResources(Cursor cursor, SQLiteDatabase sQLiteDatabase) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if (sQLiteDatabase != null) {
            // endTransaction rolls the work back unless setTransactionSuccessful was reached, so a
            // failed write leaves the previous rows in place. release must pair with every
            // getReadableDb, getWritableDb or openDatabase call on LOG_TAG.
            if (sQLiteDatabase.isOpen() && sQLiteDatabase.inTransaction()) {
                sQLiteDatabase.endTransaction();
            }
            dbHelper.release(LOG_TAG);
        }
    }

    /**
     * Uses the same WHERE clause as queryProductPage so the total given to the pager matches the
     * rows it can page through. Returns 0 on error.
     */
    private int countProducts() {
        int i = 0;
        SQLiteDatabase sQLiteDatabase = null;
        Cursor cursor = null;
        String buildWhereClause = buildWhereClause();
        try {
            sQLiteDatabase = dbHelper.getWritableDb(LOG_TAG);
            StringBuilder sb = new StringBuilder("select COUNT(*) from products");
            sb.append(TextUtils.isEmpty(buildWhereClause) ? "" : " WHERE " + buildWhereClause);
            cursor = sQLiteDatabase.rawQuery(sb.toString(), null);
            // COUNT(*) yields exactly one row, so the loop sets i once.
            while (cursor.moveToNext()) {
                i = cursor.getInt(0);
            }
        } catch (Exception e) {
            AppLogger.logError(LOG_TAG, e);
        } finally {
            releaseResources(cursor, sQLiteDatabase);
        }
        return i;
    }

    // Matches the id as a whole element of the comma-separated ProductFilters column
    private String buildFilterIdsClause(int[] iArr) {
        // Stays null for an empty array. The only caller passes a non-empty one.
        String str = null;
        for (int i : iArr) {
            if (str == null) {
                // With id 7, this matches "7", "7,9", "3,7,9" and "3,7", but not "17" or "70".
                str = "ProductFilters = '" + i + "' OR ProductFilters LIKE '" + i + ",%' OR ProductFilters LIKE '%," + i + ",%' OR ProductFilters LIKE '%," + i + "'";
            } else {
                str += " OR ProductFilters = '" + i + "' OR ProductFilters LIKE '" + i + ",%' OR ProductFilters LIKE '%," + i + ",%' OR ProductFilters LIKE '%," + i + "'";
            }
        }
        return str;
    }

    /**
     * Builds the products WHERE clause, or returns "" when nothing restricts the rows. The text
     * search ORs a LIKE over every meta field that exists as a products column. The group and
     * filter-id parts are then ANDed on. For example, query "ab", fields Name and Code, and
     * filterType 5 give "(Name LIKE '%ab%' OR Code LIKE '%ab%') AND (ProductGroup_Id = 5)".
     */
    private String buildWhereClause() {
        String format;
        SQLiteDatabase sQLiteDatabase = null;
        String str = "";
        if (filter != null) {
            if (!TextUtils.isEmpty(filter.query)) {
                // Quotes are doubled so the search text stays inside the SQL string literal
                String escapedQuery = filter.query.replace("'", "''");
                try {
                    sQLiteDatabase = dbHelper.openDatabase(LOG_TAG);
                    for (MetaField metaField : metaFields) {
                        // Meta fields with no matching products column are left out, so unknown
                        // names never reach the SQL.
                        if (hasColumn(sQLiteDatabase, "products", metaField.name)) {
                            if (!TextUtils.isEmpty(str)) {
                                format = String.format(" OR %s LIKE %s%s%s", metaField.name, "'%", escapedQuery, "%'");
                            } else {
                                format = String.format("%s LIKE %s%s%s", metaField.name, "'%", escapedQuery, "%'");
                            }
                            str += format;
                        }
                    }
                } finally {
                    releaseResources(null, sQLiteDatabase);
                }
            }
            // A filterType of -1 means no group restriction.
            if (filter.filterType != -1) {
                if (!TextUtils.isEmpty(str)) {
                    // The parentheses keep the OR chain of the text search from binding to the AND
                    // that follows.
                    str = String.format("(%s) AND (%s)", str, "ProductGroup_Id = " + this.filter.filterType);
                } else {
                    str = "ProductGroup_Id = " + this.filter.filterType;
                }
            }
            int[] iArr = this.filter.selectedIds;
            if (iArr != null && iArr.length > 0) {
                if (!TextUtils.isEmpty(str)) {
                    str = String.format("(%s) AND (%s)", str, buildFilterIdsClause(this.filter.selectedIds));
                } else {
                    // str is empty on this branch, so this simply assigns the id clause.
                    str += buildFilterIdsClause(this.filter.selectedIds);
                }
            }
        }
        return str;
    }

    private static boolean hasColumn(SQLiteDatabase sQLiteDatabase, String str, String str2) {
        try (Cursor rawQuery = sQLiteDatabase.rawQuery("PRAGMA table_info(" + str + ")", null)) {
            int columnIndexOrThrow = rawQuery.getColumnIndexOrThrow("name");
            while (rawQuery.moveToNext()) {
                if (rawQuery.getString(columnIndexOrThrow).toUpperCase().equals(str2.toUpperCase())) {
                    return true;
                }
            }
            return false;
        }
    }

    private List<Product> queryProductPage(int i, int i2) {
        String buildWhereClause = buildWhereClause();
        SQLiteDatabase sQLiteDatabase = dbHelper.openDatabase(LOG_TAG);
        // SQLite reads "offset, count": for example, 40, 20 returns the 41st to 60th matching
        // rows. Ordering by Product_Name keeps page boundaries stable between calls.
        String limit = String.format("%d, %d", Integer.valueOf(i), Integer.valueOf(i2));
        List<Product> readProducts = null;
        Cursor cursor = null;
        try {
            cursor = sQLiteDatabase.query("products", null, buildWhereClause, null, null, null, "Product_Name", limit);
            readProducts = readProducts(cursor);
        } catch (Exception e) {
            AppUtils.logException(e);
        } finally {
            releaseResources(cursor, sQLiteDatabase);
        }
        // Null when the query throws.
        return readProducts;
    }

    /**
     * Column indexes are looked up once for the whole cursor. The cursor stays open, and closing
     * it is the caller's job.
     */
    private List<Product> readProducts(Cursor cursor) {
        ArrayList arrayList = new ArrayList(cursor.getCount());
        int columnIndex = cursor.getColumnIndex("Product_id");
        int columnIndex2 = cursor.getColumnIndex("Product_Name");
        int columnIndex3 = cursor.getColumnIndex("Ext_code");
        int columnIndex4 = cursor.getColumnIndex("Extstr_code");
        int columnIndex5 = cursor.getColumnIndex("UM");
        int columnIndex6 = cursor.getColumnIndex("Price_sale");
        int columnIndex7 = cursor.getColumnIndex("Price_sale1");
        int columnIndex8 = cursor.getColumnIndex("Price_Sale2");
        int columnIndex9 = cursor.getColumnIndex("Price_Sale4");
        int columnIndex10 = cursor.getColumnIndex("Price_Sale5");
        int columnIndex11 = cursor.getColumnIndex("Package_Qty");
        int columnIndex12 = cursor.getColumnIndex("ProdUserField_1");
        int columnIndex13 = cursor.getColumnIndex("ProdUserField_2");
        int columnIndex14 = cursor.getColumnIndex("ProdUserField_3");
        int columnIndex15 = cursor.getColumnIndex("ProdUserField_4");
        int columnIndex16 = cursor.getColumnIndex("ProdUserField_5");
        int columnIndex17 = cursor.getColumnIndex("ProductGroup_Id");
        int columnIndex18 = cursor.getColumnIndex("ProductGroup_Name");
        int columnIndex19 = cursor.getColumnIndex("ProductFilters");
        int columnIndex20 = cursor.getColumnIndex("ComDirections");
        while (cursor.moveToNext()) {
            arrayList.add(new Product(cursor.getInt(columnIndex), cursor.getString(columnIndex2), cursor.getInt(columnIndex3), cursor.getString(columnIndex4), cursor.getString(columnIndex5), cursor.getFloat(columnIndex6), cursor.getFloat(columnIndex7), cursor.getFloat(columnIndex8), cursor.getFloat(columnIndex9), cursor.getFloat(columnIndex10), cursor.getFloat(columnIndex11), cursor.getString(columnIndex12), cursor.getString(columnIndex13), cursor.getString(columnIndex14), cursor.getString(columnIndex15), cursor.getString(columnIndex16), cursor.getInt(columnIndex17), cursor.getString(columnIndex18), cursor.getString(columnIndex19), cursor.getString(columnIndex20)));
        }
        return arrayList;
    }

    /**
     * Upserts price-list rows without clearing the table, so lists missing from this batch keep
     * their old prices.
     */
    public boolean replacePriceLists(ArrayList<Mobi_ProductPriceLists> arrayList) {
        ArrayList arrayList2 = new ArrayList(arrayList.size());
        Iterator<Mobi_ProductPriceLists> it = arrayList.iterator();
        while (it.hasNext()) {
            Mobi_ProductPriceLists next = it.next();
            ContentValues contentValues = new ContentValues();
            contentValues.put("prodId", Integer.valueOf(next.Product_Id));
            contentValues.put("priceListId", Integer.valueOf(next.PriceList_Id));
            contentValues.put("price_sale", Double.valueOf(next.Price_Sale));
            contentValues.put("price_sale2", Double.valueOf(next.Price_Sale2));
            contentValues.put("price_sale3", Double.valueOf(next.Price_Sale3));
            contentValues.put("price_sale4", Double.valueOf(next.Price_Sale4));
            contentValues.put("price_sale5", Double.valueOf(next.Price_Sale5));
            arrayList2.add(contentValues);
        }
        return insertRowsReplacing("product_price_lists", arrayList2);
    }

    /**
     * Clears and refills products, ProductsDirections and products_filters. The two link tables
     * are built from each product's comma-separated ComDirections and ProductFilters strings. For
     * example, product 8 with ComDirections "3,5" yields the link rows (8,3) and (8,5).
     */
    public boolean replaceProducts(Collection<Product> collection) {
        ArrayList arrayList = new ArrayList(collection.size());
        ArrayList arrayList2 = new ArrayList();
        ArrayList arrayList3 = new ArrayList();
        Iterator<Product> it = collection.iterator();
        // All rows are built before the database is opened. A non-numeric id segment makes
        // Integer.valueOf throw here, and that exception reaches the caller with the tables left
        // untouched.
        while (it.hasNext()) {
            Product next = it.next();
            ContentValues contentValues = new ContentValues();
            contentValues.put("Product_id", Integer.valueOf(next.Product_Id));
            contentValues.put("Product_Name", next.Product_Name);
            contentValues.put("Ext_code", Long.valueOf(next.Ext_Code));
            contentValues.put("Extstr_code", next.ExtStr_Code);
            contentValues.put("UM", next.UM);
            contentValues.put("Price_sale", Double.valueOf(next.Price_Sale));
            // The price columns are offset from the field names: Price_sale1 holds Price_Sale2 and
            // Price_Sale2 holds Price_Sale3. readProducts and getProductById read them back in the
            // same order, so all three places must change together.
            contentValues.put("Price_sale1", Double.valueOf(next.Price_Sale2));
            contentValues.put("Price_Sale2", Double.valueOf(next.Price_Sale3));
            contentValues.put("Price_Sale4", Double.valueOf(next.Price_Sale4));
            contentValues.put("Price_Sale5", Double.valueOf(next.Price_Sale5));
            contentValues.put("Package_Qty", Double.valueOf(next.Package_Qty));
            contentValues.put("ProdUserField_1", next.ProdUserField_1);
            contentValues.put("ProdUserField_2", next.ProdUserField_2);
            contentValues.put("ProdUserField_3", next.ProdUserField_3);
            contentValues.put("ProdUserField_4", next.ProdUserField_4);
            contentValues.put("ProdUserField_5", next.ProdUserField_5);
            contentValues.put("ProductGroup_Id", Integer.valueOf(next.ProductGroup_Id));
            contentValues.put("ProductGroup_Name", next.ProductGroup_Name);
            contentValues.put("ProductFilters", next.ProductFilters);
            contentValues.put("ComDirections", next.ComDirections);
            arrayList.add(contentValues);
            String str = next.ComDirections;
            if (str != null) {
                for (String str2 : str.split(",")) {
                    // Empty segments from input like "3,,5" or "3,5," are skipped so that no link
                    // row gets a blank id.
                    if (!TextUtils.isEmpty(str2)) {
                        ContentValues contentValues2 = new ContentValues();
                        contentValues2.put("prod_id", Integer.valueOf(next.Product_Id));
                        contentValues2.put("com_direction_id", Integer.valueOf(str2));
                        arrayList2.add(contentValues2);
                    }
                }
            }
            String str3 = next.ProductFilters;
            if (str3 != null) {
                for (String str4 : str3.split(",")) {
                    if (!TextUtils.isEmpty(str4)) {
                        ContentValues contentValues3 = new ContentValues();
                        contentValues3.put("productId", Integer.valueOf(next.Product_Id));
                        contentValues3.put("filterId", Integer.valueOf(str4));
                        arrayList3.add(contentValues3);
                    }
                }
            }
        }
        boolean z = false;
        SQLiteDatabase readableDb = this.dbHelper.getReadableDb(LOG_TAG);
        try {
            readableDb.beginTransaction();
            readableDb.delete("products", null, null);
            Iterator it2 = arrayList.iterator();
            while (it2.hasNext()) {
                readableDb.insertWithOnConflict("products", null, (ContentValues) it2.next(), SQLiteDatabase.CONFLICT_REPLACE);
            }
            readableDb.delete("ProductsDirections", null, null);
            Iterator it3 = arrayList2.iterator();
            while (it3.hasNext()) {
                readableDb.insertWithOnConflict("ProductsDirections", null, (ContentValues) it3.next(), SQLiteDatabase.CONFLICT_REPLACE);
            }
            readableDb.delete("products_filters", null, null);
            Iterator it4 = arrayList3.iterator();
            while (it4.hasNext()) {
                readableDb.insertWithOnConflict("products_filters", null, (ContentValues) it4.next(), SQLiteDatabase.CONFLICT_REPLACE);
            }
            readableDb.setTransactionSuccessful();
            z = true;
        } catch (Throwable th) {
            AppUtils.logException(th);
        } finally {
            releaseResources(null, readableDb);
        }
        return z;
    }

    /**
     * Fully replaces rest_stock with one row per direction and product pair.
     */
    public boolean replaceRestStock(ArrayList<Mobi_ProductRestStock> arrayList) {
        ArrayList arrayList2 = new ArrayList(arrayList.size());
        Iterator<Mobi_ProductRestStock> it = arrayList.iterator();
        while (it.hasNext()) {
            Mobi_ProductRestStock next = it.next();
            ContentValues contentValues = new ContentValues();
            contentValues.put("com_direction_id", Integer.valueOf(next.ComDirection_Id));
            contentValues.put("product_id", Integer.valueOf(next.Product_Id));
            contentValues.put("qty", Double.valueOf(next.RestStock_Qty));
            arrayList2.add(contentValues);
        }
        return replaceTableRows("rest_stock", arrayList2);
    }

    /**
     * Counts first because the initial position and load size are both clamped against the total
     * before the page is read.
     */
    @Override
    public void loadInitial(PositionalDataSource.LoadInitialParams initialParams, PositionalDataSource.LoadInitialCallback<Product> initialCallback) {
        int count = countProducts();
        int position = PositionalDataSource.computeInitialLoadPosition(initialParams, count);
        initialCallback.onResult(queryProductPage(position, PositionalDataSource.computeInitialLoadSize(initialParams, position, count)), position, count);
    }

    /**
     * Errors are logged and not rethrown, so callers cannot tell whether the table was cleared.
     */
    public void clearTable(String str) {
        SQLiteDatabase readableDb = this.dbHelper.getReadableDb(LOG_TAG);
        try {
            readableDb.beginTransaction();
            readableDb.delete(str, null, null);
            readableDb.setTransactionSuccessful();
        } catch (Throwable th) {
            AppLogger.logError(LOG_TAG, th);
        } finally {
            releaseResources(null, readableDb);
        }
    }

    /**
     * The cursor is closed here on success. releaseResources skips an already closed cursor and
     * still releases the database.
     */
    @SuppressLint("Range")
    public ArrayList<Integer> getGroupIds() {
        ArrayList<Integer> arrayList = new ArrayList<>();
        SQLiteDatabase writableDb = this.dbHelper.getWritableDb(LOG_TAG);
        Cursor cursor = null;
        try {
            cursor = writableDb.query("product_groups", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                arrayList.add(cursor.getInt(cursor.getColumnIndex("id")));
            }
            cursor.close();
        } catch (Throwable th) {
            AppUtils.logException(th);
        } finally {
            releaseResources(cursor, writableDb);
        }
        return arrayList;
    }

    @SuppressLint("Range")
    public Product getProductById(int i) {
        Product product = null;
        Cursor cursor = null;
        String[] strArr = {String.valueOf(i)};
        SQLiteDatabase writableDb = null;
        try {
            writableDb = this.dbHelper.getWritableDb(LOG_TAG);
            cursor = writableDb.query("products", null, "Product_id = ?", strArr, null, null, null, null);
            while (cursor.moveToNext()) {
                int i2 = cursor.getInt(cursor.getColumnIndex("Product_id"));
                String string = cursor.getString(cursor.getColumnIndex("Product_Name"));
                long i3 = cursor.getLong(cursor.getColumnIndex("Ext_code"));
                String string2 = cursor.getString(cursor.getColumnIndex("Extstr_code"));
                String string3 = cursor.getString(cursor.getColumnIndex("UM"));
                float f = cursor.getFloat(cursor.getColumnIndex("Price_sale"));
                float f2 = cursor.getFloat(cursor.getColumnIndex("Price_sale1"));
                float f3 = cursor.getFloat(cursor.getColumnIndex("Price_Sale2"));
                float f4 = cursor.getFloat(cursor.getColumnIndex("Price_Sale4"));
                float f5 = cursor.getFloat(cursor.getColumnIndex("Price_Sale5"));
                float f6 = cursor.getFloat(cursor.getColumnIndex("Package_Qty"));
                String string4 = cursor.getString(cursor.getColumnIndex("ProdUserField_1"));
                String string5 = cursor.getString(cursor.getColumnIndex("ProdUserField_2"));
                String string6 = cursor.getString(cursor.getColumnIndex("ProdUserField_3"));
                String string7 = cursor.getString(cursor.getColumnIndex("ProdUserField_4"));
                String string8 = cursor.getString(cursor.getColumnIndex("ProdUserField_5"));
                int i4 = cursor.getInt(cursor.getColumnIndex("ProductGroup_Id"));
                String string9 = cursor.getString(cursor.getColumnIndex("ProductGroup_Name"));
                product = new Product(i2, string, i3, string2, string3, f, f2, f3, f4, f5, f6, string4, string5, string6, string7, string8, i4, string9, cursor.getString(cursor.getColumnIndex("ProductFilters")), cursor.getString(cursor.getColumnIndex("ComDirections")));
            }
        } catch (Throwable th) {
            AppUtils.logException(th);
        } finally {
            releaseResources(cursor, writableDb);
        }
        return product;
    }

    /**
     * Lists only filters used by at least one product. DISTINCT keeps a filter to one row however
     * many products carry it. A group of -1 means all groups. Columns 0 and 1 are taken as the id
     * and name of product_filters.
     */
    public ArrayList<Mobi_ProductFilter> getFiltersByGroup(int i) {
        ArrayList<Mobi_ProductFilter> arrayList = new ArrayList<>();
        Cursor cursor = null;
        String str = "select distinct m.*\nfrom product_filters m inner join products_filters d on d.filterId = m.id\ninner join products p on p.product_id = d.productId \n";
        String[] strArr = null;
        if (i != -1) {
            str = str + " where p.ProductGroup_Id=?";
            strArr = new String[]{String.valueOf(i)};
        }
        SQLiteDatabase writableDb = null;
        try {
            writableDb = this.dbHelper.getWritableDb(LOG_TAG);
            cursor = writableDb.rawQuery(str, strArr);
            while (cursor.moveToNext()) {
                Mobi_ProductFilter mobi_ProductFilter = new Mobi_ProductFilter();
                mobi_ProductFilter.ProductFilter_Id = cursor.getInt(0);
                mobi_ProductFilter.ProductFilter_Name = cursor.getString(1);
                arrayList.add(mobi_ProductFilter);
            }
        } catch (Throwable th) {
            AppUtils.logException(th);
        } finally {
            releaseResources(cursor, writableDb);
        }
        return arrayList;
    }

    /**
     * The direction is always required. A group of -1 means any group.
     */
    public ArrayList<Mobi_ProductFilter> getFiltersByDirectionAndGroup(int i, int i2) {
        ArrayList<Mobi_ProductFilter> arrayList = new ArrayList<>();
        String[] strArr = {String.valueOf(i)};
        String str = "select distinct m.*\nfrom product_filters m inner join products_filters d on d.filterId = m.id\ninner join products p on p.product_id = d.productId \ninner join ProductsDirections c on c.prod_id = p.product_id\nwhere c.Com_Direction_id = ?";
        if (i2 != -1) {
            str = str + " and p.ProductGroup_Id=?";
            strArr = new String[]{String.valueOf(i), String.valueOf(i2)};
        }
        Cursor cursor = null;
        SQLiteDatabase writableDb = null;
        try {
            writableDb = this.dbHelper.getWritableDb(LOG_TAG);
            cursor = writableDb.rawQuery(str, strArr);
            while (cursor.moveToNext()) {
                Mobi_ProductFilter mobi_ProductFilter = new Mobi_ProductFilter();
                mobi_ProductFilter.ProductFilter_Id = cursor.getInt(0);
                mobi_ProductFilter.ProductFilter_Name = cursor.getString(1);
                arrayList.add(mobi_ProductFilter);
            }
        } catch (Throwable th) {
            AppUtils.logException(th);
        } finally {
            releaseResources(cursor, writableDb);
        }
        return arrayList;
    }

    /**
     * Returns an empty list after logging when the query fails, never null.
     */
    public List<Mobi_ProductFilter> getAllFilters() {
        ArrayList arrayList;
        SQLiteDatabase writableDb = this.dbHelper.getWritableDb(LOG_TAG);
        Cursor cursor = null;
        try {
            cursor = writableDb.query("product_filters", null, null, null, null, null, null);
            arrayList = new ArrayList(cursor.getCount());
            int columnIndex = cursor.getColumnIndex("id");
            int columnIndex2 = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                Mobi_ProductFilter mobi_ProductFilter = new Mobi_ProductFilter();
                mobi_ProductFilter.ProductFilter_Id = cursor.getInt(columnIndex);
                mobi_ProductFilter.ProductFilter_Name = cursor.getString(columnIndex2);
                arrayList.add(mobi_ProductFilter);
            }
            cursor.close();
        } catch (Throwable th) {
            AppUtils.logException(th);
            arrayList = new ArrayList(1);
        } finally {
            releaseResources(cursor, writableDb);
        }
        return arrayList;
    }

    public List<Mobi_ProductGroup> getAllGroups() {
        ArrayList arrayList;
        SQLiteDatabase writableDb = this.dbHelper.getWritableDb(LOG_TAG);
        Cursor cursor = null;
        try {
            cursor = writableDb.query("product_groups", null, null, null, null, null, null);
            arrayList = new ArrayList(cursor.getCount());
            int columnIndex = cursor.getColumnIndex("id");
            int columnIndex2 = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                Mobi_ProductGroup mobi_ProductGroup = new Mobi_ProductGroup();
                mobi_ProductGroup.ProductGroup_Id = cursor.getInt(columnIndex);
                mobi_ProductGroup.ProductGroup_Name = cursor.getString(columnIndex2);
                arrayList.add(mobi_ProductGroup);
            }
            cursor.close();
        } catch (Throwable th) {
            AppUtils.logException(th);
            arrayList = new ArrayList(1);
        } finally {
            releaseResources(cursor, writableDb);
        }
        return arrayList;
    }

    /**
     * Returns an empty list after logging on failure.
     */
    public List<Product> getAllProducts() {
        List<Product> emptyList;
        SQLiteDatabase writableDb = this.dbHelper.getWritableDb(LOG_TAG);
        Cursor cursor = null;
        try {
            cursor = writableDb.query("products", null, null, null, null, null, null);
            emptyList = readProducts(cursor);
            cursor.close();
        } catch (Throwable th) {
            AppLogger.logError(LOG_TAG, th);
            emptyList = Collections.emptyList();
        } finally {
            releaseResources(cursor, writableDb);
        }
        return emptyList;
    }

    /**
     * Finds the route comp whose Pos_Ident equals i2 and loads the products listed on it. Returns
     * null when no comp matches, and an empty list when the query fails.
     */
    public List<Product> getProductsForRoutePoint(int i, int i2) {
        Cursor cursor = null;
        List<Product> emptyList;
        ResponseDeliveryComps responseDeliveryComps = null;
        Iterator<ResponseDeliveryComps> it = ORM.route_comps.rows.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ResponseDeliveryComps next = it.next();
            if (next.Pos_Ident == i2) {
                responseDeliveryComps = next;
                break;
            }
        }
        if (responseDeliveryComps == null) {
            return null;
        }
        String str = "";
        // Builds the IN list, for example "12,15,40".
        for (ResponseDeliveryProducts responseDeliveryProducts : responseDeliveryComps.Product_List) {
            if (TextUtils.isEmpty(str)) {
                str = String.valueOf(responseDeliveryProducts.Product_Id);
            } else {
                str += "," + String.valueOf(responseDeliveryProducts.Product_Id);
            }
        }
        SQLiteDatabase writableDb = this.dbHelper.getWritableDb(LOG_TAG);
        String str2 = "Product_id in (" + str + ")";
        try {
            cursor = writableDb.query("products", null, str2, null, null, null, null);
            emptyList = readProducts(cursor);
            cursor.close();
        } catch (Throwable th) {
            AppUtils.logException(th);
            emptyList = Collections.emptyList();
        } finally {
            releaseResources(cursor, writableDb);
        }
        return emptyList;
    }

    public boolean replaceComDirections(Collection<Mobi_ComDirection> collection) {
        return replaceNamedRows("com_directions", "id", "name", collection);
    }

    public boolean replaceFilters(Collection<Mobi_ProductFilter> collection) {
        return replaceNamedRows("product_filters", "id", "name", collection);
    }

    public boolean replaceGroups(Collection<Mobi_ProductGroup> collection) {
        return replaceNamedRows("product_groups", "id", "name", collection);
    }

    /**
     * Read again by every count and page query. Changing it between loadInitial and loadRange
     * means the pages are filtered differently from the total.
     */
    public void setFilter(ProductSearchParams productSearchParams) {
        filter = productSearchParams;
    }

    public void setMetaFields(ArrayList<MetaField> arrayList) {
        this.metaFields = arrayList;
    }

    /**
     * startPosition and loadSize go straight into the LIMIT offset and count.
     */
    @Override
    public void loadRange(PositionalDataSource.LoadRangeParams rangeParams, PositionalDataSource.LoadRangeCallback<Product> rangeCallback) {
        rangeCallback.onResult(queryProductPage(rangeParams.startPosition, rangeParams.loadSize));
    }
}
