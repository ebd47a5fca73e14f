/*
 * Declares the task operations the app calls. These include reading a task and its stored value,
 * listing statuses and counts for a user with paging or filters, and moving a task between
 * statuses. They also cover submitting results with offline details, cancelling, scheduling
 * deliveries and checking availability, plus saving delivery components and a sync call. The
 * interface itself imposes no order of calls.
 */
package task.service;

import com.mirabex.al_classes.types.ResponseDeliveryComps;
import com.mirabex.al_classes.types.Tasks;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import task.model.AzureTask;
import task.model.QueuedTask;

public interface TaskService {

    Tasks getTask(int documentKey);

    /**
     * offset and limit page through the status entries of one user under the given device filter.
     */
    Map<String, String> getStatusMap(int userId, int deviceFilter, int offset, int limit);

    int getCount(int userId, int deviceFilter, int form, int status);

    Map<String, String> getCounters(int formId, int userId, int deviceFilterLevel, int filterId);

    void updateStatus(int docKey, int userKey, int fromStatus, int toStatus);

    void submitResult(int docKey, int form, int userKey, int deviceId, String taskResult, int offlineMode, String offlineTime, String clientId, String langCode, String clientType);

    List<QueuedTask> getDeliveryComps();

    List<AzureTask> getTaskRecords();

    void cancel(int documentKey, int userKey, int form, int otherDocumentKey);

    String getTaskValue(int deviceId, int userId, int filterId, int documentKey, int form);

    void setTaskValue(int deviceId, int userId, int filterId, int documentKey, int form, String value);

    void scheduleDelivery(int documentKey, int userId, int form, int formNo, int docType, Calendar date, Map<Integer, String> something);

    boolean isAvailable(int userId, int documentKey, int form, int formNo);

    void saveDeliveryComps(ResponseDeliveryComps response);

    void sync();
}
