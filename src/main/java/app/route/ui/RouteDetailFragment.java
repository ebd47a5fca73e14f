/*
 * Shows one delivery route as a header and a list of its client points, and turns actions on those
 * points into work such as sending coordinates, marking a visit, editing notes or delivered
 * products, and opening related screens. A RouteViewModel holds the route, the point list, the
 * visit filter and an enabled flag as LiveData. Observers set up in onCreate push these into the
 * header, the RecyclerView adapter, the add button and the options menu. Actions arrive either
 * from the long-click RouteActionsDialog as a ToolboxAction index, or from the toolbox with the
 * row position as extra, and both paths end in the same private helpers. The current point is also
 * shared through the static ORM.route_comps.rows and ORM.CurrentRouteCompPosition, which clicks
 * and action selection update by searching that list. Screens opened for a result use fixed
 * request codes, and onActivityResult refreshes the list, toolbox or date depending on which one
 * returned.
 */
package app.route.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.al_classes.types.Position_Task;
import com.mirabex.al_classes.types.Products;
import com.mirabex.al_classes.types.ResponseDeliveryComps;
import com.mirabex.al_classes.types.ResponseDeliveryProducts;
import com.mirabex.al_classes.types.ResponseDeliveryRoutes;
import com.mirabex.al_classes.types.UMideRex;
import com.mirabex.mirabex.AL;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.MainActivity;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.VisitFilter;
import com.mirabex.mirabex.debts.DebtsActivity;
import com.mirabex.mirabex.deliveryproducts.DeliveryProduct;
import com.mirabex.mirabex.deliveryproducts.DeliveryProductEditDialog;
import com.mirabex.mirabex.deliveryproducts.ProductsActivity;
import com.mirabex.mirabex.edit_route.EditRouteActivity;
import com.mirabex.mirabex.maps.MapFocusMode;
import com.mirabex.mirabex.orders.list.OrdersListActivityNew;
import com.mirabex.mirabex.photos.PhotosActivity;
import com.mirabex.mirabex.request_delivery.RDCActivity;
import com.mirabex.mirabex.tasks.list.TaskListActivity;
import com.mirabex.mirabex.toolbox.settings.ToolBoxSettingsActivity;
import com.mirabex.mirabex.utils.MoskLocationException;
import com.mirabex.mirabex.workers.queued.DeliveryProductsWorker;
import com.mirabex.mirabex.workers.queued.EditCompsWorker;
import com.mirabex.mirabex.workers.queued.SendCompCoordsWorker;
import com.mirabex.mirabex.workers.queued.SendVisitedWorker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.snackbar.Snackbar;

import app.common.AppLogger;
import toolbox.ToolboxAdapter;
import toolbox.ToolboxClickListener;
import toolbox.ToolboxItem;

import androidx.work.ExistingWorkPolicy;
import app.access.AccessRights;

import java.util.List;

import org.apache.log4j.Level;

/**
 * Acts as its own listener for the filter dialog, list rows, the action dialog, the product edit
 * dialog and the toolbox, so the callbacks below are reached through those interfaces rather than
 * by direct calls.
 */
