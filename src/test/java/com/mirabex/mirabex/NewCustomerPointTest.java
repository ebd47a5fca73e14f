/*
 * Robolectric tests of the new customer point form (AddCompActivity), each run with a stub server
 * started and a user signed in before the test. The first test fakes three GPS fixes, fills the
 * form, saves it and waits until the server's Comps table has the point with the third fix's
 * coordinates. The second test leaves the form incomplete and checks which fields show errors
 * while the screen stays open. The third test takes a photo on the photos tab, then checks that
 * the server's CompPhotos row carries the Comp_Id the server gave the new point. In every test,
 * sending waits on StopSession, either through networkUp or through awaitSent.
 */
package com.mirabex.mirabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.mirabex.mirabex.addcomp.AddCompActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** A new customer point (AddCompActivity as MainActivity starts it on handler message 15). */
@RunWith(RobolectricTestRunner.class)
public class NewCustomerPointTest {
    /**
     * Started in setUp and stopped in tearDown; its rows and images are what the tests check.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Signing in comes after the server start, because it talks to that server.
        StopSession.signIn(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * No extras: the form opens empty, for a new point.
     */
    static ActivityController<AddCompActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCompActivity.class);
        return Robolectric.buildActivity(AddCompActivity.class, intent).setup();
    }

    /**
     * The id must name an EditText, or the cast fails.
     */
    private static void type(AddCompActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void aFilledFormIsSavedAndPostedToTheServer() throws Exception {
        try (ActivityController<AddCompActivity> c = open()) {
            AddCompActivity a = c.get();
            // The form asks the phone's GPS and takes the third fix it gets (the first two are skipped).
            TextView location = a.findViewById(R.id.etLocation);
            // Before any fix arrives, the location field shows the in-progress text.
            assertEquals(a.getString(R.string.location_in_progress), location.getText().toString());
            // Only the third fix is kept, so the expected coordinates below are 56.9603 and
            // 24.1103; the first two fixes must not leak into the saved point.
            TestBackend.gpsFix(1, 56.9601, 24.1101);
            TestBackend.gpsFix(2, 56.9602, 24.1102);
            TestBackend.gpsFix(3, 56.9603, 24.1103);
            assertEquals(a.getString(R.string.location_received), location.getText().toString());
            type(a, R.id.etName, "Shop Seven");
            type(a, R.id.etAddress, "Lacplesa iela 7, Riga");
            type(a, R.id.etUnloadTime, "00:20");
            type(a, R.id.etContactPerson, "Olga");
            type(a, R.id.etPhone, "+37120000007");
            type(a, R.id.etAdditionalInfo, "Back door");
            // A complete form is saved and the screen finishes, which is what isFinishing
            // confirms.
            a.findViewById(R.id.fab_apply).performClick();
            assertTrue(a.isFinishing());

            // The point is stored first; sending it starts once the network is up.
            StopSession.networkUp();
            TestBackend.await(() -> !server.rows("Comps", "Comp_Name", "Shop Seven").isEmpty());
            JsonObject comp = server.rows("Comps", "Comp_Name", "Shop Seven").get(0);
            assertEquals("Lacplesa iela 7, Riga", comp.get("Address").getAsString());
            assertEquals("00:20", comp.get("Unload_Time").getAsString());
            assertEquals("Olga", comp.get("Contact_Person").getAsString());
            assertEquals("+37120000007", comp.get("Phone").getAsString());
            assertEquals("Back door", comp.get("Additional_Info").getAsString());
            // A 1e-9 tolerance shows the coordinate must be the third fix exactly, not a close
            // neighbour.
            assertEquals(56.9603, comp.get("lat").getAsDouble(), 1e-9);
            assertEquals(24.1103, comp.get("lng").getAsDouble(), 1e-9);
        }
    }

    /**
     * A form without name, without address (no location) and with only the start of the break is
     * not saved: the three fields show their errors and the screen stays.
     */
    @Test
    public void anIncompleteFormIsRefusedWithItsErrors() throws Exception {
        try (ActivityController<AddCompActivity> c = open()) {
            AddCompActivity a = c.get();
            // The click opens a time picker; idling the main looper lets the fragment transaction
            // that shows it run.
            a.findViewById(R.id.etBreakTimeStart).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            androidx.fragment.app.Fragment info = null;
            // The picker lives in the child fragment manager of AddCompInfoFragment, so that
            // fragment is found first; if several match, the last one wins.
            for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments())
                if (f instanceof app.addcomp.AddCompInfoFragment) info = f;
            androidx.fragment.app.DialogFragment picker = (androidx.fragment.app.DialogFragment)
                    info.getChildFragmentManager().findFragmentByTag("picker");
            // Pressing OK without moving the dial fills the start time with 00:00, as the next
            // assertion checks.
            picker.getDialog().findViewById(com.google.android.material.R.id.material_timepicker_ok_button).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("00:00", ((EditText) a.findViewById(R.id.etBreakTimeStart)).getText().toString());

            a.findViewById(R.id.fab_apply).performClick();
            // Idling lets the validation's effects reach the views before they are checked.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The screen stays open: nothing is saved while any field is in error.
            assertFalse(a.isFinishing());
            assertNotNull(((TextInputLayout) a.findViewById(R.id.layoutName)).getError());
            assertNotNull(((TextInputLayout) a.findViewById(R.id.layoutAddress)).getError());
            // A break with a start but no end flags only the end field; the start, being filled,
            // has no error.
            assertNotNull(((TextInputLayout) a.findViewById(R.id.layoutBreakTimeEnd)).getError());
            assertNull(((TextInputLayout) a.findViewById(R.id.layoutBreakTimeStart)).getError());
        }
    }

    /** A photo taken on the photos tab goes up after the point, filed under the id the server gave the point. */
    @Test
    public void aPhotoOfTheNewPointIsFiledUnderItsNewId() throws Exception {
        try (ActivityController<AddCompActivity> c = open()) {
            AddCompActivity a = c.get();
            ((androidx.viewpager.widget.ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(1);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            shadowOf(a).clickMenuItem(R.id.action_take_photo);
            // takePicture returns the photo's file name, which keys both the uploaded image and
            // its CompPhotos row.
            String name = StopPhotosTest.takePicture(a);

            // Only a name and an address are filled, and that is enough for the form to save.
            type(a, R.id.etName, "Shop Eight");
            type(a, R.id.etAddress, "Miera iela 8, Riga");
            a.findViewById(R.id.fab_apply).performClick();
            assertTrue(a.isFinishing());

            // All three must hold: the point row, the uploaded image and the photo's row.
            StopSession.awaitSent(() -> !server.rows("Comps", "Comp_Name", "Shop Eight").isEmpty()
                    && server.hasImage(name) && !server.rows("CompPhotos", "Photo_Name", name).isEmpty());
            // The photo row's Comp_Id must equal the id the server gave the point, not any id the
            // device used before sending.
            assertEquals(server.rows("Comps", "Comp_Name", "Shop Eight").get(0).get("Comp_Id").getAsInt(),
                    server.rows("CompPhotos", "Photo_Name", name).get(0).get("Comp_Id").getAsInt());
        }
    }
}
