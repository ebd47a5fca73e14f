/*
 * Shows a filterable, searchable list of locally stored orders and lets users with edit rights
 * open, create, copy, delete, confirm and unconfirm them. onCreate builds the screen, decides
 * whether a background refresh is due, and calls loadOrders, which queries SqliteOrderStore with
 * the current OrderFilter, sorts the rows and hands them to the adapter. The broadcast receiver,
 * the refresh worker's LiveData, the filter dialog callback and editor results all lead back into
 * loadOrders or into a single-row update. Multi-select runs through a modal action mode; finishing
 * the mode clears the list's checks, so each bulk action copies the checked positions before its
 * confirmation dialog appears. Request code 100 is shared by the editor activities and the
 * location permission request.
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
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.mirabex.al_classes.types.Mobi_Comps;
import com.mirabex.al_classes.types.ResponseDeliveryComps;
import com.mirabex.al_classes.types.UMideRex;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.baseActivity.BaseActivity;
import com.mirabex.mirabex.orders.EditOrderActivity;
import com.mirabex.mirabex.orders.edit.EditOrderActivityNew;
import com.mirabex.mirabex.orders.OrderData;
import com.mirabex.mirabex.services.ALUploader;
import com.mirabex.mirabex.workers.RefreshOrderDataWorker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.snackbar.Snackbar;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Level;

import app.orders.service.SqliteOrderStore;
import app.orders.data.OrderFilter;
import app.orders.data.OrderTypeInfo;

import app.common.AppLogger;

public class OrdersListActivity extends BaseActivity implements
        OrdersFilterFragment.OrdersFilterListener,
        LocationListener,
        AbsListView.MultiChoiceModeListener,
        AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {
    private static final String TAG = OrdersListActivity.class.getSimpleName();
    private LinearProgressIndicator progressBar;
    /**
     * Current filter, passed to every loadOrders call; onFiltersApplied replaces it and saves it,
     * and onPrepareOptionsMenu reads it to choose the filter icon.
     */
    private OrderFilter filterSettings;
    FloatingActionButton fabAdd, fabAddOld;
    private ListView listView;
    /**
     * Non-null only while the multi-select action mode is open; onItemClick uses it to decide
     * between opening an order and toggling its check.
     */
    private ActionMode actionMode;
    private SqliteOrderStore orderRepository;
    /**
     * Computed once in onCreate; when false the add buttons are hidden and the list gets neither
     * multi-choice nor item clicks, so rows cannot be opened by tapping.
     */
    private boolean canEdit;
    /**
     * Set only when the launching intent carries EXTRA_COMP_ID. When non-null, it is passed to
     * every editor, it pins that company's orders to the top of the sort, and it must exist in the
     * comp store before a new order can be started.
     */
    Integer compId;
    String compName, compAddress;
    private SearchView searchView;
    /**
     * Search text kept across recreation; written in onSaveInstanceState, read back in onCreate,
     * and replayed into the SearchView by onCreateOptionsMenu and onResume.
     */
    private String savedFilter;
    /**
     * Kept so the search expand and collapse listeners can hide and restore every other menu item.
     */
    private Menu optionsMenu;

    /**
     * Starts empty; loadOrders clears it and refills it from the repository, and the search box
     * narrows it through its filter.
     */
    OrderListAdapter adapter = new OrderListAdapter(new ArrayList<OrderTypeInfo>());
    /**
     * Listens for ALUploader.ORDER_STATUS_ACTION between onCreate and onDestroy.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String orderId = intent.getStringExtra("EXTRA_ORDER_ID");
            // A missing or empty order id means the whole list is stale, so it is reloaded with
            // the current filter; otherwise only the matching row is refreshed.
            if (TextUtils.isEmpty(orderId)) {
                Log.d(TAG, "Refresh all");
                loadOrders(filterSettings);
            } else {
                Log.d(TAG, "Order status changed: " + orderId);
                updateOrderStatus(orderId);
            }
        }
    };

    /**
     * Each keystroke re-filters the adapter rows already loaded, with no new database query;
     * returning false leaves the default handling to the SearchView.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        if (adapter != null) {
            adapter.getFilter().filter(query);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        if (adapter != null) {
            adapter.getFilter().filter(newText);
        }
        return false;
    }

    /**
     * Callback from OrdersFilterFragment once the user applies new settings.
     */
    @Override
    public void onFiltersApplied(OrderFilter filterSettings) {
        this.filterSettings = filterSettings;
        // Persists the new settings so OrderFilter.load returns them the next time the screen is
        // created.
        registerFilterListener();
        loadOrders(this.filterSettings);
        // Re-runs onPrepareOptionsMenu so the filter icon shows whether a filter is now active.
        invalidateOptionsMenu();
    }

    /**
     * Actions that change orders end the mode, and ending it clears the checks; the two selection
     * actions keep the mode open and invalidate it, so onPrepareActionMode recomputes which items
     * are visible for the new count.
     */
    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        AppLogger.log(TAG, Level.DEBUG, "onActionItemClicked");
        switch (menuItem.getItemId()) {
            case R.id.confirm:
                confirmSelectedOrders();
                // Runs right after the confirm dialog is shown and before the user answers, which
                // is why confirmSelectedOrders works on a copy of the checked positions.
                actionMode.finish();
                return true;
            case R.id.inprocess:
                unconfirmSelectedOrders();
                actionMode.finish();
                return true;
            case R.id.copy:
                copySelectedOrder();
                actionMode.finish();
                return true;
            case R.id.action_select_all:
                selectAllItems();
                actionMode.invalidate();
                return true;
            case R.id.action_clear_selection:
                clearSelection();
                actionMode.invalidate();
                return true;
            case R.id.delete:
                deleteSelectedOrders();
                actionMode.finish();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            loadOrders(filterSettings);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The repository must be set before loadOrders runs further down in this method.
        orderRepository = ALApp.getInstance().getComponentHolder().getOrderRepository();
        setTheme(R.style.AntNew);
        setContentView(R.layout.activity_orders_list);
        // Edit rights for the orders table decide whether any editing controls are offered.
        canEdit = ALApp.getInstance().getComponentHolder().getAccessRights()
                .isAllowed(UMideRex.TABLES.ORDERS.getTable_Id());
        progressBar = findViewById(R.id.progressBar);
        if (savedInstanceState != null && savedInstanceState.containsKey("EXTRA_FILTER_SETTINGS")) {
            filterSettings = savedInstanceState.getParcelable("EXTRA_FILTER_SETTINGS");
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_home);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitle(R.string.order_reestr);
        // The labeled block lets the match below break out of both the null check and the loop at
        // once; if no route company matches, compId stays set but the name, address and subtitle
        // remain unset.
        locateComp:
        {
            if (getIntent().hasExtra("EXTRA_COMP_ID")) {
                compId = getIntent().getIntExtra("EXTRA_COMP_ID", 0);
                if (ORM.getCurrentRouteComps() != null) {
                    for (ResponseDeliveryComps comps : ORM.getCurrentRouteComps().rows) {
                        if (comps.Comp_Id == compId) {
                            compName = comps.Comp_Name;
                            compAddress = comps.Address;
                            toolbar.setSubtitle(compName);
                            break locateComp;
                        }
                    }
                }
            }
        }
        fabAddOld = findViewById(R.id.fab_add_old);
        fabAddOld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating an order needs the company's stored record; without it a snackbar stays
                // up until closed and no editor opens.
                if (compId != null && ALApp.getInstance().getComponentHolder().getCompStore().get(compId) == null) {
                    final Snackbar snackbar = Snackbar.make(fabAdd, getString(R.string.toast_error_no_comp_data), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(R.string.close, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            snackbar.dismiss();
                        }
                    });
                    snackbar.show();
                    return;
                }
                Location location = getLastLocation();

                startLegacyEditOrder(location, null);
            }
        });
        // Both add buttons follow the same edit-rights rule.
        if (canEdit) {
            fabAddOld.show();
        } else {
            fabAddOld.hide();
        }
        fabAdd = findViewById(R.id.fab_add);
        fabAdd.setOnClickListener(newOrderClickListener);
        if (canEdit) {
            fabAdd.show();
        } else {
            fabAdd.hide();
        }
        // Settings are read from saved preferences here, the same place onFiltersApplied writes
        // them.
        filterSettings = OrderFilter.load(this);

        listView = findViewById(R.id.listview);

        // Only editors get long-press multi-select and tap-to-open; the item click listener is
        // what opens an order.
        if (canEdit) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            listView.setMultiChoiceModeListener(this);
            listView.setOnItemClickListener(this);
        }
        listView.setAdapter(adapter);
        // Each timestamp defaults to 0 when it was never stored, which makes the minimum 0 and
        // forces a refresh below.
        long mclsTime = PreferenceManager.getDefaultSharedPreferences(this).getLong(getString(R.string.prefs_key_mcls), 0);
        long mdlsTime = PreferenceManager.getDefaultSharedPreferences(this).getLong(getString(R.string.prefs_key_mdls), 0);
        long moplsTime = PreferenceManager.getDefaultSharedPreferences(this).getLong(getString(R.string.prefs_key_mopls), 0);
        long mpplsTime = PreferenceManager.getDefaultSharedPreferences(this).getLong(getString(R.string.prefs_key_mppls), 0);
        // The oldest of the four stored times decides staleness, so one outdated entry is enough
        // to trigger a refresh.
        long minTime = Math.min(Math.min(Math.min(mclsTime, mdlsTime), moplsTime), mpplsTime);

        // 1000 * 60 * 60 * 24 is 86,400,000 ms, one day. If the oldest timestamp is 25 hours old,
        // the forced refresh runs; if it is 2 hours old and order params are loaded, no refresh is
        // started.
        if (Calendar.getInstance().getTimeInMillis() - minTime > 1000 * 60 * 60 * 24) {
            refreshOrders(true);
        } else if (ORM.mobi_OrderParams == null) {
            refreshOrders(false);
        }

        // Shows the local data at once; when a refresh started above succeeds,
        // onRefreshWorkChanged loads the list again.
        loadOrders(filterSettings);

        // Paired with unregisterReceiver in onDestroy.
        IntentFilter filter = new IntentFilter(ALUploader.ORDER_STATUS_ACTION);
        registerReceiver(refreshReceiver, filter);
        if (savedInstanceState != null) {
            savedFilter = savedInstanceState.getString("EXTRA_SAVED_FILTER", null);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.menu_orders_select, menu);
        actionMode.setTitle(getString(R.string.actions));
        this.actionMode = actionMode;
        AppLogger.log(TAG, Level.DEBUG, "onCreateActionMode");
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.orders_list, menu);
        optionsMenu = menu;

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // While search is expanded every other menu item is hidden so the search field can take
        // the full toolbar width.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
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
        });
        // The unlimited width lets the expanded field span the toolbar instead of the default
        // maximum.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.hint_prods_search));
        searchView.setIconifiedByDefault(true);
        // After recreation the saved query is replayed and submitted so the list is filtered
        // again; clearFocus keeps the keyboard from opening.
        if (!TextUtils.isEmpty(savedFilter)) {
            searchItem.expandActionView();
            searchView.setQuery(savedFilter, true);
            searchView.clearFocus();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        AppLogger.log(TAG, Level.DEBUG, "onDestroyActionMode");
        try {
            if (listView != null) {
                listView.clearChoices();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        this.actionMode = null;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode actionMode, int i, long l, boolean b) {
        AppLogger.log(TAG, Level.DEBUG, "onItemCheckedStateChanged:  pos = " + i);
        int checkedItemCount = listView.getCheckedItemCount();
        updateSelectionSubtitle(actionMode, checkedItemCount);
        adapter.notifyDataSetChanged();
        actionMode.invalidate();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterVieww, View view, int i, long l) {
        if (actionMode == null) {
            try {
                AppLogger.log(TAG, Level.DEBUG, "onItemClick:  mActionMode == null");
                OrderTypeInfo orderTypeInfo = (OrderTypeInfo) adapter.getItem(i);
                openOrder(orderTypeInfo.orderTypeCode);
            } catch (IndexOutOfBoundsException e) {
                AppLogger.logWithThrowable(TAG, Level.ERROR, e);

            }
        } else {
            AppLogger.log(TAG, Level.DEBUG, "onItemClick:  mActionMode != null");
            boolean checked = !listView.isItemChecked(i);
            listView.setItemChecked(i, checked);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_filter:
                // The dialog receives the current settings and reports its result through
                // onFiltersApplied.
                OrdersFilterFragment dialog = new OrdersFilterFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("EXTRA_FILTER_SETTINGS", filterSettings);
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), "OrdersFilterFragment");
                return true;
            case R.id.action_refresh:
                refreshOrders(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        AppLogger.log(TAG, Level.DEBUG, "onPrepareActionMode");
        try {
            if (listView != null) {
                int checkedItemCount = listView.getCheckedItemCount();
                updateSelectionSubtitle(actionMode, checkedItemCount);
                menu.findItem(R.id.action_clear_selection).setVisible(checkedItemCount > 0);
                menu.findItem(R.id.confirm).setVisible(checkedItemCount > 0);
                menu.findItem(R.id.inprocess).setVisible(checkedItemCount > 0);
                menu.findItem(R.id.delete).setVisible(checkedItemCount == 1);
                menu.findItem(R.id.copy).setVisible(checkedItemCount == 1);
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, e);
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_filter);
        if (item != null) {
            if (hasActiveFilter()) {
                item.setIcon(R.drawable.ic_filter_remove_outline);
            } else {
                item.setIcon(R.drawable.ic_filter_outline);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            if (grantResults.length <= 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                final Snackbar snackbar = Snackbar.make(listView, R.string.message_location_permission, Snackbar.LENGTH_INDEFINITE);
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
        if (savedFilter != null && searchView != null && searchView.isShown()) {
            searchView.setQuery(savedFilter, true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("EXTRA_FILTER_SETTINGS", filterSettings);
        if (searchView != null && !TextUtils.isEmpty(searchView.getQuery().toString())) {
            savedFilter = searchView.getQuery().toString();
            outState.putString("EXTRA_SAVED_FILTER", savedFilter);
        }

    }

    /**
     * SparseBooleanArray can keep unchecked positions with a false value, so the loop skips them
     * and copies only the first row that is really checked.
     */
    private void copySelectedOrder() {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                confirmCopyOrder(checked.keyAt(i));
                break;
            }
        }
    }

    /**
     * The clone keeps the selection after actionMode.finish clears the list's checks, which
     * happens before the user answers the dialog.
     */
    private void deleteSelectedOrders() {

        final SparseBooleanArray checked = listView.getCheckedItemPositions().clone();
        if (checked.size() > 0) {
            showConfirmDialog(getString(R.string.prompt_delete_order), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    for (int i = 0; i < checked.size(); i++) {

                        if (checked.valueAt(i)) {
                            OrderTypeInfo orderTypeInfo = (OrderTypeInfo) adapter.getItem(checked.keyAt(i));
                            // Only rows with sortOrder 0 can be deleted; confirmSelectedOrders
                            // sets it to 1 and unconfirmSelectedOrders sets it back to 0, so
                            // confirmed orders show a toast instead.
                            if (orderTypeInfo.sortOrder == 0) {
                                orderRepository.deleteOrder(orderTypeInfo.orderTypeCode);
                            } else {
                                Toast.makeText(OrdersListActivity.this, R.string.message_order_delete_denied, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    // Reloads from the repository so deleted rows disappear; positions are looked
                    // up in the adapter when OK is tapped.
                    loadOrders(filterSettings);
                }
            });
        }
    }

    /**
     * Listener for the main add button; it opens the newer editor for a fresh order.
     */
    View.OnClickListener newOrderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            AppLogger.log(TAG, Level.DEBUG, "New order click");
            if (compId != null && ALApp.getInstance().getComponentHolder().getCompStore().get(compId) == null) {
                final Snackbar snackbar = Snackbar.make(fabAdd, getString(R.string.toast_error_no_comp_data), Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.close, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                    }
                });
                snackbar.show();
                return;
            }
            // Disabling the button for 2000 ms stops a quick double tap from opening two editors.
            view.setEnabled(false);
            Location location = getLastLocation();

            openNewOrderEditor(location, null);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 2000);
        }
    };

    View.OnClickListener oldOrderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (compId != null && ALApp.getInstance().getComponentHolder().getCompStore().get(compId) == null) {
                final Snackbar snackbar = Snackbar.make(fabAdd, getString(R.string.toast_error_no_comp_data), Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.close, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                    }
                });
                snackbar.show();
                return;
            }
            Location location = getLastLocation();
            startLegacyEditOrder(location, null);
        }
    };

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    protected void onNotLogged() {
        finish();
    }


    /**
     * Returns the GPS last-known fix, or null when neither location permission is granted or the
     * fix is too old. Requesting permission is asynchronous, so the call that triggers the request
     * itself returns null.
     */
    private Location getLastLocation() {
        LocationManager locationManager = ALApp.getLocationManager();
        Location location = null;
        // Either fine or coarse permission lets the lookup proceed, but the lookup reads only the
        // GPS provider.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(OrdersListActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
        } else {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        // a fix older than ten minutes is not used
        if (location != null && Calendar.getInstance().getTimeInMillis() - location.getTime() > 10 * 60 * 1000) {
            // Ten minutes is 600,000 ms; a fix taken 11 minutes ago is dropped, so the editor
            // opens without a location.
            location = null;
        }
        return location;
    }


    /**
     * Null-safe so onPrepareOptionsMenu works before settings exist.
     */
    private boolean hasActiveFilter() {
        return filterSettings != null && filterSettings.hasFilter();
    }

    private static void dismissSnackbar(Snackbar snackbar, View v) {
        snackbar.dismiss();
    }

    /**
     * Asks only for fine location, using code 100, which onRequestPermissionsResult checks.
     */
    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(OrdersListActivity.this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                100);
    }

    /**
     * Writes the current settings through OrderFilter.save; onFiltersApplied calls it before
     * reloading.
     */
    private void registerFilterListener() {
        filterSettings.save(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Offline, no work is queued and a lasting snackbar reports it. Online, the worker is enqueued
     * with the force flag and its state is observed so the progress bar and list can react when it
     * ends.
     */
    private void refreshOrders(boolean force) {
        if (ALApp.getInstance().isOnline()) {
            UUID workId = RefreshOrderDataWorker.enqueueRefresh(force);
            progressBar.setVisibility(View.VISIBLE);
            OrdersListActivity activity = this;
            // The observer is bound to this activity's lifecycle, so updates stop once the screen
            // is destroyed.
            WorkManager.getInstance(this).getWorkInfoByIdLiveData(workId)
                    .observe(this, workInfo -> activity.onRefreshWorkChanged(workInfo));
        } else {
            String str = getString(R.string.toast_error_no_internet);
            final Snackbar snackbar = Snackbar.make(listView, str, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(android.R.string.ok, v -> dismissSnackbar(snackbar, v));
            snackbar.show();
        }

    }

    /**
     * Acts only on terminal states, where the progress bar is hidden. Success reloads the list;
     * failure or cancellation only switches the title to the failure message.
     */
    private void onRefreshWorkChanged(WorkInfo workInfo) {
        if (workInfo != null) {
            if (workInfo.getState().isFinished()) {
                progressBar.setVisibility(View.GONE);
                String message = getString(R.string.load_completed);
                if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                    loadOrders(filterSettings);
                } else {
                    message = getString(R.string.load_fail);
                }

                try {
                    // Messages returned by the worker are shown as one inbox-style notification,
                    // one line per message, titled with the completion or failure text.
                    String[] messages = workInfo.getOutputData().getStringArray("KEY_MESSAGES");
                    if (messages != null && messages.length > 0) {
                        final NotificationManager manager = (NotificationManager) getApplicationContext()
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        final NotificationCompat.Builder builder;
                        builder = new NotificationCompat.Builder(getApplicationContext(), ALApp.getInstance().NOTIFICATION_CHANNEL_ID);
                        builder.setContentTitle(message)
                                .setAutoCancel(true)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setOngoing(false)
                                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                                        R.mipmap.ic_launcher))
                                .setProgress(0, 0, false);
                        NotificationCompat.InboxStyle bigTextStyle = new NotificationCompat.InboxStyle();
                        for (String messageItem : messages) {
                            bigTextStyle.addLine(messageItem);
                        }
                        builder.setStyle(bigTextStyle);
                        // The fixed id 900 makes each new refresh notification replace the
                        // previous one.
                        manager.notify(900, builder.build());
                    }
                } catch (Exception e) {
                    AppLogger.logError(TAG, e);
                }
            }

        }
    }

    /**
     * Clearing first means any exception, including one from the query, is logged and leaves the
     * list empty; notifyDataSetChanged at the end runs in every case.
     */
    private void loadOrders(OrderFilter filter) {
        adapter.clearItems();
        try {
            List<OrderTypeInfo> list = orderRepository.queryOrderList(filter.getDateStart(), filter.getDateEnd(), filter.getCompId(),
                    filter.getOrderTypeId(), filter.getCompDirectionId(),
                    filter.showNew, filter.showReady, filter.showSent);
            Log.d(TAG, String.format("Loaded orders: %d", list != null ? list.size() : 0));
            if (list != null && list.size() > 0) {
               final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                // Order of rules: rows of the current company first, then newer dates first, then
                // company name A to Z, ignoring case.
                Collections.sort(list, new Comparator<OrderTypeInfo>() {
                    @Override
                    public int compare(OrderTypeInfo m1, OrderTypeInfo m2) {
                        // Runs only when the screen was opened for one company; rows for it sort
                        // before all other rows.
                        if (compId != null) {
                            if (m1.compId == compId && m2.compId != compId) {
                                return -1;
                            } else if (m1.compId != compId && m2.compId == compId) {
                                return 1;
                            }
                        }
                        try {
                            // Both rows' phone fields are parsed as yyyy-MM-dd, and the result is
                            // negated so a later day sorts above an earlier one; if either fails
                            // to parse, the names decide.
                            int cmp = df.parse(m1.phone).compareTo(df.parse(m2.phone));
                            if (cmp != 0) {
                                return -cmp;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // A null company name counts as empty and so sorts before any named
                        // company.
                        String comp1 = m1.compName == null ? "" : m1.compName.toUpperCase();
                        String comp2 = m2.compName == null ? "" : m2.compName.toUpperCase();
                        return comp1.compareTo(comp2);
                    }
                });
                adapter.addItems(list);
                // The list and the empty view swap visibility based on whether any row was
                // returned.
                listView.setVisibility(View.VISIBLE);
                findViewById(R.id.emptyView).setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, e);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Opening requires order params in memory; without them a snackbar asks the user to wait and
     * nothing opens. Code 100 makes the list reload on return.
     */
    private void openOrder(String orderId) {
        if (ORM.mobi_OrderParams != null) {
            Intent intent = new Intent(this, EditOrderActivityNew.class);
            intent.putExtra("EXTRA_COMP_ID", compId);
            intent.putExtra("EXTRA_ORDER_ID", orderId);
            startActivityForResult(intent, 100);
        } else {
            final Snackbar snackbar = Snackbar.make(listView, R.string.toast_no_order_params, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.dlg_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                }
            });
            snackbar.show();

        }
    }

    /**
     * Stops at the first row whose code matches. If the repository returns null for it, the old
     * row stays unchanged.
     */
    private void updateOrderStatus(String orderId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (TextUtils.equals(((OrderTypeInfo) adapter.getItem(i)).orderTypeCode, orderId)) {
                OrderTypeInfo orderTypeInfo = orderRepository.getOrderInfo(orderId);
                if (orderTypeInfo != null) {
                    adapter.items.set(i, orderTypeInfo);
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * Checks every adapter position, each of which also reaches onItemCheckedStateChanged.
     */
    private void selectAllItems() {
        for (int i = 0; i < adapter.getCount(); i++) {
            listView.setItemChecked(i, true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A zero count shows the nothing-selected text instead of a count.
     */
    private void updateSelectionSubtitle(ActionMode actionMode, int count) {
        if (count != 0) {
            actionMode.setSubtitle(String.format(getString(R.string.mask_selected), count));
        } else {
            actionMode.setSubtitle(getString(R.string.nothing_selected));
        }
    }

    /**
     * Shows the dialog only while the list still has checked positions, so it must run before the
     * action mode finishes; OK runs the caller's listener and Cancel only logs.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener okListener) {
        final SparseBooleanArray checked = listView.getCheckedItemPositions().clone();
        if (checked.size() > 0) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage(message)
                    .setTitle(R.string.title_confirmation)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.ok, okListener)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("TAG", "Canceled");
                        }
                    });
            dialogBuilder.show();
        }
    }

    /**
     * Only status 1 (ready) goes back to 0; status 0 is left as is, status 3 and every other
     * status get a refusal toast.
     */
    private void unconfirmSelectedOrders() {
        final SparseBooleanArray checked = listView.getCheckedItemPositions().clone();
        if (checked.size() > 0) {
            showConfirmDialog(getString(R.string.prompt_unconfirm_order), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    for (int i = 0; i < checked.size(); i++) {
                        if (checked.valueAt(i)) {


                            // The status is read fresh from the repository, not from the row, so a
                            // status changed since loading is respected.
                            int status = orderRepository.getOrderStatus(((OrderTypeInfo) adapter.getItem(checked.keyAt(i))).orderTypeCode);
                            switch (status) {
                                case 0:
                                    //только что добавлен. мб - ошибка
                                    break;
                                case 1:
                                    //готов к отправке. перевести в статус "новый"
                                    if (orderRepository.updateOrderStatus(
                                            ((OrderTypeInfo) adapter.getItem(checked.keyAt(i))).orderTypeCode, 0)) {
                                        ((OrderTypeInfo) adapter.getItem(checked.keyAt(i))).sortOrder = 0;
                                    }
                                    break;
                                case 3:
                                    //в процессе отправки.
                                    Toast.makeText(OrdersListActivity.this, R.string.message_order_sending_unconfirm_denied, Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    Toast.makeText(OrdersListActivity.this, R.string.message_unconfirm_denied, Toast.LENGTH_LONG).show();

                            }
                        }
                    }
                    // Changes are shown by updating sortOrder in place and redrawing, with no
                    // reload from the database.
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * With a current company whose ComDirections list is non-empty, copying is allowed only when
     * the order's orderStatus appears in that comma-separated list; otherwise a confirmation
     * dialog leads to the editor.
     */
    private void confirmCopyOrder(final int position) {
        final OrderTypeInfo item = (OrderTypeInfo) adapter.getItem(position);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        if (compId != null) {
            Mobi_Comps comps = ALApp.getInstance().getComponentHolder().getCompStore().get(compId);
            // A missing company or an empty direction list skips the check and allows the copy.
            if (comps != null && !TextUtils.isEmpty(comps.ComDirections)) {
                boolean matchDirection = false;
                String[] split = comps.ComDirections.split(",");
                for (String str : split) {
                    try {
                        // With ComDirections "2,5,x" and orderStatus 5 the copy is allowed, since
                        // "x" fails to parse and is skipped. An entry with a space, such as " 5",
                        // also fails to parse, so it never matches.
                        int direction = Integer.valueOf(str);
                        if (direction == item.orderStatus) {
                            matchDirection = true;
                            break;
                        }
                    } catch (Exception ex) {
                        // entries that are not numbers are skipped
                    }
                }
                // No matching direction shows an error dialog and stops before the copy prompt.
                if (!matchDirection) {
                    dialogBuilder
                            .setMessage(R.string.message_copy_order_error)
                            .setTitle(R.string.title_error)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    return;
                }
            }
        }

        dialogBuilder
                .setMessage(R.string.prompt_copy_order)
                .setTitle(R.string.title_confirmation)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The source order's code is passed as EXTRA_SOURCE and no location is
                        // given.
                        startEditOrder(null, item.orderTypeCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("TAG", "Canceled");
                    }
                });
        dialogBuilder.show();
    }

    /**
     * Status 0 is marked ready and its row's sortOrder becomes 1; ready orders are left alone;
     * status 3 and every other status get a refusal toast.
     */
    private void confirmSelectedOrders() {
        final SparseBooleanArray checked = listView.getCheckedItemPositions().clone();
        if (checked.size() > 0) {
            showConfirmDialog(getString(R.string.prompt_confirm_orders), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("TAG", "Confirmed");
                    try {
                        for (int i = 0; i < checked.size(); i++) {
                            if (checked.valueAt(i)) {
                                // Each status is read from the repository when OK is tapped, not
                                // from the loaded row.
                                int status = orderRepository.getOrderStatus(((OrderTypeInfo) adapter.getItem(checked.keyAt(i))).orderTypeCode);
                                switch (status) {
                                    case 0:
                                        //только что добавлен. перевести в статус "готов к отправке"
                                        if (orderRepository.markOrderReady(
                                                ((OrderTypeInfo) adapter.getItem(checked.keyAt(i))).orderTypeCode)) {
                                            ((OrderTypeInfo) adapter.getItem(checked.keyAt(i))).sortOrder = 1;
                                        }
                                        break;
                                    case 1:
                                        //готов к отправке.
                                        break;
                                    case 3:
                                        //в процессе отправки.
                                        Toast.makeText(OrdersListActivity.this, R.string.message_order_sending_unconfirm_denied, Toast.LENGTH_LONG).show();
                                        break;
                                    default:
                                        Toast.makeText(OrdersListActivity.this, R.string.message_unconfirm_denied, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        // After the loop an upload job is queued whether or not any order changed
                        // state; the empty intent carries no extras.
                        Intent intent = new Intent();
                        ALUploader.enqueueWork(OrdersListActivity.this, intent);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        AppLogger.logError(TAG, e);
                    }
                }
            });
        }
    }

    /**
     * Unchecks every row but leaves the action mode open.
     */
    private void clearSelection() {
        listView.clearChoices();
        adapter.notifyDataSetChanged();
    }

    /**
     * The newer editor with an optional source order code, used when copying; no order-params
     * check is made here.
     */
    private void startEditOrder(Location location, String sourceOrderCode) {
        Intent intent = new Intent(this, EditOrderActivityNew.class);
        intent.putExtra("EXTRA_COMP_ID", compId);
        if (sourceOrderCode != null) {
            intent.putExtra("EXTRA_SOURCE", sourceOrderCode);
        }
        if (location != null) {
            intent.putExtra("LOCATION", location);
        }
        startActivityForResult(intent, 100);
    }
    /**
     * The older editor, which takes an OrderData source rather than a code string; both add
     * buttons' handlers pass null for it.
     */
    private void startLegacyEditOrder(Location location, OrderData source) {
        Intent intent = new Intent(this, EditOrderActivity.class);
        intent.putExtra("EXTRA_COMP_ID", compId);
        if (source != null) {
            intent.putExtra("EXTRA_SOURCE", source);
        }
        if (location != null) {
            intent.putExtra("LOCATION", location);
        }
        startActivityForResult(intent, 100);
    }

    /**
     * Same extras as startEditOrder with an OrderData source, but it first requires order params
     * in memory and shows a snackbar without opening the editor when they are missing.
     */
    private void openNewOrderEditor(Location location, OrderData source) {
        if (ORM.mobi_OrderParams != null) {
            Intent intent = new Intent(this,  EditOrderActivityNew.class);
            intent.putExtra("EXTRA_COMP_ID", compId);
            if (source != null) {
                intent.putExtra("EXTRA_SOURCE", source);
            }
            if (location != null) {
                intent.putExtra("LOCATION", location);
            }
            startActivityForResult(intent, 100);
        } else {
            final Snackbar snackbar = Snackbar.make(listView, R.string.toast_no_order_params, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.dlg_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                }
            });
            snackbar.show();

        }
    }

}
