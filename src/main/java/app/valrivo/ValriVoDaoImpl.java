/*
 * SQLite storage for loading-sheet items. Reads go either to the loading_sheet table for bare keys
 * and quantities, or to loading_sheet_view for rows with product, group and comp details. Each
 * item carries a sent flag: insertItem writes rows with sent 0, markSent sets it to 1, and
 * deleteSent removes sent rows. Each method opens its own database handle and releases it in a
 * finally block.
 */
package app.valrivo;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.common.AppLogger;
import app.database.BaseDao;

import com.mirabex.mirabex.loading_sheet.DisplayMode;
import com.mirabex.mirabex.loading_sheet.ValriVoItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;

public class ValriVoDaoImpl extends BaseDao implements ValriVoDao {

  /**
   * Reads keys, quantities and the product, group and comp detail columns by name, so it fits rows
   * of loading_sheet_view.
   */
  @SuppressLint("Range")
  private ValriVoItem readFullItem(Cursor cursor) {
    ValriVoItem item = new ValriVoItem();
    item.Route_Id = cursor.getInt(cursor.getColumnIndex("routeId"));
    item.Pos_Ident = cursor.getInt(cursor.getColumnIndex("posId"));
    item.Product_Id = cursor.getInt(cursor.getColumnIndex("prodId"));
    item.Product_Name = cursor.getString(cursor.getColumnIndex("Product_Name"));
    item.Product_Ext_Code = cursor.getInt(cursor.getColumnIndex("Product_Ext_Code"));
    item.Product_ExtStr_Code =
            cursor.getString(cursor.getColumnIndex("Product_ExtStr_Code"));
    item.ProductGroup_Id = cursor.getInt(cursor.getColumnIndex("ProductGroup_Id"));
    item.ProductGroup_Name =
            cursor.getString(cursor.getColumnIndex("ProductGroup_Name"));
    item.ProductFilters = cursor.getString(cursor.getColumnIndex("ProductFilters"));
    item.Comp_Id = cursor.getInt(cursor.getColumnIndex("compId"));
    item.Comp_Name = cursor.getString(cursor.getColumnIndex("Comp_Name"));
    item.Comp_Ext_Code = cursor.getInt(cursor.getColumnIndex("Comp_Ext_Code"));
    item.Comp_ExtStr_Code = cursor.getString(cursor.getColumnIndex("Comp_ExtStr_Code"));
    item.Load_Qty = cursor.getDouble(cursor.getColumnIndex("loadQty"));
    item.Load_QtyV = cursor.getDouble(cursor.getColumnIndex("loadQtyV"));
    item.Load_QtyW = cursor.getDouble(cursor.getColumnIndex("loadQtyW"));
    return item;
  }

  /**
   * Reads only the four key columns and the three quantities, which is all a loading_sheet row is
   * read for here.
   */
  @SuppressLint("Range")
  private ValriVoItem readBasicItem(Cursor cursor) {
    ValriVoItem item = new ValriVoItem();
    item.Route_Id = cursor.getInt(cursor.getColumnIndex("routeId"));
    item.Pos_Ident = cursor.getInt(cursor.getColumnIndex("posId"));
    item.Product_Id = cursor.getInt(cursor.getColumnIndex("prodId"));
    item.Comp_Id = cursor.getInt(cursor.getColumnIndex("compId"));
    item.Load_Qty = cursor.getDouble(cursor.getColumnIndex("loadQty"));
    item.Load_QtyV = cursor.getDouble(cursor.getColumnIndex("loadQtyV"));
    item.Load_QtyW = cursor.getDouble(cursor.getColumnIndex("loadQtyW"));
    return item;
  }

  /**
   * Any error while reading is logged and the rows read so far are returned. Callers get a
   * possibly short or empty list rather than an exception.
   */
  private List<ValriVoItem> queryLoadingView(String sel, String[] selArgs) {
    List<ValriVoItem> result = new ArrayList<>();
    Cursor cursor = null;
    SQLiteDatabase db = null;
    try {
      db = databaseManager.getReadableDb(logTag);
      cursor = db.query("loading_sheet_view", null, sel, selArgs, null, null, null);
      while (cursor.moveToNext()) {
        ValriVoItem item = readFullItem(cursor);
        result.add(item);
      }
    } catch (Exception e) {
      logError(e);
    } finally {
      closeResources(cursor, db);
    }
    return result;
  }

  private List<ValriVoItem> queryValriVo(String sel, String[] selArgs) {
    List<ValriVoItem> result = new ArrayList<>();
    Cursor cursor = null;
    SQLiteDatabase db = null;
    try {
      db = databaseManager.getReadableDb(logTag);
      cursor = db.query("loading_sheet", null, sel, selArgs, null, null, null);
      while (cursor.moveToNext()) {
        ValriVoItem item = readBasicItem(cursor);
        result.add(item);
      }
    } catch (Exception e) {
      logError(e);
    } finally {
      closeResources(cursor, db);
    }
    return result;
  }

