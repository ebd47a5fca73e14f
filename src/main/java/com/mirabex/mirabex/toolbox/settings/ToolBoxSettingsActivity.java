/*
 * Hosts a settings screen that reads a target id and a type from the launching intent. It sets up
 * the toolbar with a title and, for type 1 or 2, a subtitle. It then puts a
 * ToolboxSettingsFragment built from the same id and type into the container. The toolbar's up
 * arrow closes the activity.
 */
package com.mirabex.mirabex.toolbox.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mirabex.mirabex.R;

import app.toolbox2.ToolboxSettingsFragment;

public class ToolBoxSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_box_settings);

        Intent intent = getIntent();
        // Missing extras fall back to id 1 and type 0; type 0 matches neither case below, so no
        // subtitle is set.
        int id = intent.getIntExtra("EXTRA_TARGET", 1);
        int type = intent.getIntExtra("EXTRA_TYPE", 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is not null here because the toolbar was installed as the action bar
        // on the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_settings);

        // 1 - button panel, 2 - context menu
        switch (type){
            case 1:{
                getSupportActionBar().setSubtitle(R.string.subtitle_settings_context_buttons);
                break;
            }
            case 2:{
                    getSupportActionBar().setSubtitle(R.string.subtitle_settings_context_menu);
                break;
            }
        }

        ToolboxSettingsFragment fragment = ToolboxSettingsFragment.newInstance(id, type);
        // replace removes whatever fragment is already in the container, so running onCreate again
        // leaves a single fragment rather than a stack.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)  {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
