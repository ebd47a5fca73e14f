/*
 * Builds or restores the payments filter, prepares the shared view model, sets up the two-tab
 * pager, then observes loading, customer name, filter state and server messages. Actions go out as
 * REQUEST_PAYMENT or REQUEST_FILTER calls to EditPaymentActivityNew and return through
 * onActivityResult. A saved payment refreshes the lists and is sent; a returned filter is stored
 * and applied. filterSettings is kept across recreation in onSaveInstanceState, while compLocked
 * is re-read from the intent.
 */
package com.mirabex.mirabex.debts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.tabs.TabLayout;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.baseActivity.BaseActivity;
import com.mirabex.mirabex.debts.edit.EditPaymentActivityNew;

import app.payments.PaymentParcel;

/**
 * Debts and payments of one customer (EXTRA_COMP_ID, -1 for all) in two tabs over the shared
 * DebtsViewModel. A debt row or the add button opens EditPaymentActivityNew for a new payment; the
 * filter item opens it as the payments filter. New payments are sent to the server at once.
 * EXTRA_DEBT_COMP_LOCKED keeps the customer fixed in the payment and filter forms.
 */
public class DebtsActivity extends BaseActivity implements OnPaymentSelectedListener {

    /**
     * Request codes tell the two kinds of result apart in onActivityResult.
     */
    private static final int REQUEST_PAYMENT = 100;
    private static final int REQUEST_FILTER = 101;
    private static final String EXTRA_SAVED_FILTER = "EXTRA_SAVED_FILTER";

