package app.data;

import java.util.List;

import app.exchange.ExchangeLogStore;
import app.refs.DownloadState;
import app.refs.RefsStore;

import ub.i_2;

public class DaoDelegate implements RefsStore {

    final ExchangeLogStore dao;

    public DaoDelegate(ExchangeLogStore dao) {
        this.dao = dao;
        // Seeds the defaults every time a delegate is constructed.
        initialize();
    }

    @Override
    public void insert(DownloadState entity) {
        dao.insert(entity);
    }

    @Override
    public DownloadState getItem(int id) {
        return dao.getById(id);
    }

    @Override
    public void insertAll(DownloadState[] list) {
        dao.insertAll(list);
    }

    public void initialize() {
        dao.seedDefaults();
    }

    private List loadAll() {
        return dao.getAll();
    }

    @Override
    public i_2<List<DownloadState>> getAll() {
        // loadAll is not called here. It runs only when i_2 invokes the lambda.
        return i_2.e(() -> loadAll());
    }
}
