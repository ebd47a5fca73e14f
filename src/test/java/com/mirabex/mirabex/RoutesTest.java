package com.mirabex.mirabex;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import toolbox.ToolboxAdapter;
import toolbox.ToolboxItem;

/**
 * The routes of the day on the main screen: adding a route, and the actions of a route's toolbox.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest {
    private StubServer server;
    private ActivityController<MainActivity> main;
    private RecyclerView routes;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        main = SignInTest.signInToMain();
        routes = main.get().findViewById(R.id.recyclerView);
        TestBackend.await(() -> routeCount() == 2);
    }

    @After
    public void tearDown() {
        main.close();
        server.stop();
    }

    private int routeCount() {
        return routes.getAdapter() == null ? -1 : routes.getAdapter().getItemCount();
    }

    private static void confirm() {
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Selects a route (a tap on its header opens its toolbox) and taps the toolbox's action. */
    private void toolboxAction(int position, ToolboxItem.ToolboxAction action) throws Exception {
        routes.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.header).performClick();
        TestBackend.await(() -> toolbox(position) != null && toolbox(position).getAdapter().getItemCount() > 1);
        RecyclerView toolbox = toolbox(position);
        for (int i = 0; i < toolbox.getChildCount(); i++) {
            ToolboxAdapter.ToolboxViewHolder holder = (ToolboxAdapter.ToolboxViewHolder) toolbox.getChildViewHolder(toolbox.getChildAt(i));
            if (holder.action == action) {
                holder.icon.performClick();
                return;
            }
        }
        throw new AssertionError(action + " not in the toolbox");
    }

    private RecyclerView toolbox(int position) {
        RecyclerView.ViewHolder row = routes.findViewHolderForAdapterPosition(position);
        View list = row == null ? null : row.itemView.findViewById(R.id.list);
        return list instanceof RecyclerView && ((RecyclerView) list).getAdapter() != null ? (RecyclerView) list : null;
    }

    @Test
    public void addingARouteAsksAndListsTheNewRoute() throws Exception {
        main.get().findViewById(R.id.fab_add).performClick();
        confirm();
        TestBackend.await(() -> routeCount() == 3);
    }

    @Test
    public void deletingARouteAsksAndTakesItFromTheList() throws Exception {
        toolboxAction(0, ToolboxItem.ToolboxAction.ROUTE_DELETE);
        confirm();
        TestBackend.await(() -> routeCount() == 1);
    }

    @Test
    public void aLongPressOffersTheRouteActionsAndShowOnMapOpensTheMap() throws Exception {
        routes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.header).performLongClick();
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        android.widget.ListAdapter actions = dialog.getListView().getAdapter();
        for (int i = 0; i < actions.getCount(); i++) {
            if (((app.route.ui.RouteActionsDialog.ActionItem) actions.getItem(i)).actionId == ToolboxItem.ToolboxAction.SHOW_ON_MAP.ordinal()) {
                org.robolectric.Shadows.shadowOf(dialog).clickOnItem(i);
            }
        }
        TestBackend.await(() -> main.get().findViewById(R.id.map) != null && main.get().findViewById(R.id.map).isShown());
    }

    @Test
    public void notifyingTheCustomersOfARouteReachesTheServer() throws Exception {
        toolboxAction(1, ToolboxItem.ToolboxAction.NOTIFY_CLIENTS);
        TestBackend.await(() -> main.get().getString(R.string.message_done).equals(ShadowToast.getTextOfLatestToast()));
    }
}
