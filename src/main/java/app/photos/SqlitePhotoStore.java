/*
 * Stores product photo records in the SQLite table ProductsPhotos, getting connections from the
 * inherited database manager. saveAll writes a batch inside one transaction and clear deletes
 * every row. Reads go through queryPhotos, which maps each cursor row with readPhoto. Each public
 * method opens its own connection and closes it before it returns, so the calls need no particular
 * order.
 */
package app.photos;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.BaseDao;

import com.mirabex.al_classes.types.URefsProductPhotos;

import java.util.ArrayList;
import java.util.List;

public class SqlitePhotoStore extends BaseDao implements PhotoStore {
    @SuppressLint("Range")
    private URefsProductPhotos readPhoto(Cursor c) {
        URefsProductPhotos photo = new URefsProductPhotos();
        photo.Product_Id = c.getInt(c.getColumnIndex("Product_Id"));
        photo.pos_id = c.getInt(c.getColumnIndex("pos_id"));
        photo.Pos_Order = c.getInt(c.getColumnIndex("Pos_Order"));
        photo.Photo = c.getString(c.getColumnIndex("Photo"));
        photo.StorageType_Id = c.getInt(c.getColumnIndex("StorageType_Id"));
        photo.StorageType_Name = c.getString(c.getColumnIndex("StorageType_Name"));
        photo.file_name = c.getString(c.getColumnIndex("file_name"));
        return photo;
    }

    /**
     * Returns the matching rows in the given order. On any exception it logs the error and returns
     * the rows read before the failure, or an empty list, never null.
     */
    private List<URefsProductPhotos> queryPhotos(String where, String[] whereArgs, String orderBy) {
        List<URefsProductPhotos> result = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = databaseManager.getReadableDb(this.logTag);
            cursor = db.query("ProductsPhotos", null, where, whereArgs, null, null, orderBy);
            while (cursor.moveToNext()) {
                result.add(readPhoto(cursor));
            }
        } catch (Exception caught) {
            logError(caught);
        } finally {
            closeResources(cursor, db);
        }
        return result;
    }

    @Override
    public void saveAll(List<URefsProductPhotos> items) {
        SQLiteDatabase db = databaseManager.getWritableDb(logTag);
        try {
            db.beginTransaction();
            for (URefsProductPhotos photo : items) {
                ContentValues g = new ContentValues();
                g.put("Product_Id", photo.Product_Id);
                g.put("pos_id", photo.pos_id);
                g.put("Photo", photo.Photo);
                g.put("Pos_Order", photo.Pos_Order);
                g.put("StorageType_Id", photo.StorageType_Id);
                g.put("StorageType_Name", photo.StorageType_Name);
                g.put("file_name", photo.file_name);
                // With CONFLICT_REPLACE, a row that clashes with an existing one on a unique or
                // primary key replaces it instead of aborting the batch.
                db.insertWithOnConflict("ProductsPhotos", null, g, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Reached only when every insert succeeded, because an exception jumps to the catch
            // and skips this mark.
            db.setTransactionSuccessful();
        } catch (Exception caught) {
            logError(caught);
        } finally {
            closeResources(null, db);
        }
    }

    @Override
    public void clear() {
        SQLiteDatabase db = databaseManager.getWritableDb(logTag);
        try {
            db.delete("ProductsPhotos", null, null);
        } finally {
            closeResources(null, db);
        }
    }

    @Override
    public List<URefsProductPhotos> loadByProduct(int productId) {
        // The filter fixes Product_Id, so the first sort key is constant and rows come back by
        // Pos_Order. For example, positions 3, 1, 2 load as 1, 2, 3.
        return queryPhotos(
                "Product_Id = ?",
                new String[]{String.valueOf(productId)},
                "Product_Id, Pos_Order"
        );
    }
}
