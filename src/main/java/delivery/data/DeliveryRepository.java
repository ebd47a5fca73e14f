/*
 * Implements DeliveryStore as a thin pass-through to DeliveryCompsDao. Each method calls the DAO
 * directly on the caller's thread, except fetchDeliveries, which defers its query until the
 * returned Single is subscribed.
 */
package delivery.data;

import com.mirabex.al_classes.types.RequestDeliveryComps;

import app.db.deliverycomps.DeliveryCompsDao;
import delivery.api.DeliveryStore;

import java.util.List;

import io.reactivex.Single;

public class DeliveryRepository implements DeliveryStore {
    private DeliveryCompsDao dataSource;

    public DeliveryRepository(DeliveryCompsDao dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Raw List from the DAO query; the caller narrows it to the typed list.
     */
    private List loadDeliveries(String filter) {
        return dataSource.getCompsByDocDate(filter);
    }

    @Override
    public void saveDeliveries(List<RequestDeliveryComps> comps) {
        dataSource.saveAllComps(comps);
    }

    @Override
    public Single<List<RequestDeliveryComps>> fetchDeliveries(String filter) {
        // The query runs once per subscription on the subscriber's scheduler; in RxJava 2 a null
        // result makes the Single emit an error.
        return Single.fromCallable(() -> loadDeliveries(filter));
    }

    @Override
    public void clear() {
        dataSource.clear();
    }

    @Override
    public void updateState(String palletNum, int state) {
        dataSource.updateCountResponse(palletNum, state);
    }

    @Override
    public int countDeliveries(String filter) {
        return dataSource.countCompsByDocDate(filter);
    }
}
