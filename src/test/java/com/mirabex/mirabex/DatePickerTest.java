/*
 * Robolectric tests of the date picker against a stub server that is signed in before each test
 * and stopped after it. One test taps day 15 in the picker started from MainActivity's date button
 * and feeds the result back, so that day's routes load. Another opens the picker on a range
 * starting two days ahead and checks that Today is refused with a snackbar. The third checks that
 * the account's visible days bound the calendar and that Today loads today's routes. ORM's user
 * and DocDate are static state that the tests set before opening MainActivity.
 */
package com.mirabex.mirabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The date picker (DatePickerActivity as RoutesFragment's date button starts it). */
@RunWith(RobolectricTestRunner.class)
public class DatePickerTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        StopSession.signIn(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the day of the month shown by the picker's calendar. */
    static void tapDay(DatePickerActivity picker, int day) {
        ViewGroup calendar = picker.findViewById(R.id.calendarView);
        // The calendar's second child is treated as the grid of day cells. Cells are matched by
        // their text, and the first cell showing the number is clicked.
        ViewGroup days = (ViewGroup) calendar.getChildAt(1);
        for (int i = 0; i < days.getChildCount(); i++) {
            TextView cell = (TextView) days.getChildAt(i);
            if (cell.getText().toString().equals(String.valueOf(day))) {
                cell.performClick();
                return;
            }
        }
        // A distinct failure when the number is missing tells it apart from a click the picker
        // ignored.
        throw new AssertionError("no day " + day);
    }

    @Test
    public void thePickedDateIsReturnedAndItsRoutesLoad() throws Exception {
        // the account's days are not bounded (so that the sample day can be picked whatever today is)
        ORM.getUser().Mobile_VisibleDays = -1;
        // The picker opens on DocDate's month, and tapping 15 picks the day after it, which the
        // test later expects to equal TestBackend.SAMPLE_DAY.
        ORM.DocDate = "14.12.2026";
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            main.get().findViewById(R.id.doc_date).performClick();
            // The click only starts the picker for a result, and Robolectric records the intent.
            // The test then builds the picker from that same intent, so the picker gets the extras
            // MainActivity set.
            Intent open = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(DatePickerActivity.class.getName(), open.getComponent().getClassName());

            Intent result;
            try (ActivityController<DatePickerActivity> picker = Robolectric.buildActivity(DatePickerActivity.class, open).setup()) {
                tapDay(picker.get(), 15);
                assertTrue(picker.get().isFinishing());
                assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
                result = shadowOf(picker.get()).getResultIntent();
            }
            Calendar picked = Calendar.getInstance();
            // The default of -1 gives a time just before the epoch, whose day is not 15, so a
            // missing extra fails the check.
            picked.setTimeInMillis(result.getLongExtra("EXTRA_DATEPICKER_DATE", -1));
            assertEquals(15, picked.get(Calendar.DAY_OF_MONTH));

            // Handing the result back makes MainActivity load that day's routes. The wait passes
            // once two rows are shown, and the first route must be 101.
            shadowOf(main.get()).receiveResult(open, Activity.RESULT_OK, result);
            RecyclerView routes = main.get().findViewById(R.id.recyclerView);
            TestBackend.await(() -> routes.getAdapter() != null && routes.getAdapter().getItemCount() == 2);
            assertEquals(TestBackend.SAMPLE_DAY, ORM.DocDate);
            assertEquals(101, ORM.routes.rows.get(0).Route_Id);
        }
    }

    @Test
    public void aDateOutsideTheRangeIsRefused() throws Exception {
        // min is two days from now and max is three days after min, so today lies two days before
        // the allowed range.
        Calendar min = Calendar.getInstance();
        min.add(Calendar.DAY_OF_MONTH, 2);
        Calendar max = (Calendar) min.clone();
        max.add(Calendar.DAY_OF_MONTH, 3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DatePickerActivity.class);
        intent.putExtra("EXTRA_DATEPICKER_TITLE", "Date");
        intent.putExtra("EXTRA_DATEPICKER_MIN_DATE", min.getTimeInMillis());
        intent.putExtra("EXTRA_DATEPICKER_MAX_DATE", max.getTimeInMillis());
        intent.putExtra("EXTRA_DATEPICKER_DATE", min.getTimeInMillis());
        try (ActivityController<DatePickerActivity> picker = Robolectric.buildActivity(DatePickerActivity.class, intent).setup()) {
            // today lies before the range
            picker.get().findViewById(R.id.today_button).performClick();
            // Idling the main looper runs the posted work, so the snackbar view is attached before
            // it is looked up.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // A refused date keeps the picker open, and the presence of the snackbar's text view
            // shows that the warning appeared.
            assertFalse(picker.get().isFinishing());
            TextView snackText = picker.get().getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
            assertNotNull(snackText);
        }
    }

    /**
     * With the account's visible days, the picker RoutesFragment opens is bounded to today plus or
     * minus those days and warns of it; "today" picks today and its routes load.
     */
    @Test
    public void theVisibleDaysBoundThePickerAndTodayLoadsItsRoutes() throws Exception {
        // The bound is read from the signed-in user rather than set here, so the expected range
        // follows the account data.
        int days = ORM.getUser().Mobile_VisibleDays;
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Sets DocDate to tomorrow in dd.MM.yyyy, so the picker opens on a day other than today
        // and Today actually changes the date.
        ORM.DocDate = String.format("%1$td.%1$tm.%1$tY", tomorrow);
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            main.get().findViewById(R.id.doc_date).performClick();
            Intent open = shadowOf(main.get()).getNextStartedActivity();
            Intent result;
            try (ActivityController<DatePickerActivity> picker = Robolectric.buildActivity(DatePickerActivity.class, open).setup()) {
                com.applandeo.materialcalendarview.CalendarView calendar = picker.get().findViewById(R.id.calendarView);
                Calendar min = Calendar.getInstance();
                min.add(Calendar.DAY_OF_MONTH, -days);
                Calendar max = Calendar.getInstance();
                max.add(Calendar.DAY_OF_MONTH, days);
                // The dates are compared as yyyy-MM-dd text, so the time of day does not matter.
                // For example, with 7 visible days the range runs from a week ago to a week ahead.
                assertEquals(String.format("%tF", min), String.format("%tF", calendar.getMinimumDate()));
                assertEquals(String.format("%tF", max), String.format("%tF", calendar.getMaximumDate()));
                assertEquals(View.VISIBLE, picker.get().findViewById(R.id.warning).getVisibility());

                picker.get().findViewById(R.id.today_button).performClick();
                assertTrue(picker.get().isFinishing());
                result = shadowOf(picker.get()).getResultIntent();
            }
            String today = String.format("%1$td.%1$tm.%1$tY", Calendar.getInstance());
            // Clearing the routes makes the wait below pass only after the picked day's routes
            // load, not on routes left from start-up.
            ORM.routes = null;
            shadowOf(main.get()).receiveResult(open, Activity.RESULT_OK, result);
            TestBackend.await(() -> ORM.routes != null);
            assertEquals(today, ORM.DocDate);
            // The count must match the stub server's ResponseDeliveryRoutes rows whose Date_Data
            // is today.
            assertEquals(server.rows("ResponseDeliveryRoutes", "Date_Data", today).size(), ORM.routes.rows.size());
        }
    }
}
