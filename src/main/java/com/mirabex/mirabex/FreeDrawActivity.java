/*
 * Shows a drawing view full screen; the menu either clears it or saves it as a file, and only a
 * successful save sets RESULT_OK and closes the screen.
 */
package com.mirabex.mirabex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.preference.PreferenceManager;

import com.mirabex.mirabex.tasks.executing.single.fragments.sign.MyView;

import java.io.File;
import java.io.FileOutputStream;

import app.common.AppLogger;
import app.files.AppPaths;

/**
 * Signature pad for a sign task of TaskExecActivity. Save writes the drawing as a JPEG named by the
 * extra "new_image_name" into the images folder and returns RESULT_OK; back returns
 * RESULT_CANCELED.
 */
public class FreeDrawActivity extends Activity {
    private static final String TAG = "FreeDrawActivity";

    private MyView signView;
    private String imageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once at creation; saveSign uses it as the file name inside the images folder.
        imageName = getIntent().getStringExtra("new_image_name");
        // Inflated without a parent, so the layout's root itself must be a MyView for this cast.
        signView = (MyView) getLayoutInflater().inflate(R.layout.fragment_task_sign, null, false);
        signView.setBackgroundColor(Color.WHITE);
        setContentView(signView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource supplies the clear item; the save item is added in code with the
        // R.id.save id handled below.
        getMenuInflater().inflate(R.menu.task_siqn, menu);
        menu.add(Menu.NONE, R.id.save, Menu.NONE, R.string.save);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_clear) {
            signView.clear();
            return true;
        }
        if (item.getItemId() == R.id.save) {
            // On a failed save no result is set and the screen stays open, so the user can try
            // again.
            if (saveSign()) {
                setResult(RESULT_OK);
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private boolean saveSign() {
        // The folder comes from the IMAGES_PATH preference, falling back to
        // AppPaths.DEFAULT_IMAGES_PATH.
        File dir = new File(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("IMAGES_PATH", AppPaths.DEFAULT_IMAGES_PATH));
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // The drawing cache holds the view's current pixels; it is turned off in finally so the
        // next save captures fresh strokes.
        signView.setDrawingCacheEnabled(true);
        try (FileOutputStream stream = new FileOutputStream(new File(dir, imageName))) {
            Bitmap bitmap = signView.getDrawingCache();
            // Quality 10 on the 0 to 100 scale gives a small, heavily compressed file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 10, stream);
            return true;
        } catch (Exception e) {
            AppLogger.logError(TAG, e);
            return false;
        } finally {
            signView.setDrawingCacheEnabled(false);
        }
    }
}
