/*
 * Storage contract for route stops: insert a stop with optional location and time, mark one
 * visited, and list pending or all stops.
 */
package app.routestops;

import java.util.List;

public interface RouteStopDao
{
  void insertStop(int routeId, int posId, int compId, boolean visited, Double lat, Double lng, Float accuracy, Long time);

  void markVisited(int posId, int compId, int routeId);

  List<RouteStopRecord> getPendingStops();

  List<RouteStopRecord> getAllStops();
}
