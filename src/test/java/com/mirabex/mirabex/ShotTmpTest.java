package com.mirabex.mirabex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShotTmpTest {
    static void shot(android.app.Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos); }
    }

    @Test
    public void shots() throws Exception {
        stubserver.StubServer server = TestBackend.start();
        try (ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup()) {
            ((EditText) login.get().findViewById(R.id.email)).setText(TestBackend.EMAIL);
            ((EditText) login.get().findViewById(R.id.password)).setText(TestBackend.PASSWORD);
            login.get().findViewById(R.id.email_sign_in_button).performClick();
            TestBackend.await(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
            Intent next = shadowOf(login.get()).getNextStartedActivity();
            try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup()) {
                RecyclerView routes = main.get().findViewById(R.id.recyclerView);
                TestBackend.await(() -> routes.getAdapter() != null && routes.getAdapter().getItemCount() == 2);
                Thread.sleep(500); TestBackend.await(() -> true);
                shot(main.get(), "main");
                routes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.header).performClick();
                TestBackend.await(() -> true);
                Thread.sleep(1500); TestBackend.await(() -> true);
                shot(main.get(), "main_selected");
                System.out.println("DBG pos=" + ORM.CurrentRoutePosition + " comps=" + (ORM.route_comps == null ? null : ORM.route_comps.rows.size()) + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
                main.get().forwardPressed();
                Thread.sleep(1500); TestBackend.await(() -> true);
                shot(main.get(), "details");
            }
        }
        server.stop();
    }
}
