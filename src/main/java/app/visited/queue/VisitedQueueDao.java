/*
 * Contract for a local queue of stop-visit records keyed by route, position and comp ids, readable
 * whole or unsent only.
 */
package app.visited.queue;

import app.routestops.RouteStopRecord;

import java.util.List;

public interface VisitedQueueDao {
    void deleteVisited(int routeId, int posId, int compId);

    List<RouteStopRecord> getVisited();

    List<RouteStopRecord> getUnsent();

    void insertVisited(int routeId, int posId, int compId, boolean visited, Double lat, Double lng, Float accuracy, Long time);
}
