package com.mirabex.mirabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.mirabex.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void signIn(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.email_sign_in_button).performClick();
    }

    @Test
    public void signingInOpensTheRoutesOfTheDay() throws Exception {
        try (ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup()) {
            signIn(login.get(), TestBackend.EMAIL, TestBackend.PASSWORD);
            TestBackend.await(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
            Intent next = shadowOf(login.get()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

            try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup()) {
                RecyclerView routes = main.get().findViewById(R.id.recyclerView);
                TestBackend.await(() -> routes.getAdapter() != null && routes.getAdapter().getItemCount() == 2);
                assertNotNull(ORM.getUser());
            }
        }
    }
}
