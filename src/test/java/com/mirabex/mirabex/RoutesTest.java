/*
 * Robolectric tests of the routes-of-the-day list on the main screen, run against a StubServer
 * after signing in through SignInTest and waiting for the two starting routes. setUp swaps in a
 * default ProxySelector that throws NetworkOnMainThreadException when asked from the main looper,
 * so any server call that consults it from the main thread fails as it would on a phone. tearDown
 * puts the saved selector back. The helpers open a route's toolbox by tapping its header, or make
 * one route current and then long-press another. The tests check adding, deleting, the map,
 * customer notification, navigation and the loading sheet through list counts, server rows and
 * started intents.
 */
package com.mirabex.mirabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirabex.mirabex.loading_sheet.ValriVoActivity;
import com.mirabex.mirabex.loading_sheet.ValriVoAdapter;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import toolbox.ToolboxAdapter;
import toolbox.ToolboxItem;

/**
 * The routes of the day on the main screen: adding a route, and the actions of a route's toolbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class RoutesTest {
    /**
     * Read when the class loads, before any test replaces it, so tearDown can restore the real
     * selector after each test.
     */
    private static final ProxySelector PROXIES = ProxySelector.getDefault();
    private StubServer server;
    private ActivityController<MainActivity> main;
    private RecyclerView routes;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        main = SignInTest.signInToMain();
        routes = main.get().findViewById(R.id.recyclerView);
        TestBackend.await(() -> routeCount() == 2);
        // as on a phone, a server call made on the main thread is refused
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Main-thread requests fail here the way a phone refuses them. Requests from any
                // other thread continue.
                if (Looper.getMainLooper().isCurrentThread()) throw new NetworkOnMainThreadException();
                // Background calls connect directly with no proxy.
                return List.of(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(PROXIES);
        main.close();
        server.stop();
    }

    private int routeCount() {
        // Returns -1 before the adapter is set, so await conditions read false instead of
        // throwing.
        return routes.getAdapter() == null ? -1 : routes.getAdapter().getItemCount();
    }

    private static void confirm() {
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Selects a route (a tap on its header opens its toolbox) and taps the toolbox's action. */
    private void toolboxAction(int position, ToolboxItem.ToolboxAction action) throws Exception {
        routes.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.header).performClick();
        // The toolbox fills after the header tap, so this waits until the row's list has an
        // adapter and more than one item.
        TestBackend.await(() -> toolbox(position) != null && toolbox(position).getAdapter().getItemCount() > 1);
        RecyclerView toolbox = toolbox(position);
        // Only attached child views are searched, so an action that is not laid out ends in the
        // AssertionError below.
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
        // Null when the row is not bound or its list has no adapter yet, which keeps the await in
        // toolboxAction polling.
        View list = row == null ? null : row.itemView.findViewById(R.id.list);
        return list instanceof RecyclerView && ((RecyclerView) list).getAdapter() != null ? (RecyclerView) list : null;
    }

    @Test
    public void addingARouteAsksAndListsTheNewRoute() throws Exception {
        FloatingActionButton add = main.get().findViewById(R.id.fab_add);
        // the button leaves the details button of the route drawn at the bottom free
        RouteDetailsTest.layout(main.get());
        // The add button must not cover the details button of the route drawn at the bottom.
        RouteDetailsTest.assertClearOf(add, routes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.route_details_btn));
        add.performClick();
        confirm();
        // Confirming adds a third route to the two loaded in setUp.
        TestBackend.await(() -> routeCount() == 3);
        // the user's Mobile_MaxTripCount is 3: no more routes are offered
        TestBackend.await(add::isOrWillBeHidden);
    }

    @Test
    public void deletingARouteAsksAndTakesItFromTheList() throws Exception {
        toolboxAction(0, ToolboxItem.ToolboxAction.ROUTE_DELETE);
        confirm();
        // Deleting the first of the two routes leaves one.
        TestBackend.await(() -> routeCount() == 1);
    }

    @Test
    public void aLongPressOffersTheRouteActionsAndShowOnMapOpensTheMap() throws Exception {
        routes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.header).performLongClick();
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        android.widget.ListAdapter actions = dialog.getListView().getAdapter();
        for (int i = 0; i < actions.getCount(); i++) {
            // Every item whose actionId equals SHOW_ON_MAP's ordinal is clicked; the loop does not
            // stop at the first.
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
        // The route at position 1 is route 102, and exactly one Notifications row is posted for
        // it.
        assertEquals(1, server.rows("Notifications", "Route_Id", "102").size());
    }

    /** With the route at one position current, picks an action in the long-press menu of another. */
    private void routeMenuAction(int current, int pressed, ToolboxItem.ToolboxAction action) throws Exception {
        routes.findViewHolderForAdapterPosition(current).itemView.findViewById(R.id.header).performClick();
        // Route ids follow positions from 101, so current 0 gives 101 and current 1 gives 102. The
        // wait holds until the loaded stops belong to that route.
        int routeId = 101 + current;
        TestBackend.await(() -> ORM.route_comps != null && ORM.route_comps.rows.get(0).Route_Id == routeId);
        RouteDetailsTest.chooseAction(main.get(), "routes", routes, pressed, action);
    }

    @Test
    public void theLongPressMenuNotifiesTheCustomersOfThePressedRoute() throws Exception {
        routeMenuAction(0, 1, ToolboxItem.ToolboxAction.NOTIFY_CLIENTS);
        TestBackend.await(() -> server.rows("Notifications", "Route_Id", "102").size() == 1);
        assertTrue(server.rows("Notifications", "Route_Id", "101").isEmpty());
    }

    @Test
    public void navigateMakesThePressedRouteCurrentAndRefreshesTheCurrentOne() throws Exception {
        routeMenuAction(0, 1, ToolboxItem.ToolboxAction.NAVIGATE);
        // Navigate on the pressed route makes it current and loads its stops: position 1, route
        // 102.
        TestBackend.await(() -> ORM.CurrentRoutePosition == 1 && ORM.route_comps.rows.get(0).Route_Id == 102);
        int marked = main.get().getResources().getColor(R.color.al_orange_main);
        // The new current row is drawn with the orange main color.
        TestBackend.await(() -> ((android.graphics.drawable.ColorDrawable) routes.findViewHolderForAdapterPosition(1).itemView.getBackground()).getColor() == marked);
        Object dayRoutes = ORM.routes;
        RouteDetailsTest.chooseAction(main.get(), "routes", routes, 1, ToolboxItem.ToolboxAction.NAVIGATE);
        // Pressing Navigate on the route that is already current replaces ORM.routes with a new
        // object, and the current position stays 1.
        TestBackend.await(() -> ORM.routes != dayRoutes);
        assertEquals(1, ORM.CurrentRoutePosition);
    }

    @Test
    public void theLongPressMenuOpensTheLoadingSheetOfThePressedRoute() throws Exception {
        // Route 102 is current and route 101 is pressed, so the sheet must be for 101 and not the
        // current route.
        routeMenuAction(1, 0, ToolboxItem.ToolboxAction.LOADING_SHEET);
        // Waits both for the sheet's start and for the cache entry it needs to be filled.
        TestBackend.await(() -> shadowOf(main.get()).peekNextStartedActivity() != null && AL.getMDCache().containsKey("10108"));
        Intent sheet = SalesSession.started(main.get(), ValriVoActivity.class);
        assertEquals(101, sheet.getIntExtra("EXTRA_ROUTE_ID", -1));
        try (ActivityController<ValriVoActivity> c = Robolectric.buildActivity(ValriVoActivity.class, sheet).setup()) {
            ValriVoAdapter rows = (ValriVoAdapter) ((RecyclerView) c.get().findViewById(R.id.recyclerView)).getAdapter();
            TestBackend.await(() -> rows.getItemCount() > 0);
            Set<Integer> products = new TreeSet<>();
            for (int i = 0; i < rows.getItemCount(); i++) products.add(rows.getItem(i).Product_Id);
            // The sheet lists products 1 to 4, the ones on route 101's stops.
            assertEquals("the products of route 101's stops", Set.of(1, 2, 3, 4), products);
        }
    }
}
