/*
 * Declares the storage operations for delivery comp records: save a batch, look up and count by
 * document date, clear all, and update the response count of given positions.
 */
package app.db.deliverycomps;

import com.mirabex.al_classes.types.RequestDeliveryComps;

import java.util.List;

public interface DeliveryCompsDao {
    void saveAllComps(List<RequestDeliveryComps> comps);

    List<RequestDeliveryComps> getCompsByDocDate(String docDate);

    void clear();

    void updateCountResponse(String pos_ids, int count_response);

    int countCompsByDocDate(String docDate);
}
