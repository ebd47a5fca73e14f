/*
 * Shows the delivery routes for the document date and turns row taps, menu actions and toolbox
 * clicks into route selection, navigation, loading-sheet, chat, delete and client-notification
 * steps. RoutesViewModel supplies date, routes, totals, permissions and selected position as
 * LiveData, and the observers push them into the views and the adapter. Adding and deleting run AL
 * calls on an io thread through Completable, and both success and failure post back to the UI
 * thread to hide progress and reload. Selection lives in three places that are reset together:
 * adapter.selectedPos, ORM.CurrentRoutePosition and the ViewModel's selected position. A date
 * picked in DatePickerActivity (request 100) changes ORM.DocDate, refreshes authorization and
 * requests the routes of that date.
 */
package app.routes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.al_classes.types.ResponseDeliveryRoutes;
import com.mirabex.al_classes.types.UDataResponseDeliveryTotal;
import com.mirabex.mirabex.AL;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.DatePickerActivity;
import com.mirabex.mirabex.MainActivity;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.loading_sheet.ValriVoActivity;
import com.mirabex.mirabex.maps.MapFocusMode;
import com.mirabex.mirabex.toolbox.settings.ToolBoxSettingsActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.snackbar.Snackbar;

import app.common.AppLogger;
import app.route.ui.RouteActionsDialog;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import toolbox.ToolboxAdapter;
import toolbox.ToolboxClickListener;
import toolbox.ToolboxItem;
import ui.dialog.RouteActionsDialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.log4j.Level;

/**
 * Plays three listener roles: toolbox clicks (onActionClick, onHeaderClick), row callbacks from
 * RouteActionListener, and the action dialog's onActionSelected, which ends in onActionClick.
 */
public class RoutesFragment extends Fragment implements ToolboxClickListener, RouteActionListener, RouteActionsDialog.ActionSelectListener {

    public static final String TAG = RoutesFragment.class.getSimpleName();

    private FloatingActionButton addButton;
    private TextView lengthView, countView;
    private Button docDateButton;
    private CircularProgressIndicator progressIndicator;
    private TextView noDataView;
    private RecyclerView recyclerView;

    private BroadcastReceiver securityReceiver;

    /**
     * Set by the NAVIGATE action and read-and-cleared by consumePendingPosition; NO_POSITION means
     * nothing is pending.
     */
    private int pendingPosition = RecyclerView.NO_POSITION;
    /**
     * Position whose loading sheet waits for its route's stops; onStopsLoaded opens it and resets
     * this to NO_POSITION.
     */
    private int pendingSheetPosition = RecyclerView.NO_POSITION;

    /**
     * Built in onCreate after observeViewModel, but the observers are bound to the fragment
     * lifecycle and deliver only once it is started, so the adapter exists by then.
     */
    RoutesAdapter adapter;
    RoutesViewModel viewModel;

    /**
     * Shows progress, disables the list and clears the selection in both the adapter and ORM so no
     * old position outlives the reload. Then AL.addRoute runs off the main thread.
     */
    private void addRoute() {
        progressIndicator.setVisibility(View.VISIBLE);
        if (recyclerView != null) recyclerView.setEnabled(false);
        adapter.selectedPos = RecyclerView.NO_POSITION;
        ORM.CurrentRoutePosition = RecyclerView.NO_POSITION;
        final RoutesFragment fragment = this;
        Completable.fromAction(() -> {
                    addRouteForDate();
                })
                .subscribeOn(Schedulers.io())
                .subscribe(fragment::onRouteAdded, throwable -> {
                    AppLogger.logError(TAG, throwable);
                    fragment.onRouteAdded();
                });
    }

    /**
     * Reads ORM.DocDate when it runs on the io thread, not when the button was pressed.
     */
    private static void addRouteForDate() {
        AL.addRoute(ORM.DocDate);
    }

    /**
     * Called on the io thread, so the view work is posted to the view's UI thread before the
     * progress indicator or list is touched.
     */
    private void onRouteAdded() {
        getView().post(new Runnable() {
            @Override
            public void run() {
                progressIndicator.setVisibility(View.GONE);
                if (recyclerView != null) recyclerView.setEnabled(true);
                // Requests the routes again for ORM.DocDate so the new route appears in the list.
                AL.ResponseDeliveryRoutes_Get(ORM.DocDate);
            }
        });
    }

