/*
 * Describes one toolbox entry as an action plus enabled and visible flags, and maps each action to
 * a menu title, a shorter toolbox title and an icon resource. Each of the three lookups is a
 * switch over the action in which every constant except UNKNOWN and ROUTE_DETAILS has a case.
 * Those two get the literal "unknown action" and the unknown icon. Items travel through Parcels,
 * and both the int constructor and the parcel constructor turn an ordinal back into an action
 * through setAction, so the order of the enum constants is part of the parcelled format.
 */
package toolbox;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.mirabex.mirabex.R;

public class ToolboxItem implements Parcelable {

    /**
     * Copied by ToolboxAdapter onto the row view's enabled state.
     */
    public boolean enabled;
    /**
     * Written to the parcel as its third value, after enabled.
     */
    public boolean visible;

    /**
     * Ordinals run from 0 for UNKNOWN to 20 for CHAT_LOGIST; writeToParcel writes them and
     * setAction reads them, so inserting or reordering constants changes which action an existing
     * int means.
     */
    public enum ToolboxAction {
        UNKNOWN,
        DEBTS_AND_PAYMENTS,
        CHANGE_COMP_COORDS,
        COMP_VISITED,
        ROUTE_COMP_NOTE,
        ORDERS,
        PHOTOS,
        PRODS,
        TASKS,
        ROUTE_IN_2GIS,
        ROUTE_IN_YANDEX_NAV,
        ROUTE_IN_GOOGLE_MAPS,
        ROUTE_IN_WAZE,
        ROUTE_IN_MY_APP,
        ROUTE_DELETE,
        SHOW_ON_MAP,
        LOADING_SHEET,
        NOTIFY_CLIENTS,
        NAVIGATE,
        ROUTE_DETAILS,
        CHAT_LOGIST
    }

    /**
     * getTitle, getMenuTitle and getIconRes switch on this field, so it must be non-null when they
     * run.
     */
    public ToolboxAction action;

    /**
     * Takes the action directly; the int overload below goes through setAction instead.
     */
    public ToolboxItem(ToolboxAction action, boolean enabled, boolean visible) {
        this.action = action;
        this.enabled = enabled;
        this.visible = visible;
    }

    /**
     * Gives the longer, menu-style title; ToolboxAdapter shows getTitle instead. ROUTE_COMP_NOTE,
     * ORDERS, PRODS, TASKS, ROUTE_DELETE and NAVIGATE resolve to the same string here as in
     * getTitle, while every other handled action uses a different string.
     */
    public String getMenuTitle(Context context) {

        String result;

        // A new constant needs a case here, in getTitle and in getIconRes, or it falls through to
        // the defaults.
        switch (action) {
            case DEBTS_AND_PAYMENTS:
                result = context.getString(R.string.title_payment_and_debts);
                break;
            case CHANGE_COMP_COORDS:
                result = context.getString(R.string.change_comp_coords);
                break;
            case COMP_VISITED:
                result = context.getString(R.string.mark_as_visits);
                break;
            case ROUTE_COMP_NOTE:
                result = context.getString(R.string.dlg_CompNote);
                break;
            case ORDERS:
                result = context.getString(R.string.action_orders_list);
                break;
            case PHOTOS:
                result = context.getString(R.string.menu_photos);
                break;
            case PRODS:
                result = context.getString(R.string.products);
                break;
            case TASKS:
                result = context.getString(R.string.dlg_CompTasks);
                break;
            case ROUTE_IN_2GIS:
                result = context.getString(R.string.routeIn2Gis);;
                break;
            case ROUTE_IN_YANDEX_NAV:
                result = context.getString(R.string.routeInYandexNav);
                break;
            case ROUTE_IN_GOOGLE_MAPS:
                result = context.getString(R.string.routeInGoogleMaps);
                break;
            case ROUTE_IN_WAZE:
                result = context.getString(R.string.routeInWaze);
                break;
            case ROUTE_IN_MY_APP:
                result = context.getString(R.string.routeInMyNavigator);
                break;
            case ROUTE_DELETE:
                result = context.getString(R.string.delete);
                break;
            case SHOW_ON_MAP:
                result = context.getString(R.string.cmenu_map);
                break;
            case LOADING_SHEET:
                result = context.getString(R.string.cmenu_loading_sheet);
                break;
            case NOTIFY_CLIENTS:
                result = context.getString(R.string.title_send_notifications);
                break;
            case NAVIGATE:
                result = context.getString(R.string.cmenu_gpx);
                break;
            case CHAT_LOGIST:
                result = context.getString(R.string.cmenu_chat);
                break;
            // Reached by UNKNOWN and ROUTE_DETAILS; the text is a fixed literal, not a string
            // resource, so it is not translated.
            default:
                result = "unknown action";
                break;
        }

        return result;
    }

