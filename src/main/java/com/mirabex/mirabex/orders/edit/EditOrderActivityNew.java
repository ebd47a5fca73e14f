/*
 * Screen for editing one order. An EditOrderViewModel holds the order state across recreation, and
 * the activity wires its LiveData to the toolbar subtitle, save button, tabs and menu. On first
 * creation it loads state from intent extras and saved product filters, then builds a pager with a
 * header page, an optional products page, a totals page and an optional debts page. Moving to any
 * page after the first runs validateSelection, and a failed check sends the user back. The
 * activity also listens for GPS fixes, passes them to the view model, and keeps updates registered
 * only while resumed and while autoLocate is set.
 */
package com.mirabex.mirabex.orders.edit;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.NameValuePair;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.baseActivity.BaseActivity;
import com.mirabex.mirabex.print.PrintDocumentActivity;
import com.mirabex.mirabex.utils.FAB_Float_on_Scroll;
import com.mirabex.mirabex.utils.MoskLocationException;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import model.Customer;

import app.common.AppLogger;

import app.orders.EditOrderViewModel;
import app.orders.HeaderFragment;
import app.orders.OrderDebtsFragment;
import app.orders.OrderTotalsFragment;
import app.orders.ProductFilters;
import app.orders.ProductsFragment;

import printing.OrderTemplate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EditOrderActivityNew extends BaseActivity implements LocationListener {

    /**
     * Taken from the application when the activity object is constructed, before onCreate runs.
     */
    LocationManager locationManager = ALApp.getLocationManager();

    ViewPager viewPager;
    CircularProgressIndicator progressBar;
    FloatingActionButton saveFab;

    private EditOrderViewModel viewModel;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_order_new);

        initToolbar();

        viewModel = new ViewModelProvider(this).get(EditOrderViewModel.class);

        // The flag keeps a recreated activity, for example after rotation, from reloading over the
        // state the view model already holds. A missing company extra becomes -1.
        if (!viewModel.initialized) {
            ProductFilters savedFilter = ProductFilters.load(this);
            int compId = getIntent().getIntExtra("EXTRA_COMP_ID", -1);
            String orderId = getIntent().getStringExtra("EXTRA_ORDER_ID");
            String source = getIntent().getStringExtra("EXTRA_SOURCE");

            viewModel.loadState(savedFilter, compId, orderId, source);
        }

        viewPager = findViewById(R.id.viewPager);

        progressBar = findViewById(R.id.progressBar);
        saveFab = findViewById(R.id.fab_save);

        saveFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast appears only when saveOrder returns true; on failure nothing is shown
                // here.
                if (viewModel.saveOrder(EditOrderActivityNew.this)) {
                    Toast.makeText(EditOrderActivityNew.this, R.string.message_order_saved, Toast.LENGTH_LONG).show();
                }
            }
        });

        setupViewPager();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.new_order);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_home);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_order, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
                // Unlike the floating button, the menu's save ignores the result and shows no
                // toast.
                viewModel.saveOrder(this);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.confirm:
                new MaterialAlertDialogBuilder(this)
                        .setMessage(R.string.prompt_confirm_order)
                        .setTitle(R.string.title_confirmation)
                        .setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Confirmation uses the application context, and the screen closes
                                // only if confirmOrder succeeds.
                                if (viewModel.confirmOrder(getApplicationContext()))
                                    finish();
                            }
                        })
                        .setNegativeButton(R.string.dlg_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .show();

                break;
            case R.id.delete:
                showDeleteDialog();
                break;
            case R.id.print:
                printDocument();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void showDeleteDialog() {
        new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_MaterialComponents_Dialog_Alert)
                .setTitle(R.string.title_confirmation)
                .setMessage(R.string.prompt_delete_order)
                .setPositiveButton(R.string.dlg_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // On failure the screen stays open and an indefinite snackbar on the pager
                        // reports it; its cancel action only dismisses it.
                        if (viewModel.deleteOrder()) {
                            finish();
                        } else {
                            Snackbar snackbar = Snackbar.make(viewPager, R.string.error_cant_delete_order, Snackbar.LENGTH_INDEFINITE);
                            snackbar.setAction(R.string.dlg_cancel, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    snackbar.dismiss();
                                }
                            });
                            snackbar.show();
                        }
                    }
                })
                .setNegativeButton(R.string.dlg_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        // Leaving with unsaved changes asks whether to save first; otherwise the screen closes at
        // once.
        if (viewModel.isDirty()) {
            showSaveDialog();
        } else {
            finish();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // A null closeRequested counts as true, so the menu is enabled before any value is posted.
        // When it is false, every item is disabled, matching the locked tabs in updateLoading.
        boolean closeRequested = viewModel.getCloseRequested().getValue() == null ? true : viewModel.getCloseRequested().getValue();

        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setEnabled(closeRequested);
        }

        MenuItem confirm = menu.findItem(R.id.confirm);
        // Confirm and delete are shown only on the first page. While no index has been posted,
        // they keep their visibility from the menu resource.
        if (confirm != null && viewModel.getSelectedIndex() != null && viewModel.getSelectedIndex().getValue() != null)
            confirm.setVisible(viewModel.getSelectedIndex().getValue() == 0);

        MenuItem delete = menu.findItem(R.id.delete);
        if (delete != null && viewModel.getSelectedIndex() != null && viewModel.getSelectedIndex().getValue() != null)
            delete.setVisible(viewModel.getSelectedIndex().getValue() == 0);


        MenuItem print = menu.findItem(R.id.print);
        if (print != null) {
            // Print is hidden while there are unsaved changes and disabled when no print template
            // is set.
            print.setVisible(!viewModel.isDirty());
            print.setEnabled(!TextUtils.isEmpty(ORM.getPrintFormTemplate()));
        }

        return super.onPrepareOptionsMenu(menu);
    }

    private void showSaveDialog() {
        new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_MaterialComponents_Dialog_Alert)
                .setTitle(R.string.title_confirmation)
                .setMessage(R.string.question_save_order)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // If saving fails, the screen stays open so the user can correct the
                        // order.
                        if (viewModel.saveOrder(EditOrderActivityNew.this))
                            finish();
                    }
                })
                .setNegativeButton(R.string.dlg_exit_without_save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .show();
    }

    private void disableTabs() {
        TabLayout tabs = findViewById(R.id.tabLayout);
        // Takes the TabLayout's first child to be the strip of tab views. The loop starts at 1, so
        // the first tab stays clickable while the rest are locked.
        LinearLayout tabStrip = ((LinearLayout) tabs.getChildAt(0));
        tabStrip.setEnabled(false);
        for (int i = 1; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setClickable(false);
        }
    }

    private void enableTabs() {
        TabLayout tabs = findViewById(R.id.tabLayout);
        LinearLayout tabStrip = ((LinearLayout) tabs.getChildAt(0));
        tabStrip.setEnabled(true);
        for (int i = 1; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setClickable(true);
        }
    }

    private void setupViewPager() {

        // The page set is fixed here from hasOrderDetails and hasDebts, and later indexes shift
        // with it. For example, without order details the totals page is at index 1 and debts, if
        // present, at index 2.
        OrderPagerAdapter adapter = new OrderPagerAdapter(getSupportFragmentManager(), viewModel.hasOrderDetails(), viewModel.hasDebts());
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabIndex = tab.getPosition();
                viewPager.setCurrentItem(tabIndex);
                // With unsaved changes, the save button is moved back into place after a tab
                // switch. Any failure is only logged.
                if (viewModel.isDirty()) {
                    try {
                        FAB_Float_on_Scroll.resetTranslation(saveFab);
                    } catch (Exception e) {
                        AppLogger.logError(EditOrderActivityNew.class.getName(), e);
                    }
                }

                // The products page resets its state when shown and saves its search state when
                // left.
                Fragment fragment = adapter.getItem(tabIndex);
                if (fragment instanceof ProductsFragment) {
                    ((ProductsFragment)fragment).resetState();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int tabIndex = tab.getPosition();
                Fragment fragment = adapter.getItem(tabIndex);
                if (fragment instanceof ProductsFragment) {
                    ((ProductsFragment)fragment).saveSearchState();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every page after the first requires a valid selection; if validateSelection
                // fails, the pager jumps back to page 0.
                if (position > 0) {
                    if (!viewModel.validateSelection(EditOrderActivityNew.this)) {
                        viewPager.setCurrentItem(0);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Observers are attached here, after onCreate has found the pager, progress bar and save
        // button that they update.
        viewModel.getDirty().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean dirty) {
                if (dirty) {
                    getSupportActionBar().setSubtitle(R.string.subtitle_doc_changed);
                    saveFab.show();
                } else {
                    getSupportActionBar().setSubtitle(null);
                    saveFab.hide();
                }
                // Print is offered only with no unsaved changes: the menu is rebuilt when the
                // state it shows changes.
                MenuItem print = toolbar.getMenu().findItem(R.id.print);
                // For example, if dirty is true while print is still visible, the menu is rebuilt
                // and onPrepareOptionsMenu hides it. If the visibility already matches, nothing is
                // redone.
                if (print != null && print.isVisible() == dirty) invalidateOptionsMenu();
            }
        });

        viewModel.getSelectedIndex().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer index) {
                invalidateOptionsMenu();
            }
        });

        viewModel.getFiltersChanged().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                invalidateOptionsMenu();
            }
        });

        viewModel.getError().observe(this, new Observer<NameValuePair>() {
            @Override
            public void onChanged(NameValuePair pair) {
                if (pair != null) {
                    Toast.makeText(EditOrderActivityNew.this, pair.getValue(), Toast.LENGTH_LONG).show();

                    // These error keys move the user back to the first page. The keys save,
                    // confirm and initProducts, and any other key, only show the toast.
                    switch (pair.getName()) {
                        case "comp":
                        case "comdir":
                        case "debt1":
                        case "debt2":
                        case "payment":
                            viewPager.setCurrentItem(0);
                            break;
                        case "save":
                            break;
                        case "confirm":
                            break;
                        case "initProducts":
                            break;
                    }
                }
            }
        });

        viewModel.getCloseRequested().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                // A true value means loading is done: tabs are unlocked and the progress indicator
                // hidden.
                updateLoading(loading);
            }
        });

    }

    private void updateLoading(Boolean loading) {
        if (loading) {
            enableTabs();
            hideProgress();
        } else {
            disableTabs();
            showProgress();
        }
        // Rebuilding the menu makes onPrepareOptionsMenu enable or disable every item from the
        // same value.
        invalidateOptionsMenu();
    }

    private void printDocument() {
        // The saved order is fetched from the repository by the view model's order id, which is
        // why print is offered only with no unsaved changes. It is rendered with the current print
        // template, and the text is passed to PrintDocumentActivity under request code 200.
        Customer document = ALApp.getInstance().getComponentHolder().getOrderRepository()
                .getOrderDetails((String) viewModel.getOrderId().getValue());
        OrderTemplate template = new OrderTemplate(document, ORM.getPrintFormTemplate());

        final String data = template.render();
        Intent intent = new Intent(this, PrintDocumentActivity.class);
        intent.putExtra("EXTRA_DATA", data);
        // Start activity with request code
        startActivityForResult(intent, 200);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Only the GPS provider matters here. While auto-locating, existing updates are removed
        // first, and requestLocation then decides again whether a fresh fix is needed.
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            if (viewModel.autoLocate)
                stopLocationUpdates();
            requestLocation();
        }
    }

    private void stopLocationUpdates() {
        locationManager.removeUpdates(EditOrderActivityNew.this);
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            // The snackbar stays until acted on, and its action opens the system location settings
            // under request code 100.
            final Snackbar snackbar = Snackbar.make(viewPager, R.string.gps_not_available, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.gps_settings, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 100);
                }
            });
            snackbar.show();
        }
    }

    private void requestLocation() {
        // Despite its name, this holds whether fine or coarse location permission is granted.
        // Without either, the method does nothing.
        boolean network_enabled = androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!network_enabled)
            return;

        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // A fix older than 60000 ms counts as stale. A fix taken 30 s ago is used directly, while
        // one taken 90 s ago, or none at all, starts GPS updates every 1500 ms or 2 m.
        if (location == null || (Calendar.getInstance().getTimeInMillis() - location.getTime()) > 1000 * 60 * 1) {

            viewModel.setAutoLocate(true);

            // try to get a new fine location using GPS,
            // This will use the device's GPS receiver instead of using the cell network or WI-FI
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1500, 2, this);
            // A stale or null fix is still stored, but auto-locating continues.
            viewModel.setLocation(location);
            return;
        }
        // A fresh fix is handled like an update, so the view model always gets the latest known
        // value.
        onLocationChanged(location);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every call stores the location, null included. The first non-null fix stops updates and
        // clears autoLocate, so onResume no longer requests again. A mock-provider fix is logged
        // but still used.
        viewModel.setLocation(location);

        if (location != null) {
            if (location.isFromMockProvider()) {
                AppLogger.logError(EditOrderActivityNew.class.getName(), new MoskLocationException(location));
            }

            stopLocationUpdates();

            viewModel.autoLocate = false;
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Updates are registered only while the activity is resumed and auto-locating is still
        // pending.
        if (viewModel.autoLocate)
            requestLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (viewModel.autoLocate)
            stopLocationUpdates();
    }

    @Override
    protected void onStop() {
        // Filters are saved only when the activity is really closing, not when it stops for
        // recreation or goes to the background.
        if (isFinishing()) {
            ProductFilters filters = viewModel.getFilterState().getValue();
            ProductFilters.save(this, filters);
        }
        super.onStop();
    }

    private class OrderPagerAdapter extends FragmentPagerAdapter {

        public List<Fragment> fragments;
        private List<String> titles;
        private int pageCount = 4;
        private final boolean hasOrderDetails;
        private final boolean hasDebts;

        public OrderPagerAdapter(FragmentManager fm, boolean hasOrderDetails, boolean hasDebts) {
            // 1: only the current fragment is resumed
            super(fm, 1);
            this.hasOrderDetails = hasOrderDetails;
            this.hasDebts = hasDebts;
            initPages();
        }

        /**
         * Titles are added in step with fragments, so index i of both lists always describes the
         * same page.
         */
        private void initPages() {
            fragments = new ArrayList<>();
            titles = new ArrayList<>();

                fragments.add(HeaderFragment.newInstance());
                titles.add(getString(R.string.order));

                if (hasOrderDetails) {
                    fragments.add(ProductsFragment.newInstance());
                    titles.add(getString(R.string.order_details));
                }

                fragments.add(OrderTotalsFragment.newInstance());
                titles.add(getString(R.string.totals));

                if (hasDebts) {
                    fragments.add(OrderDebtsFragment.newInstance());
                    titles.add(getString(R.string.order_debts));
                }
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
