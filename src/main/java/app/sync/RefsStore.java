/*
 * Declares storage for DownloadState records: a deferred list read, plus single, bulk and indexed
 * access.
 */
package app.sync;

import java.util.List;

import io.reactivex.Single;

public interface RefsStore {
  Single<List<DownloadState>> observeRecords();
  void saveRecords(DownloadState[] records);
  void saveRecord(DownloadState record);
  DownloadState getRecord(int i);
}
