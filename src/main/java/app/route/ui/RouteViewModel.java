/*
 * Holds the current route, its filtered stops and the visit filter as LiveData, loading them from
 * ORM when created. Each stop's tasksState is recomputed from TaskRepository whenever the stops
 * reload, which happens on loadRoute and on every filter change. hasPendingOthers and
 * isCompIncomplete then read those cached states. setCurrentPosition maps a row of the filtered
 * list back to ORM's full row list. The setters and the constructor use setValue, so they need the
 * main thread.
 */
package app.route.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.mirabex.al_classes.types.Position_Task;
import com.mirabex.al_classes.types.ResponseDeliveryComps;
import com.mirabex.al_classes.types.ResponseDeliveryRoutes;
import com.mirabex.al_classes.types.UMideRex;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.VisitFilter;

import tasks.TaskRepository;

import java.util.List;

public class RouteViewModel extends ViewModel {
    private MutableLiveData<ResponseDeliveryRoutes> route;
    private MutableLiveData<List<ResponseDeliveryComps>> comps;
    private MutableLiveData<VisitFilter> filter;

    /**
     * True only when a route is loaded and the access rights do not ban the ROUTE_DETAILS table
     * with argument 3.
     */
    private MutableLiveData<Boolean> routeDetailsEnabled;

    public RouteViewModel() {
        route = new MutableLiveData<>();
        comps = new MutableLiveData<>();

        filter = new MutableLiveData<>();
        filter.setValue(VisitFilter.ALL);

        routeDetailsEnabled = new MutableLiveData<>();

        loadRoute();
    }

    /**
     * A stop starts as INCOMPLETED, becomes PARTIAL_COMPLETED once any task has status >= 0, and
     * ends COMPLETED if every task does. For example, statuses 0 and -1 give PARTIAL_COMPLETED,
     * and 0 and 2 give COMPLETED. An empty Task_List stays INCOMPLETED, and a null one keeps its
     * earlier state.
     */
    private void updateCompsState() {
        List<ResponseDeliveryComps> rComps = ORM.getFilteredCurrentRouteComps(filter.getValue());

        for (ResponseDeliveryComps component : rComps) {
            if (component.Task_List != null) {
                boolean isCompleted = true;
                component.tasksState = ResponseDeliveryComps.TaskStates.INCOMPLETED;

                TaskRepository repo = ALApp.getInstance().getComponentHolder().getTaskRepository();

                for (Position_Task task : component.Task_List) {
                    int progress = repo.getComponentStatus(component, task.Task_Id);

                    if (progress >= 0) {
                        component.tasksState = ResponseDeliveryComps.TaskStates.PARTIAL_COMPLETED;
                    } else {
                        isCompleted = false;
                    }
                }

                if (isCompleted && component.tasksState == ResponseDeliveryComps.TaskStates.PARTIAL_COMPLETED) {
                    component.tasksState = ResponseDeliveryComps.TaskStates.COMPLETED;
                }
            }
        }

        comps.setValue(rComps);
    }

    public void clear() {
        // postValue lets clear run off the main thread; observers get the nulls later.
        route.postValue(null);
        comps.postValue(null);
    }

    public boolean hasPendingOthers(ResponseDeliveryComps component) {
        boolean result = false;

        // True when another stop (different Comp_Id or Pos_Ident) is PARTIAL_COMPLETED and not
        // visited; comps must already hold a list.
        for (ResponseDeliveryComps com : comps.getValue()) {
            if ((com.Comp_Id != component.Comp_Id
                    || com.Pos_Ident != component.Pos_Ident)
                    && (com.tasksState == ResponseDeliveryComps.TaskStates.PARTIAL_COMPLETED
                    && !com.Is_Visited)
                    ) {
                result = true;
                break;
            }
        }

        return result;
    }

    public void loadRoute() {
        route.setValue(ORM.getCurrentRoute());
        updateCompsState();

        boolean restricted = ALApp.getInstance().getComponentHolder().getAccessRights()
                .isBanned(UMideRex.TABLES.ROUTE_DETAILS.getTable_Id(), 3);
        routeDetailsEnabled.setValue(!restricted && route.getValue() != null);
    }

    /**
     * clickedPos indexes the filtered list, and the stop is matched by Pos_Ident to its index in
     * ORM.route_comps.rows. NO_POSITION (-1) is ignored, and no match leaves the position
     * unchanged.
     */
    public void setCurrentPosition(int clickedPos) {
        if (clickedPos == -1 || ORM.route_comps == null
                || ORM.route_comps.rows == null)
            return;

        ResponseDeliveryComps comp = comps.getValue().get(clickedPos);

        for (int i = 0; i < ORM.route_comps.rows.size(); i++) {
            if (comp.Pos_Ident == ORM.route_comps.rows.get(i).Pos_Ident) {
                ORM.CurrentRouteCompPosition = i;
                break;
            }
        }
    }

    public void setFilter(VisitFilter value) {
        filter.setValue(value);
        updateCompsState();
    }

    public LiveData<Boolean> getRouteDetailsEnabled() {
        return routeDetailsEnabled;
    }

    public LiveData<List<ResponseDeliveryComps>> getComps() {
        return comps;
    }

    public LiveData<VisitFilter> getFilter() {
        return filter;
    }

    public LiveData<ResponseDeliveryRoutes> getRoute() {
        return route;
    }

    public boolean isCompIncomplete(ResponseDeliveryComps component) {
        return component.tasksState == ResponseDeliveryComps.TaskStates.INCOMPLETED
                || component.tasksState == ResponseDeliveryComps.TaskStates.PARTIAL_COMPLETED;
    }
}
