/*
 * Robolectric tests of a stop's photos: setUp starts the stub server, opens route 101 through
 * StopSession and registers a camera so the capture intent resolves. Each test opens
 * PhotosActivity with open, clicks the add-photo menu item and plays the camera's part with
 * takePicture. StopSession.awaitSent then keeps meeting the network constraints of queued work
 * until the server holds both the image and its CompPhotos row. StopTasksTest reuses addCamera and
 * takePicture for photo tasks.
 */
package com.mirabex.mirabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.preference.PreferenceManager;

import com.mirabex.mirabex.photos.PhotosActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.files.AppPaths;
import stubserver.StubServer;

/** The photos of a route stop (PhotosActivity as RouteDetailFragment starts it). */
@RunWith(RobolectricTestRunner.class)
public class StopPhotosTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        StopSession.openRoute(server, 101);
        addCamera();
    }

    /** A camera app on the device. */
    static void addCamera() {
        // Registers a resolver, so queries for ACTION_IMAGE_CAPTURE find one activity.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The extras RouteDetailFragment.openPhotos puts. */
    static ActivityController<PhotosActivity> open(int compId, String compName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotosActivity.class);
        intent.putExtra("EXTRA_COMP_ID", compId);
        intent.putExtra("EXTRA_COMP_NAME", compName);
        // DataArea_Id comes from the user StopSession signed in, so open needs setUp's sign-in
        // first.
        intent.putExtra("EXTRA_DATA_AREA_ID", ORM.getUser().DataArea_Id);
        return Robolectric.buildActivity(PhotosActivity.class, intent).setup();
    }

    /** The camera's part: writes a picture into the file it was asked for; returns its name. */
    static String takePicture(Activity activity) throws Exception {
        // The screen must have started the capture just before; if it started nothing, the next
        // line throws on the null intent.
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        String name = out.getLastPathSegment();
        // Writes into the folder in the IMAGES_PATH pref, which StopSession.signIn sets, under the
        // name the screen chose in the output Uri.
        File dir = new File(PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("IMAGES_PATH", AppPaths.DEFAULT_IMAGES_PATH));
        try (FileOutputStream fos = new FileOutputStream(new File(dir, name))) {
            // Four fixed bytes are enough, since only the upload of the file is checked.
            fos.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // RESULT_OK with no data intent: the screen has to find the picture by the file name it
        // chose itself.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        return name;
    }

    @Test
    public void aPhotoTakenIsQueuedAndUploadedToTheImageStore() throws Exception {
        try (ActivityController<PhotosActivity> c = open(1, "Corner Shop")) {
            shadowOf(c.get()).clickMenuItem(R.id.menu_add_photo);
            String name = takePicture(c.get());

            StopSession.awaitSent(() -> server.hasImage(name)
                    && !server.rows("CompPhotos", "Comp_Id", "1", "Photo_Name", name).isEmpty());
            // Once uploaded, the photo is no longer among the unsent images the photo DAO loads.
            assertTrue(ALApp.getInstance().getComponentHolder().getPhotoDao(c.get()).loadUnsentImages(true).stream().noneMatch(p -> p.filename.equals(name)));
        }
    }

    /**
     * Two photos, sent together, are two photos of the customer; the one deleted after its upload
     * is deleted from the image store and from the customer's photos, the other stays.
     */
    @Test
    public void anUploadedPhotoDeletedLeavesTheServer() throws Exception {
        try (ActivityController<PhotosActivity> c = open(2, "Bakery Two")) {
            shadowOf(c.get()).clickMenuItem(R.id.menu_add_photo);
            String name = takePicture(c.get());
            shadowOf(c.get()).clickMenuItem(R.id.menu_add_photo);
            String other = takePicture(c.get());
            StopSession.awaitSent(() -> !server.rows("CompPhotos", "Comp_Id", "2", "Photo_Name", name).isEmpty()
                    && !server.rows("CompPhotos", "Comp_Id", "2", "Photo_Name", other).isEmpty());

            androidx.recyclerview.widget.RecyclerView thumbnails = c.get().findViewById(R.id.thumbnails);
            // Measuring and laying out by hand makes the RecyclerView bind its rows, so position 0
            // has a view holder.
            thumbnails.measure(0, 0);
            thumbnails.layout(0, 0, 2000, 400);
            // The test expects row 0 to show the first photo taken, the one that must leave the
            // server.
            thumbnails.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.buttonDelete).performClick();
            ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                    .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

            // The deletion has to reach both the image store and the CompPhotos table, while the
            // other photo's row and image stay.
            StopSession.awaitSent(() -> !server.hasImage(name)
                    && server.rows("CompPhotos", "Comp_Id", "2", "Photo_Name", name).isEmpty());
            assertEquals(1, server.rows("CompPhotos", "Comp_Id", "2").size());
            assertTrue(server.hasImage(other));
        }
    }
}
