/*
 * Shows a paged list of Mobi_Comps from the shared CompStore and returns the one the user picks to
 * the caller. The direction id from the launching intent and the current search mask are handed to
 * the store. Each change of search or sort replaces the adapter's PagedList through loadComps.
 * Distance sorting is toggled from the menu and is on exactly when lastLocation is non-null;
 * onPrepareOptionsMenu picks the icon from that same field. A selection reported through
 * onCompSelected finishes the activity with RESULT_OK and the chosen id and name.
 */
package com.mirabex.mirabex.compslist;

import compsadapter.CompsAdapter;
import compsadapter.LocationEvent;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.comps2.CompStore;

import com.mirabex.al_classes.types.Mobi_Comps;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.baseActivity.BaseActivity;

import java.util.Objects;

import androidx.paging.PagedList;

public class CompsListActivity2
        extends BaseActivity
        implements
                SearchView.OnQueryTextListener,
                LocationEvent
{
    private final String logTag = CompsListActivity2.class.getSimpleName();

    private CompsAdapter compsAdapter;
    private RecyclerView recyclerView;
    private CompStore compsSource;
    /**
     * Direction id from EXTRA_COM_DIRECTION_ID, or -1 when the intent lacks it; it is passed to
     * the store with every mask.
     */
    private int direction;
    /**
     * Last known GPS fix used for distance ordering; null means distance sorting is off.
     */
    private Location lastLocation;

    private PagedList<Mobi_Comps> loadComps(String mask)
    {
        PagedList<Mobi_Comps> loader;
        // Each load first records the mask for the current direction in the store, then requests a
        // new paged list. Callers pass null on the first load and on sort toggles, and "" when
        // search is cleared.
        compsSource.addComp(mask, direction);

        loader = compsSource.findNearestComp(20, 10, lastLocation);

        return loader;
    }

    private void toggleSortByDistance()
    {
        // A second tap turns distance sorting off by dropping the location.
        if (lastLocation != null) {
            lastLocation = null;
        }
        else {
            // 0 is PackageManager.PERMISSION_GRANTED, and either the fine or the coarse permission
            // suffices. Without both, the method returns with nothing changed and no permission is
            // requested.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == 0
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == 0
            ) {
                // Only the GPS provider's cached fix is used; no new location is requested.
                lastLocation = ALApp.getLocationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER);

                // A missing fix is reported, but the list is still reloaded without distance
                // ordering and the icon stays in the unsorted state.
                if (lastLocation == null) Toast.makeText(this, R.string.location_not_avail, Toast.LENGTH_LONG).show();
            }
            else
                return;
        }

        // The old list is detached before the new one is built and attached.
        compsAdapter.setLoader(null);
        PagedList<Mobi_Comps> loader = loadComps(null);
        compsAdapter.setLoader(loader);

        // Makes onPrepareOptionsMenu run again so the sort icon matches lastLocation.
        invalidateOptionsMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Ant);
        setContentView(R.layout.activity_comps_list2);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_home);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        toolbar.setTitle(R.string.title_comps_list);

        direction = getIntent().getIntExtra("EXTRA_COM_DIRECTION_ID", -1);

        compsSource = ALApp.getInstance().getComponentHolder().getCompStore();
        // The store entry for this direction is removed before this screen's first load.
        compsSource.removeComp(direction);

        compsAdapter = new CompsAdapter(this);
        PagedList<Mobi_Comps> loader = loadComps(null);
        compsAdapter.setLoader(loader);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        // Stacking from the end fills the list from the bottom of the view upward when it is
        // shorter than the screen.
        manager.setStackFromEnd(true);

        recyclerView.setLayoutManager(manager); // set LayoutManager to RecyclerView
        recyclerView.setAdapter(compsAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.comps_list_menu, menu);


        MenuItem sortItem = menu.findItem(R.id.action_sort_by_distance);

        final MenuItem searchItem = menu.findItem(R.id.action_search);

        if (searchItem != null) {

            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

                public boolean onMenuItemActionExpand(MenuItem item) {

                    // The sort action is hidden while the search field is open.
                    sortItem.setVisible(false);

                    return true;
                }

                public boolean onMenuItemActionCollapse(MenuItem item) {

                    sortItem.setVisible(true);

                    // Collapsing the search view restores the sort item and reloads with an empty
                    // mask, dropping any submitted search.
                    invalidateOptionsMenu();
                    compsAdapter.setLoader(loadComps(""));
                    return true;
                }
            });

            final SearchView searchView = (SearchView) searchItem.getActionView();
            searchView.setOnQueryTextListener(this);
            searchView.setQueryHint(getString(R.string.hint_prods_search));

            final ImageView closeButton = searchView.findViewById(R.id.search_close_btn);

            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    EditText   et     = searchView.findViewById(R.id.search_src_text);
                    et.setText("");

                    // SearchView does not submit an empty query even with submit set, so the list
                    // is reloaded explicitly below with an empty mask.
                    searchView.setQuery("", true);

                    compsAdapter.setLoader(null);
                    compsAdapter.setLoader(loadComps(""));
                }
            });
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id) {

            case R.id.action_sort_by_distance:
                toggleSortByDistance();
                return true;

            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem sortItem = menu.findItem(R.id.action_sort_by_distance);

        if (lastLocation == null) sortItem.setIcon(R.drawable.ic_menu_sort_by_distance);
        else sortItem.setIcon(R.drawable.ic_menu_unsort_by_distance);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCompSelected(int compId, String compName)
    {
        // Result extras carry the chosen id and name back to the activity that started this one.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("EXTRA_COMP_ID", compId);
        resultIntent.putExtra("EXTRA_COMP_NAME", compName);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public boolean onQueryTextChange(String s)
    {
        // Typing only logs; the list changes only when a query is submitted.
        Log.d(logTag, s);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Returning true marks the submit as handled, so SearchView performs no default action for
        // it.
        compsAdapter.setLoader(loadComps(query));
        return true;
    }
}
