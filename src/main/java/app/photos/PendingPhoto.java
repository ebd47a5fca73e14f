package app.photos;

import android.annotation.SuppressLint;
import android.database.Cursor;

/**
 * The queued photos of one comp that are uploaded but not yet reported to the service.
 */
public class PendingPhoto {
    public int compId;
    /** the file names, joined by "; " */
    public String files;
    /** the ROWIDs of the queue rows, joined by ", " */
    public String ids;

    public PendingPhoto(int compId, String files, String ids) {
        this.compId = compId;
        this.files = files;
        this.ids = ids;
    }

    /** reads the current row of a cursor with the columns Comp_id, files and ids */
    @SuppressLint("Range")
    public static PendingPhoto fromCursor(Cursor c) {
        return new PendingPhoto(c.getInt(c.getColumnIndex("Comp_id")),
                c.getString(c.getColumnIndex("files")),
                c.getString(c.getColumnIndex("ids")));
    }

    @Override
    public String toString() {
        return "Comp_id=" + compId + ", files=" + files + ", ids=" + ids;
    }
}
