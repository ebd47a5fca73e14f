/*
 * Declares the storage operations for delivery points and their files. It reads points, either all
 * or pending, and file records by parent id. It marks points ready or sent and moves their
 * coordinates. It adds, updates or deletes orders together with a list of file names, and it
 * inserts single file records. It can also clear or close the store.
 */
package localdb;

import android.location.Location;

import java.util.List;

public interface LoadingDao {
    void close();
    List<DeliveryPoint> getAllPoints();
    List<DeliveryPoint> getPendingPoints();
    List<FileRecord> getFilesByParent(int parentId);

    void setReady(int id);
    void setSent(int id);
    void updateLocation(int id, double latitude, double longitude);

    void addOrder(String oper, String companyName, String companyAddress, String companyNote,
                  Location deliveryLocation, List<String> fileList);


    void updateOrder(String oper, String compName, String address,  String note, String person, String phone,
                     String add_info, String bwtime, String ewtime, String utime,
                     Location deliveryLocation, List<String> fileList);

    int insertFile(int pId, int localId, String realFileName);

    void deleteOrder(int id);
    void clearAll();

}
