/*
 * Shows the products of one route point on two pages that share one DeliveryProductViewModel
 * scoped to this activity. The toolbar search, the catalogue pick and the issue-all action all act
 * on the view model, not on the fragments, so both pages see the same list and filter. The
 * catalogue pick comes back through onActivityResult and ends in updateProduct. Issue-all asks for
 * confirmation before saveAll runs. Add and issue-all are offered only when the view model holds a
 * product list.
 */
package com.mirabex.mirabex.deliveryproducts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.baseActivity.BaseActivity;
import com.mirabex.mirabex.productsList.ProductsListActivity;

/**
 * Products delivered at one route point (extra EXTRA_POS_IDENT): the product list and the group
 * totals as two tabs over one DeliveryProductViewModel. Started by RouteDetailFragment (request
 * 200); RESULT_OK once something was issued here.
 */
public class ProductsActivity extends BaseActivity implements DeliveryProductsFragment.ProductListener {

    /**
     * Request code for the catalogue pick; onActivityResult handles only this code.
     */
    private static final int REQUEST_PRODUCT = 1;

    private DeliveryProductViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments read productsLive and groupsLive in their onCreate, which for restored
        // fragments runs inside super.onCreate, and both stay null until loadComps has reloaded.
        // So the view model is loaded first.
        viewModel = new ViewModelProvider(this).get(DeliveryProductViewModel.class);
        // A missing extra passes -1; routeComps is checked for null before it is used below and in
        // onActivityResult.
        viewModel.loadComps(getIntent().getIntExtra("EXTRA_POS_IDENT", -1));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_products);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar set on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_arrow_home));
        getSupportActionBar().setTitle(R.string.products);
        // The subtitle is left empty when no point was loaded.
        if (viewModel.routeComps != null)
            getSupportActionBar().setSubtitle(viewModel.routeComps.Comp_Name);

        ViewPager viewPager = findViewById(R.id.viewPager);
        // FragmentPagerAdapter reattaches fragments the manager restored instead of calling
        // getItem again, which is why they must find the view model already loaded.
        viewPager.setAdapter(new ProductsPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_delivery_products, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.hint_prods_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only the text changes here; every call in this activity passes null and -1 as
                // the other two arguments.
                viewModel.applyFilter(query, null, -1);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                viewModel.applyFilter(newText, null, -1);
                return true;
            }
        });
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search box clears the text filter, so the list is not left filtered
                // by a query that is no longer shown.
                viewModel.applyFilter("", null, -1);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Without a loaded point there is nothing to add to or to issue.
        boolean loaded = viewModel.productsLive != null && viewModel.productsLive.getValue() != null;
        // This runs when the menu is prepared, so the visibility shows the load state at that
        // moment, not each later change of productsLive.
        menu.findItem(R.id.action_add_product).setVisible(loaded);
        menu.findItem(R.id.action_issue_all).setVisible(loaded);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_add_product) {
            // The catalogue answers with EXTRA_PRODUCT_ID, read in onActivityResult.
            startActivityForResult(new Intent(this, ProductsListActivity.class), REQUEST_PRODUCT);
            return true;
        } else if (id == R.id.action_issue_all) {
            // With nothing left to issue, the action does nothing and shows no dialog.
            if (viewModel.hasUnissued())
                confirmIssueAll();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void confirmIssueAll() {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.title_confirmation)
                .setMessage(R.string.rs_question_issue_all)
                .setPositiveButton(R.string.dlg_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // setResult follows saveAll, so the caller sees RESULT_OK only after a
                        // confirmed issue; closing without one leaves the default RESULT_CANCELED.
                        viewModel.saveAll();
                        setResult(Activity.RESULT_OK);
                    }
                })
                .setNegativeButton(R.string.dlg_no, null)
                .show();
    }

    /**
     * A product picked from the catalogue opens the edit dialog of DeliveryProductsFragment
     * through the view model: a new product of the point is created, a known one is edited.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data is ignored.
        if (requestCode == REQUEST_PRODUCT && resultCode == Activity.RESULT_OK && data != null) {
            int productId = data.getIntExtra("EXTRA_PRODUCT_ID", -1);
            // -1 is the default when the catalogue returned no id; without a loaded point there is
            // nothing to attach the product to.
            if (productId == -1 || viewModel.routeComps == null)
                return;
            DeliveryProduct product = null;
            // The view model decides whether the product already belongs to this point; a new one
            // is created, a known one is looked up in the current list.
            if (viewModel.isNewProduct(productId)) {
                product = viewModel.createProduct(productId);
            } else {
                // Linear search by Product_Id; the first matching row is taken.
                for (DeliveryProduct p : viewModel.getProducts()) {
                    if (p.Product_Id == productId) {
                        product = p;
                        break;
                    }
                }
            }
            viewModel.updateProduct(product);
        }
    }

    /**
     * Page 0 is the product list, page 1 the totals by product group.
     */
    private class ProductsPagerAdapter extends FragmentPagerAdapter {

        ProductsPagerAdapter(FragmentManager fm) {
            // Only the visible page is resumed; the other page stays at STARTED until it is
            // selected.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 gives the totals page.
            if (position == 0)
                return DeliveryProductsFragment.newInstance();
            return TotalsFragment.newInstance();
        }

        @Override
        public int getCount() {
            // Must agree with getItem and getPageTitle, which both split on position 0.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is titled like the activity, any other position as totals.
            return getString(position == 0 ? R.string.products : R.string.totals);
        }
    }
}
