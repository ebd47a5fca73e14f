/*
 * Shows the toolbox settings screen for one screen index (target) and toolbox type. Items come
 * from saved instance state or, on first creation, from the actions provider, with enabled flags
 * set from the current user's settings and access rights. onCreate must fill items before
 * onViewCreated builds the adapter from them. The RecyclerView gets drag and swipe handling
 * through ToolboxTouchCallback. The adapter's list is stored through decorate on every pause and
 * saved into the instance state bundle, and the reset menu item reloads the list after
 * confirmation.
 */
package app.toolbox2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.al_classes.types.UMideRex;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;

import actions.ActionsProvider;
import app.common.AppLogger;
import app.access.AccessRights;
import toolbox.ToolboxAdapter.ToolboxScreen;
import toolbox.ToolboxItem;
import toolbox.ToolboxItem.ToolboxAction;
import toolbox.ToolboxTouchCallback;

public class ToolboxSettingsFragment extends Fragment  {
    public static final String TAG = ToolboxSettingsFragment.class.getSimpleName();
    /**
     * Resolved from the application's component holder when the fragment object is constructed.
     */
    private  /**DI ActionsProvider*/ ActionsProvider appComponent = ALApp.getInstance().
            getComponentHolder().getActionsProvider();
    /**тип набора инструментов*/
    private int type;
    /**target screen index*/
    private int target;
    ToolboxSettingsAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    private ArrayList<ToolboxItem> items;


    /**
     * Starts as allowed. If the rights lookup throws SQLiteException, the error is logged and the
     * default true is returned. The ban check uses the route header table id with code 2.
     */
    private boolean isRouteDeleteAllowed() {
        boolean allowed = true;
        try {
            AccessRights accessRights = ALApp.getInstance().getComponentHolder().getAccessRights();
            allowed = !accessRights.isBanned(UMideRex.TABLES.ROUTE_HEADER.getTable_Id(), 2);

            AppLogger.log("SECURITY_TABLE", Level.DEBUG, "Request isForbidden() from " +
                    "ToolboxSettingsFragment, Table_Id=" + UMideRex.TABLES.ROUTE_HEADER.getTable_Id() + ", forbidden_id=2, result = " + String.valueOf(!allowed));
        } catch (SQLiteException e) {
            AppLogger.logError(TAG, e);
        }
        return allowed;
    }

    /**
     * Saved actions are tried first. If they are null or empty, the list from actionsFor is used
     * instead. target must be a valid ToolboxScreen ordinal.
     */
    private void loadItems() {
        items = new ArrayList<>();
        List<ToolboxItem> list = appComponent.loadActions(ToolboxScreen.values()[target], type, false);
        if (list == null || list.isEmpty()) {
            list = appComponent.actionsFor(ToolboxScreen.values()[target], type);
        }
        items.addAll(list);

		// Установка доступности функций по настройкам пользователя и правам доступа
        for (ToolboxItem item : items) {
            if (item.action == ToolboxAction.CHANGE_COMP_COORDS) {
                item.enabled = ORM.getUser() != null && ORM.getUser().Mobile_AllowSetCoord;
            } else if (item.action == ToolboxAction.LOADING_SHEET) {
                item.enabled = ORM.getUser() != null && ORM.getUser().Mobile_LoadingType_Id != 0;
            } else if (item.action == ToolboxAction.NOTIFY_CLIENTS) {
                item.enabled = ORM.getUser() != null && ORM.getUser().Mobile_AllowSendNotif;
            } else if (item.action == ToolboxAction.ROUTE_DELETE) {
                item.enabled = isRouteDeleteAllowed();
            }
        }
    }
    /**
     * The argument keys match the instance-state keys, so onCreate reads type and target the same
     * way from either bundle.
     */
    public static ToolboxSettingsFragment newInstance(int target, int type) {
        ToolboxSettingsFragment fragment = new ToolboxSettingsFragment();
        Bundle args = new Bundle();
        args.putInt("EXTRA_TYPE", type);
        args.putInt("EXTRA_TARGET", target);
        fragment.setArguments(args);
        return fragment;
    }

    private void showResetConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.title_confirmation)
                .setIcon(R.drawable.ic_info_black_24dp)
                .setMessage(R.string.toolbox_reset_prompt)
                .setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        appComponent.actionsFor(ToolboxScreen.values()[target], type);
                        // loadItems replaces the items field with a fresh list, and setItems
                        // copies it into the adapter's list and refreshes the rows.
                        loadItems();
                        adapter.setItems(items);
                    }
                })
                .setNegativeButton(R.string.dlg_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Restored state wins over arguments. Restored items keep their parcelled enabled flags,
        // which are not recomputed here.
        if (state != null) {
            type = state.getInt("EXTRA_TYPE");
            target = state.getInt("EXTRA_TARGET");
            items = state.getParcelableArrayList("EXTRA_ITEMS");
        } else {
            // On first creation, arguments are expected from newInstance.
            type = getArguments().getInt("EXTRA_TYPE");
            target = getArguments().getInt("EXTRA_TARGET");
            loadItems();
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_toolbox_settings, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Only the reset item is handled here, and all other items go to the superclass.
        if (itemId != R.id.action_reset) {
            return super.onOptionsItemSelected(item);
        }
        showResetConfirmation();
        return true;
    }

    /**
     * Stores the adapter's current order and visibility on each pause, which relies on
     * onViewCreated having created the adapter.
     */
    @Override
    public void onPause() {
        super.onPause();
        // сохранение текущего состояния при закрытии экрана
        appComponent.decorate(ToolboxScreen.values()[target], type, adapter.getItems());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("EXTRA_TARGET", target);
        outState.putInt("EXTRA_TYPE", type);
        // The cast holds because setItems creates the adapter's list as an ArrayList.
        outState.putParcelableArrayList("EXTRA_ITEMS", (ArrayList) adapter.getItems());
    }

    // RecyclerView для отображения списка кнопок и сеткой для перетаскивания их
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter copies items into its own list, so after drags or removals the fragment's
        // items field no longer matches. Saving therefore always reads adapter.getItems().
        adapter = new ToolboxSettingsAdapter(ToolboxScreen.values()[target], type, items);
        RecyclerView rvListView = (RecyclerView) view.findViewById(R.id.list);
        rvListView.setHasFixedSize(false);
        // Attach the adapter to the recyclerview to populate items
        rvListView.setAdapter(adapter);
        // добавление линий-разделителей между строками
        rvListView.addItemDecoration(new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL));
        // Set layout manager to position the items
        rvListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // drag and drop реагирование, надо указать элемент дата-сет
        ItemTouchHelper.Callback callback =
                new ToolboxTouchCallback(adapter);
        // The touch callback is given the adapter, which implements ItemMoveListener, so drags and
        // swipes reach onItemMove and onItemDismiss.
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(rvListView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_toolbox_settings, container, false);
    }
}
