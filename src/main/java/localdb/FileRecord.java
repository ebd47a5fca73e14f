/*
 * Holds one stored file name linked to a parent id. fromCursor reads id, parentid and filename
 * from the cursor's current row by column name.
 */
package localdb;

import android.database.Cursor;

public class FileRecord {
    public int id;
    public int parentId;
    public String fileName;

    public FileRecord(int id, int parentId, String fileName) {
        this.id = id;
        this.parentId = parentId;
        this.fileName = fileName;
    }

    /**
     * The cursor must be positioned on a row that includes the id, parentid and filename columns.
     */
    public static FileRecord fromCursor(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        int parentId = cursor.getInt(cursor.getColumnIndex("parentid"));
        String fileName = cursor.getString(cursor.getColumnIndex("filename"));

        return new FileRecord(id, parentId, fileName);
    }
}
