/*
 * Robolectric tests that sign in through RouteDetailsTest's helpers and check the rules behind a
 * route's stops against a StubServer started fresh for every test. They cover which actions a
 * settings screen lists for route buttons, stop buttons and the stop menu, and how hiding and
 * resetting an action changes a stop's toolbox. They also check that tasks are offered only for
 * stops that have them and that a stop marked twice queues one record with its last state. The
 * rest covers client notification, which needs a phone number, stop notes, and the edit screen,
 * which refuses a route changed on the server and asks before dropping unsaved moves. The server
 * and main fields are set per test, and tearDown closes main only when a test got as far as
 * signing in.
 */
package com.mirabex.mirabex;

import static com.mirabex.mirabex.RouteDetailsTest.chooseStopAction;
import static com.mirabex.mirabex.RouteDetailsTest.menuItem;
import static com.mirabex.mirabex.RouteDetailsTest.moveFirstStop;
import static com.mirabex.mirabex.RouteDetailsTest.openRoute;
import static com.mirabex.mirabex.RouteDetailsTest.row;
import static com.mirabex.mirabex.RouteDetailsTest.runQueuedWork;
import static com.mirabex.mirabex.RouteDetailsTest.serverOrder;
import static com.mirabex.mirabex.RouteDetailsTest.signIn;
import static com.mirabex.mirabex.RouteDetailsTest.tapRowAction;
import static com.mirabex.mirabex.RouteDetailsTest.toolboxActions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.mirabex.edit_route.EditRouteActivity;
import com.mirabex.mirabex.toolbox.settings.ToolBoxSettingsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.route.ui.RouteActionsDialog;
import app.routestops.RouteStopRecord;
import stubserver.StubServer;
import toolbox.ToolboxAdapter;
import toolbox.ToolboxItem.ToolboxAction;

