/*
 * Contract for a persistent queue of photo records. Each record is identified by data area,
 * Comp_id and position, carries separate image-sent and sent flags, and has an operation tag.
 * PhotoQueueDb implements it on SQLite.
 */
package app.queue2;

import app.files.AppPaths;
import app.photos.PendingPhoto;

import java.util.ArrayList;
import java.util.List;

public interface PhotoQueue {

    void markImageSent(int DataArea_Id, int Comp_id, int Pos_id);

    List<PendingPhoto> loadPendingGroups(String oper);

    ArrayList<AppPaths> loadPending(int DataArea_Id, int Comp_id, boolean isUnsent);

    int nextPosition(int DataArea_Id, int Comp_id);

    void markSent(String ids);

    void enqueue(AppPaths photo, String oper);

    void remove(AppPaths photo);

    ArrayList<AppPaths> loadUnsentImages(boolean isUnsent);

    void requeue(AppPaths photo, String oper);

}
