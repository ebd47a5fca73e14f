package app.sync;

import java.util.List;

import ub.i_2;

/**
 * Stored records carry typeIndex, an ordinal into DownloadState.SyncType.
 */
public interface RefsStore {
  i_2<List<DownloadState>> observeRecords();
  void saveRecords(DownloadState[] records);
  void saveRecord(DownloadState record);
  DownloadState getRecord(int i);
}