    private DebtsViewModel viewModel;
    private Toolbar toolbar;
    private LinearProgressIndicator progressBar;
    /**
     * Passed to the new-payment and filter forms; a debt row always locks its customer whatever
     * this is.
     */
    private boolean compLocked;
    /**
     * The filter as the filter form returned it; it is handed back to the form as it is.
     */
    private PaymentParcel filterSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debts);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_payment_and_debts);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_arrow_home));

        compLocked = getIntent().getBooleanExtra("EXTRA_DEBT_COMP_LOCKED", false);

        // After recreation the saved filter wins over the intent.
        if (savedInstanceState != null) {
            filterSettings = savedInstanceState.getParcelable(EXTRA_SAVED_FILTER);
        }
        // No saved filter: start empty for the intent's customer, -1 when EXTRA_COMP_ID is absent.
        if (filterSettings == null) {
            filterSettings = new PaymentParcel();
            filterSettings.compId = getIntent().getIntExtra("EXTRA_COMP_ID", -1);
        }

        viewModel = new ViewModelProvider(this).get(DebtsViewModel.class);
        // The view model outlives rotation, so it is set up and loaded only once.
        if (!viewModel.isInitialized()) {
            viewModel.init(this);
            viewModel.applyFilter(filterSettings);
        }

        progressBar = findViewById(R.id.progressBar);

        ViewPager viewPager = findViewById(R.id.viewPager);
        // The adapter maps page 0 to debts and page 1 to payments.
        viewPager.setAdapter(new DebtsPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        FloatingActionButton addButton = findViewById(R.id.fab_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewPayment();
            }
        });

        observeViewModel();
    }

    private void observeViewModel() {
        viewModel.isLoading.observe(this, loading -> {
            // A null value counts as not loading.
            progressBar.setVisibility(loading != null && loading ? View.VISIBLE : View.GONE);
        });

        viewModel.getCompName().observe(this, name -> toolbar.setSubtitle(name));

        // Rebuilding the menu lets onPrepareOptionsMenu swap the filter icon.
        viewModel.isFilterSet.observe(this, filterSet -> invalidateOptionsMenu());

        // Messages of the server refresh are shown once, under the text of the outcome.
        viewModel.messages.observe(this, messages -> {
            if (messages != null && messages.length > 0) {
                new MaterialAlertDialogBuilder(this)
                        .setTitle(viewModel.messageText.getValue())
                        .setItems(messages, null)
                        .setPositiveButton(R.string.dlg_ok, null)
                        .show();
                // LiveData gives an observer its last value again when it re-attaches, e.g. after
                // rotation. Clearing it keeps the same messages from popping up a second time.
                viewModel.messages.setValue(null);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.debts_activity, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Every keystroke and every submit searches; returning false leaves the SearchView's own
        // handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                viewModel.search(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                viewModel.search(newText);
                return false;
            }
        });
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Returning true lets the search item expand.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search shows the lists of the filter again.
                viewModel.refresh();
                // Returning true lets the search item collapse.
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem filterItem = menu.findItem(R.id.action_filter);
        if (filterItem != null) {
            // A null value counts as no filter set.
            Boolean filterSet = viewModel.isFilterSet.getValue();
            // With a filter set the item shows the remove-outline icon, otherwise the plain
            // outline; either way the tap opens the filter form.
            filterItem.setIcon(filterSet != null && filterSet ? R.drawable.ic_filter_remove_outline : R.drawable.ic_filter_outline);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow just finishes this activity.
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_filter:
                openFilter();
                return true;
            case R.id.action_refresh:
                viewModel.refreshOrderData(this);
                return true;
            case R.id.action_send:
                viewModel.sendPayments();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A debt row: a payment of what is left of this debt, tied to its document.
     */
    @Override
    public void onPaymentSelected(DebtsPayments debt) {
        Intent intent = new Intent(this, EditPaymentActivityNew.class);
        // Mode 0 opens the form for a new payment; openFilter uses mode 1 for the filter.
        intent.putExtra("EXTRA_PAYMENT_ACTIVITY_MODE", 0);
        intent.putExtra("EXTRA_DEBT_DOCNUM", debt.DocNumber);
        intent.putExtra("EXTRA_DEBT_DOCDATE", debt.Date_Doc);
        intent.putExtra("EXTRA_DEBT_COMPID", debt.Comp_Id);
        intent.putExtra("EXTRA_DEBT_COM_DIRECTION_ID", debt.ComDirection_Id);
        intent.putExtra("EXTRA_DEBT_COMPNAME", debt.Comp_Name);
        intent.putExtra("EXTRA_DEBT_AMOUNT", debt.Debt);
        intent.putExtra("EXTRA_CURRENCY_ID", debt.Currency_Id);
        // A payment of a debt always stays with the debt's customer.
        intent.putExtra("EXTRA_DEBT_COMP_LOCKED", true);
        startActivityForResult(intent, REQUEST_PAYMENT);
    }

    /**
     * A payment not tied to a debt, for the customer of the filter if there is one.
     */
    private void openNewPayment() {
        Intent intent = new Intent(this, EditPaymentActivityNew.class);
        intent.putExtra("EXTRA_PAYMENT_ACTIVITY_MODE", 0);
        // The customer comes from the view model's current compId; with compLocked false the form
        // may change it.
        intent.putExtra("EXTRA_DEBT_COMPID", viewModel.compId);
        intent.putExtra("EXTRA_DEBT_COMP_LOCKED", compLocked);
        startActivityForResult(intent, REQUEST_PAYMENT);
    }

    private void openFilter() {
        Intent intent = new Intent(this, EditPaymentActivityNew.class);
        intent.putExtra("EXTRA_PAYMENT_ACTIVITY_MODE", 1);
        // The current filter is sent unchanged, so the form opens where the user left it.
        intent.putExtra("EXTRA_FILTER_SETTINGS", filterSettings);
        intent.putExtra("EXTRA_DEBT_COMP_LOCKED", compLocked);
        startActivityForResult(intent, REQUEST_FILTER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled forms leave the lists and the filter as they were.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case REQUEST_PAYMENT:
                // The payment is stored; the lists show it and it goes to the server.
                viewModel.refresh();
                // Refresh first so the new payment shows before sending starts.
                viewModel.sendPayments();
                break;
            case REQUEST_FILTER:
                // A missing intent or extra keeps the old filter.
                PaymentParcel settings = data == null ? null : data.getParcelableExtra("EXTRA_FILTER_SETTINGS");
                if (settings != null) {
                    filterSettings = settings;
                    viewModel.applyFilter(filterSettings);
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Together with onCreate this keeps the filter through rotation and process death.
        outState.putParcelable(EXTRA_SAVED_FILTER, filterSettings);
    }

    private class DebtsPagerAdapter extends FragmentPagerAdapter {

        DebtsPagerAdapter(FragmentManager fm) {
            // Only the visible tab is resumed; the other stays started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            // Must match getItem and getPageTitle, which treat 0 as debts and any other position
            // as payments.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists for the position, so
            // after recreation the existing tabs are reused.
            return position == 0 ? DebtsFragment.newInstance() : PaymentsFragment.newInstance();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.ord_tab_debts : R.string.ord_tab_payments);
        }
    }
}
