/*
 * Shows a dialog of route details actions for one list position and reports the chosen action to a
 * listener. The position and a tasks flag travel through fragment arguments, so they survive
 * recreation. The action list comes from the app's ActionsProvider, is filtered by user
 * permissions and visibility, and each remaining entry becomes an ActionItem keyed by its enum
 * ordinal. A neutral button opens toolbox settings for the same screen and type, and onResume adds
 * its icon once the dialog exists.
 */
package app.route.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.toolbox.settings.ToolBoxSettingsActivity;

import java.util.List;

import actions.ActionsProvider;
import toolbox.ToolboxAdapter;
import toolbox.ToolboxItem;

public class RouteActionsDialog extends DialogFragment {

    public static final String TAG = RouteActionsDialog.class.getSimpleName();
    /**
     * Not kept in the arguments, so after the fragment is recreated it stays null until it is set
     * again, and taps then only dismiss the dialog.
     */
    private ActionSelectListener actionListener;
    private int position;
    private boolean showTasks;

    public static RouteActionsDialog newInstance(int position, boolean showTasks) {
        RouteActionsDialog rtn = new RouteActionsDialog();
        Bundle args = new Bundle();
        args.putInt("EXTRA_POSITION", position);
        args.putBoolean("EXTRA_SHOW_TASKS", showTasks);
        rtn.setArguments(args);
        return rtn;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance; without them getArguments() returns null
        // here.
        this.position = getArguments().getInt("EXTRA_POSITION");
        this.showTasks = getArguments().getBoolean("EXTRA_SHOW_TASKS");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.ToolMenuAlertDialogStyle);

        final ArrayAdapter<ActionItem> adapter = new ArrayAdapter<ActionItem>(getContext(), R.layout.tool_menu_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setCompoundDrawablePadding(24);
                textView.setCompoundDrawablesWithIntrinsicBounds(getItem(position).iconResId, 0, 0, 0);

                return view;
            }
        };
        ActionsProvider provider = ALApp.getInstance().getComponentHolder().getActionsProvider();
        List<ToolboxItem> items = provider.loadActions(ToolboxAdapter.ToolboxScreen.ROUTE_DETAILS, 2, false);
        // Fall back to the default action set when nothing is stored
        if(items == null || items.size() == 0) {
            // actionsFor also saves the defaults it builds, so the next load of this screen finds
            // them stored.
            items = ALApp.getInstance().getComponentHolder().getActionsProvider().actionsFor(ToolboxAdapter.ToolboxScreen.ROUTE_DETAILS, 2);
        }
        for(ToolboxItem item : items) {
			// Changing coordinates needs a signed-in user with Mobile_AllowSetCoord; the user is
			// looked up again on each check.
			if (item.action == ToolboxItem.ToolboxAction.CHANGE_COMP_COORDS
                    && (ORM.getUser() == null || !ORM.getUser().Mobile_AllowSetCoord)) {
                continue;
            }
            // Tasks are dropped when the dialog was opened with showTasks false, and client
            // notifications need Mobile_AllowSendNotif.
            if ((item.action == ToolboxItem.ToolboxAction.TASKS && !showTasks)
                    || (item.action == ToolboxItem.ToolboxAction.NOTIFY_CLIENTS && (ORM.getUser() == null || !ORM.getUser().Mobile_AllowSendNotif))) {
                continue;
            }
            if(!item.visible) {
                continue;
            }
            // actionId holds the enum ordinal, so the listener receives that number rather than
            // the ToolboxAction itself.
            adapter.add(new ActionItem(item.action.ordinal(), item.getMenuTitle(getContext()), item.getIconRes()));
        }

        // When every action has been filtered out, a message with a cancel button replaces the
        // list.
        if (adapter.getCount() == 0) {
            builder.setMessage(R.string.message_no_actions_avail).setNegativeButton(R.string.dlg_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (actionListener != null)
                        actionListener.onActionSelected(position, adapter.getItem(which).actionId);
                    dialog.dismiss();
                }
            });
        }

        builder.setNeutralButton(R.string.title_activity_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getContext(), ToolBoxSettingsActivity.class);
                // The settings screen receives the target as the screen ordinal and type 2,
                // matching the mode used to load the actions above.
                intent.putExtra("EXTRA_TARGET", ToolboxAdapter.ToolboxScreen.ROUTE_DETAILS.ordinal());
                intent.putExtra("EXTRA_TYPE", 2);
                startActivity(intent);
            }
        });

        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast assumes the AlertDialog built in onCreateDialog. The button can be null before
        // the dialog is shown, hence the check.
        Button b = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL);
        if (b != null) {
            b.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_nav_settings), null, null, null);
            b.setCompoundDrawablePadding(16);
        }
    }

    public void setActionListener(ActionSelectListener actionListener) {
        this.actionListener = actionListener;
    }

    public static class ActionItem {
        public int actionId;
        public String label;
        public int iconResId;

        public ActionItem(int actionId, String action, int iconResId) {
            this.actionId = actionId;
            this.label = action;
            this.iconResId = iconResId;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public interface ActionSelectListener {
        void onActionSelected(int position, int actionId);
    }
}
