/*
 * Mirrors the static route state held in ORM into LiveData for the routes screen: document date,
 * route rows, totals, selected position and add/edit permissions. The constructor calls refresh,
 * and refresh must be called again after ORM changes, since nothing here observes ORM.
 * selectPosition writes the new position back to ORM.CurrentRoutePosition, which the row holders
 * read when they bind.
 */
package app.routes;

import android.database.sqlite.SQLiteException;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.mirabex.al_classes.types.ResponseDeliveryRoutes;
import com.mirabex.al_classes.types.UDataResponseDeliveryTotal;
import com.mirabex.al_classes.types.UMideRex;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.ORM;

import java.util.List;

import app.common.AppLogger;
import app.access.AccessRights;

public class RoutesViewModel extends ViewModel {

    public static final String LOG_TAG = "i";
    private MutableLiveData<String> docDate = new MutableLiveData<>();
    private MutableLiveData<List<ResponseDeliveryRoutes>> routesList = new MutableLiveData<>();
    private MutableLiveData<Boolean> canAddRoute = new MutableLiveData<>();
    private MutableLiveData<Boolean> canEditRoute = new MutableLiveData<>();
    private MutableLiveData<UDataResponseDeliveryTotal> routesTotal = new MutableLiveData<>();
    private MutableLiveData<Integer> selectedPosition = new MutableLiveData<>();
    /**
     * Starts as false and is public and mutable, so the screen reads and writes it directly.
     */
    public MutableLiveData<Boolean> detailsExpanded;

    public RoutesViewModel() {
        selectedPosition.setValue(ORM.CurrentRoutePosition);
        detailsExpanded = new MutableLiveData<>();
        detailsExpanded.setValue(false);

        refresh();
    }

    /**
     * If the access-rights lookup throws SQLiteException, the error is logged and both flags keep
     * their previous values.
     */
    public void refreshPermissions() {
        try {
            AccessRights hr = ALApp.getInstance().getComponentHolder().getAccessRights();
            // Adding needs the action not banned, a loaded user and a loaded route list below
            // Mobile_MaxTripCount: with a maximum of 3, two routes allow it and three do not.
            canAddRoute.setValue(!hr.isBanned(
                    UMideRex.TABLES.ROUTE_HEADER.getTable_Id(), 10) &&
                            ORM.getUser() != null && routesList.getValue() != null && routesList.getValue().size() < ORM.getUser().Mobile_MaxTripCount);
            canEditRoute.setValue(!hr.isBanned(UMideRex.TABLES.ROUTE_HEADER.getTable_Id(), 2));
        } catch (SQLiteException e) {
            AppLogger.logError(LOG_TAG, e);
        }
    }

    public void refresh() {
        setDocDate(ORM.DocDate);
        if(ORM.routes != null) {
            // Set before refreshPermissions because canAddRoute depends on the size of this list.
            routesList.setValue(ORM.routes.rows);
        } else {
            routesList.setValue(null);
        }
        refreshPermissions();

        if(ORM.routes_total != null) {
            getRoutesTotal().setValue(ORM.routes_total);
        } else {
            getRoutesTotal().setValue(null);
        }
        // The position is set only when it changed, because setValue notifies observers even for
        // an equal value.
        if(selectedPosition.getValue() == null || ORM.CurrentRoutePosition != selectedPosition.getValue()) {
            selectedPosition.setValue(ORM.CurrentRoutePosition);
        }
    }

    public void selectPosition(int position) {
        // Ignores -1, a missing route list and the position already selected, so observers fire
        // only on a real change.
        if(position != -1 && ORM.routes != null && ORM.routes.rows != null && ORM.CurrentRoutePosition != position) {
            ORM.CurrentRoutePosition = position;
            selectedPosition.setValue(position);
        }
    }

    public LiveData<Boolean> getCanAddRoute() {
        return canAddRoute;
    }

    public LiveData<Boolean> getCanEditRoute() {
        return canEditRoute;
    }

    public LiveData<String> getDocDate() {
        return docDate;
    }

    public LiveData<Integer> getSelectedPosition() {
        return selectedPosition;
    }

    public LiveData<List<ResponseDeliveryRoutes>> getRoutesList() {
        return routesList;
    }

    public MutableLiveData<UDataResponseDeliveryTotal> getRoutesTotal() {
        return routesTotal;
    }

    public void setDocDate(String docDate) {
        this.docDate.setValue(docDate);
    }
}