  /**
   * Sets sent to 1 on rows matching all four keys (posId, compId, prodId and routeId), including
   * the -1 values written by insertItem. Errors are logged and rethrown.
   */
  @Override
  public void markSent(ValriVoItem item) {
    ContentValues cv = new ContentValues();
    cv.put("sent", 1);
    String whereSql =
            String.format("%s = ? AND %s = ? AND %s = ? AND %s = ?", "posId",
                    "compId", "prodId", "routeId");
    String[] whereArgs = new String[]{
            String.valueOf(item.Pos_Ident), String.valueOf(item.Comp_Id),
            String.valueOf(item.Product_Id), String.valueOf(item.Route_Id)};
    SQLiteDatabase db = null;
    try {
      db = databaseManager.getWritableDb(logTag);
      db.updateWithOnConflict("loading_sheet", cv, whereSql, whereArgs,
              SQLiteDatabase.CONFLICT_REPLACE);
    } catch (Throwable e) {
      AppLogger.logWithThrowable(logTag, Level.ERROR, e);
      throw e;
    } finally {
      closeResources(null, db);
    }
  }

  @Override
  public void insertItem(DisplayMode mode, int routeId, ValriVoItem item) {
    ContentValues cv = new ContentValues();
    cv.put("routeId", routeId);
    cv.put("loadQty", item.Load_Qty);
    cv.put("loadQtyV", item.Load_QtyV);
    cv.put("loadQtyW", item.Load_QtyW);
    // PRODUCTS rows are keyed by product, with -1 for position and comp. COMPS rows are keyed by
    // position and comp, with -1 for product. Each row therefore carries only one mode's keys.
    switch (mode) {
      case PRODUCTS:
        cv.put("prodId", item.Product_Id);
        cv.put("posId", -1);
        cv.put("compId", -1);
        break;
      case COMPS:
        cv.put("prodId", -1);
        cv.put("posId", item.Pos_Ident);
        cv.put("compId", item.Comp_Id);
        break;
    }
    // A row written here starts unsent, including one that replaces a conflicting row.
    cv.put("sent", 0);
    boolean done = false;
    int n = 0;
    SQLiteDatabase db = null;
    Exception lastError = null;
    // Up to 10 attempts, 3 seconds apart
    while (!done && n < 10) {
      try {
        db = databaseManager.getWritableDb(logTag);
        // CONFLICT_REPLACE deletes any existing row that breaks a table constraint before
        // inserting, rather than failing.
        db.insertWithOnConflict("loading_sheet", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        done = true;
      } catch (Exception e) {
        logError(e);
        lastError = e;
      } finally {
        closeResources(null, db);
      }
      // Sleeps on the calling thread. Ten failures block it for about 30 seconds, and the method
      // then throws.
      if (!done) {
        // n counts failed attempts. After ten failures the loop ends and the last error is thrown,
        // wrapped.
        n++;
        try {
          Thread.sleep(3000);
        } catch (InterruptedException e) {
          logError(e);
          // Restores the interrupt flag and stops retrying, so an interrupted caller gets the
          // exception below at once.
          Thread.currentThread().interrupt();
          break;
        }
      }
    }
    if (!done) {
      throw new RuntimeException("loading_sheet insert failed", lastError);
    }
  }

  @Override
  public List<ValriVoItem> getUnsentItems() {
    // Unsent rows come from the view, so each item includes its names and codes.
    return queryLoadingView("sent = 0", null);
  }

  @Override
  public List<ValriVoItem> getRouteItems(int routeId) {
    // Route rows from the table carry only keys and quantities; getRouteItemsDetailed returns the
    // same route with details.
    return queryValriVo("routeId = ? ", new String[]{String.valueOf(routeId)});
  }

  @Override
  public List<ValriVoItem> getRouteItemsDetailed(int routeId) {
    return queryLoadingView("routeId = ? ", new String[]{String.valueOf(routeId)});
  }

  @Override
  public void deleteSent(boolean zeroLoadOnly) {
    // Deletion is always limited to sent rows. With zeroLoadOnly, only rows whose three quantities
    // sum to 0 are removed, so a row with loadQty 2 and the others 0 stays.
    String cond = String.format("%s != 0 ", "sent");
    if (zeroLoadOnly) {
      cond += " AND loadQty + loadQtyV + loadQtyW = 0";
    }
    SQLiteDatabase db = null;
    try {
      db = databaseManager.getWritableDb(logTag);
      db.delete("loading_sheet", cond, null);
    } catch (Throwable e) {
      AppLogger.logWithThrowable(logTag, Level.ERROR, e);
      throw e;
    } finally {
      closeResources(null, db);
    }
  }
}