/**
 * The rules the route details jobs rest on: which actions a stop and a toolbox offer, the visited
 * queue, the client notification, and the edit screen's checks before it saves or leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class RouteRulesTest {
    private StubServer server;
    /**
     * Stays null when a test fails before signIn assigns it, which is why tearDown checks it
     * before closing.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        RouteDetailsTest.forgetRoutes();
    }

    @After
    public void tearDown() {
        if (main != null) main.close();
        server.stop();
    }

    @Test
    public void eachSettingsButtonOpensTheActionsOfItsOwnList() throws Exception {
        main = signIn();
        // The routes list belongs to the fragment tagged "routes". A null action makes
        // tapRowAction press the row's settings button, so the next started activity is the
        // settings intent that settingsRow checks.
        RecyclerView routes = main.get().getSupportFragmentManager().findFragmentByTag("routes").getView().findViewById(R.id.recyclerView);
        tapRowAction(main.get(), routes, 0, null);
        Intent routeButtons = shadowOf(main.get()).getNextStartedActivity();
        // Three intents are collected in order: the routes' buttons, a stop's buttons, and a
        // stop's menu, which is opened through chooseStopAction with a null action.
        RecyclerView stops = openRoute(main, 0);
        tapRowAction(main.get(), stops, 0, null);
        Intent stopButtons = shadowOf(main.get()).getNextStartedActivity();
        chooseStopAction(main.get(), stops, 0, null);
        Intent stopMenu = shadowOf(main.get()).getNextStartedActivity();

        // row 4: an action the buttons hide and the menu shows by default
        assertEquals(List.of(main.get().getString(R.string.delete), "false"),
                settingsRow(routeButtons, ToolboxAdapter.ToolboxScreen.ROUTES, 1, 4));
        // The buttons use type 1 and the menu type 2. The same row 4 is unchecked for both button
        // lists and checked for the stop menu.
        assertEquals(List.of(main.get().getString(R.string.mark_as_visits), "false"),
                settingsRow(stopButtons, ToolboxAdapter.ToolboxScreen.ROUTE_DETAILS, 1, 4));
        assertEquals(List.of(main.get().getString(R.string.mark_as_visits), "true"),
                settingsRow(stopMenu, ToolboxAdapter.ToolboxScreen.ROUTE_DETAILS, 2, 4));
    }

    /**
     * Opens the settings screen an intent names, checks the screen and type it is for, and gives
     * the title of its first row and whether the row at another position is checked.
     */
    List<String> settingsRow(Intent intent, ToolboxAdapter.ToolboxScreen screen, int type, int checkedRow)
            throws Exception {
        // The screen travels as an enum ordinal in EXTRA_TARGET and the type in EXTRA_TYPE. The -1
        // defaults make a missing extra fail these asserts instead of matching.
        assertEquals(ToolBoxSettingsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(screen.ordinal(), intent.getIntExtra("EXTRA_TARGET", -1));
        assertEquals(type, intent.getIntExtra("EXTRA_TYPE", -1));
        // Try-with-resources closes the settings activity at the end of the block, even when an
        // assertion inside fails.
        try (ActivityController<ToolBoxSettingsActivity> settings = Robolectric.buildActivity(ToolBoxSettingsActivity.class, intent).setup()) {
            RecyclerView list = settings.get().findViewById(R.id.list);
            String title = ((TextView) row(settings.get(), list, 0).findViewById(R.id.text)).getText().toString();
            boolean checked = ((CheckBox) row(settings.get(), list, checkedRow).findViewById(R.id.checkBox)).isChecked();
            // The checkbox state is turned into a string so both values fit one List<String>, for
            // example [delete title, "false"].
            return List.of(title, String.valueOf(checked));
        }
    }

    @Test
    public void actionsHiddenInTheSettingsLeaveTheStopsUntilReset() throws Exception {
        main = signIn();
        RecyclerView stops = openRoute(main, 0);
        tapRowAction(main.get(), stops, 0, null);
        Intent settingsIntent = shadowOf(main.get()).getNextStartedActivity();
        try (ActivityController<ToolBoxSettingsActivity> settings = Robolectric.buildActivity(ToolBoxSettingsActivity.class, settingsIntent).setup()) {
            RecyclerView list = settings.get().findViewById(R.id.list);
            // Clicking the checkbox on row 2 toggles it, so this hides the action on that row. The
            // list at 140 shows that action is ROUTE_COMP_NOTE.
            row(settings.get(), list, 2).findViewById(R.id.checkBox).performClick();
            settings.get().onBackPressed();
        }
        // The settings result is delivered to main by hand. Even with RESULT_CANCELED, the stop's
        // toolbox is rebuilt without the hidden action.
        shadowOf(main.get()).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(ToolboxAction.COMP_VISITED, ToolboxAction.TASKS, ToolboxAction.NOTIFY_CLIENTS),
                toolboxActions(main.get(), stops, 0));

        tapRowAction(main.get(), stops, 0, null);
        settingsIntent = shadowOf(main.get()).getNextStartedActivity();
        try (ActivityController<ToolBoxSettingsActivity> settings = Robolectric.buildActivity(ToolBoxSettingsActivity.class, settingsIntent).setup()) {
            // Reset is visible here because an action was hidden in the first block.
            assertTrue(menuItem(settings.get(), R.id.action_reset).isVisible());
            shadowOf(settings.get()).clickMenuItem(R.id.action_reset);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The condition is already true, so the call serves only for the pause it makes before
            // leaving the screen.
            TestBackend.await(() -> true);
            settings.get().onBackPressed();
        }
        shadowOf(main.get()).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null);
        // After the reset, ROUTE_COMP_NOTE is back in its place between TASKS and NOTIFY_CLIENTS.
        assertEquals(List.of(ToolboxAction.COMP_VISITED, ToolboxAction.TASKS, ToolboxAction.ROUTE_COMP_NOTE, ToolboxAction.NOTIFY_CLIENTS),
                toolboxActions(main.get(), stops, 0));
    }

    @Test
    public void tasksAreOfferedOnlyForStopsWithTasks() throws Exception {
        main = signIn();
        RecyclerView stops = openRoute(main, 0);
        // Stop 0 has tasks and stop 2 has none, so each is checked in both the toolbox and the
        // long-press dialog.
        assertTrue(toolboxActions(main.get(), stops, 0).contains(ToolboxAction.TASKS));
        assertTrue(dialogActions(main.get(), stops, 0).contains(ToolboxAction.TASKS));
        assertFalse(toolboxActions(main.get(), stops, 2).contains(ToolboxAction.TASKS));
        assertFalse(dialogActions(main.get(), stops, 2).contains(ToolboxAction.TASKS));
    }

    /** The actions the long-press dialog of a stop offers; the dialog is then closed. */
    static List<ToolboxAction> dialogActions(MainActivity activity, RecyclerView stops, int position) throws Exception {
        // A long click on a stop's header opens RouteActionsDialog as a child of the fragment
        // tagged "details".
        row(activity, stops, position).findViewById(R.id.header).performLongClick();
        TestBackend.await(() -> true);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("details")
                .getChildFragmentManager().findFragmentByTag(RouteActionsDialog.TAG);
        ListView list = ((android.app.AlertDialog) dialog.getDialog()).getListView();
        List<ToolboxAction> actions = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // actionId holds a ToolboxAction ordinal and is mapped back through values(). An id
            // outside the enum would throw here.
            actions.add(ToolboxAction.values()[((RouteActionsDialog.ActionItem) list.getAdapter().getItem(i)).actionId]);
        }
        // Dismissed at once so a later call in the same test finds a fresh dialog rather than this
        // one.
        dialog.dismissNow();
        return actions;
    }

    @Test
    public void aStopMarkedTwiceQueuesAndSendsOnlyItsLastState() throws Exception {
        main = signIn();
        RecyclerView stops = openRoute(main, 0);
        tapRowAction(main.get(), stops, 1, ToolboxAction.COMP_VISITED);
        // The second tap undoes the first, so the stop ends not visited.
        tapRowAction(main.get(), stops, 1, ToolboxAction.COMP_VISITED);

        List<RouteStopRecord> queued = ALApp.getInstance().getComponentHolder().getVisitedDao().getUnsent();
        // Only one unsent record remains for the stop, and it holds the last state (false) rather
        // than both changes.
        assertEquals(1, queued.size());
        assertFalse(queued.get(0).visited);
        // The queue is sent only when SendVisitedWorker runs. The server then gets a single row
        // for stop 1002 with Is_Visited "false".
        runQueuedWork(main.get(), "SendVisitedWorker");
        TestBackend.await(() -> server.rows("ResponseDeliveryVisited", "Pos_Ident", "1002").size() == 1);
        assertEquals("false", server.rows("ResponseDeliveryVisited", "Pos_Ident", "1002").get(0).get("Is_Visited").getAsString());
    }

    @Test
    public void aClientIsNotifiedOnlyWithAPhone() throws Exception {
        main = signIn();
        RecyclerView stops = openRoute(main, 0);
        // Stop 1001, the first stop of the first route, has a phone number, so a Notifications row
        // arrives for it.
        tapRowAction(main.get(), stops, 0, ToolboxAction.NOTIFY_CLIENTS);
        TestBackend.await(() -> server.rows("Notifications", "Pos_Ident", "1001").size() == 1);

        main.get().onBackPressed();
        // Back on the routes list, the second route is opened; its stop at position 1 is 1005,
        // which has no phone number.
        stops = openRoute(main, 1);
        tapRowAction(main.get(), stops, 1, ToolboxAction.NOTIFY_CLIENTS);
        TextView message = main.get().findViewById(R.id.snackbar_text);
        assertEquals(main.get().getString(R.string.toast_error_no_comp_phone_number), message.getText().toString());
        // Only the snackbar appears; nothing is posted for 1005.
        assertTrue(server.rows("Notifications", "Pos_Ident", "1005").isEmpty());
    }

    @Test
    public void aStopNoteReachesTheServer() throws Exception {
        main = signIn();
        RecyclerView stops = openRoute(main, 0);
        tapRowAction(main.get(), stops, 2, ToolboxAction.ROUTE_COMP_NOTE);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Ring twice");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.await(() -> true);

        // The note is stored first and reaches the server only when EditCompsWorker runs; the
        // await then waits for stop 1003's Note to match.
        runQueuedWork(main.get(), "EditCompsWorker");
        TestBackend.await(() -> "Ring twice".equals(server.rows("ResponseDeliveryComps", "Pos_Ident", "1003").get(0).get("Note").getAsString()));
    }

    /** Opens Edit route from the stops' menu; the intent it starts. */
    static Intent editRouteIntent(MainActivity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        // Edit route is started for a result, so its intent is read from the for-result queue.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void editRouteSavesNothingOnARouteChangedOnTheServer() throws Exception {
        main = signIn();
        openRoute(main, 0);
        Intent intent = editRouteIntent(main.get());
        try (ActivityController<EditRouteActivity> edit = Robolectric.buildActivity(EditRouteActivity.class, intent).setup()) {
            moveFirstStop(edit.get());
            // meanwhile the dispatcher changes the route
            List<NameValuePair> change = new ArrayList<>();
            change.add(new NameValuePair("Session_Ident", ORM.getSession()));
            change.add(new NameValuePair("Route_Id", "101"));
            change.add(new NameValuePair("Pos_Ident", "1003"));
            change.add(new NameValuePair("oper", "edit"));
            change.add(new NameValuePair("Note", "Back door"));
            AL.post("ResponseDeliveryComps_Edit", change);

            // Saving then shows error_routes_changed. The screen stays open with Done enabled
            // again so the user can retry.
            shadowOf(edit.get()).clickMenuItem(R.id.action_done);
            TestBackend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(edit.get().getString(R.string.error_routes_changed), message.getText().toString());
            assertFalse(edit.get().isFinishing());
            assertTrue(menuItem(edit.get(), R.id.action_done).isEnabled());
        }
        // The server keeps the original stop order, 1001, 1002, 1003: the moved stop was not
        // saved.
        assertEquals(List.of(1001, 1002, 1003), serverOrder(server));
    }

    @Test
    public void leavingEditRouteWithUnsavedChangesAsksFirst() throws Exception {
        main = signIn();
        openRoute(main, 0);
        Intent intent = editRouteIntent(main.get());
        try (ActivityController<EditRouteActivity> edit = Robolectric.buildActivity(EditRouteActivity.class, intent).setup()) {
            // Waits until the view model has reported whether the list changed; until then the
            // back check would read null.
            TestBackend.await(() -> edit.get().getViewModel().getListChanged().getValue() != null);
            shadowOf(edit.get()).clickMenuItem(android.R.id.home);
            // With no change made, home closes the screen without any dialog.
            assertTrue("nothing changed: closes at once", edit.get().isFinishing());
            assertNull(ShadowDialog.getLatestDialog());
        }
        try (ActivityController<EditRouteActivity> edit = Robolectric.buildActivity(EditRouteActivity.class, intent).setup()) {
            moveFirstStop(edit.get());
            shadowOf(edit.get()).clickMenuItem(android.R.id.home);
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(edit.get().getString(R.string.question_exit_without_saving),
                    ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
            // The negative button keeps the screen open with the move still pending.
            confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            TestBackend.await(() -> true);
            assertFalse(edit.get().isFinishing());

            shadowOf(edit.get()).clickMenuItem(android.R.id.home);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestBackend.await(() -> true);
            assertTrue(edit.get().isFinishing());
            // Leaving this way reports RESULT_CANCELED to the caller.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(edit.get()).getResultCode());
        }
        // Leaving without saving sends nothing, so the server keeps the stop order 1001, 1002,
        // 1003.
        assertEquals(List.of(1001, 1002, 1003), serverOrder(server));
    }
}

