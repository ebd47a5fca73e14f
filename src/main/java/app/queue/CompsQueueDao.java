/*
 * Contract for a local outbound queue of new or edited delivery points with photo file names, plus
 * coordinate updates, each stored unsent until marked sent and then cleared.
 */
package app.queue;

import android.location.Location;

import java.util.List;

import localdb.DeliveryPoint;
import localdb.FileRecord;

public interface CompsQueueDao {

    void saveComp(String oper, String compName, String address,
                  String note, Location location, List<String> photos);

    /**
     * Marks a coordinate-queue record as sent; markCompSent does the same for delivery-point
     * records.
     */
    void markCoordSent(int recordId);

    List<FileRecord> getPhotos(int recordId);

    void saveDetailedComp(String oper, String compName, String address,
                                 String workBegin, String workEnd, String breakTime,
                                 String unloadTime, String person, String phone, String addInfo,
                                 Location location, List<String> photos);

    int addEditComp(int routeId, int posId, String note);

    void clearSentCoords();

    void deletePhotos(int recordId);

    List<DeliveryPoint> getPendingComps();

    void clearSentComps();

    List<DeliveryPoint> getPendingCoords();

    void markCompSent(int recordId);

    void saveCoords(int compId, double lat, double lng);
}
