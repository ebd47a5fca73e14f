/*
 * Shows a screen of orders read from the local order store, narrowed by a saved OrderFilter and by
 * the toolbar search text, and lets the user open, create, copy, confirm, reopen or delete them.
 * onCreate wires the adapter and list, then may enqueue RefreshOrderDataWorker when cached route
 * data is over 24 hours old or order parameters are missing, and loads the local list at once.
 * Opening or creating an order starts EditOrderActivityNew with request code 100, and its result
 * reloads the list. A long tap starts an action mode for multi-select. Its actions read a clone of
 * the adapter's selection, because finishing the mode clears that selection. Broadcasts from
 * ALUploader either reload everything or patch one row.
 */
package com.mirabex.mirabex.orders.list;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.al_classes.types.Mobi_Comps;
import com.mirabex.al_classes.types.ResponseDeliveryComps;
import com.mirabex.al_classes.types.UMideRex;
import com.mirabex.al_classes.ui.Mobi_OrderParamsUI;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.baseActivity.BaseActivity;
import com.mirabex.mirabex.orders.OrderData;
import com.mirabex.mirabex.orders.edit.EditOrderActivityNew;
import com.mirabex.mirabex.services.ALUploader;
import com.mirabex.mirabex.workers.RefreshOrderDataWorker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.snackbar.Snackbar;

import app.common.AppLogger;
import app.orders.data.OrderFilter;
import app.orders.data.OrderTypeInfo;
import app.orders.service.SqliteOrderStore;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Level;

