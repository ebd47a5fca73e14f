package app.exchange;

import app.sync.DownloadState;

import java.util.List;

/**
 * Хранилище журнала обмена (таблица exchange_log) с состоянием синхронизации по каждому типу данных.
 */

public interface ExchangeLogStore {
    public void insert(DownloadState downloadState);
    public DownloadState getById(int id);
    public void insertAll(DownloadState[] downloadStates);
    /**
     * Adds one zeroed row per sync type and leaves any existing row unchanged.
     */
    public void seedDefaults();
    public List<DownloadState> getAll();
}
