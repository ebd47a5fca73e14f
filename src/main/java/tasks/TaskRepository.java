/*
 * Contract for the storage of route-position tasks. A position is addressed by routeId, posIdent
 * and compId, and several methods add a documentId for the task. Queued results come back as
 * QueuedTask rows from getRoutes, and image uploads still due come back as AzureTask records from
 * getPendingTasks.
 */
package tasks;

import com.mirabex.al_classes.types.ResponseDeliveryComps;
import com.mirabex.al_classes.types.Tasks;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import task.model.AzureTask;
import task.model.QueuedTask;

/**
 * The task results of the route positions: drafts, stored results and the queues that send them.
 */
public interface TaskRepository {

    void onSyncFinished();

    /** -1: not done, 0: done and not sent yet, 1: done and sent */
    int getComponentStatus(ResponseDeliveryComps comps, int taskId);

    Map<String, String> getDetailMap(int routeId, int posIdent, int compId, int documentId);

    Map<String, String> getSummaryMap(int routeId, int posIdent, int compId, int documentId);

    void saveComps(ResponseDeliveryComps comps);

    void updateRouteStatus(int routeId, int posIdent, int compId, int taskId);

    /**
     * inputValues maps integer keys to the entered text, and is stored together with the state and
     * the date and time of the visit.
     */
    void recordVisit(int routeId, int posIdent, int compId, int documentId, int stateId,
                     Calendar dateTime, Map<Integer, String> inputValues);

    void flushPending();

    void setTaskStatus(int routeId, int posIdent, int compId, int documentId);

    /**
     * status and the count, weight, volume and pallet figures are passed as strings, while
     * currency is an int.
     */
    void updateComponents(int routeId, int posIdent, int compId, int documentId,
                          String status, int currency, String count, String weight, String volume, String pallet);

    void resendTask(ResponseDeliveryComps comps, int documentId);

    List<QueuedTask> getRoutes();

    List<AzureTask> getPendingTasks();

    Tasks getTask(int documentId);

    /**
     * columnId picks which note of the task is read; setTaskNote writes by the same key.
     */
    String getTaskNote(int routeId, int posIdent, int compId, int documentId, int columnId);

    void setTaskNote(int routeId, int posIdent, int compId, int documentId, int columnId, String value);
}
