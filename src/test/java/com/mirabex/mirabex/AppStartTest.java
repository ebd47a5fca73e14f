/*
 * A Robolectric test that brings LoginActivity through its start-up lifecycle on a 360 by 640 dp
 * xhdpi screen and checks the app name label. It then renders the window's decor view into a
 * bitmap and writes that bitmap as a PNG.
 */
package com.mirabex.mirabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.mirabex.mirabex.login.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the app starts in its host as Android starts it, and its sign-in
 * screen is drawn into target/screenshots/login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void startsOnTheSignInScreen() throws Exception {
        // setup() runs create, start, resume and makes the activity visible, so its views are
        // measured and laid out before they are read. The try block closes the controller.
        try (ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup()) {
            LoginActivity activity = controller.get();
            assertEquals("MIRABEX", ((TextView) activity.findViewById(R.id.app_name)).getText().toString());
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; at xhdpi, 360 by 640 dp is 720 by
            // 1280 pixels. NATIVE graphics mode makes draw() produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screenshots/login.png");
            // mkdirs creates target/screenshots when it is absent. Its result is not checked,
            // because an existing folder is fine.
            out.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(out)) {
                // PNG is lossless, so the quality of 100 has no effect. compress returns false
                // when writing fails, which fails the test.
                assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos));
            }
        }
    }
}