public class OrdersListActivityNew extends BaseActivity implements OrdersFilterFragment.OrdersFilterListener,
        LocationListener, SearchView.OnQueryTextListener {

    /**
     * Tag passed to both AppLogger and android Log calls in this class.
     */
    private static final String TAG = OrdersListActivityNew.class.getSimpleName();
    /**
     * Filter for loadOrders. onCreate reads it from saved state, then replaces it with
     * OrderFilter.load. The persisted filter is what the first load uses. onFiltersApplied swaps
     * it and saves it again.
     */
    private OrderFilter filterSettings;
    private SqliteOrderStore orderRepository;
    private OrderRecyclerAdapter adapter;
    private RecyclerView recyclerView;
    FloatingActionButton fab;
    private SearchView searchView;
    private MenuItem searchMenuItem;
    String compName;
    String compAddress;
    /**
     * Set only when the launching intent carries EXTRA_COMP_ID. Null means the list is not tied to
     * one company, and the "new order" check and the copy check are skipped.
     */
    Integer compId;
    /**
     * Search text kept across recreation. It is restored from the bundle in onCreate, replayed
     * into the SearchView by onCreateOptionsMenu and onResume, and cleared when the search item
     * collapses.
     */
    private String savedFilter;
    private Menu optionsMenu;
    private LinearProgressIndicator progressBar;
    /**
     * Non-null while multi-select is active. The item click listener uses it as the switch between
     * opening an order and toggling its selection.
     */
    private ActionMode actionMode;
    private ActionModeCallback actionModeCallback;
    /**
     * Taken from access rights for the orders table. When false, the FAB is hidden and no row
     * click listener is installed, so rows do not respond to taps.
     */
    private boolean canCreateOrders;

    /**
     * Filters the adapter on every keystroke. Returning false lets the SearchView keep its default
     * handling.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (adapter != null) {
            adapter.getFilter().filter(newText);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (adapter != null) {
            adapter.getFilter().filter(query);
        }
        return false;
    }

    /**
     * Callback from OrdersFilterFragment. It stores the filter, persists it, reloads the list, and
     * invalidates the menu so onPrepareOptionsMenu can switch the filter icon.
     */
    @Override
    public void onFiltersApplied(OrderFilter filter) {
        filterSettings = filter;
        registerFilterListener();
        loadOrders(filterSettings);
        invalidateOptionsMenu();
    }

    //клик по добавить заявку
    View.OnClickListener newOrderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            AppLogger.log(TAG, Level.DEBUG, "New order click");
            // The button is disabled at once to stop a double tap from opening two editors. It is
            // re-enabled 2000 ms later on the path that opens the editor, and at once otherwise.
            view.setEnabled(false);
            // Opens the editor when there is no company context or the company record exists in
            // the comp store. For example, with compId 42 and no store entry for 42, only a
            // snackbar appears.
            if (compId == null || ALApp.getInstance().getComponentHolder().getCompStore().get(compId) != null) {
                // Null when location permission is missing or the last GPS fix is older than ten
                // minutes. The editor is then started without a LOCATION extra.
                Location location = findRecentLocation();
                openEditOrder(location, null);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 2000);
            } else {
                view.setEnabled(true);
                String message = getString(R.string.toast_error_no_comp_data);
                // Indefinite snackbar anchored to the FAB; it stays until its close action is
                // tapped.
                Snackbar snackbar = Snackbar.make(fab, message, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.close, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                    }
                });
                snackbar.show();
            }
        }
    };


    /**
     * Finishes any action mode first so the selection is cleared. It then gates on
     * getOrderParamsState. Only the OK state starts the editor, with request code 100 so
     * onActivityResult reloads the list. The other two states show a dismissable snackbar. In this
     * class the only caller passes a null source.
     */
    private void openEditOrder(Location currentLocation, OrderData source) {
        if (actionMode != null) actionMode.finish();
        OrderParamsState state = getOrderParamsState();
        switch (state) {
            case OK:
                Intent intent = new Intent(this, EditOrderActivityNew.class);
                intent.putExtra("EXTRA_COMP_ID", compId);
                if (source != null) {
                    //использовали кнопку копировать
                    intent.putExtra("EXTRA_SOURCE", source);
                }
                if (currentLocation != null) {
                    intent.putExtra("LOCATION", currentLocation);
                }
                startActivityForResult(intent, 100);
                break;
            case EMPTY:
                final Snackbar snackbar = Snackbar.make(recyclerView, R.string.toast_empty_order_params, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.dlg_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                    }
                });
                snackbar.show();
                break;
            case NOT_LOADED:
                final Snackbar snackbar2 = Snackbar.make(recyclerView, R.string.toast_no_order_params, Snackbar.LENGTH_INDEFINITE);
                snackbar2.setAction(R.string.dlg_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar2.dismiss();
                    }
                });
                snackbar2.show();
                break;
        }
    }

    /**
     * Same gating as openEditOrder, but here EXTRA_SOURCE carries the source order's code as a
     * String. copyOrder calls it with a null location, so copied orders get no LOCATION extra.
     */
    private void openEditOrderWithSource(Location currentLocation, String source) {
        if (actionMode != null) actionMode.finish();
        OrderParamsState state = getOrderParamsState();
        switch (state) {
            case OK:
                Intent intent = new Intent(this, EditOrderActivityNew.class);
                intent.putExtra("EXTRA_COMP_ID", compId);
                if (source != null) {
                    //использовали кнопку копировать
                    intent.putExtra("EXTRA_SOURCE", source);
                }
                if (currentLocation != null) {
                    intent.putExtra("LOCATION", currentLocation);
                }
                startActivityForResult(intent, 100);
                break;
            case EMPTY:
                final Snackbar snackbar = Snackbar.make(recyclerView, R.string.toast_empty_order_params, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.dlg_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                    }
                });
                snackbar.show();
                break;
            case NOT_LOADED:
                final Snackbar snackbar2 = Snackbar.make(recyclerView, R.string.toast_no_order_params, Snackbar.LENGTH_INDEFINITE);
                snackbar2.setAction(R.string.dlg_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar2.dismiss();
                    }
                });
                snackbar2.show();
                break;
        }
    }

    /**
     * Derives the state from the global ORM.mobi_OrderParams. A null value gives NOT_LOADED. An
     * empty or null ComDirections or OrderTypes list gives EMPTY. For example, three directions
     * and zero order types yields EMPTY.
     */
    private OrderParamsState getOrderParamsState() {
        OrderParamsState result = OrderParamsState.OK;
        Mobi_OrderParamsUI params = ORM.mobi_OrderParams;
        if (params != null) {
            if (params.ComDirections == null || params.ComDirections.size() == 0) {
                result = OrderParamsState.EMPTY;
            } else if (params.OrderTypes == null || params.OrderTypes.size() == 0) {
                result = OrderParamsState.EMPTY;
            }
        } else {
            result = OrderParamsState.NOT_LOADED;
        }
        return result;
    }

    private void clearSelection() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    /**
     * The array is a clone taken before the action mode finishes, so it survives the selection
     * reset. Keys are adapter positions, and only entries whose value is true are processed.
     */
    private void confirmOrders(final SparseBooleanArray checked) {
        if (checked.size() > 0) {
            showConfirmDialog(getString(R.string.prompt_confirm_orders), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Log.d("TAG", "Confirmed");
                    try {
                        for (int i = 0; i < checked.size(); i++) {
                            if (checked.valueAt(i) == true) {
                                // Status is read from the store, not from the row. 3 shows the
                                // sending toast, 0 is marked ready, 1 is left alone, and any other
                                // value shows the denial toast.
                                int state = orderRepository.getOrderStatus(adapter.getOrderAt(checked.keyAt(i)).orderTypeCode);
                                switch (state) {
                                    case 3:
                                        // order is being sent
                                        Toast.makeText(OrdersListActivityNew.this, R.string.message_order_sending_unconfirm_denied, Toast.LENGTH_LONG)
                                                .show();
                                        break;
                                    case 0:
                                        // ready to confirm
                                        if (orderRepository.markOrderReady(adapter.getOrderAt(checked.keyAt(i)).orderTypeCode)) {
                                            // On a successful mark, the row's sortOrder becomes 1
                                            // in memory, so the list reflects it without a full
                                            // reload.
                                            adapter.getOrderAt(checked.keyAt(i)).sortOrder = 1;
                                        }
                                        break;
                                    case 1:
                                        // already confirmed
                                        break;
                                    default:
                                        Toast.makeText(OrdersListActivityNew.this, R.string.message_unconfirm_denied, Toast.LENGTH_LONG)
                                                .show();
                                        break;
                                }
                            }
                        }
                        // Starts the upload work after the loop, whatever the per-order outcomes
                        // were, then redraws the rows.
                        ALUploader.enqueueWork(OrdersListActivityNew.this, new Intent());
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        AppLogger.logError(TAG, e);
                    }
                }
            });
        }
    }

    /**
     * When the company has a ComDirections list, copying is allowed only if the order's
     * orderStatus equals one of its comma-separated integers. For example, "2,5" with status 5
     * passes and with status 7 fails. With no company, no record or an empty list, the check is
     * skipped and the confirmation dialog is shown.
     */
    private void copyOrder(int index) {
        final OrderTypeInfo order = adapter.getOrderAt(index);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        if (compId != null) {
            Mobi_Comps compData = ALApp.getInstance().getComponentHolder().getCompStore().get(compId);
            if (compData != null) {
                String compDirections = compData.ComDirections;
                if (!TextUtils.isEmpty(compDirections)) {
                    String[] compDirectionStrings = compDirections.split(",");
                    boolean isAllowed = false;
                    for (String s : compDirectionStrings) {
                        try {
                            // A token that does not parse throws and is skipped. With "2, 5", the
                            // token " 5" fails Integer.valueOf, so status 5 is not matched.
                            int orderStatus = Integer.valueOf(s);
                            if (orderStatus == order.orderStatus) {
                                isAllowed = true;
                                break;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    if (!isAllowed) {
                        alert.setMessage(R.string.message_copy_order_error)
                                .setTitle(R.string.title_error)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                        return;
                    }
                }
            }
        }
        // On OK, the editor opens with the chosen order's code as the copy source. Cancel only
        // logs.
        alert.setMessage(R.string.prompt_copy_order)
                .setTitle(R.string.title_confirmation)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openEditOrderWithSource(null, order.orderTypeCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("TAG", "Canceled");
                    }
                });
        alert.show();
    }

    /**
     * Copy acts only when exactly one row is selected, and it uses the set entry of the cloned
     * selection array. The parameter checks run first, as for new and opened orders.
     */
    private void copySelectedOrders() {
        OrderParamsState state = getOrderParamsState();
        switch (state) {
            case OK:
                // The clone is taken while the selection still exists. The caller finishes the
                // action mode right after this returns, and that clears the adapter's selection.
                SparseBooleanArray checked = adapter.selectedPositions.clone();
                if (adapter.getSelectedCount() == 1) {
                    for (int i = 0; i < checked.size(); i++) {
                        if (checked.valueAt(i)) {
                            copyOrder(checked.keyAt(i));
                            break;
                        }
                    }
                }
                break;

            case EMPTY:
                final Snackbar snackbar = Snackbar.make(recyclerView, R.string.toast_empty_order_params, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.dlg_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                    }
                });
                snackbar.show();
                break;
            case NOT_LOADED:
                final Snackbar snackbar2 = Snackbar.make(recyclerView, R.string.toast_no_order_params, Snackbar.LENGTH_INDEFINITE);
                snackbar2.setAction(R.string.dlg_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar2.dismiss();
                    }
                });
                snackbar2.show();
                break;
        }
    }

    /**
     * Only rows with sortOrder 0 are removed from the store. Others show a denial toast. The list
     * is then rebuilt from the store, unlike confirm and reopen, which patch rows in place.
     */
    private void deleteOrders(final SparseBooleanArray checked) {
        adapter.selectedPositions.clone();
        if (checked.size() > 0) {
            showConfirmDialog(getString(R.string.prompt_delete_order), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    for (int i = 0; i < checked.size(); i++) {
                        if (checked.valueAt(i) == true) {
                            OrderTypeInfo item = adapter.getOrderAt(checked.keyAt(i));
                            if (item.sortOrder == 0) {
                                orderRepository.deleteOrder(item.orderTypeCode);
                            } else {
                                Toast.makeText(OrdersListActivityNew.this, R.string.message_order_delete_denied, Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    }
                    loadOrders(filterSettings);
                }
            });
        }
    }

    /**
     * Used as the action of the offline snackbar in refreshOrders.
     */
    private static void dismissSnackbar(Snackbar snackbar, View view) {
        snackbar.dismiss();
    }

    /***
     * @return местоположение, если получено недавно
     */
    private Location findRecentLocation() {
        Location location = null;
        LocationManager lm = ALApp.getLocationManager();
        // Either fine or coarse permission is enough to read the last GPS fix. Without both, fine
        // permission is requested with code 100, and null is returned for this call.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } else {
            requestLocationPermission();
        }

        if (location != null) {
            // The fix is dropped when older than 10 × 60 × 1000 = 600000 ms. For example, a fix
            // from 11 minutes ago gives 660000 ms and is discarded.
            long timeDiff = Calendar.getInstance().getTimeInMillis() - location.getTime();
            if (timeDiff > 10 * 60 * 1000) {
                location = null;
            }
        }
        return location;
    }

    /**
     * These LocationListener bodies are empty. The location handed to the editor comes from
     * getLastKnownLocation in findRecentLocation.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * The observer receives every state change, and only finished states are handled. Success
     * reloads the local list. Any other finished state keeps the list and titles the notification
     * with load_fail.
     */
    private void onRefreshWorkFinished(WorkInfo workInfo) {
        if (workInfo != null && workInfo.getState().isFinished()) {
            progressBar.setVisibility(View.GONE);
            String title = getString(R.string.load_completed);
            if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                loadOrders(filterSettings);
            } else {
                title = getString(R.string.load_fail);
            }
            try {
                // Messages the worker put in its output under KEY_MESSAGES are shown one per line
                // in an inbox-style notification. It uses id 900, so a later refresh replaces the
                // earlier notification.
                String[] messages = workInfo.getOutputData().getStringArray("KEY_MESSAGES");
                if (messages != null && messages.length > 0) {
                    NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), ALApp.getInstance().NOTIFICATION_CHANNEL_ID);
                    builder.setContentTitle(title)
                            .setAutoCancel(true)
                            .setSmallIcon(R.drawable.ic_notification_ant_2)
                            .setOngoing(false)
                            .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
                            .setProgress(0, 0, false);

                    NotificationCompat.InboxStyle messagesStyle = new NotificationCompat.InboxStyle();
                    for (String message : messages) {
                        messagesStyle.addLine(message);
                    }
                    builder.setStyle(messagesStyle);
                    notificationManager.notify(900, builder.build());
                }
            } catch (Exception ex) {
                AppLogger.logError(TAG, ex);
            }
        }
    }

    /**
     * Clears the adapter before querying, so a failing query leaves an empty list. The adapter and
     * recyclerView must already exist, which onCreate ensures before its first call.
     */
    private void loadOrders(OrderFilter filter) {
        adapter.clearItems();
        try {
            List<OrderTypeInfo> items = orderRepository.queryOrderList(
                    filter.getDateStart(),
                    filter.getDateEnd(),
                    filter.getCompId(),
                    filter.getOrderTypeId(),
                    filter.getCompDirectionId(),
                    filter.showNew,
                    filter.showReady,
                    filter.showSent);
            int itemCount = (items != null) ? items.size() : 0;
            Log.d(TAG, String.format("Loaded orders: %d", itemCount));
            if (items != null && items.size() > 0) {
                final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                // The sort puts rows of the current company before all others when compId is set.
                // It then orders by the date parsed from phone with "yyyy-MM-dd", newest first,
                // because the comparison is negated. Remaining ties go by upper-cased company
                // name, with null treated as "".
                Collections.sort(items, new Comparator<OrderTypeInfo>() {
                    @Override
                    public int compare(OrderTypeInfo item, OrderTypeInfo t1) {
                        if (compId != null) {
                            if (item.compId == compId && t1.compId != compId)
                                return -1;
                            if (item.compId != compId && t1.compId == compId)
                                return 1;
                        }
                        try {
                            int result = dateFormatter.parse(item.phone).compareTo(dateFormatter.parse(t1.phone));
                            if (result != 0) {
                                return -result;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        String name1 = item.compName == null ? "" : item.compName.toUpperCase();
                        String name2 = t1.compName == null ? "" : t1.compName.toUpperCase();
                        return name1.compareTo(name2);
                    }
                });
                adapter.setItems(items);
                recyclerView.setVisibility(View.VISIBLE);
                findViewById(R.id.emptyView).setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, e);
        }
        // setItems replaced the data, so the current search text is re-applied. Otherwise the rows
        // would appear unfiltered while the query is still visible.
        if (searchView != null && searchView.isShown()) {
            AppLogger.log(TAG, Level.DEBUG, "Apply filter [loadOrders()]");
            adapter.getFilter().filter(searchView.getQuery().toString());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Request code 100 comes from the editor launches. The list is reloaded whatever the result
     * code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            loadOrders(filterSettings);
        }
    }

    /**
     * Gates on getOrderParamsState like new orders do. It passes the row's code as EXTRA_ORDER_ID
     * so the editor opens the existing order.
     */
    private void openOrder(String orderId) {
        if (actionMode != null) actionMode.finish();
        OrderParamsState state = getOrderParamsState();
        switch (state) {
            case OK:
                Intent intent = new Intent(this, EditOrderActivityNew.class);
                intent.putExtra("EXTRA_COMP_ID", compId);
                intent.putExtra("EXTRA_ORDER_ID", orderId);
                startActivityForResult(intent, 100);
                break;
            case EMPTY:
                final Snackbar snackbar = Snackbar.make(recyclerView, R.string.toast_empty_order_params, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.dlg_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                    }
                });
                snackbar.show();
                break;
            case NOT_LOADED:
                final Snackbar snackbar2 = Snackbar.make(recyclerView, R.string.toast_no_order_params, Snackbar.LENGTH_INDEFINITE);
                snackbar2.setAction(R.string.dlg_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar2.dismiss();
                    }
                });
                snackbar2.show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionModeCallback = new ActionModeCallback();
        // The repository is fetched before any load or action, since loadOrders and the action
        // handlers use it.
        orderRepository = ALApp.getInstance().getComponentHolder().getOrderRepository();
        setTheme(R.style.AntNew);
        setContentView(R.layout.activity_orders_list_new);
        canCreateOrders = ALApp.getInstance().getComponentHolder().getAccessRights()
                .isAllowed(UMideRex.TABLES.ORDERS.getTable_Id());
        progressBar = findViewById(R.id.progressBar);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("EXTRA_FILTER_SETTINGS")) {
                filterSettings = savedInstanceState.getParcelable("EXTRA_FILTER_SETTINGS");
            }
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_home);
        actionBar.setHomeAsUpIndicator(upArrow);
        toolbar.setTitle(R.string.order_reestr);
        // A missing int extra would read as 0, but this branch runs only when the extra exists.
        // The company name and address come from the current route's rows with the same Comp_Id,
        // and the name becomes the toolbar subtitle.
        if (getIntent().hasExtra("EXTRA_COMP_ID")) {
            compId = getIntent().getIntExtra("EXTRA_COMP_ID", 0);
            if (ORM.getCurrentRouteComps() != null) {
                for (ResponseDeliveryComps comp : ORM.getCurrentRouteComps().rows) {
                    if (comp.Comp_Id == compId) {
                        compName = comp.Comp_Name;
                        toolbar.setSubtitle(compName);
                        compAddress = comp.Address;
                        break;
                    }
                }
            }
        }
        fab = findViewById(R.id.fab_add);
        fab.setOnClickListener(newOrderClickListener);
        if (canCreateOrders) {
            fab.show();
        } else {
            fab.hide();
        }
        filterSettings = OrderFilter.load(this);
        adapter = new OrderRecyclerAdapter();
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // Stacking from the end lays rows out from the bottom, so a short list sits at the bottom
        // of the screen.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        if (canCreateOrders) {
            adapter.setClickListener(new OrderRecyclerAdapter.OnOrderClickListener() {
                @Override
                public void onItemLongClick(View view, OrderTypeInfo order, int position) {
                    if (actionMode == null) {
                        AppLogger.log(TAG, Level.DEBUG, "onItemLongClick: mActionMode == null, " + "pos = " + position);
                        actionMode = startSupportActionMode(actionModeCallback);
                        adapter.selectedPositions.put(position, true);
                        adapter.notifyItemChanged(position);
                        actionMode.invalidate();
                    }
                }

                @Override
                public void onItemClick(View view, OrderTypeInfo order, int position) {
                    if (actionMode == null) {
                        try {
                            AppLogger.log(TAG, Level.DEBUG, "onItemClick:  mActionMode == null");
                            openOrder(order.orderTypeCode);
                        } catch (IndexOutOfBoundsException e) {
                            AppLogger.logWithThrowable(TAG, Level.ERROR, e);
                        }
                    } else {
                        AppLogger.log(TAG, Level.DEBUG, "onItemClick:  mActionMode != null");
                        // A position never selected reads as false, so the first tap selects it
                        // and the next tap deselects it.
                        boolean isSelected = adapter.selectedPositions.get(position);
                        adapter.selectedPositions.put(position, !isSelected);
                        adapter.notifyItemChanged(position);
                        actionMode.invalidate();
                    }
                }
            });
        }
        recyclerView.setAdapter(adapter);
        //необходимо проверить даты загрузки данных с маршрута. Если какая-то из них старше 24 часов -> перезапроc.
        long mclTime = PreferenceManager.getDefaultSharedPreferences(this).getLong(
                getString(R.string.prefs_key_mcls), 0);
        long mdlTime = PreferenceManager.getDefaultSharedPreferences(this).getLong(
                getString(R.string.prefs_key_mdls), 0);
        long moplTime = PreferenceManager.getDefaultSharedPreferences(this).getLong(
                getString(R.string.prefs_key_mopls), 0);
        long mpplTime = PreferenceManager.getDefaultSharedPreferences(this).getLong(
                getString(R.string.prefs_key_mppls), 0);
        long minTime = Math.min(Math.min(Math.min(mclTime, mdlTime), moplTime), mpplTime);
        Calendar calendar = Calendar.getInstance();
        if (calendar.getTimeInMillis() - minTime > 24 * 60 * 60 * 1000) {
            //24 часа прошло -> гружу заново
            refreshOrders(true);
        } else {
            // A non-forced refresh runs only when order parameters are still missing. Without
            // them, opening or creating orders shows the NOT_LOADED snackbar.
            if (ORM.mobi_OrderParams == null) {
                //параметры заявок еще не загружались -> гружу
                refreshOrders(false);
            }
        }
        // Local data is shown at once, even while a refresh is running. A successful refresh
        // reloads again in onRefreshWorkFinished.
        loadOrders(filterSettings);
        IntentFilter iF = new IntentFilter(ALUploader.ORDER_STATUS_ACTION);
        // Paired with unregisterReceiver in onDestroy, so the receiver lives for the activity's
        // whole life.
        registerReceiver(orderChangeReceiver, iF);
        if (savedInstanceState != null) {
            // Read here and consumed by onCreateOptionsMenu, which runs after onCreate.
            savedFilter = savedInstanceState.getString("EXTRA_SAVED_FILTER", null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.orders_list, menu);
        optionsMenu = menu;
        searchMenuItem = menu.findItem(R.id.action_search);
        // Expanding search hides every other toolbar item. Collapsing shows them again, clears the
        // adapter filter and savedFilter, and rebuilds the menu.
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                if (optionsMenu != null) {
                    for (int i = 0; i < optionsMenu.size(); i++) {
                        MenuItem item = optionsMenu.getItem(i);
                        if (item.getItemId() != menuItem.getItemId()) {
                            item.setVisible(true);
                        }
                    }
                }
                if (adapter != null) {
                    adapter.getFilter().filter("");
                }
                savedFilter = null;
                invalidateOptionsMenu();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                if (optionsMenu != null) {
                    for (int i = 0; i < optionsMenu.size(); i++) {
                        MenuItem item = optionsMenu.getItem(i);
                        if (item.getItemId() != menuItem.getItemId()) {
                            item.setVisible(false);
                        }
                    }
                }
                return true;
            }
        });
        searchView = (SearchView) searchMenuItem.getActionView();
        // Lets the expanded search field take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.hint_prods_search));
        searchView.setIconifiedByDefault(true);
        // Restores a saved query by expanding the item and submitting the text, which filters
        // through onQueryTextSubmit. Focus is then dropped so the keyboard does not open.
        if (!TextUtils.isEmpty(savedFilter)) {
            searchMenuItem.expandActionView();
            searchView.setQuery(savedFilter, true);
            searchView.clearFocus();
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(orderChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                refreshOrders(true);
                return true;
            // The fragment receives the current filter. Its result returns through
            // onFiltersApplied.
            case R.id.action_filter:
                OrdersFilterFragment ordersFilterFragment = new OrdersFilterFragment();
                Bundle extra = new Bundle();
                extra.putParcelable("EXTRA_FILTER_SETTINGS", filterSettings);
                ordersFilterFragment.setArguments(extra);
                ordersFilterFragment.show(getSupportFragmentManager(), "OrdersFilterFragment");
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem filterMenu = menu.findItem(R.id.action_filter);
        if (filterMenu != null) {
            // The icon shows whether any filter criterion is set, so the user can see the list is
            // narrowed.
            if (hasActiveFilter()) {
                filterMenu.setIcon(R.drawable.ic_filter_remove_outline);
            } else {
                filterMenu.setIcon(R.drawable.ic_filter_outline);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onNotLogged() {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 matches requestLocationPermission. A denial or empty result shows a snackbar
        // whose OK asks for the permission again.
        if (requestCode == 100) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                final Snackbar snackbar = Snackbar.make(recyclerView, R.string.message_location_permission, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.dlg_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestLocationPermission();
                    }
                });
                snackbar.show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On API 29 and lower, the saved query is replayed whenever the SearchView exists. On
        // newer versions, it is replayed only if the view is on screen.
        if (Build.VERSION.SDK_INT <= 29) {
            if (savedFilter != null) {
                if (searchView != null) {
                    AppLogger.log(TAG, Level.DEBUG, "Apply filter [onResume()]");
                    searchView.setQuery(savedFilter, true);
                    searchView.clearFocus();
                }
            }
        } else {
            if (savedFilter != null && searchView != null && searchView.isShown()) {
                AppLogger.log(TAG, Level.DEBUG, "Apply filter [onResume()]");
                searchView.setQuery(savedFilter, true);
                searchView.clearFocus();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The query is saved only when non-empty. It is also copied into savedFilter so onResume
        // can replay it.
        outState.putParcelable("EXTRA_FILTER_SETTINGS", filterSettings);
        if (searchView != null && !TextUtils.isEmpty(searchView.getQuery().toString())) {
            savedFilter = searchView.getQuery().toString();
            outState.putString("EXTRA_SAVED_FILTER", savedFilter);
        }
    }

    private boolean hasActiveFilter() {
        // False when no filter is held or the filter has no criteria set.
        return (filterSettings != null && filterSettings.hasFilter());
    }

    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(OrdersListActivityNew.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
    }

    private void registerFilterListener() {
        // Persists the current filter so the next OrderFilter.load in onCreate returns it.
        filterSettings.save(this);
    }

    /**
     * A missing or empty EXTRA_ORDER_ID reloads the whole list. Otherwise, only the matching row
     * is refreshed from the store.
     */
    BroadcastReceiver orderChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String changedOrderId = intent.getStringExtra("EXTRA_ORDER_ID");
            if (TextUtils.isEmpty(changedOrderId)) {
                Log.d(TAG, "Refresh all");
                loadOrders(filterSettings);
            } else {
                Log.d(TAG, "Order status changed: " + changedOrderId);
                refreshOrder(changedOrderId);
            }
        }
    };


    /**
     * обновление данных после выгрузки: ищем заявку в адаптере, если нашли -> обновляем
     *
     * @param orderId - заявка, по которой нужено обновить данные
     */
    private void refreshOrder(String orderId) {
        // Replaces only the first row whose code matches. A null result from the store leaves the
        // row as it was, and an order not in the adapter changes nothing.
        for (int index = 0; index < adapter.getItemCount(); index++) {
            if (TextUtils.equals(adapter.getOrderAt(index).orderTypeCode, orderId)) {
                OrderTypeInfo toChange = orderRepository.getOrderInfo(orderId);
                if (toChange != null) {
                    adapter.replaceItem(toChange, index);
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * Загрузка данных с сервера в фоновом режиме
     */
    private void refreshOrders(boolean forceRefresh) {
        // Offline, no work is queued and an indefinite snackbar with an OK dismiss is shown.
        if (ALApp.getInstance().isOnline()) {
            //загружаю данные через worker
            // create work request
            UUID id = RefreshOrderDataWorker.enqueueRefresh(forceRefresh);
            progressBar.setVisibility(View.VISIBLE);
            // setup a observer to get the result
            WorkManager.getInstance(this).getWorkInfoByIdLiveData(id).observe(this, (workInfo -> {
                        onRefreshWorkFinished(workInfo);
                    })
            );
        } else {
            String warning = getString(R.string.toast_error_no_internet);
            Snackbar snackbar = Snackbar.make(recyclerView, warning, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(android.R.string.ok, view -> dismissSnackbar(snackbar, view));
            snackbar.show();
        }
    }

    /**
     * Result of getOrderParamsState; each state picks a branch in the open, new and copy paths.
     */
    enum OrderParamsState {OK, NOT_LOADED, EMPTY}

    /**
     * Action handlers that need the selection take a clone before calling mode.finish(). Finishing
     * runs onDestroyActionMode, which clears the adapter's selection. The confirm dialogs
     * themselves appear after this click returns.
     */
    private class ActionModeCallback implements ActionMode.Callback {


        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            AppLogger.log(TAG, Level.DEBUG, "onActionItemClicked");
            switch (item.getItemId()) {
                case R.id.action_clear_selection:
                    clearSelection();
                    mode.invalidate();
                    return true;
                case R.id.action_select_all:
                    selectAll();
                    mode.invalidate();
                    return true;
                case R.id.confirm:
                    confirmOrders(adapter.selectedPositions.clone());
                    mode.finish();
                    return true;
                case R.id.copy:
                    copySelectedOrders();
                    mode.finish();
                    return true;
                case R.id.inprocess:
                    markInProcess(adapter.selectedPositions.clone());
                    mode.finish();
                    return true;
                case R.id.delete:
                    deleteOrders(adapter.selectedPositions.clone());
                    mode.finish();
                    return true;
                default:
                    break;
            }
            return false;
        }

        /**
         * Brings the FAB back when creation is allowed. It clears the selection and nulls
         * actionMode, so later taps open orders again.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            AppLogger.log(TAG, Level.DEBUG, "onDestroyActionMode");
            if (canCreateOrders) {
                fab.show();
            }
            try {
                if (adapter != null) {
                    adapter.clearSelection();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            actionMode = null;
        }

        /**
         * Clear, confirm and reopen appear for one or more selected rows, and delete and copy for
         * exactly one. For example, with 3 selected, delete and copy are hidden.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            AppLogger.log(TAG, Level.DEBUG, "onPrepareActionMode");
            try {
                if (adapter != null) {
                    int count = adapter.getSelectedCount();
                    updateActionModeTitle(mode, count);
                    menu.findItem(R.id.action_clear_selection).setVisible(count > 0);
                    menu.findItem(R.id.confirm).setVisible(count > 0);
                    menu.findItem(R.id.inprocess).setVisible(count > 0);
                    menu.findItem(R.id.delete).setVisible(count == 1);
                    menu.findItem(R.id.copy).setVisible(count == 1);
                }
            } catch (Exception e) {
                AppLogger.logError(TAG, e);
            }
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Hides the FAB during selection so the selection actions are the only ones offered.
            if (fab.isOrWillBeShown()) {
                fab.hide();
            }
            mode.getMenuInflater().inflate(R.menu.menu_orders_select, menu);
            mode.setTitle(getString(R.string.actions));
            actionMode = mode;
            AppLogger.log(TAG, Level.DEBUG, "onCreateActionMode");
            return true;
        }
    }

    private void selectAll() {
        adapter.selectAll();
    }

    /**
     * A count of 2 fills mask_selected with 2. A zero count shows nothing_selected.
     */
    private void updateActionModeTitle(ActionMode actionMode, int count) {
        if (count != 0) {
            actionMode.setSubtitle(String.format(getString(R.string.mask_selected), count));
        } else {
            actionMode.setSubtitle(getString(R.string.nothing_selected));
        }
    }

    /**
     * Shows the dialog only while the adapter still has a selection. Callers must run before
     * mode.finish() clears it, and the listener then works on their cloned array.
     */
    private void showConfirmDialog(final String message, final DialogInterface.OnClickListener listener) {
        if (adapter.getSelectedCount() > 0) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(message)
                    .setTitle(R.string.title_confirmation)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Log.d("TAG", "Canceled");
                        }
                    });
            alert.show();
        }
    }

    /**
     * Status 1 is set back to 0 in the store, and on success the row's sortOrder becomes 0. Status
     * 3 and unknown values show toasts, and 0 is left alone. Unlike confirmOrders, no upload work
     * is queued here.
     */
    private void markInProcess(final SparseBooleanArray checked) {
        if (checked.size() > 0) {
            showConfirmDialog(getString(R.string.prompt_unconfirm_order), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    for (int i = 0; i < checked.size(); i++) {
                        if (checked.valueAt(i) == true) {
                            int state = orderRepository.getOrderStatus(adapter.getOrderAt(checked.keyAt(i)).orderTypeCode);
                            switch (state) {
                                case 3:
                                    // order is being sent
                                    Toast.makeText(OrdersListActivityNew.this, R.string.message_order_sending_unconfirm_denied, Toast.LENGTH_LONG)
                                            .show();
                                    break;
                                case 1:
                                    // confirmed, return it to work
                                    if (orderRepository.updateOrderStatus(adapter.getOrderAt(checked.keyAt(i)).orderTypeCode, 0)) {
                                        adapter.getOrderAt(checked.keyAt(i)).sortOrder = 0;
                                    }
                                    break;
                                case 0:
                                    // not confirmed yet
                                    break;
                                default:
                                    Toast.makeText(OrdersListActivityNew.this, R.string.message_unconfirm_denied, Toast.LENGTH_LONG)
                                            .show();
                                    break;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
