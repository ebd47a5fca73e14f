/*
 * Declares how delivery comp records are saved, read lazily by filter as a Single, counted,
 * cleared and updated by pallet number.
 */
package delivery.api;

import com.mirabex.al_classes.types.RequestDeliveryComps;

import java.util.List;

import io.reactivex.Single;

public interface DeliveryStore {

    void saveDeliveries(List<RequestDeliveryComps> comps);

    Single<List<RequestDeliveryComps>> fetchDeliveries(String filter);

    void clear();

    void updateState(String palletNum, int state);

    int countDeliveries(String filter);
}
