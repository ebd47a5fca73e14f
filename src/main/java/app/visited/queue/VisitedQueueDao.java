package app.visited.queue;

import app.routestops.RouteStopRecord;

import java.util.List;

/**
 * Queue of visited stops; rows persist until deleted by all three ids.
 */
public interface VisitedQueueDao {
    void deleteVisited(int i, int i2, int i3);

    List<RouteStopRecord> getVisited();

    List<RouteStopRecord> getUnsent();

    void insertVisited(int i, int i2, int i3, boolean z, Double d, Double d2, Float f, Long l);
}
