package com.mirabex.mirabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.mirabex.mirabex.login.LoginActivity;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The steps before the order, debt and product screens, taken as the user takes them: the sample
 * account signs in on the sign-in screen, and the routes screen it opens loads the day and the
 * screen metadata.
 */
final class SalesSession {
    private SalesSession() {
    }

    /** Signs in and returns the routes screen, with the field metadata of the order lines loaded. */
    static ActivityController<MainActivity> signIn() throws Exception {
        Intent next;
        try (ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup()) {
            ((EditText) login.get().findViewById(R.id.email)).setText(TestBackend.EMAIL);
            ((EditText) login.get().findViewById(R.id.password)).setText(TestBackend.PASSWORD);
            login.get().findViewById(R.id.email_sign_in_button).performClick();
            TestBackend.await(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
            next = shadowOf(login.get()).getNextStartedActivity();
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        TestBackend.await(() -> AL.getMDCache().containsKey("10802") && AL.getMDCache().containsKey("10808"));
        return main;
    }

    /**
     * Runs the queued work of that unique name (a chain too) as the system runs it once the
     * phone is online: the network constraint of each waiting request is met, until all have ended.
     */
    static List<WorkInfo> runUniqueWork(String uniqueName) throws InterruptedException {
        return runWork(wm -> wm.getWorkInfosForUniqueWork(uniqueName).get(), uniqueName);
    }

    /** The same for the requests of one worker class (work enqueued without a unique name). */
    static List<WorkInfo> runWork(Class<?> workerClass) throws InterruptedException {
        return runWork(wm -> wm.getWorkInfosByTag(workerClass.getName()).get(), workerClass.getSimpleName());
    }

    interface WorkQuery {
        List<WorkInfo> get(WorkManager wm) throws Exception;
    }

    private static List<WorkInfo> runWork(WorkQuery query, String what) throws InterruptedException {
        WorkManager wm = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(RuntimeEnvironment.getApplication());
        List<WorkInfo>[] last = new List[1];
        try {
            TestBackend.await(() -> {
                try {
                    last[0] = query.get(wm);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                if (last[0].isEmpty()) return false;
                boolean done = true;
                for (WorkInfo i : last[0]) {
                    if (i.getState() == WorkInfo.State.ENQUEUED) driver.setAllConstraintsMet(i.getId());
                    if (!i.getState().isFinished()) done = false;
                }
                return done;
            });
        } catch (AssertionError e) {
            throw new AssertionError("work " + what + ": " + last[0], e);
        }
        return last[0];
    }

    /** The activity the screen started last, checked to be of that class. */
    static Intent started(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to be started, was " + intent);
        }
        return intent;
    }

    static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        if (v == null) throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        v.performClick();
    }
}