    /**
     * Gives the shorter label for a toolbox row; ToolboxAdapter.onBindViewHolder calls it with the
     * title view's context.
     */
    public String getTitle(Context context) {

        String result;

        switch (action) {
            case DEBTS_AND_PAYMENTS:
                result = context.getString(R.string.toolbox_title_debts);
                break;
            case CHANGE_COMP_COORDS:
                result = context.getString(R.string.toolbox_title_coords);
                break;
            case COMP_VISITED:
                result = context.getString(R.string.toolbox_title_visited);
                break;
            case ROUTE_COMP_NOTE:
                result = context.getString(R.string.dlg_CompNote);
                break;
            case ORDERS:
                result = context.getString(R.string.action_orders_list);
                break;
            case PHOTOS:
                result = context.getString(R.string.toolbox_title_photos);
                break;
            case PRODS:
                result = context.getString(R.string.products);
                break;
            case TASKS:
                result = context.getString(R.string.dlg_CompTasks);
                break;
            case ROUTE_IN_2GIS:
                result = context.getString(R.string.toolbox_title_2gis);;
                break;
            case ROUTE_IN_YANDEX_NAV:
                result = context.getString(R.string.toolbox_title_yandex);
                break;
            case ROUTE_IN_GOOGLE_MAPS:
                result = context.getString(R.string.toolbox_title_google);
                break;
            case ROUTE_IN_WAZE:
                result = context.getString(R.string.toolbox_title_waze);
                break;
            case ROUTE_IN_MY_APP:
                result = context.getString(R.string.toolbox_title_my_nav);
                break;
            case ROUTE_DELETE:
                result = context.getString(R.string.delete);
                break;
            case SHOW_ON_MAP:
                result = context.getString(R.string.toolbox_title_map);
                break;
            case LOADING_SHEET:
                result = context.getString(R.string.toolbox_title_loading_sheet);
                break;
            case NOTIFY_CLIENTS:
                result = context.getString(R.string.toolbox_title_send_notifications);
                break;
            case NAVIGATE:
                // NAVIGATE has no toolbox_title string and reuses cmenu_gpx, as in getMenuTitle.
                result = context.getString(R.string.cmenu_gpx);
                break;
            case CHAT_LOGIST:
                result = context.getString(R.string.toolbox_title_chat);
                break;
            // Same fallback as getMenuTitle, for the same two actions.
            default:
                result = "unknown action";
                break;
        }

        return result;
    }

