/*
 * Implements TaskRepository by forwarding calls to one TaskService under the service's own method
 * names; for example, getComponentStatus reaches getCount and setTaskStatus reaches cancel.
 * onSyncFinished does nothing. resendTask is the only method with its own logic: it checks
 * availability, queues the send worker and updates the caller's in-memory task list. The service
 * is the only state.
 */
package delivery.tasks;

import com.mirabex.al_classes.types.Position_Task;
import com.mirabex.al_classes.types.ResponseDeliveryComps;
import com.mirabex.al_classes.types.Tasks;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.workers.queued.SendTasksWorker;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import task.model.AzureTask;
import task.model.QueuedTask;
import tasks.TaskRepository;
import task.service.TaskService;

public class DeliveryTasksFacade implements TaskRepository {
    /**
     * Set once in the constructor and used by every method except onSyncFinished.
     */
    private TaskService store;

    public DeliveryTasksFacade(TaskService service) {
        store = service;
    }

    @Override
    public void onSyncFinished() {
    }

    @Override
    public int getComponentStatus(ResponseDeliveryComps comps, int taskId) {
        // Unpacks the route, position and component ids from the response object, so comps must be
        // non-null.
        return store.getCount(comps.Route_Id, comps.Pos_Ident, comps.Comp_Id, taskId);
    }

    @Override
    public Map<String, String> getDetailMap(int routeId, int posIdent, int compId, int documentId) {
        return store.getCounters(routeId, posIdent, compId, documentId);
    }

    @Override
    public Map<String, String> getSummaryMap(int routeId, int posIdent, int compId, int documentId) {
        return store.getStatusMap(routeId, posIdent, compId, documentId);
    }

    @Override
    public void saveComps(ResponseDeliveryComps comps) {
        store.saveDeliveryComps(comps);
    }

    @Override
    public void updateRouteStatus(int routeId, int posIdent, int compId, int taskId) {
        store.updateStatus(routeId, posIdent, compId, taskId);
    }

    @Override
    public void recordVisit(int routeId, int posIdent, int compId, int documentId, int stateId,
                            Calendar dateTime, Map<Integer, String> inputValues) {
        store.scheduleDelivery(routeId, posIdent, compId, documentId, stateId, dateTime, inputValues);
    }

    @Override
    public void flushPending() {
        store.sync();
    }

    @Override
    public void setTaskStatus(int routeId, int posIdent, int compId, int documentId) {
        store.cancel(routeId, posIdent, compId, documentId);
    }

    @Override
    public void updateComponents(int routeId, int posIdent, int compId, int documentId,
                                 String status, int currency, String count, String weight, String volume, String pallet) {
        store.submitResult(routeId, posIdent, compId, documentId, status, currency,
                count, weight, volume, pallet);
    }

    @Override
    public void resendTask(ResponseDeliveryComps comps, int documentId) {
        // When the service reports the task as not available, nothing happens: no worker is queued
        // and the local list stays as it is.
        if (store.isAvailable(comps.Route_Id, comps.Pos_Ident, comps.Comp_Id, documentId)) {
            Position_Task updatedTask = new Position_Task();
            updatedTask.Task_Id = documentId;
            updatedTask.TaskStatus_Id = 0;
            // Queues the send worker against the application instance rather than sending anything
            // in this call.
            SendTasksWorker.enqueue(ALApp.getInstance());
            // Reset the status of the matching task in the local copy as well
            for (Position_Task task : comps.Task_List) {
                if (task.Task_Id == documentId) {
                    task.TaskStatus_Id = 0;
                    break;
                }
            }
        }
    }

    @Override
    public List<QueuedTask> getRoutes() {
        return store.getDeliveryComps();
    }

    @Override
    public List<AzureTask> getPendingTasks() {
        return store.getTaskRecords();
    }

    @Override
    public Tasks getTask(int documentId) {
        return store.getTask(documentId);
    }

    @Override
    public String getTaskNote(int routeId, int posIdent, int compId, int documentId, int columnId) {
        return store.getTaskValue(routeId, posIdent, compId, documentId, columnId);
    }

    @Override
    public void setTaskNote(int routeId, int posIdent, int compId, int documentId, int columnId, String value) {
        store.setTaskValue(routeId, posIdent, compId, documentId, columnId, value);
    }
}
