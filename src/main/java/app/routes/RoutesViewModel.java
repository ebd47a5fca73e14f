package app.routes;

import android.database.sqlite.SQLiteException;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.i0_2;
import androidx.lifecycle.u_2;

import com.mirabex.al_classes.types.ResponseDeliveryRoutes;
import com.mirabex.al_classes.types.UDataResponseDeliveryTotal;
import com.mirabex.al_classes.types.UMideRex;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.ORM;

import java.util.List;

import app.common.AppLogger;
import security.AccessChecker;

public class RoutesViewModel extends i0_2 {

    public static final String LOG_TAG = "i";
    private u_2<String> docDate = new u_2<>();
    private u_2<List<ResponseDeliveryRoutes>> routesList = new u_2<>();
    private u_2<Boolean> canAddRoute = new u_2<>();
    private u_2<Boolean> canEditRoute = new u_2<>();
    private u_2<UDataResponseDeliveryTotal> routesTotal = new u_2<>();
    private u_2<Integer> selectedPosition = new u_2<>();
    public u_2<Boolean> detailsExpanded;

    /**
     * The selection starts from the global current route and the details start collapsed.
     */
    public RoutesViewModel() {
        selectedPosition.o(ORM.CurrentRoutePosition);
        detailsExpanded = new u_2<>();
        detailsExpanded.o(false);

        refresh();
    }

    /**
     * Adding a route needs right 10 on the route header table, a loaded user, a route list, and
     * fewer routes than the user's Mobile_MaxTripCount.
     */
    public void refreshPermissions() {
        try {
            AccessChecker hr = ALApp.getInstance().getComponentHolder().accessChecker();
            canAddRoute.o(!hr.isDenied(
                    UMideRex.TABLES.ROUTE_HEADER.getTable_Id(), 10) &&
                            ORM.getUser() != null && routesList.e() != null && routesList.e().size() < ORM.getUser().Mobile_MaxTripCount);
            canEditRoute.o(!hr.isDenied(UMideRex.TABLES.ROUTE_HEADER.getTable_Id(), 2));
        } catch (SQLiteException e) {
            AppLogger.logError(LOG_TAG, e);
        }
    }

    public void refresh() {
        refreshPermissions();

        setDocDate(ORM.DocDate);
        // With no routes loaded, the list and the totals are set to null rather than kept from an
        // earlier load.
        if(ORM.routes != null) {
            routesList.o(ORM.routes.rows);
        } else {
            routesList.o(null);
        }

        if(ORM.routes_total != null) {
            getRoutesTotal().o(ORM.routes_total);
        } else {
            getRoutesTotal().o(null);
        }
        // The selection is set only when it is unset or differs from the global position, so an
        // unchanged position is not written again.
        if(selectedPosition.e() == null || ORM.CurrentRoutePosition != selectedPosition.e()) {
            selectedPosition.o(ORM.CurrentRoutePosition);
        }
    }

    /**
     * Ignores -1, a call made before any routes are loaded, and a repeat of the current position.
     */
    public void selectPosition(int position) {
        if(position != -1 && ORM.routes != null && ORM.routes.rows != null && ORM.CurrentRoutePosition != position) {
            // The global is written first, so holders that compare against
            // ORM.CurrentRoutePosition agree with the new selection.
            ORM.CurrentRoutePosition = position;
            selectedPosition.o(position);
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

    public u_2<UDataResponseDeliveryTotal> getRoutesTotal() {
        return routesTotal;
    }

    public void setDocDate(String docDate) {
        this.docDate.o(docDate);
    }
}