    /**
     * Deletion needs a connection. Offline, only a snackbar is shown and no dialog opens.
     */
    private void confirmDeleteRoute(final int route_id) {
        if (ALApp.getInstance().isOnline()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.title_confirmation)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage(R.string.message_delete_route)
                    .setPositiveButton(R.string.dlg_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Same reset as in addRoute: progress shown, list disabled, selection
                            // cleared in adapter and ORM before the route is removed on the io
                            // thread.
                            progressIndicator.setVisibility(View.VISIBLE);
                            recyclerView.setEnabled(false);
                            adapter.selectedPos = RecyclerView.NO_POSITION;
                            ORM.CurrentRoutePosition = RecyclerView.NO_POSITION;
                            Completable.fromAction(() -> {
                                        deleteRoute(route_id);
                                    })
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(() -> refreshList(), throwable -> {
                                        AppLogger.logError(TAG, throwable);
                                        refreshList();
                                    });
                            dialog.dismiss();
                        }

                        private static void deleteRoute(int route_id) {
                            AL.delRoute(route_id);
                        }

                        // Posts to the UI thread, then leaves the reload to
                        // MainActivity.refreshCurrentDate. Without an attached activity only the
                        // progress and list state are restored.
                        private void refreshList() {
                            getView().post(new Runnable() {
                                @Override
                                public void run() {
                                    progressIndicator.setVisibility(View.GONE);
                                    recyclerView.setEnabled(true);
                                    MainActivity activity = (MainActivity) getActivity();
                                    if (activity != null) activity.refreshCurrentDate();
                                }
                            });
                        }
                    })
                    .setNegativeButton(R.string.dlg_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        } else {
            Snackbar.make(recyclerView, R.string.toast_error_no_internet, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * The ViewModel is scoped to this fragment. Each observer maps one LiveData onto views or the
     * adapter.
     */
    private void observeViewModel() {
        viewModel = new ViewModelProvider(this).get(RoutesViewModel.class);
        viewModel.getDocDate().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String docDate) {
                docDateButton.setText(docDate);
            }
        });
        viewModel.getRoutesList().observe(this, new Observer<List<ResponseDeliveryRoutes>>() {
            @Override
            public void onChanged(List<ResponseDeliveryRoutes> routes) {
                // Progress is hidden whenever a list arrives. An empty list makes the RecyclerView
                // INVISIBLE and shows the no-data text; otherwise the reverse.
                adapter.setRoutes(routes);
                progressIndicator.setVisibility(View.GONE);
                if (adapter.getItemCount() == 0) {
                    recyclerView.setVisibility(View.INVISIBLE);
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    noDataView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
        viewModel.getCanAddRoute().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean canAdd) {
                // The add button follows the ViewModel's permission: shown when true, hidden when
                // false.
                if (canAdd) addButton.show();
                else addButton.hide();
            }
        });
        viewModel.getCanEditRoute().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean canEdit) {
                // Whether rows can be selected follows the edit permission.
                if (adapter != null) adapter.setSelectable(canEdit);
            }
        });
        viewModel.getRoutesTotal().observe(this, new Observer<UDataResponseDeliveryTotal>() {
            @Override
            public void onChanged(UDataResponseDeliveryTotal total) {
                // A null total shows the same get_data placeholder that resetTotals writes.
                if (total != null) {
                    lengthView.setText(total.distance);
                    countView.setText(String.valueOf(total.Count_Comps));
                } else {
                    lengthView.setText(getString(R.string.get_data));
                    countView.setText(getString(R.string.get_data));
                }
            }
        });
        viewModel.getSelectedPosition().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer position) {
                // A real position fetches stops for ORM's current route without navigating. The
                // adapter is redrawn in both cases so the highlight follows the selection.
                if (position != RecyclerView.NO_POSITION) selectRoute(position, false);
                adapter.notifyDataSetChanged();
            }
        });
        // detailsExpanded is a once-only flag. The first observer setup refreshes and sets it
        // true, so a fragment recreated with the same ViewModel, such as after rotation, skips the
        // reload.
        if (!viewModel.detailsExpanded.getValue()) {
            viewModel.refresh();
            viewModel.detailsExpanded.setValue(true);
        }
    }

    private void initViews(View root) {
        addButton = root.findViewById(R.id.fab_add);
        addButton.setOnClickListener(addRouteClickListener);
        recyclerView = root.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Reverse layout puts adapter item 0 at the bottom of the list and later items above it.
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        lengthView = root.findViewById(R.id.length);
        countView = root.findViewById(R.id.count);
        progressIndicator = root.findViewById(R.id.route_progress);
        noDataView = root.findViewById(R.id.route_no_data);
        docDateButton = root.findViewById(R.id.doc_date);
        // Shows ORM.DocDate at once; the getDocDate observer replaces it when the ViewModel
        // delivers.
        docDateButton.setText(ORM.DocDate);
        docDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens only with a known user, whose Mobile_VisibleDays sets the
                // allowed date window.
                if (ORM.getUser() != null) {
                    showDatePicker(ORM.getUser().Mobile_VisibleDays);
                }
            }
        });
    }

    /**
     * Asks for confirmation, naming the ViewModel's current date, before addRoute runs. Offline,
     * only a snackbar is shown.
     */
    private View.OnClickListener addRouteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ALApp.getInstance().isOnline()) {
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.title_confirmation)
                        .setMessage(getString(R.string.question_add_route_template, viewModel.getDocDate().getValue()))
                        .setPositiveButton(R.string.dlg_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addRoute();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.dlg_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            } else {
                Snackbar.make(recyclerView, R.string.toast_error_no_internet, Snackbar.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Requests the stops of ORM's current route when there is one and always clears the real
     * route. Only when go_navigate is true does MainActivity move forward.
     */
    private void selectRoute(int position, boolean go_navigate) {
        if (ORM.getCurrentRoute() != null) {
            AL.ResponseDeliveryComps_Get(ORM.getCurrentRoute().Route_Id);
        }
        AL.clearRealRoute();
        if (go_navigate) {
            ((MainActivity) getActivity()).forwardPressed();
        }
    }

    /**
     * Posts message 24 to MainActivity's handler. Without an attached activity, or when
     * obtainMessage gives null, nothing is sent.
     */
    private void sendRefreshMessage() {
        final MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;
        Message msg = activity.getHandler().obtainMessage(24);
        if (msg != null) activity.getHandler().sendMessage(msg);
    }

    /**
     * resolveActivity is checked first so startActivity is never called without a handler.
     * Otherwise an error dialog names the link.
     */
    private void openLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            String message = getString(R.string.no_activity_found_to_handle_intent, link);
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.error)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(message)
                    .setNegativeButton(R.string.dlg_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * The sheet needs the route to be current. For another position it stores
     * pendingSheetPosition, selects that route and returns; onStopsLoaded calls back here once the
     * stops arrive. The current route opens ValriVoActivity with its id, an "Auto_Name  Date_Data"
     * title and the user's loading type.
     */
    private void openValriVo(Integer position) {
        if (ORM.CurrentRoutePosition != position) {
            // the sheet is built from the current route's stops: it opens once they have arrived
            pendingSheetPosition = position;
            onRouteSelected(position);
            return;
        }
        ResponseDeliveryRoutes route = adapter.getRoute(position);
        Intent intent = new Intent(getContext(), ValriVoActivity.class);
        intent.putExtra("EXTRA_ROUTE_ID", route.Route_Id);
        intent.putExtra("EXTRA_ROUTE_TITLE", String.format("%s  %s", route.Auto_Name, route.Date_Data));
        intent.putExtra("EXTRA_LOADING_SHEET_TYPE", ORM.getUser().Mobile_LoadingType_Id);
        startActivity(intent);
    }

    /**
     * The stops of a route have arrived: the loading sheet asked for that route opens.
     */
    public void onStopsLoaded(int routeId) {
        // Every check must pass: a sheet is pending, its position is still current, and the
        // current route is the one whose stops came in. On any mismatch the pending position is
        // kept for a later call.
        int position = pendingSheetPosition;
        if (position == RecyclerView.NO_POSITION || position != ORM.CurrentRoutePosition
                || ORM.getCurrentRoute() == null || ORM.getCurrentRoute().Route_Id != routeId) return;
        // Cleared before openValriVo, which now finds the position current and opens the sheet
        // rather than storing it again.
        pendingSheetPosition = RecyclerView.NO_POSITION;
        openValriVo(position);
    }

    /**
     * A notification is sent only when online and a route is current. Either missing condition
     * gives an indefinite snackbar with a close action instead.
     */
    private void notifyClients() {
        String message = null;
        if (ALApp.getInstance().isOnline()) {
            if (ORM.getCurrentRoute() != null) {
                AL.ResponseDelivery_SendNotification(ORM.getCurrentRoute().Route_Id);
            } else {
                message = getString(R.string.route_not_selected);
            }
        } else {
            message = getString(R.string.toast_error_no_internet);
        }
        if (message != null) {
            final Snackbar snackbar = Snackbar.make(recyclerView, message, Snackbar.LENGTH_INDEFINITE);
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
     * isStateSaved guards dialog.show, which fails once the fragment's state is saved. The edit
     * permission is passed so the dialog can match its actions to it.
     */
    private void showRouteMenu(int position) {
        if (!isStateSaved()) {
            RouteActionsDialogFragment dialog = RouteActionsDialogFragment.newInstance(position, viewModel.getCanEditRoute().getValue());
            dialog.setActionsListener(this);
            dialog.show(getChildFragmentManager(),RouteActionsDialog.TAG);
        }
    }

    /**
     * Clears only the adapter's highlight; ORM.CurrentRoutePosition and the ViewModel keep their
     * values.
     */
    public void resetSelection() {
        if (adapter != null) {
            adapter.selectedPos = RecyclerView.NO_POSITION;
        }
    }

    //Event handlers

    public void onRouteViewClick(View v) {
        if (v == null) return;
        Object tag = v.getTag();
        if (tag == null) return;
        int position = RecyclerView.NO_POSITION;
        try {
            // A tag of another type throws here, the exception is swallowed, and position stays
            // NO_POSITION so the call returns.
            position = (int) tag;
        } catch (Exception e) { }
        if (position == RecyclerView.NO_POSITION) return;
        selectRoute(position, false);
    }

    /**
     * Both refresh handlers only ask the ViewModel to refresh.
     */
    public void onRefreshClick(View v) {
        viewModel.refresh();
    }

    public void onReloadClick(View v) {
        viewModel.refresh();
    }

    @Override
    public void onRouteSelected(int position) {
        if (position != ORM.CurrentRoutePosition) {
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .edit()
                    .putLong("PREFS_RDC_LAST_TIME_STAMP", 0)
                    .apply();
            ORM.CurrentRouteCompPosition = RecyclerView.NO_POSITION;
        }
        viewModel.selectPosition(position);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onRouteMenuRequested(int position) {
        showRouteMenu(position);
    }

    /**
     * Reports whether a NAVIGATE was pending and always clears it in finally. After one NAVIGATE,
     * the first call returns true and every later call false.
     */
    public boolean consumePendingPosition() {
        try {
            return pendingPosition != RecyclerView.NO_POSITION;
        } finally {
            pendingPosition = RecyclerView.NO_POSITION;
        }
    }

    @Override
    public void onRouteChosen(int position) {
        if (position != ORM.CurrentRoutePosition) {
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .edit()
                    .putLong("PREFS_RDC_LAST_TIME_STAMP", 0)
                    .apply();
        }
        if (viewModel.getSelectedPosition().getValue() != position) {
            viewModel.selectPosition(position);
            adapter.selectedPos = RecyclerView.NO_POSITION;
        }
        ((MainActivity) getActivity()).forwardPressed();
    }

    /**
     * Blanks totals, hides both the list and the no-data text and shows progress while
     * MainActivity's route detail reloads. Any exception, such as views not yet created, is logged
     * at DEBUG.
     */
    public void refreshRoutes() {
        try {
            resetTotals();
            noDataView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressIndicator.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).get_route_detail().reloadData();
        }
        catch (Exception ex) {
            AppLogger.logWithThrowable(TAG, Level.DEBUG, ex);
        }
    }

    /**
     * Posting through lengthView lets this be called from any thread. Before the views exist
     * lengthView is null and nothing happens.
     */
    public void resetTotals() {
        try {
            final String resetText = getString(R.string.get_data);
            if (lengthView != null) lengthView.post(new Runnable() {
                @Override
                public void run() {
                    lengthView.setText(resetText);
                    countView.setText(resetText);
                }
            });
        } catch (Exception ex) {
            AppLogger.logWithThrowable(TAG, Level.DEBUG, ex);
        }
    }

    @Override
    public void onActionSelected(int contentIndex, int actionIndex) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(RouteActionsDialog.TAG);
        if (fragment != null) getChildFragmentManager().beginTransaction().remove(fragment).detach(fragment).commit();
        onActionClick(ToolboxItem.ToolboxAction.values()[actionIndex], contentIndex);
    }

    /**
     * visible_days 0 allows only the current date and shows a message instead of the picker. -1
     * leaves min and max at -1 for no bounds. Otherwise the window runs from midnight visible_days
     * before today to the last millisecond visible_days after. With 3 days and today the 10th, min
     * is the 7th at 00:00:00.000 and max is the 13th at 23:59:59.999.
     */
    private void showDatePicker(int visible_days) {
        if (visible_days == 0) {
            final Snackbar snackbar = Snackbar.make(getView(), R.string.message_only_current_date, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.close, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                }
            });
            snackbar.show();
            return;
        }
        String title = getString(R.string.select_date);
        String warning = null;
        long min = -1, max = -1, check = -1;
        String cur_date = ORM.DocDate;
        if (visible_days != -1) {
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getDefault());
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.HOUR, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            c.set(Calendar.AM_PM, Calendar.AM);
            c.add(Calendar.DAY_OF_MONTH, -visible_days);
            min = c.getTimeInMillis();
            // Adding twice the days moves from the lower bound to the upper one. HOUR is set last
            // with AM_PM already AM, so the lenient calendar makes the hour 23.
            c.add(Calendar.DAY_OF_MONTH, visible_days * 2);
            c.set(Calendar.HOUR, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            c.set(Calendar.MILLISECOND, 999);
            max = c.getTimeInMillis();
            // The warning shows both bounds as day/month.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM");
            warning = getString(R.string.visible_days_warning, sdf.format(min), sdf.format(max));
        }
        try {
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getDefault());
            c.set(Calendar.AM_PM, Calendar.AM);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.HOUR, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            // setTime replaces every field set above, so check is the instant AL.StringToDate
            // gives for ORM.DocDate. A parse failure leaves check at -1.
            c.setTime(AL.StringToDate(cur_date));
            check = c.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(getContext(), DatePickerActivity.class);
        intent.putExtra("EXTRA_DATEPICKER_TITLE", title);
        if (warning != null) intent.putExtra("EXTRA_DATEPICKER_WARNING", warning);
        intent.putExtra("EXTRA_DATEPICKER_MIN_DATE", min);
        intent.putExtra("EXTRA_DATEPICKER_MAX_DATE", max);
        intent.putExtra("EXTRA_DATEPICKER_DATE", check);
        // The picked date comes back in onActivityResult under request code 100.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 200: {
                if (adapter.selectedPos != RecyclerView.NO_POSITION) {
                    View v = getView().findViewById(R.id.toolBoxFrame);
                    if (v != null) {
                        RecyclerView list = v.findViewById(R.id.list);
                        if (list != null) {
                            ((ToolboxAdapter) list.getAdapter()).setItems(ToolboxAdapter.loadItems(ToolboxAdapter.ToolboxScreen.ROUTES));
                        }
                    }
                }
                // falls through: the result is then also checked for a picked date
            }
            case 100: {
                if (resultCode == Activity.RESULT_OK) {
                    long value = data.getLongExtra("EXTRA_DATEPICKER_DATE", -1);
                    if (value != -1) {
                        Date date = new Date(value);
                        // Builds day.month.four-digit-year, ten characters, the form compared with
                        // ORM.DocDate below.
                        String result = String.format("%td.%tm.%tY", date, date, date);
                        String new_date = result != null ? result.substring(0, 10) : null;
                        if (new_date != null) {
                            // Picking the date already shown does nothing.
                            if (!new_date.equals(ORM.DocDate)) {
                                if (ALApp.getInstance().isOnline()) {
                                    try {
                                        // Selection is cleared and the new date goes into both ORM
                                        // and the ViewModel before authorization is refreshed with
                                        // the device id, locale and messaging token. A failed
                                        // refresh is only logged, and the routes are still
                                        // requested.
                                        adapter.selectedPos = RecyclerView.NO_POSITION;
                                        ORM.CurrentRoutePosition = RecyclerView.NO_POSITION;
                                        ORM.DocDate = new_date;
                                        viewModel.setDocDate(new_date);
                                        try {
                                            String token = PreferenceManager.getDefaultSharedPreferences(getContext())
                                                    .getString(getString(R.string.prefs_fb_messaging_token), null);
                                            AL.RefreshAuthorization(
                                                    PreferenceManager.getDefaultSharedPreferences(getContext()).getString("PREFS_DEVICE_ID", ""),
                                                    PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getString(R.string.prefs_key_locale), Locale.getDefault().getLanguage()), token
                                            );
                                        } catch (Throwable th) {
                                            AppLogger.logError(TAG, th);
                                        }
                                        AL.ResponseDeliveryRoutes_Get(result);
                                    } catch (Exception e) {
                                        AppLogger.logError(TAG, e);
                                    }
                                } else {
                                    // Offline, the date stays unchanged and a toast explains why.
                                    Toast.makeText(getContext(), R.string.toast_error_no_internet, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        observeViewModel();
        adapter = new RoutesAdapter(this, this, false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_routes_list, null);
        initViews(root);
        return root;
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(securityReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver on every resume asks the ViewModel to refresh permissions when
        // SECURITY_TABLE_LOADED is broadcast.
        securityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("SECURITY_TABLE_LOADED")) {
                    viewModel.refreshPermissions();
                }
            }
        };
        IntentFilter filter = new IntentFilter("SECURITY_TABLE_LOADED");
        requireActivity().registerReceiver(securityReceiver, filter);
        ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle(R.string.title_routes_list);
    }

    @Override
    public void onActionClick(ToolboxItem.ToolboxAction action, Object content) {
        Integer position = null;
        try {
            position = (Integer) content;
        } catch (Exception ex) { }
        if (position == null) return;
        ResponseDeliveryRoutes route = adapter.getRoute(position);
        switch (action) {
            case ROUTE_DETAILS: {
                onRouteChosen(position);
                break;
            }
            case NOTIFY_CLIENTS: {
                // The row is selected first, then notifyClients works on ORM's current route.
                onRouteSelected(position);
                notifyClients();
                break;
            }
            case SHOW_ON_MAP: {
                // onRouteChosen already moves forward once. Then the map mode is set to FIT_ROUTE
                // and forward is pressed again.
                onRouteChosen(position);
                ((MainActivity) getActivity()).setMapEntryMode(MapFocusMode.FIT_ROUTE);
                ((MainActivity) getActivity()).forwardPressed();
                break;
            }
            case CHAT_LOGIST: {
                openLink(route.LinkToChat);
                break;
            }
            case ROUTE_DELETE: {
                confirmDeleteRoute(route.Route_Id);
                break;
            }
            case LOADING_SHEET: {
                openValriVo(position);
                break;
            }
            // The position is stored before the route is handled, so consumePendingPosition can
            // report it later. A route that is already current gets a refresh message. Any other
            // route is made current without navigating.
            case NAVIGATE: {
                pendingPosition = position;
                if (ORM.CurrentRoutePosition == position) {
                    sendRefreshMessage();
                } else {
                    onRouteSelected(position);
                }
                break;
            }
        }
    }

    @Override
    public void onHeaderClick() {
        // Opens toolbox settings for the ROUTES screen by ordinal. Its result comes back as
        // request 200, which reloads the toolbox items.
        Intent intent = new Intent(getContext(), ToolBoxSettingsActivity.class);
        intent.putExtra("EXTRA_TARGET", ToolboxAdapter.ToolboxScreen.ROUTES.ordinal());
        intent.putExtra("EXTRA_TYPE", 1);
        startActivityForResult(intent, 200);
    }

}
