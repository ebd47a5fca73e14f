/*
 * Contract for a sale-analytics store that is replaced whole, cleared, or queried by compId,
 * productId and direction.
 */
package analytics;

import com.mirabex.al_classes.types.Mobi_SaleAnalytics;

import java.util.ArrayList;

public interface SaleAnalyticsStore {
    void replaceAll(ArrayList<Mobi_SaleAnalytics> items);
    void clear();
    Mobi_SaleAnalytics getSaleAnalytics(int compId, int productId, int direction);
}
