/*
 * Contract for saving, clearing and looking up sale analytics records keyed by company, direction
 * and product.
 */
package app.analytics;

import com.mirabex.al_classes.types.Mobi_SaleAnalytics;

import java.util.Collection;

public interface SaleAnalyticsDao {
    boolean saveAnalytics(Collection<Mobi_SaleAnalytics> data);
    void clear();
    Mobi_SaleAnalytics getAnalytics(int compId, int directionId, int productId);
}