    /**
     * Returns a drawable resource id for ToolboxAdapter's icon view; no Context is needed because
     * the ids are constants in R.
     */
    public int getIconRes() {
        int actionIcon;

        switch (action) {
            case DEBTS_AND_PAYMENTS:
                actionIcon = R.drawable.ic_toolbox_debts;
                break;
            case CHANGE_COMP_COORDS:
                actionIcon = R.drawable.ic_toolbox_comp_coords;
                break;
            case COMP_VISITED:
                actionIcon = R.drawable.ic_toolbox_visited;
                break;
            case ROUTE_COMP_NOTE:
                actionIcon = R.drawable.ic_toolbox_comp_notes;
                break;
            case ORDERS:
                actionIcon = R.drawable.ic_toolbox_orders;
                break;
            case PHOTOS:
                actionIcon = R.drawable.ic_toolbox_photos;
                break;
            case PRODS:
                actionIcon = R.drawable.ic_toolbox_prods;
                break;
            case TASKS:
                actionIcon = R.drawable.ic_toolbox_tasks;
                break;
            // All five ROUTE_IN_ actions and NAVIGATE share ic_toolbox_navigate, so in the toolbox
            // only the title tells them apart.
            case ROUTE_IN_2GIS:
                actionIcon = R.drawable.ic_toolbox_navigate;
                break;
            case ROUTE_IN_YANDEX_NAV:
                actionIcon = R.drawable.ic_toolbox_navigate;
                break;
            case ROUTE_IN_GOOGLE_MAPS:
                actionIcon = R.drawable.ic_toolbox_navigate;
                break;
            case ROUTE_IN_WAZE:
                actionIcon = R.drawable.ic_toolbox_navigate;
                break;
            case ROUTE_IN_MY_APP:
                actionIcon = R.drawable.ic_toolbox_navigate;
                break;
            case ROUTE_DELETE:
                actionIcon = R.drawable.ic_toolbox_delete;
                break;
            case SHOW_ON_MAP:
                actionIcon = R.drawable.ic_toolbox_map;
                break;
            case LOADING_SHEET:
                actionIcon = R.drawable.ic_toolbox_loading;
                break;
            case NOTIFY_CLIENTS:
                actionIcon = R.drawable.ic_toolbox_sms;
                break;
            case NAVIGATE:
                actionIcon = R.drawable.ic_toolbox_navigate;
                break;
            case CHAT_LOGIST:
                actionIcon = R.drawable.ic_toolbox_chat;
                break;
            // UNKNOWN and ROUTE_DETAILS land here.
            default:
                actionIcon = R.drawable.ic_toolbox_unknown;
                break;
        }

        return actionIcon;
    }

    @Override
    public int describeContents() {
        // Nothing here writes file descriptors, so 0 is the Parcelable contract's value for plain
        // data.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The layout is the int ordinal, then one byte each for enabled and visible, and the
        // Parcel constructor must read them in exactly this order; for example, an enabled, hidden
        // ORDERS item is written as 5, 1, 0.
        dest.writeInt(action.ordinal());
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (visible ? 1 : 0));
    }

    /**
     * With 21 constants the last valid index is 20, so 20 gives CHAT_LOGIST and 25 becomes 0,
     * UNKNOWN.
     */
    public void setAction(int action) {
        // out-of-range ordinals fall back to UNKNOWN
        if (action > ToolboxAction.values().length - 1) action = 0;
        this.action = ToolboxAction.values()[action];

    }

    /**
     * Builds the item from an ordinal, clamped the same way as in setAction.
     */
    public ToolboxItem(int action, boolean enabled, boolean visible) {
        setAction(action);        
        this.enabled = enabled;
        this.visible = visible;
    }

    /**
     * Reads the three values back in the order writeToParcel wrote them; any nonzero byte comes
     * back as true.
     */
    protected ToolboxItem(Parcel in) {
        setAction(in.readInt());
        this.enabled = in.readByte() != 0;
        this.visible = in.readByte() != 0;
    }

    /**
     * Static field through which Android rebuilds items from a Parcel, for example when a list is
     * passed in a Bundle; newArray only allocates a typed array of nulls.
     */
    public static final Parcelable.Creator<ToolboxItem> CREATOR = new Parcelable.Creator<ToolboxItem>() {
        @Override
        public ToolboxItem createFromParcel(Parcel source) {
            return new ToolboxItem(source);
        }

        @Override
        public ToolboxItem[] newArray(int size) {
            return new ToolboxItem[size];
        }
    };
}
