/*
 * Builds the action menu for one route row. It loads the configured toolbox actions for the routes
 * screen, drops those that do not apply to this route or the current user, and lists the rest with
 * icons. Picking an action reports the route position and the action's ordinal to the listener;
 * when nothing is left, a message is shown instead. A neutral button opens toolbox settings for
 * the same screen and type.
 */
package ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mirabex.al_classes.ui.ResponseDeliveryRoutesUI;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.toolbox.settings.ToolBoxSettingsActivity;

import java.util.List;

import actions.ActionsProvider;
import app.route.ui.RouteActionsDialog;
import toolbox.ToolboxAdapter;
import toolbox.ToolboxItem;

public class RouteActionsDialogFragment extends DialogFragment {
    public static final String TAG = RouteActionsDialogFragment.class.getSimpleName();
    /**
     * Held only in a field, not in the arguments, so it must be set again after the fragment is
     * recreated. While it is null, a pick just dismisses the dialog.
     */
    private RouteActionsDialog.ActionSelectListener actionsListener;
    private int position;
    private boolean showDelete;

    /**
     * The values go into the arguments so they survive fragment recreation; onCreate reads them
     * back.
     */
    public static RouteActionsDialogFragment newInstance(int position, boolean showDelete) {
        RouteActionsDialogFragment newFragment = new RouteActionsDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("EXTRA_POSITION", position);
        arguments.putBoolean("EXTRA_SHOW_DELETE", showDelete);
        newFragment.setArguments(arguments);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt("EXTRA_POSITION");
        showDelete = getArguments().getBoolean("EXTRA_SHOW_DELETE");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.ToolMenuAlertDialogStyle);
        final ArrayAdapter<RouteActionsDialog.ActionItem> adapter = new ArrayAdapter<RouteActionsDialog.ActionItem>(getContext(), R.layout.mtrl_alert_select_dialog_item) {
            @Override
            public View getView(int position, View convertView, final ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = v.findViewById(android.R.id.text1);
                tv.setCompoundDrawablePadding(24);
                tv.setCompoundDrawablesWithIntrinsicBounds(getItem(position).iconResId, 0, 0, 0);
                return v;
            }
        };
        ActionsProvider provider = ALApp.getInstance().getComponentHolder().getActionsProvider();
        ToolboxAdapter.ToolboxScreen screen = ToolboxAdapter.ToolboxScreen.ROUTES;
        // Type 2 matches the EXTRA_TYPE sent to the settings screen below. When the configured
        // list is null or empty, the provider's actionsFor list is used instead.
        List<ToolboxItem> items = provider.loadActions(screen, 2, false);
        if (items == null || items.size() == 0) {
            items = ALApp.getInstance().getComponentHolder().getActionsProvider().actionsFor(screen, 2);
        }
        ResponseDeliveryRoutesUI screenData = ORM.routes;
        // Without loaded route rows no action is added, so the dialog falls back to the no-actions
        // message.
        if (screenData != null && screenData.rows != null) {
            for (ToolboxItem item : items) {
                // Skip actions that do not apply to this route or user
                if (item.action == ToolboxItem.ToolboxAction.ROUTE_DELETE && !showDelete
                        || item.action == ToolboxItem.ToolboxAction.LOADING_SHEET && ORM.getUser() != null && ORM.getUser().Mobile_LoadingType_Id == 0
                        || item.action == ToolboxItem.ToolboxAction.NOTIFY_CLIENTS && ORM.getUser() != null && !ORM.getUser().Mobile_AllowSendNotif
                        || item.action == ToolboxItem.ToolboxAction.CHAT_LOGIST && TextUtils.isEmpty(ORM.routes.rows.get(position).LinkToChat)
                ) {
                    continue;
                }
                if (item.visible) {
                    // The action's ordinal becomes the id passed to the listener, so reordering
                    // ToolboxAction changes the ids callers receive.
                    adapter.add(new RouteActionsDialog.ActionItem(item.action.ordinal(), item.getMenuTitle(getContext()), item.getIconRes()));
                }
            }
        }
        if (adapter.getCount() == 0) {
            builder.setMessage(R.string.message_no_actions_avail)
                    .setNegativeButton(R.string.dlg_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        } else {
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (actionsListener != null) {
                        actionsListener.onActionSelected(position, adapter.getItem(which).actionId);
                    }
                    dialog.dismiss();
                }
            });
        }
        builder.setNeutralButton(R.string.title_activity_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getContext(), ToolBoxSettingsActivity.class);
                // Targets the same screen ordinal and type 2 that were used above to load this
                // menu.
                intent.putExtra("EXTRA_TARGET", ToolboxAdapter.ToolboxScreen.ROUTES.ordinal());
                intent.putExtra("EXTRA_TYPE", 2);
                startActivity(intent);
            }
        });
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Buttons exist only once the dialog is shown, which DialogFragment does before onResume,
        // so the neutral button can be looked up here. The null check covers a dialog without that
        // button.
        Button btnSettings = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL);
        if (btnSettings != null) {
            btnSettings.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_nav_settings), null, null, null);
            btnSettings.setCompoundDrawablePadding(16);
        }
    }

    public void setActionsListener(RouteActionsDialog.ActionSelectListener actionsListener) {
        this.actionsListener = actionsListener;
    }
}
