/*
 * Implements the refs store by forwarding each call to an exchange log store, which gets its
 * defaults seeded as soon as the delegate is built. A read of the whole list is deferred inside an
 * RxJava Single.
 */
package app.data;

import java.util.List;

import app.exchange.ExchangeLogStore;
import app.sync.DownloadState;
import app.sync.RefsStore;

import io.reactivex.Single;

public class DaoDelegate implements RefsStore {

    final ExchangeLogStore dao;

    public DaoDelegate(ExchangeLogStore dao) {
        this.dao = dao;
        // Seeding runs during construction, so the store already holds its defaults before any
        // caller can save or read.
        initialize();
    }

    @Override
    public void saveRecord(DownloadState entity) {
        dao.insert(entity);
    }

    @Override
    public DownloadState getRecord(int id) {
        return dao.getById(id);
    }

    @Override
    public void saveRecords(DownloadState[] list) {
        dao.insertAll(list);
    }

    public void initialize() {
        dao.seedDefaults();
    }

    private List loadAll() {
        return dao.getAll();
    }

    @Override
    public Single<List<DownloadState>> observeRecords() {
        // loadAll is not called here. It runs only when the Single invokes the lambda on subscribe.
        return Single.fromCallable(() -> loadAll());
    }
}
