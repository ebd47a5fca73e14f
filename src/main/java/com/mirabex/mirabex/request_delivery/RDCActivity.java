/*
 * Lists request-delivery components for the current route and document date, and lets the user
 * check items and submit them, or delete one by long-press. onCreate wires the list, a reflection
 * field map and the view model's LiveData (items, checked count, read-only flag), then
 * checkLastUpdate picks between a server fetch and a local load. A server fetch runs as a
 * WorkManager job; when it ends, onWorkFinished reloads from the view model and may post a
 * notification with the job's messages. Submit and delete each disable the controls and read
 * exactly one value from the view model's result LiveData. Search text and filter settings are
 * forwarded to the view model, and an "Is_ChangeRequest" broadcast, listened for only while
 * resumed, animates the refresh icon.
 */
package com.mirabex.mirabex.request_delivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.common.AppUtils;

import filters.FilterSettings;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.al_classes.types.RequestDeliveryComps;
import com.mirabex.mirabex.AL;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.baseActivity.BaseActivity;
import com.mirabex.mirabex.workers.paged.RequestDeliveryCompsGetWorker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import notifications.NotificationHelper;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RDCActivity extends BaseActivity implements
        SearchView.OnQueryTextListener, CompViewHolder.CheckChangeListener,
        CompViewHolder.ItemLongClickListener, FilterDialogFragment.FilterListener, View.OnClickListener  {

    private RequestDeliveryViewModel viewModel;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private RequestDeliveryAdapter adapter;
    private TextView emptyTextView;

    /**
     * Declared fields of RequestDeliveryComps by name, built in prepareFields and passed to the
     * adapter.
     */
    private HashMap<String, Field> fieldMap;
    private ArrayList<MetaField> metaFields;
    /**
     * Filter and sort choice; restored from saved state or defaulted in onCreate, and read by
     * showComps and onPrepareOptionsMenu, so it must be non-null before either runs.
     */
    private FilterSettings settings;
    private FloatingActionButton doneFab;
    private FloatingActionButton cancelFab;
    /**
     * Boxed flag set by the read-only observer; it stays null until that LiveData first delivers a
     * value.
     */
    private Boolean readOnly;
    private TextView checkedCountView;
    /**
     * Kept from onCreateOptionsMenu so the refresh animation helpers can find the icon; null until
     * then, and both helpers return early in that case.
     */
    private Menu optionsMenu;
    private BroadcastReceiver refreshReceiver;
    /**
     * Set by the change broadcast so onPrepareOptionsMenu can restart the animation after the menu
     * is rebuilt; cleared by refreshData and stopRefreshTransition.
     */
    private boolean refreshing;
    private ConcurrentLinkedQueue<ImageView> pendingImages = new ConcurrentLinkedQueue<>();

    /*
     *  FETCHING
     */

    private void loadComps() {
        // Without a current route there is nothing to fetch: the spinner is dropped, the list is
        // shown again and the user is told to pick a route.
        if (ORM.getCurrentRoute() != null) {
            // The returned id identifies this job so its progress can be watched.
            UUID guid = RequestDeliveryCompsGetWorker.enqueue(ExistingWorkPolicy.REPLACE, ORM.DocDate, ORM.getCurrentRoute().Route_Id);
            final LiveData<WorkInfo> workInfo = WorkManager.getInstance().getWorkInfoByIdLiveData(guid);
            // Observed with the activity's lifecycle; onWorkFinished removes the observer once the
            // job reaches a final state.
            workInfo.observe(this, info -> onWorkFinished(workInfo, info));
        } else {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            Snackbar.make(recyclerView, R.string.route_not_selected, Snackbar.LENGTH_LONG).show();
        }
    }

    private void showFilterDialog() {
        FilterDialogFragment.newInstance(settings)
                .show(getSupportFragmentManager(), FilterDialogFragment.class.getSimpleName());
    }

    private void showAddedDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.dlg_request_added, message))
                .setPositiveButton(R.string.dlg_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RDCActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.dlg_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    private void showComps(List<RequestDeliveryComps> comps) {
        progressBar.setVisibility(View.GONE);
        // An empty result only swaps in the empty text; the adapter keeps its previous items,
        // hidden.
        if (comps.size() > 0) {
            emptyTextView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            // The sort field is set before the list so the adapter already knows the current order
            // when it receives the items.
            adapter.setSortField(settings.sortFieldName);
            adapter.setComps(comps);
        } else {
            recyclerView.setVisibility(View.INVISIBLE);
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The refresh item's icon must be an AnimationDrawable for this cast; the call is a no-op
     * before the menu exists.
     */
    private void startRefreshTransition() {
       if (optionsMenu == null) return;
       ALApp.getInstance();
       MenuItem menuItem = optionsMenu.findItem(R.id.action_refresh);
       if (menuItem != null) {
           AnimationDrawable animation = (AnimationDrawable) menuItem.getIcon();
           animation.start();
       }
     }

    /**
     * The flag is cleared before the null check so a later onPrepareOptionsMenu won't restart the
     * animation even if the menu isn't built yet; the icon is then set again from its drawable.
     */
    private void stopRefreshTransition() {
        refreshing = false;
        if (optionsMenu == null) return;
        MenuItem menuItem = optionsMenu.findItem(R.id.action_refresh);
        if (menuItem != null) {
            AnimationDrawable animation = (AnimationDrawable) menuItem.getIcon();
            animation.stop();
            menuItem.setIcon(R.drawable.blinking_refresh);
        }
    }

    private void submitChecked() {
        // Controls stay disabled until the result arrives, so a second submit or delete can't
        // start meanwhile.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setEnabled(false);
        doneFab.setEnabled(false);
        cancelFab.setEnabled(false);
        viewModel.getResult().observe(this, new Observer<RequestDeliveryViewModel.OperationResult>() {
            @Override
            public void onChanged(RequestDeliveryViewModel.OperationResult result) {
                // The observer removes all of this activity's result observers on the first value
                // it gets, so each submission is handled once.
                viewModel.getResult().removeObservers(RDCActivity.this);
                progressBar.setVisibility(View.GONE);
                recyclerView.setEnabled(true);
                doneFab.setEnabled(true);
                cancelFab.setEnabled(true);
                // Codes 0 and 4 count as success: 0 replaces the message with the generic "all
                // added" text, while 4 keeps the view model's own message. Any other code shows
                // its message in a snackbar that stays until dismissed.
                if (result.errorCode == 0
                        || result.errorCode == 4) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.errorCode == 0)
                                result.message = getString(R.string.message_all_req_added);
                            // RESULT_OK tells the caller that data changed; the dialog then lets
                            // the user close the screen (yes) or stay (no).
                            setResult(Activity.RESULT_OK);
                            showAddedDialog(result.message);
                        }
                    });
                } else {
                    final Snackbar snackbar = Snackbar.make(recyclerView, result.message, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(R.string.dlg_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            snackbar.dismiss();
                        }
                    });
                    snackbar.show();
                }
            }
        });

        viewModel.submitChecked();
    }

    private void deleteComp(RequestDeliveryComps comp) {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setEnabled(false);
        doneFab.setEnabled(false);
        cancelFab.setEnabled(false);
        viewModel.getResult().observe(this, new Observer<RequestDeliveryViewModel.OperationResult>() {
            @Override
            public void onChanged(RequestDeliveryViewModel.OperationResult result) {
                viewModel.getResult().removeObservers(RDCActivity.this);
                progressBar.setVisibility(View.GONE);
                recyclerView.setEnabled(true);
                doneFab.setEnabled(true);
                cancelFab.setEnabled(true);
                // RESULT_OK is set only when the delete succeeded (code 0 or 4, as the view model
                // counts it); otherwise its message is shown.
                if (result.errorCode == 0
                        || result.errorCode == 4) {
                    setResult(Activity.RESULT_OK);
                } else {
                    final Snackbar snackbar = Snackbar.make(recyclerView, result.message, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(R.string.dlg_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            snackbar.dismiss();
                        }
                    });
                    snackbar.show();
                }
            }
        });
        viewModel.deleteComp(comp);
    }

    private void checkLastUpdate() {
        // The default date makes a first run look stale, and a parse failure gives 0, which is
        // stale too.
        String lastTimeGetData = PreferenceManager.getDefaultSharedPreferences(ALApp.getInstance()).getString("PREFS_RDC_LAST_GET_DATA", "01.01.2000 00:00:00");
        long lastTimeStamp = PreferenceManager.getDefaultSharedPreferences(ALApp.getInstance()).getLong("PREFS_RDC_LAST_TIME_STAMP", 0);
        long lastGetDataTime;
        try {
            lastGetDataTime = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse(lastTimeGetData).getTime();
        }
        catch (ParseException e) {
            e.printStackTrace();
            lastGetDataTime = 0;
        }

        Date dateStamp = new Date(lastTimeStamp);
        Date dateGetData = new Date(lastGetDataTime);

        Log.d("RDCActivity", dateStamp + " - " + dateGetData);

        // A stored timestamp starts the refresh animation after 100 ms, which gives the options
        // menu time to exist; startRefreshTransition does nothing while it is still null.
        if (lastTimeStamp > 0) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startRefreshTransition();
                }
            }, 100);
        }

        long timeNow = Calendar.getInstance().getTimeInMillis();
        int count = ALApp.getInstance().getComponentHolder().getDeliveryStore(
                this).countDeliveries(ORM.DocDate);

        // A fetch runs when the last one is over a day old or no deliveries are stored for the
        // date: 25 h is 90000 s, over 86400, so it refreshes, while 23 h with stored deliveries
        // does not. Otherwise the local data is loaded unless the view model already has it, so
        // recreating the activity doesn't reload it.
        if ((timeNow - lastGetDataTime) / 1000 > 24 * 3600 || count == 0) {
            refreshData();

        } else {
            if (!viewModel.dataLoaded) {
                viewModel.loadComps();
            }
        }
    }

    private void prepareFields() {
        // Column metadata under key "10002", sorted with MetaField.MFComparator to fix the column
        // order; this must run before the adapter is built in onCreate.
        final HashMap<String, MetaField> metaFieldMap = ORM.getMDMap("10002");
        metaFields = new ArrayList<>(metaFieldMap.values());
        Collections.sort(metaFields, MetaField.MFComparator);

        Field[] fields = RequestDeliveryComps.class.getDeclaredFields();
        fieldMap = new HashMap<>(fields.length);
        for (int i = 0; i < fields.length; i++) {
            fieldMap.put(fields[i].getName(), fields[i]);
        }
    }

    private void onWorkFinished(LiveData<WorkInfo> data, WorkInfo workInfo) {
        // Enqueued and running states are ignored; only a final state, success or not, ends the
        // wait.
        if (workInfo != null && workInfo.getState().isFinished()) {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            String notificationMessage = getString(R.string.load_completed);
            // The local data is reloaded after every finished job, failed ones too, so the list
            // always reflects what is stored.
            viewModel.loadComps();

            if (workInfo.getState() != WorkInfo.State.SUCCEEDED) {
                notificationMessage = getString(R.string.load_fail);
            }

            try {
                String[] messages = workInfo.getOutputData().getStringArray("KEY_MESSAGES");
                // A notification is posted only when the job returned at least one message; its
                // title says whether the job succeeded, and each message becomes one inbox line.
                if (messages != null && messages.length > 0) {
                    NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                            .getSystemService(Context.NOTIFICATION_SERVICE);

                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                            getApplicationContext(), ALApp.getInstance().NOTIFICATION_CHANNEL_ID);
                    notificationBuilder
                            .setContentTitle(notificationMessage)
                            .setAutoCancel(true)
                            .setSmallIcon(R.drawable.ic_notification_ant_2)
                            .setOngoing(false)
                            .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                                    R.mipmap.ic_launcher))
                            .setProgress(0, 0, false);

                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                    for (String message : messages) {
                        inboxStyle.addLine(message);
                    }
                    notificationBuilder.setStyle(inboxStyle);
                    // The fixed id 900 means a later job's notification replaces the previous one.
                    notificationManager.notify(900, notificationBuilder.build());
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }

            // Without this the observer would stay attached and run again on later emissions of a
            // finished job.
            data.removeObservers(this);
        }
    }

    /*
     *  CALLBACKS
     */

    @Override
    public void onFilterApplied(FilterSettings settings) {
        // The adapter gets the sort field directly while the view model applies the rest;
        // invalidateOptionsMenu makes onPrepareOptionsMenu swap the filter icon.
        this.settings = settings;
        adapter.setSortField(this.settings.sortFieldName);
        viewModel.setFilter(this.settings);
        invalidateOptionsMenu();
    }

    @Override
    public void onFilterCleared() {
        // A fresh FilterSettings carries the defaults and goes through the same path as an applied
        // filter.
        settings = new FilterSettings();
        this.onFilterApplied(settings);
    }

    @Override
    public void onItemLongClick(View view, final RequestDeliveryComps comp) {
        PopupMenu popupMenu = new PopupMenu(RDCActivity.this, view, Gravity.END);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Only the delete item exists, with id 1; other ids are left to the default
                // handling.
                if (item.getItemId() == 1) {
                    if (ALApp.getInstance().isOnline()) {
                        deleteComp(comp);
                    } else {
                        Snackbar.make(recyclerView, R.string.toast_error_no_internet, Snackbar.LENGTH_LONG).show();
                    }
                    return true;
                }
                return false;
            }
        });
        // Delete is offered only when readOnly is true and the component has Count_Response > 0;
        // otherwise the menu stays empty and a "no actions" snackbar appears instead.
        if (readOnly && comp.Count_Response > 0)
            popupMenu.getMenu().add(0, 1, 1, getString(R.string.delete));
        if (popupMenu.getMenu().hasVisibleItems()) {
            popupMenu.show();
        }
        else {
            final Snackbar snackbar = Snackbar.make(view, R.string.toast_no_actions_avail, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.dlg_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                }
            });
            snackbar.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_done:
                // Submitting needs a connection; offline it only shows a short error.
                if (ALApp.getInstance().isOnline()) {
                    submitChecked();
                } else {
                    Snackbar.make(recyclerView, R.string.toast_error_no_internet, Snackbar.LENGTH_LONG).show();
                }
                break;
            case R.id.fab_cancel:
                cancelSelection();
                break;
        }
    }

    /*
     *  LIFECYCLE
    */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: fields come before the adapter, observers before checkLastUpdate, and
        // settings are set before showComps or the menu can read them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rdc);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_requests_delivery_comps);
        getSupportActionBar().setSubtitle(ORM.DocDate);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        doneFab = findViewById(R.id.fab_done);
        doneFab.setOnClickListener(this);

        cancelFab = findViewById(R.id.fab_cancel);
        cancelFab.setOnClickListener(this);

        progressBar = findViewById(R.id.progressBar);
        emptyTextView = findViewById(R.id.emptyText);
        checkedCountView = findViewById(R.id.tvCheckedCount);
        recyclerView = findViewById(R.id.recyclerView);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(RDCActivity.this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Stacking from the end keeps a short list aligned to the bottom of the view.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);

        prepareFields();

        adapter = new RequestDeliveryAdapter(fieldMap, metaFields);
        adapter.setCheckListener(this);
        adapter.setLongClickListener(this);
        recyclerView.setAdapter(adapter);

        viewModel = new ViewModelProvider(this).get(RequestDeliveryViewModel.class);
        viewModel.getComps().observe(RDCActivity.this, new Observer<List<RequestDeliveryComps>>() {
            @Override
            public void onChanged(List<RequestDeliveryComps> comps) {
                showComps(comps);
            }
        });
        viewModel.getCheckedCount().observe(RDCActivity.this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                checkedCountView.setText(getString(R.string.label_checked_count, count));
                // Done and cancel are shown only while at least one item is checked.
                if (count > 0) {
                    doneFab.show();
                    cancelFab.show();
                } else {
                    doneFab.hide();
                    cancelFab.hide();
                }
            }
        });

        viewModel.getReadOnly().observe(RDCActivity.this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isReadOnly) {
                readOnly = isReadOnly;
                // The same flag feeds the adapter's setCheckable and the long-press delete rule.
                adapter.setCheckable(isReadOnly);
            }
        });

        // Settings survive recreation under "EXTRA_SETTINGS", matching onSaveInstanceState; if
        // none were saved the defaults apply.
        if (savedInstanceState != null) {
            settings = savedInstanceState.getParcelable("EXTRA_SETTINGS");
        }
        if (settings == null) settings = new FilterSettings();

        // Runs last, once the view model and its observers exist, since it may call
        // viewModel.loadComps.
        checkLastUpdate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_rdc, menu);
        // The menu reference lets the animation helpers, called from the broadcast and the delayed
        // start, reach the refresh icon.
        optionsMenu = menu;
        MenuItem search = menu.findItem(R.id.action_search);
        final MenuItem refreshItem = menu.findItem(R.id.action_refresh);
        final MenuItem filterItem = menu.findItem(R.id.action_filter);

        if (search != null) {
            search.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Refresh and filter are hidden while search is expanded; on collapse they
                    // come back and the menu is re-prepared, which re-applies the filter icon and
                    // any pending animation.
                    refreshItem.setVisible(false);
                    filterItem.setVisible(false);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    refreshItem.setVisible(true);
                    filterItem.setVisible(true);
                    invalidateOptionsMenu();
                    return true;
                }
            });
            final SearchView searchView = (SearchView) search.getActionView();
            searchView.setOnQueryTextListener(this);
            searchView.setQueryHint(getString(R.string.hint_prods_search));
            ImageView icon = searchView.findViewById(R.id.search_close_btn);
            // The close button only clears the text; the emptied text reaches onQueryTextChange,
            // which resets the view model's search.
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((EditText)searchView.findViewById(R.id.search_src_text)).setText("");
                    searchView.setQuery("", true);
                }
            });
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter:
                showFilterDialog();
                return true;
            case R.id.action_refresh:
                refreshData();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; each resume registers a new receiver.
        unregisterReceiver(refreshReceiver);
        AL._handler.removeMessages(28);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu.findItem(R.id.action_refresh) != null) {
            // A rebuilt menu holds a fresh icon, so an ongoing refresh signal has to be started
            // again.
            if (refreshing) {
                startRefreshTransition();
            }
        }

        MenuItem filter = menu.findItem(R.id.action_filter);
        // The filter counts as active when valueIndex isn't 0 or the sort isn't ascending Pos_Id:
        // valueIndex 0 with Pos_Id ascending gives the plain icon, while Pos_Id descending gives
        // the remove-filter icon.
        boolean isFiltered = settings.valueIndex != 0 || !(settings.sortFieldName.equals("Pos_Id") && !settings.sortDescending);

        if (isFiltered) {
            filter.setIcon(R.drawable.ic_filter_remove_outline);
        } else {
            filter.setIcon(R.drawable.ic_filter_outline);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The broadcast only marks a refresh as pending and animates the icon; fetching
                // waits for the user's refresh.
                if (action.equals("Is_ChangeRequest")) {
                    refreshing = true;
                    startRefreshTransition();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("Is_ChangeRequest");
        registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("EXTRA_SETTINGS", settings);
    }

    /*
     * UI MANIPULATION
     */

    public void refreshData() {
        // Going online hides the list behind the spinner and clears the pending-refresh animation
        // before starting the job; offline shows an error that stays until dismissed.
        if (ALApp.getInstance().isOnline()) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            refreshing = false;
            stopRefreshTransition();
            NotificationHelper.cancelNotification(this, 200);
            loadComps();
        } else {
            final Snackbar snackbar = Snackbar.make(recyclerView, R.string.toast_error_no_internet, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.dlg_ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                }
            });
            snackbar.show();
        }
    }

    private void cancelSelection() {
        viewModel.clearChecked();
    }

    /*
     *  SEARCHVIEW
     */

    @Override
    public boolean onQueryTextSubmit(String text) {
         viewModel.setSearchText(text);
         // Returns false so SearchView still performs its default submit action; the text itself
         // was already passed on as it was typed.
         return false;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        viewModel.setSearchText(text);
        return true;
    }

    /*
     *  INTERFACE IMPLEMENTATIONS
     */

    @Override
    public void onChecked(boolean checked) {
        // Each check toggle from the adapter adjusts the view model's count, whose observer
        // updates the label and the buttons.
        viewModel.adjustCheckedCount(checked);
    }
}
