/*
 * Supplies the toolbox actions for the route list and route details screens, backed by a
 * ToolbarStore. actionsFor builds a fixed default list for the screen and at once writes it to the
 * store through decorate, so calling it also replaces what is saved for that screen and profile.
 * loadActions and getBaseActions only read from the store, and loadActions can force a reload.
 * Screens other than the two route screens get an empty default list.
 */
package app.route.actions;

import java.util.ArrayList;
import java.util.List;

import actions.ActionsProvider;
import app.common.AppConfig;
import app.toolbox.ToolbarStore;
import toolbox.ToolboxAdapter;
import toolbox.ToolboxItem;

public class RouteActionsProvider implements ActionsProvider {
    private ToolbarStore delegate;

    public RouteActionsProvider(ToolbarStore delegate) {
        this.delegate = delegate;
    }

    @Override
    public List<ToolboxItem> actionsFor(ToolboxAdapter.ToolboxScreen screen, int profileId) {
        ArrayList<ToolboxItem> entities = new ArrayList();

        // Any other screen leaves the list empty, and that empty list is still passed to decorate
        // and saved.
        switch (screen) {
            case ROUTES:
                entities = getRoutesActions(profileId);
                break;
            case ROUTE_DETAILS:
                entities = getRouteDetailsActions(profileId);
                break;
            default:
                break;
        }
        // The profile id is handed to the store as its mode argument.
        decorate(screen, profileId, entities);
        return entities;
    }

    @Override
    public List<ToolboxItem> loadActions(ToolboxAdapter.ToolboxScreen screen, int mode, boolean forceReload) {
        return delegate.loadItems(screen, mode, forceReload);
    }

    @Override
    public void decorate(ToolboxAdapter.ToolboxScreen screen, int mode, List<ToolboxItem> entities) {
        delegate.saveItems(screen, mode, entities);
    }

    @Override
    public List<ToolboxItem> getBaseActions(ToolboxAdapter.ToolboxScreen screen, int mode) {
        return delegate.loadAllItems(screen, mode);
    }

    /**
     * Six default route list actions. The first four get true for the third constructor argument
     * on every profile, and the last two get it only when profileId is 2.
     */
    private ArrayList<ToolboxItem> getRoutesActions(int profileId) {
        ArrayList<ToolboxItem> entities = new ArrayList();
        entities.add(new ToolboxItem(ToolboxItem.ToolboxAction.ROUTE_DELETE, true, true));
        entities.add(new ToolboxItem(ToolboxItem.ToolboxAction.SHOW_ON_MAP, true, true));
        entities.add(new ToolboxItem(ToolboxItem.ToolboxAction.LOADING_SHEET, true, true));
        entities.add(new ToolboxItem(ToolboxItem.ToolboxAction.NOTIFY_CLIENTS, true, true));
        entities.add(new ToolboxItem(ToolboxItem.ToolboxAction.NAVIGATE, true, profileId == 2));
        entities.add(new ToolboxItem(ToolboxItem.ToolboxAction.CHAT_LOGIST, true, profileId == 2));

        return entities;
    }

    /**
     * Route details defaults: four actions have the third argument always true, and the rest have
     * it true only for profile 2. With profileId 2 the list holds 11 items when the map provider
     * is "twogis" and 14 otherwise.
     */
    private ArrayList<ToolboxItem> getRouteDetailsActions(int profileId) {
        ArrayList<ToolboxItem> entities = new ArrayList<>();

        entities.add(new ToolboxItem(ToolboxItem.ToolboxAction.COMP_VISITED, true, true));
        entities.add(new ToolboxItem(ToolboxItem.ToolboxAction.TASKS, true, true));
        entities.add(new ToolboxItem(ToolboxItem.ToolboxAction.ROUTE_COMP_NOTE, true, true));
        entities.add(new ToolboxItem(ToolboxItem.ToolboxAction.NOTIFY_CLIENTS, true, true));
        entities.add(new ToolboxItem(ToolboxItem.ToolboxAction.ORDERS, true, profileId == 2));
        entities.add(new ToolboxItem(ToolboxItem.ToolboxAction.DEBTS_AND_PAYMENTS, true, profileId == 2));
        entities.add(new ToolboxItem(ToolboxItem.ToolboxAction.PHOTOS, true, profileId == 2));
        entities.add(new ToolboxItem(ToolboxItem.ToolboxAction.PRODS, true, profileId == 2));
        entities.add(new ToolboxItem(ToolboxItem.ToolboxAction.ROUTE_IN_2GIS, true, profileId == 2));
        // Three extra navigation entries are inserted between ROUTE_IN_2GIS and ROUTE_IN_MY_APP,
        // and only when the configured map provider is not "twogis".
        if (!AppConfig.getMapProvider().equals("twogis")) {
            entities.add(new ToolboxItem(ToolboxItem.ToolboxAction.ROUTE_IN_YANDEX_NAV, true, profileId == 2));
            entities.add(new ToolboxItem(ToolboxItem.ToolboxAction.ROUTE_IN_GOOGLE_MAPS, true, profileId == 2));
            entities.add(new ToolboxItem(ToolboxItem.ToolboxAction.ROUTE_IN_WAZE, true, profileId == 2));
        }
        entities.add(new ToolboxItem(ToolboxItem.ToolboxAction.ROUTE_IN_MY_APP, true, profileId == 2));
        entities.add(new ToolboxItem(ToolboxItem.ToolboxAction.CHANGE_COMP_COORDS, true, profileId == 2));

        return entities;
    }
}
