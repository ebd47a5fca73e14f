/*
 * Storage contract for loading-sheet items per route: insert, read by route or by unsent state,
 * mark as sent, and delete sent rows.
 */
package app.valrivo;

import com.mirabex.mirabex.loading_sheet.DisplayMode;
import com.mirabex.mirabex.loading_sheet.ValriVoItem;

import java.util.List;

public interface ValriVoDao {
    List<ValriVoItem> getUnsentItems();
    List<ValriVoItem> getRouteItems(int routeId);
    List<ValriVoItem> getRouteItemsDetailed(int routeId);
    void deleteSent(boolean zeroLoadOnly);
    void insertItem(DisplayMode mode, int routeId, ValriVoItem item);
    void markSent(ValriVoItem item);
}