public class RouteDetailFragment extends Fragment
        implements RouteFilterDialog.FilterListener,
        RouteItemListener, RouteActionsDialog.ActionSelectListener,
        DeliveryProductEditDialog.SaveListener, ToolboxClickListener {
    private static final String TAG = RouteDetailFragment.class.getSimpleName();

    /**
     * Obtained in onCreate and scoped to this fragment, so it outlives view recreation while the
     * view fields below are replaced on each onCreateView.
     */
    private RouteViewModel viewModel;
    private RecyclerView recyclerView;
    /**
     * Created in onCreateView; its comps list is replaced by the comps observer, and its
     * selectedPosition is set to -1 whenever the selection must be cleared, as on filter change,
     * loading or a row click.
     */
    private RouteDetailsAdapter adapter;
    private FloatingActionButton addButton;

    private TextView routeAutoText;
    private TextView routeInfoText;
    private TextView noDataText;
    private TextView routeDateText;
    /**
     * Its visibility serves as the loading flag: the options menu and isNotLoading treat a visible
     * indicator as data still loading.
     */
    private CircularProgressIndicator progressIndicator;

    private Boolean isPortrait = true;

    /**
     * Reads the last known GPS fix and, when there is one, stores and queues it as the new
     * coordinates for the point's Comp_Id; without a fix the user gets a snackbar that stays until
     * dismissed. Only the GPS provider is asked, and either the fine or the coarse permission is
     * enough to try.
     */
    private void sendCompCoords(ResponseDeliveryComps compsItem){
        Location loc = null;
        LocationManager lm = ALApp.getLocationManager();
        ALApp mainApp = ALApp.getInstance();
        try {
            // A null LocationManager or a disabled GPS provider leaves loc null, which leads to
            // the no-location snackbar below.
            if(lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if(ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        ||ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }
        }catch (SecurityException e){
            // A SecurityException goes to the app's own handler; any other failure is only
            // printed. In both cases loc stays null.
            mainApp.CatchSecurityException(e);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // A mocked fix is logged as an error but is still sent; the check only records it.
            if(loc != null && loc.isFromMockProvider()) {
                AppLogger.logError(TAG, new MoskLocationException(loc));
            }

            if(loc==null){
                // LENGTH_INDEFINITE keeps the message up until the Cancel action dismisses it.
                final Snackbar snackbar = Snackbar.make(recyclerView, R.string.location_not_avail, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.dlg_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                    }
                });
                snackbar.show();
            }else {
                // The latitude and longitude are handed to the worker together with the point's
                // Comp_Id, and the snackbar that follows reports the send as queued.
                SendCompCoordsWorker.saveAndEnqueue(getContext(), compsItem.Comp_Id, loc.getLatitude(), loc.getLongitude());
                Snackbar.make(recyclerView, R.string.toast_send_comp_coords, Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any failure while showing the snackbar or queuing the send is logged here rather
            // than thrown out of the fragment.
            AppLogger.logError(TAG, e);
        }
    }

    /**
     * Opens product editing only when at least one field in the metadata map fetched with the key
     * 10105 has edited == 1; an empty map, or a map with no such field, shows a snackbar instead.
     * Users with product groups get ProductsActivity for this Pos_Ident with request code 200,
     * which has no case in onActivityResult. All other users get the single-product dialog from
     * showProductEditor.
     */
    private void openProducts(ResponseDeliveryComps compsItem){
        boolean qtyUsed = false;
        for (MetaField metaField : ORM.getMDMap("10105").values()) {
            if (metaField.edited == 1){
                qtyUsed = true;
                break;
            }
        }

        if(!qtyUsed){
            final Snackbar snackbar = Snackbar.make(recyclerView, R.string.message_qty_not_used, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.dlg_ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                }
            });
            snackbar.show();
            return;
        }

        if(ORM.getUser().Use_ProductGroups){
            Intent intent = new Intent(getContext(), ProductsActivity.class);
            intent.putExtra("EXTRA_POS_IDENT", compsItem.Pos_Ident);

            startActivityForResult(intent, 200);
        } else {
            showProductEditor(compsItem);
        }
    }

    /**
     * Returns true when either of two rights on the route details table, checked with codes 5 and
     * 11, is banned. Both flags start as true, so when reading the rights throws SQLiteException
     * the result is denied and onPrepareOptionsMenu hides the edit item.
     */
    private boolean isAccessDenied() {
        boolean viewDenied = true;
        boolean editDenied = true;

        try {
            AccessRights rights = ALApp.getInstance().getComponentHolder().getAccessRights();

            viewDenied = rights.isBanned(UMideRex.TABLES.ROUTE_DETAILS.getTable_Id(), 5);
            editDenied = rights.isBanned(UMideRex.TABLES.ROUTE_DETAILS.getTable_Id(), 11);

        } catch(SQLiteException e){
            AppLogger.logError(TAG, e);
        }

        return viewDenied || editDenied;
    }

    /**
     * Checks run in a fixed order: being offline wins over missing data, and a null item wins over
     * a missing phone. The notification request for the item's Route_Id and Pos_Ident is sent only
     * when online, with an item and a non-empty Phone, and in that case no snackbar appears. Each
     * other case leaves an error text that the snackbar below shows until closed.
     */
    private void notifyClient(ResponseDeliveryComps compsItem){
        String toastText = null;
        if(ALApp.getInstance().isOnline()) {
            if (compsItem != null) {
                if (TextUtils.isEmpty(compsItem.Phone)) {
                    toastText = getString(R.string.toast_error_no_comp_phone_number);
                } else {
                    AL.ResponseDelivery_SendNotification(compsItem.Route_Id, compsItem.Pos_Ident);
                }
            } else {
                toastText = getString(R.string.toast_error_no_comp_data);
            }
        }else
            toastText = getString(R.string.toast_error_no_internet);
        if (toastText != null) {
            final Snackbar snackbar = Snackbar.make(recyclerView, toastText, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.close, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                }
            });
            snackbar.show();
        }
    }

    /**
     * Flips the point's visited flag, records the change with the last GPS fix, then queues the
     * upload. When the rules id is 2 or 3, an unvisited point that the view model reports as
     * incomplete cannot be marked, and a snackbar explains why. Unmarking a visited point is never
     * blocked by this check.
     */
    private void markVisited(ResponseDeliveryComps compsItem) {
        if(ORM.getUser().Mobile_RulesControlExecTask_Id == 2 || ORM.getUser().Mobile_RulesControlExecTask_Id == 3) {
            if(!compsItem.Is_Visited && viewModel.isCompIncomplete(compsItem)){
                //Показать надпись о запрете изменения признака "Посетил" для данной клиентской точки
                final Snackbar snackbar = Snackbar.make(recyclerView, R.string.message_set_visited_locked, Snackbar.LENGTH_INDEFINITE);
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setMaxLines(4);  // show multiple line
                snackbar.setAction(R.string.dlg_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                    }
                });
                snackbar.show();
                return;
            }

        }

        // The location is read the same way as in sendCompCoords, but here a missing fix does not
        // stop the record; it is stored with null location values.
        Location loc = null;
        LocationManager lm = ALApp.getLocationManager();
        try {
            if(lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        }catch (SecurityException e){
            ALApp.getInstance().CatchSecurityException(e);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // The in-memory item is toggled first, so the stored record and the redrawn row both
            // carry the new state; for example, a visited point becomes unvisited and is saved
            // with false.
            compsItem.Is_Visited = !compsItem.Is_Visited;

            if(loc != null && loc.isFromMockProvider()) {
                AppLogger.logError(TAG, new MoskLocationException(loc));
            }

            // Accuracy and time come from the same fix; all four location values are null together
            // when there is no fix.
            ALApp.getInstance().getComponentHolder().getVisitedDao().insertVisited(compsItem.Route_Id,
                    compsItem.Pos_Ident,
                    compsItem.Comp_Id,
                    compsItem.Is_Visited,
                    loc == null ? null : loc.getLatitude(),
                    loc == null ? null : loc.getLongitude(),
                    loc == null ? null : loc.getAccuracy(),
                    loc == null ? null : loc.getTime());

            // With REPLACE, a pending send queued by an earlier toggle is replaced by this one
            // rather than queued a second time.
            SendVisitedWorker.enqueue(ExistingWorkPolicy.REPLACE);
        } catch (Exception e) {
            AppLogger.logError(TAG, e);
        }
        // Redraws every row from the item objects, which now hold the toggled flag.
        adapter.notifyDataSetChanged();
    }

    /**
     * The add button always opens a new delivery; whether it is shown at all is decided by the
     * routeDetailsEnabled observer in onCreate.
     */
    private void setupFab(View root){
        addButton = root.findViewById(R.id.fab_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNewDelivery();
            }
        });
    }

    /**
     * Showing a dialog after the fragment's state is saved would throw IllegalStateException, so
     * the request is dropped in that case. The position and the hasTasks flag go to the dialog,
     * and this fragment is set as its listener so the choice reaches onActionSelected.
     */
    private void showCompActions(final int position, final boolean hasTasks){
        if(!isStateSaved()) {
            RouteActionsDialog dialog = RouteActionsDialog.newInstance(position, hasTasks);
            dialog.setActionListener(this);
            dialog.show(getChildFragmentManager(), RouteActionsDialog.TAG);
        }
    }

    /**
     * Opens debts for this point's Comp_Id with EXTRA_DEBT_COMP_LOCKED set, and without a request
     * code, so nothing here is refreshed on return.
     */
    private void openDebts(ResponseDeliveryComps compsItem){
        Intent intent = new Intent(getContext(), DebtsActivity.class);
        intent.putExtra("EXTRA_COMP_ID", compsItem.Comp_Id);
        intent.putExtra("EXTRA_DEBT_COMP_LOCKED", true);
        startActivity(intent);
    }

    /**
     * The dialog starts from the current filter and the stored map flag; its result comes back
     * through onFilterApplied, which saves both preferences.
     */
    private void showFilterDialog(){
        boolean useFilterOnMap = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean("PREFS_USE_FILTER_ON_MAP", false);

        RouteFilterDialog.newInstance(viewModel.getFilter().getValue(), useFilterOnMap)
                .show(getChildFragmentManager(), RouteFilterDialog.TAG);
    }

    /**
     * Picks the product to edit in three steps. First a stored entry for this route, position and
     * client, looked up with 0 as the last key. Otherwise one built from the first item of
     * Product_List, with its catalogue data taken from the current route. Otherwise one built from
     * the point's own quantity fields. Each built product uses the "merge" mode.
     */
    private void showProductEditor(ResponseDeliveryComps compsItem){
        DeliveryProduct product = ALApp.getInstance().getComponentHolder().getDeliveryProductStore()
                .getProduct(compsItem.Route_Id, compsItem.Pos_Ident, compsItem.Comp_Id, 0);

        if(product == null){
            List<ResponseDeliveryProducts> products = compsItem.Product_List;
            // A null or empty Product_List falls through to the point-level quantities below.
            ResponseDeliveryProducts productsItem = (products == null || products.size() == 0) ? null : products.get(0);
            if(productsItem != null) {
                Products productsItem1 = ORM.getCurrentRouteComps().getProduct(productsItem.Product_Id);
                product = new DeliveryProduct(compsItem.Route_Id,
                        compsItem.Pos_Ident,
                        compsItem.Comp_Id,
                        productsItem1,
                        productsItem.Price_Sale,
                        productsItem.Qty,
                        productsItem.New_Qty,
                        productsItem.QtyV,
                        productsItem.New_QtyV,
                        productsItem.QtyW,
                        productsItem.New_QtyW,
                        productsItem.Is_Issued,
                        "merge");
            }else{
                // With no product list, the quantities of the point itself are used, and the
                // product id, name and codes are left as 0 or null.
                product = new DeliveryProduct(compsItem.Route_Id,
                        compsItem.Pos_Ident,
                        compsItem.Comp_Id,
                        0,
                        null,
                        0L,
                        null,
                        compsItem.Qty,
                        compsItem.New_Qty,
                        compsItem.QtyV,
                        compsItem.New_QtyV,
                        compsItem.QtyW,
                        compsItem.New_QtyW,
                        compsItem.Is_Issued, "merge");
            }
        }

        DeliveryProductEditDialog dialog = DeliveryProductEditDialog.newInstance(
                compsItem.Route_Id,
                compsItem.Pos_Ident,
                compsItem.Comp_Id,
                product,
                false);
        // The listener is set on the new instance before show, so a save in the dialog reaches
        // onSave.
        dialog.setListener(this);
        dialog.show(getChildFragmentManager(), "DeliveryProductsEditDialogFragment");
    }

    /**
     * Request code 201: when the new delivery returns RESULT_OK, onActivityResult refreshes the
     * current date in the activity.
     */
    private void openNewDelivery(){
        Intent intent = new Intent(getContext(), RDCActivity.class);
        startActivityForResult(intent, 201);
    }

    /**
     * Request code 204: a RESULT_OK return shows a success toast and refreshes the current date.
     */
    private void openEditRoute(){
        Intent intent = new Intent(getContext(), EditRouteActivity.class);
        startActivityForResult(intent, 204);
    }

    /**
     * Request code 2 has no case in onActivityResult, so returning from orders changes nothing
     * here.
     */
    private void openOrders(ResponseDeliveryComps compsItem){
        Intent intent = new Intent(getContext(), OrdersListActivityNew.class);
        intent.putExtra("EXTRA_COMP_ID", compsItem.Comp_Id);

        startActivityForResult(intent, 2);
    }

    /**
     * Needs a logged-in user for the DataArea_Id; with none, a toast is shown and nothing opens.
     * Request code 199 redraws the list on return, whatever the result code.
     */
    private void openPhotos(ResponseDeliveryComps compsItem){
        if (ORM.getUser() != null) {
            int dataAreaId = ORM.getUser().DataArea_Id;
            Intent intent = new Intent(getContext(), PhotosActivity.class);
            intent.putExtra("EXTRA_COMP_ID", compsItem.Comp_Id);
            intent.putExtra("EXTRA_COMP_NAME", compsItem.Comp_Name);
            intent.putExtra("EXTRA_DATA_AREA_ID", dataAreaId);

            startActivityForResult(intent, 199);
        }else{
            Toast.makeText(getContext(), R.string.error_incorrect_authorization, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Calls the activity's createFoldersUpdateDB before any rule check. When the rules id is 1 or
     * 3 and the view model reports pending work at other points, a snackbar blocks the task list.
     * Rules id 3 therefore applies both this lock and the visited lock in markVisited.
     */
    private void openTasks(ResponseDeliveryComps compsItem){
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.createFoldersUpdateDB();
        }
        if(ORM.getUser().Mobile_RulesControlExecTask_Id == 1 || ORM.getUser().Mobile_RulesControlExecTask_Id == 3){
            if(viewModel.hasPendingOthers(compsItem)){
                final Snackbar snackbar = Snackbar.make(recyclerView, R.string.message_tasks_locked, Snackbar.LENGTH_INDEFINITE);
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setMaxLines(4);  // show multiple line

                snackbar.setAction(R.string.dlg_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                    }
                });
                snackbar.show();
                return;
            }
        }

        //Если разрешено можно переходить на задачи!!!
        Intent intent = new Intent(getContext(), TaskListActivity.class);
        intent.putExtra("EXTRA_COMP_ID", compsItem.Comp_Id);
        intent.putExtra("EXTRA_POS_IDENT", compsItem.Pos_Ident);

        // Request code 203 reloads the route on return, whatever the result, so task changes reach
        // the list.
        startActivityForResult(intent, 203);
    }

    /**
     * Fills the three header texts from the route, or clears them all when the route is null. For
     * route number 3, auto name "Van" and a driver name, the first line reads "3. Van [driver
     * name]". The second line joins the labelled distance and the labelled point count with a
     * comma.
     */
    private void bindRouteHeader(ResponseDeliveryRoutes routeItem) {
        if (routeItem != null) {
            routeAutoText.setText(String.format("%d. %s [%s]",
                    routeItem.Route_Num,
                    routeItem.Auto_Name,
                    routeItem.Driver));

            String autoInfo = String.format("%s, %s",
                    String.format("%s: %s", getString(R.string.route_total_distance), routeItem.distance),
                    String.format("%s: %s", getString(R.string.route_total_comps), routeItem.Count_Comps));
            routeInfoText.setText(autoInfo);

            routeDateText.setText(routeItem.Date_Data);
        } else {
            routeAutoText.setText(null);
            routeInfoText.setText(null);
            routeDateText.setText(null);
        }
    }

    /**
     * Puts the same loading text into both header lines. A failure, such as getString being called
     * while the fragment is not attached, is logged at debug level only.
     */
    private void showLoadingText(View root){
        try {
            String text = getString(R.string.get_data);
            routeAutoText.setText(text);
            routeInfoText.setText(text);
        } catch(Exception e) {
            AppLogger.logWithThrowable(TAG, Level.DEBUG, e);
        }
    }

    /**
     * Selects the tapped point and hands over to the map. The list position goes to the view
     * model, then the item is looked up in the static ORM row list, and its index there becomes
     * CurrentRouteCompPosition. If the item is not in ORM rows, neither the global position nor
     * the map changes.
     */
    @Override
    public void onItemClick(int position) {
        viewModel.setCurrentPosition(position);
        // -1 clears the adapter's highlighted selection.
        adapter.selectedPosition = -1;
        ResponseDeliveryComps comps = adapter.getItem(position);
        if (ORM.route_comps != null && ORM.route_comps.rows != null && ORM.route_comps.rows.contains(comps)){
            ORM.CurrentRouteCompPosition = ORM.route_comps.rows.indexOf(comps);
            adapter.notifyDataSetChanged();

            MainActivity activity = (MainActivity) getActivity();
            // The activity is set to focus the map on the current point, then moved forward to
            // show it.
            activity.setMapEntryMode(MapFocusMode.CURRENT_POINT);
            activity.forwardPressed();
        }
    }

    /**
     * Reads the point stored as the view's tag and, when it is in ORM rows, makes its index the
     * current position. Returns false for a null view, a missing or foreign tag, or a point not in
     * the list.
     */
    public boolean selectCompFromView(View view) {
        if(view != null && view.getTag() != null && view.getTag() instanceof ResponseDeliveryComps) {
            ResponseDeliveryComps compsObjectCurrent = (ResponseDeliveryComps) view.getTag();
            if(ORM.route_comps.rows.contains(compsObjectCurrent)) {
                ORM.CurrentRouteCompPosition = ORM.route_comps.rows.indexOf(compsObjectCurrent);
                return true;
            }
        }

        return false;
    }

    /**
     * Clears the view model's data and hides both the list and the progress indicator, leaving
     * only the loading text; call only after onCreateView, since it uses the view fields.
     */
    public void resetView() {
        viewModel.clear();
        recyclerView.setVisibility(View.GONE);
        progressIndicator.setVisibility(View.GONE);
        showLoadingText(null);
    }

    /**
     * Edits the point's Note in a five-line text box. Cancel only hides the keyboard and closes.
     * OK writes the text into the item, redraws the list, and queues the note for upload with the
     * route id and position.
     */
    public void showNoteDialog(ResponseDeliveryComps compsItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.dlg_CompNote);

        final EditText noteEdit = new EditText(getContext());
        noteEdit.setText(compsItem.Note);
        noteEdit.setSingleLine(false);
        // IME_FLAG_NO_ENTER_ACTION lets the Enter key insert a line break instead of triggering an
        // editor action.
        noteEdit.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        noteEdit.setLines(5);
        builder.setView(noteEdit);

        builder.setNegativeButton(R.string.dlg_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(noteEdit.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = noteEdit.getText().toString();
                compsItem.Note = text;
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }

                EditCompsWorker.enqueueRouteEdit(getContext(), compsItem.Note, compsItem.Route_Id, compsItem.Pos_Ident);

                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(noteEdit.getWindowToken(), 0);

                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Treats a missing view, or a missing or non-visible progress view, as not loading. The same
     * view held in progressIndicator is looked up here by id.
     */
    public boolean isNotLoading(){
        View root = getView();
        if(root == null)
            return true;

        ProgressBar progressBar = root.findViewById(R.id.route_det_progress);
        return progressBar == null || progressBar.getVisibility() != View.VISIBLE;
    }

    /**
     * Asks the view model to load the route again, then hides the progress indicator once that
     * call returns. The list contents change when the comps observer receives the new data.
     */
    public void reloadData(){
        viewModel.loadRoute();
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
        if(progressIndicator != null) {
            progressIndicator.setVisibility(View.GONE);
        }
    }

    public void onEmptyEvent(Object e){
        // do nothing
    }

    /**
     * Opens the actions dialog for a point and tells it whether the point has any tasks; a null
     * item at that position opens nothing.
     */
    @Override
    public void onItemLongClick(int position) {
        ResponseDeliveryComps compsItem = adapter.getItem(position);
        if(compsItem != null){
            List<Position_Task> tasks = compsItem.Task_List;
            showCompActions(position, tasks != null && tasks.size() > 0);
        }
    }

    /**
     * Only moves the view model's current position and redraws; unlike onItemClick, it does not
     * touch ORM's position or the map.
     */
    @Override
    public void onItemSelected(int position) {
        viewModel.setCurrentPosition(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * Switches to the loading state: loading text in the header, list and no-data text hidden,
     * progress shown, selection cleared. invalidateOptionsMenu makes onPrepareOptionsMenu run
     * again, so the filter, edit and refresh items hide while loading. Returns early when there is
     * no view yet.
     */
    public void showLoading() {
        try {
            View root = getView();
            if(root == null)
                return;

            showLoadingText(root);
            recyclerView.setVisibility(View.GONE);
            noDataText.setVisibility(View.GONE);
            progressIndicator.setVisibility(View.VISIBLE);

            adapter.selectedPosition = -1;
            getActivity().invalidateOptionsMenu();
        } catch (Exception e){
            AppLogger.logError(TAG, e);
        }
    }

    /**
     * The edited product is stored with the "merge" mode, then the delivery products upload is
     * queued.
     */
    @Override
    public void onSave(int routeId, int posIdent, int compId, DeliveryProduct product, boolean isComplete) {
        Log.d(TAG, "onEditComplete");
        ALApp.getInstance().getComponentHolder().getDeliveryProductStore()
                .insert(routeId,
                        compId,
                        posIdent,
                        product.Product_Id,
                        product.Product_Name,
                        product.Ext_Code,
                        product.ExtStr_Code,
                        product.Qty,
                        product.New_Qty,
                        product.QtyV,
                        product.New_QtyV,
                        product.QtyW,
                        product.New_QtyW,
                        product.Is_Issued, "merge");

        DeliveryProductsWorker.enqueueReplace();
    }

    /**
     * actionIndex is an ordinal of ToolboxAction, so the dialog and the enum must keep the same
     * order; an index out of range throws ArrayIndexOutOfBoundsException. Before the action runs,
     * the ORM row with the same Pos_Ident becomes the current position. A null item instead sends
     * message code 14 with a no-data text to the activity's handler.
     */
    @Override
    public void onActionSelected(int position, int actionIndex) {
        ResponseDeliveryComps compsItem = adapter.getItem(position);
        MainActivity activity = (MainActivity) getActivity();

        if(compsItem != null) {
            if (ORM.route_comps != null) {
                // The loop stops at the first match, so with duplicate Pos_Ident values the
                // earliest row wins.
                for (int i = 0; i < ORM.route_comps.rows.size(); i++) {
                    if (ORM.route_comps.rows.get(i).Pos_Ident == compsItem.Pos_Ident) {
                        ORM.CurrentRouteCompPosition = i;
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }

            recyclerView.refreshDrawableState();
            // Actions run only while the fragment has an activity; with none, the call does
            // nothing after updating the position.
            if(activity != null) {
                ALApp mainApp = ALApp.getInstance();

                ToolboxItem.ToolboxAction action = ToolboxItem.ToolboxAction.values()[actionIndex];
                switch (action) {
                    case CHANGE_COMP_COORDS:
                        sendCompCoords(compsItem);
                        break;
                    case DEBTS_AND_PAYMENTS:
                        openDebts(compsItem);
                        break;
                    case PRODS:
                        openProducts(compsItem);
                        break;
                    case PHOTOS:
                        openPhotos(compsItem);
                        break;
                    case COMP_VISITED:
                        markVisited(compsItem);
                        break;
                    case ROUTE_IN_YANDEX_NAV:
                        mainApp.routeInYendexNav(compsItem);
                        break;
                    case ROUTE_IN_GOOGLE_MAPS:
                        mainApp.routeInGoogleMaps(compsItem);
                        break;
                    case ROUTE_IN_2GIS:
                        mainApp.routeIn2Gis(compsItem);
                        break;
                    case ROUTE_IN_WAZE:
                        mainApp.routeInWaze(compsItem);
                        break;
                    case ORDERS:
                        openOrders(compsItem);
                        break;
                    case ROUTE_IN_MY_APP:
                        mainApp.routeInOtherApp(compsItem);
                        break;
                    case ROUTE_COMP_NOTE:
                        showNoteDialog(compsItem);
                        break;
                    case TASKS:
                        openTasks(compsItem);
                        break;
                    case NOTIFY_CLIENTS:
                        notifyClient(compsItem);
                        break;
                }
            }
        }else{
            if(activity != null){
                activity.getHandler().obtainMessage(
                        14,
                        getString(R.string.toast_error_no_comp_data))
                        .sendToTarget();
            }
        }
    }

    /**
     * Clears both the adapter's and ORM's selected position, since an old index may point at a
     * different row once the list is filtered again. filterMode is a VisitFilter ordinal; it and
     * the map flag are saved, so onCreate and the next filter dialog start from them.
     */
    @Override
    public void onFilterApplied(int filterMode, boolean useFilterOnMap) {
        adapter.selectedPosition = -1;
        ORM.CurrentRouteCompPosition = -1;

        viewModel.setFilter(VisitFilter.values()[filterMode]);
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                         .putInt("PREFS_ROUTE_FILTER_MODE", filterMode)
                         .putBoolean("PREFS_USE_FILTER_ON_MAP", useFilterOnMap)
                         .apply();
    }

    /**
     * Request codes match the screens opened above: 199 photos, 201 new delivery, 202 toolbox
     * settings, 203 task list, 204 edit route. Codes 2 and 200 reach default.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 199: //Photos
                if(adapter != null)
                    adapter.notifyDataSetChanged();
                break;
            case 201: //New delivery
                if (resultCode == Activity.RESULT_OK) {
                    MainActivity activity = (MainActivity) getActivity();
                    if(activity != null) {
                        activity.refreshCurrentDate();
                    }
                }
                break;
            case 202: //Tool box
                // Runs only when a row is selected, -1 meaning none. It then reloads the
                // route-details items into the toolbox list inside toolBoxFrame, if both views are
                // present.
                if(adapter.selectedPosition != -1){
                    ToolboxAdapter listAdapter;
                    View toolboxFrame = getView().findViewById(R.id.toolBoxFrame);
                    if(toolboxFrame != null){
                        RecyclerView toolboxList = toolboxFrame.findViewById(R.id.list);
                        if(toolboxList != null){
                            listAdapter = (ToolboxAdapter) toolboxList.getAdapter();
                            listAdapter.setItems(ToolboxAdapter.loadItems(ToolboxAdapter.ToolboxScreen.ROUTE_DETAILS));
                        }
                    }
                }
                break;
            case 203: //Task list
                viewModel.loadRoute();
                break;
            case 204: // Edit route
                if(resultCode == Activity.RESULT_OK){
                    Toast.makeText(getContext(), R.string.message_edit_route_success, Toast.LENGTH_LONG).show();
                    MainActivity activity = (MainActivity) getActivity();
                    if(activity != null) {
                        activity.refreshCurrentDate();
                    }
                }
            default:
                break;
        }
    }

    /**
     * Restores the saved filter and wires the view model's LiveData to the views. The observers
     * use the fragment as lifecycle owner, so they are delivered only once the fragment is
     * started, after onCreateView has set the view fields they use. They stay registered when the
     * view is recreated and then act on the new fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        viewModel = ViewModelProviders.of(this).get(RouteViewModel.class);

        // A missing preference gives 0, the first VisitFilter. The filter is set only when it
        // differs from the one the fragment-scoped view model already holds.
        int filterMode = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getInt("PREFS_ROUTE_FILTER_MODE", 0);
        if(VisitFilter.values()[filterMode] != viewModel.getFilter().getValue()){
            viewModel.setFilter(VisitFilter.values()[filterMode]);
        }

        viewModel.getRoute().observe(this, new Observer<ResponseDeliveryRoutes>() {
            @Override
            public void onChanged(ResponseDeliveryRoutes responseDeliveryRoutes) {
                bindRouteHeader(responseDeliveryRoutes);
            }
        });

        viewModel.getComps().observe(this, new Observer<List<ResponseDeliveryComps>>() {
            @Override
            public void onChanged(List<ResponseDeliveryComps> compList) {
                // An empty list swaps the list for the no-data text; the menu is rebuilt because
                // the edit item depends on the item count.
                adapter.comps = compList;
                adapter.notifyDataSetChanged();

                if(adapter.getItemCount() == 0){
                    recyclerView.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                }else {
                    recyclerView.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);
                }
                getActivity().invalidateOptionsMenu();
            }
        });

        viewModel.getFilter().observe(this, new Observer<VisitFilter>() {
            @Override
            public void onChanged(VisitFilter visitFilter) {
                // Rebuilds the menu because the filter icon depends on whether the filter is ALL.
                getActivity().invalidateOptionsMenu();
            }
        });

        viewModel.getRouteDetailsEnabled().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isClickable) {
                // A false value hides the add button, so no new delivery can be started from this
                // screen.
                if(isClickable) {
                    addButton.show();
                } else {
                    addButton.hide();
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_route_details, menu);
    }

    /**
     * Inflates the layout, binds the header and list views, and creates the adapter with this
     * fragment passed for both of its arguments. The list is vertical with dividers and stacks
     * from the end, so a short list sits at the bottom of the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_route_details, null);

        routeAutoText = mRootView.findViewById(R.id.rd_auto);
        routeInfoText = mRootView.findViewById(R.id.rd_auto_info);
        noDataText = mRootView.findViewById(R.id.route_det_no_data);
        routeDateText = mRootView.findViewById(R.id.route_date);

        progressIndicator = mRootView.findViewById(R.id.route_det_progress);
        recyclerView = mRootView.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        manager.setStackFromEnd(true);
        recyclerView.setLayoutManager(manager);
        adapter = new RouteDetailsAdapter(this, this);
        recyclerView.setAdapter(adapter);

        setupFab(mRootView);

        isPortrait = ALApp.getInstance().isPortrait();

        return mRootView;
    }

    /**
     * Edit opens the route editor with request code 204, filter opens the filter dialog, and every
     * other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
        case R.id.action_edit:
            openEditRoute();
            return true;
        case R.id.action_filter:
            showFilterDialog();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Removes any pending handler messages with code 28 from the activity, so they are not
     * delivered while this fragment is paused.
     */
    @Override
    public void onPause(){

        MainActivity mainActivity = (MainActivity) getActivity();
        if(mainActivity != null) {
            mainActivity.getHandler().removeMessages(28);
        }

        super.onPause();
    }

    /**
     * Edit is shown only when all of these hold: access is not denied, the activity is not waiting
     * for a refresh, the list has at least one item, and the progress indicator is not visible.
     * For example, an empty route, or one still loading, keeps edit hidden even with full rights.
     * Filter and refresh are only hidden during loading.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem filterItem = menu.findItem(R.id.action_filter);
        if(filterItem != null) {
            // The plain outline icon marks the ALL filter; the remove icon shows that any other
            // filter is active.
            if(viewModel.getFilter().getValue() == VisitFilter.ALL){
                filterItem.setIcon(R.drawable.ic_filter_outline);
            }else{
                filterItem.setIcon(R.drawable.ic_filter_remove_outline);
            }

            boolean visible = progressIndicator.getVisibility() != View.VISIBLE;
            filterItem.setVisible(visible);
        }

        MenuItem menuItem = menu.findItem(R.id.action_edit);
        if(menuItem != null) {
            boolean visibleEdit = false;
            if(!isAccessDenied() && !((MainActivity) getActivity())._waiting_refresh) {
                if(adapter != null && adapter.getItemCount() > 0){
                    boolean progressHidden = progressIndicator != null && progressIndicator.getVisibility() != View.VISIBLE;
                    visibleEdit = progressHidden;
                }
            }
            menuItem.setVisible(visibleEdit);
        }

        menuItem = menu.findItem(R.id.action_refresh);
        if(menuItem != null) {
            boolean visible = progressIndicator.getVisibility() != View.VISIBLE;
            menuItem.setVisible(visible);
        }
    }

    /**
     * Sets the action bar title each time the fragment resumes; requireActivity throws if the
     * fragment is not attached.
     */
    @Override
    public void onResume(){
        super.onResume();

        MainActivity mainActivity = (MainActivity) getActivity();

        AppCompatActivity parentActivity = (AppCompatActivity) requireActivity();
        parentActivity.getSupportActionBar().setTitle(R.string.title_route_details);
    }

    /**
     * Toolbox taps carry the row position as an Integer extra; a null or non-Integer extra ends
     * the call, since the failed cast is caught and ignored. Unlike onActionSelected, this path
     * does not update ORM's current position and does not check the item for null.
     */
    @Override
    public void onActionClick(ToolboxItem.ToolboxAction item, Object extra) {
        Integer extra1 = null;
        try{
            extra1 = (Integer) extra;
        }catch(Exception e){
            //do nothing
        }

        if(extra1 == null)
            return;

        ResponseDeliveryComps compsItem = adapter.getItem(extra1.intValue());
        switch (item) {
            case CHANGE_COMP_COORDS:
                sendCompCoords(compsItem);
                break;
            case DEBTS_AND_PAYMENTS:
                openDebts(compsItem);
                break;
            case PRODS:
                openProducts(compsItem);
                break;
            case PHOTOS:
                openPhotos(compsItem);
                break;
            case COMP_VISITED:
                markVisited(compsItem);
                break;
            case ROUTE_IN_YANDEX_NAV:
                ALApp.getInstance().routeInYendexNav(compsItem);
                break;
            case ROUTE_IN_GOOGLE_MAPS:
                ALApp.getInstance().routeInGoogleMaps(compsItem);
                break;
            case ROUTE_IN_2GIS:
                ALApp.getInstance().routeIn2Gis(compsItem);
                break;
            case ROUTE_IN_WAZE:
                ALApp.getInstance().routeInWaze(compsItem);
                break;
            case ORDERS:
                openOrders(compsItem);
                break;
            case ROUTE_IN_MY_APP:
                ALApp.getInstance().routeInOtherApp(compsItem);
                break;
            case ROUTE_COMP_NOTE:
                showNoteDialog(compsItem);
                break;
            case TASKS:
                openTasks(compsItem);
                break;
            case NOTIFY_CLIENTS:
                notifyClient(compsItem);
                break;
            default:
                break;
        }
    }

    /**
     * Passes the ROUTE_DETAILS ordinal and type 1 to the settings screen; on return, request code
     * 202 reloads the toolbox items.
     */
    @Override
    public void onHeaderClick() {
        // open the toolbox settings for this screen
        Intent intent = new Intent(this.getContext(), ToolBoxSettingsActivity.class);
        intent.putExtra("EXTRA_TARGET", ToolboxAdapter.ToolboxScreen.ROUTE_DETAILS.ordinal());
        intent.putExtra("EXTRA_TYPE", 1);
        startActivityForResult(intent, 202);
    }
}
