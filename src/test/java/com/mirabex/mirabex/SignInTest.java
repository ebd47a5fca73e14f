/*
 * Robolectric tests of the sign-in screen and the main screen it opens, each run against a
 * StubServer that setUp starts and tearDown stops. Most tests go through signInToMain, which types
 * the account into LoginActivity, clicks sign-in, waits for the activity it starts and builds
 * MainActivity from that intent. Results are read from shared statics: ALApp prefs, ORM's user and
 * routes, AL's metadata cache, the WorkManager queue and the rows the server stored. The offline
 * and restart tests stop the server partway, so a later sign-in can succeed only from state saved
 * on the device; tearDown still calls stop again.
 */
package com.mirabex.mirabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.mirabex.mirabex.baseActivity.BaseActivity;
import com.mirabex.mirabex.login.LoginActivity;
import com.mirabex.mirabex.services.ALTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Some tests stop it early so that later steps run with no server.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Only fills the two fields and clicks, then returns; the outcome (a started activity or a
     * dialog) arrives later, so callers wait on it with TestBackend.await.
     */
    private static void signIn(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.email_sign_in_button).performClick();
    }

    /** Signs in with the stand-in's account and opens the MainActivity that sign-in starts. */
    static ActivityController<MainActivity> signInToMain() throws Exception {
        // Returning inside the block closes the login controller only after MainActivity has been
        // built from its intent; closing the returned controller is left to the caller.
        try (ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup()) {
            signIn(login.get(), TestBackend.EMAIL, TestBackend.PASSWORD);
            // Peeking leaves the intent queued, so getNextStartedActivity on the next line can
            // still take it.
            TestBackend.await(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
            Intent next = shadowOf(login.get()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            // An online sign-in marks the intent with EXTRA_LOGGED; the offline and restart tests
            // below check EXTRA_STATE_LOADED instead.
            assertTrue(next.getBooleanExtra("EXTRA_LOGGED", false));
            return Robolectric.buildActivity(MainActivity.class, next).setup();
        }
    }

    @Test
    public void signingInOpensTheRoutesOfTheDay() throws Exception {
        try (ActivityController<MainActivity> main = signInToMain()) {
            RecyclerView routes = main.get().findViewById(R.id.recyclerView);
            // The adapter may still be null when the screen opens, hence the null check; two rows
            // is the same count of routes the offline tests later find in ORM.routes.
            TestBackend.await(() -> routes.getAdapter() != null && routes.getAdapter().getItemCount() == 2);
            // The signed-in email is kept in the app prefs under spEmail.
            assertEquals(TestBackend.EMAIL, ALApp.getPrefs().getString("spEmail", null));
            // the device state is queued for its periodic upload
            assertFalse(ALApp.getInstance().getComponentHolder().getGadgetStateDao().getPending().isEmpty());
            assertFalse(androidx.work.WorkManager.getInstance(RuntimeEnvironment.getApplication())
                    .getWorkInfosForUniqueWork("SendGadgetStateWorker").get().isEmpty());
        }
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndStays() throws Exception {
        try (ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup()) {
            signIn(login.get(), TestBackend.EMAIL, "wrong");
            // The refusal comes back asynchronously, so the test waits for any dialog and only
            // then reads its message.
            TestBackend.await(() -> ShadowDialog.getLatestDialog() != null);
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals("Wrong e-mail or password", message.getText().toString());
            // No activity started and no user set in ORM: the screen stays as it was.
            assertNull(shadowOf(login.get()).getNextStartedActivity());
            assertNull(ORM.getUser());
        }
    }

    @Test
    public void anEmptyEmailIsRefused() throws Exception {
        try (ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup()) {
            signIn(login.get(), "", TestBackend.PASSWORD);
            TextInputLayout layout = login.get().findViewById(R.id.layoutEmail);
            // No await comes before this check, so the empty field must be refused within the
            // click itself, with the progress view never shown.
            assertEquals(login.get().getString(R.string.error_field_required), layout.getError().toString());
            assertEquals(android.view.View.GONE, login.get().findViewById(R.id.login_progress).getVisibility());
        }
    }

    @Test
    public void logOffReturnsToSignInAndTheSameAccountSignsInAgainOffline() throws Exception {
        try (ActivityController<MainActivity> main = signInToMain()) {
            RecyclerView routes = main.get().findViewById(R.id.recyclerView);
            // Waiting for metadata 10105 as well lets the main screen's loading end before the
            // log-off.
            TestBackend.await(() -> routes.getAdapter() != null && routes.getAdapter().getItemCount() == 2
                    && AL.getMDCache().containsKey("10105"));
            shadowOf(main.get()).clickMenuItem(R.id.action_logoff);
            Intent back = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
            assertTrue(ALApp.getPrefs().getBoolean("USER_LOGOFF", false));

            // With the server down, the next sign-in can only be matched against what the device
            // saved.
            server.stop();
            try (ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, back).setup()) {
                Thread.sleep(300); // the saved state is read in the background
                // The progress view is hidden once that read ends; the test types only after that.
                TestBackend.await(() -> login.get().findViewById(R.id.login_progress).getVisibility() == android.view.View.GONE);
                signIn(login.get(), TestBackend.EMAIL, TestBackend.PASSWORD);
                TestBackend.await(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
                Intent again = shadowOf(login.get()).getNextStartedActivity();
                // The routes screen gets the saved state, and the two routes come back from it
                // into ORM.routes.
                assertTrue(again.getBooleanExtra("EXTRA_STATE_LOADED", false));
                assertEquals(2, ORM.routes.rows.size());
            }
        }
    }

    @Test
    public void theStateSavedByTheMainScreenSignsInAutomaticallyOnTheNextStart() throws Exception {
        try (ActivityController<MainActivity> main = signInToMain()) {
            RecyclerView routes = main.get().findViewById(R.id.recyclerView);
            TestBackend.await(() -> routes.getAdapter() != null && routes.getAdapter().getItemCount() == 2
                    && AL.getMDCache().containsKey("10105"));
            // Pausing and stopping runs the main screen's lifecycle before it closes, the point at
            // which its state is saved.
            main.pause().stop();
        }
        server.stop();
        // Clearing the in-memory user and routes means the two routes found below can come only
        // from the saved state.
        ORM.setUser(null);
        ORM.clearRoutes();
        // Nothing is typed here: the screen has to move on by itself.
        try (ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup()) {
            TestBackend.await(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
            Intent next = shadowOf(login.get()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("EXTRA_STATE_LOADED", false));
            assertEquals(2, ORM.routes.rows.size());
        }
    }

    /** An account tracked by phone: the tracker the main screen starts sends the phone's GPS fixes to the server. */
    @Test
    public void theTrackerSendsTheGpsFixesToTheServer() throws Exception {
        // points go as they come (the send frequency setting: 1 s)
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("sync_frequency", "1").commit();
        try (ActivityController<MainActivity> main = signInToMain()) {
            // the account tracks by phone (Use_Traking_Id 2): the tracker is started
            Intent start;
            // Takes started-service intents one at a time, skipping any other service the main
            // screen started, until the ALTracker one; null means the queue ran out.
            do start = shadowOf(main.get()).getNextStartedService();
            while (start != null && !start.getComponent().getClassName().equals(ALTracker.class.getName()));
            assertNotNull("tracker started", start);
            // Robolectric records started services without running them, so the tracker is built
            // from the captured intent and given a single start command.
            ServiceController<ALTracker> tracker = Robolectric.buildService(ALTracker.class, start).create().startCommand(0, 1);
            try {
                TestBackend.gpsFix(1, 56.9500, 24.1000);
                TestBackend.gpsFix(2, 56.9510, 24.1000); // 111 m on
                // Both fixes reach the server's GadgetData table, and the second row holds the
                // second fix's latitude, 56.951.
                TestBackend.await(() -> server.rows("GadgetData").size() == 2);
                assertEquals(56.951, server.rows("GadgetData").get(1).get("lat").getAsDouble(), 1e-9);
            } finally {
                // In a finally block, so the service is destroyed even when an assertion fails.
                tracker.destroy();
            }
        }
    }

    @Test
    public void aLanguageChosenOnTheSignInScreenIsKeptForTheApp() throws Exception {
        try (ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup()) {
            android.widget.AutoCompleteTextView languages = login.get().findViewById(R.id.spinner_locale);
            // Position of "uk" in the locale values array, used as the dropdown row to select.
            int uk = java.util.Arrays.asList(login.get().getResources().getStringArray(R.array.entry_locales_values)).indexOf("uk");
            // a tap on the field opens its list
            long t = android.os.SystemClock.uptimeMillis();
            // A down and an up event at (10, 10), 50 ms apart, make the tap; setListSelection
            // works only while the popup is showing.
            languages.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
            languages.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
            TestBackend.await(languages::isPopupShowing);
            languages.setListSelection(uk);
            // Picks the selected row as a tap on it would, which stores the choice under
            // prefs_key_locale.
            languages.performCompletion();
            TestBackend.await(() -> true);
            assertEquals("uk", ALApp.getPrefs().getString("prefs_key_locale", null));
            // the screen, made again in that language, shows the pick and its texts
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            TestBackend.await(() -> "Увійти".equals(((TextView) login.get().findViewById(R.id.email_sign_in_button)).getText().toString()));
            java.util.Locale picked = new java.util.Locale("uk");
            // The expected text is the language's own name as Locale gives it, so the test does
            // not spell it out.
            assertEquals(picked.getDisplayLanguage(picked),
                    ((TextView) login.get().findViewById(R.id.spinner_locale)).getText().toString());
            signIn(login.get(), TestBackend.EMAIL, TestBackend.PASSWORD);
            TestBackend.await(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
            try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                    shadowOf(login.get()).getNextStartedActivity()).setup()) {
                // The language carries over to the next screen: its action bar title is in that
                // language too.
                assertEquals("Маршрути", main.get().getSupportActionBar().getTitle().toString());
            }
        }
    }

    @Test
    public void thePinIsAskedAfterInactivityAndWrongPinsEndTheScreen() throws Exception {
        try (ActivityController<MainActivity> main = signInToMain()) {
            ORM.getUser().Mobile_Pin = 1234;
            // A last-activity time of 0 makes the pause since then as long as it can be, so the
            // next screen asks for the PIN when it opens.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putLong(BaseActivity.PREF_KEY_LAST_ACTIVITY_TIME, 0).commit();
            try (ActivityController<DatePickerActivity> screen = Robolectric.buildActivity(DatePickerActivity.class).setup()) {
                // Runs DEFAULT_PIN_MAX_RETRY + 1 times; with 3 retries, four wrong PINs are tried.
                // The screen must stay open before each try and be finishing only after the last.
                for (int attempt = 0; attempt <= BaseActivity.DEFAULT_PIN_MAX_RETRY; attempt++) {
                    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                    assertNotNull(dialog);
                    assertFalse(screen.get().isFinishing());
                    ((EditText) dialog.findViewById(R.id.pin_edit)).setText("1111");
                    // 1111 differs from the 1234 set above, so each try is wrong.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    TestBackend.await(() -> true);
                }
                assertTrue(screen.get().isFinishing());
            }
        }
    }
}
