/*
 * Screen that lets the user pick a product group, a set of product filters and display options,
 * then returns them to the caller as extras on a result intent. onCreate reads the available
 * groups and the starting selection from saved state or the launching intent. It then loads the
 * filter list for the chosen group through the product repository and rebuilds the checkbox rows
 * inside filtersContainer. Each filter checkbox carries its Mobi_ProductFilter as its tag, which
 * is how ticked ids are collected and restored. checkedCount is shared by the checkbox listeners
 * and updateCounter, and drives the "ticked/total" counter. The apply button finishes with
 * RESULT_OK and the selection, and the home button finishes with RESULT_CANCELED.
 */
package com.mirabex.mirabex.productsFilter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mirabex.al_classes.types.Mobi_ProductFilter;
import com.mirabex.al_classes.types.Mobi_ProductGroup;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.baseActivity.BaseActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.adapters.GenericFilterAdapter;
import app.common.AppUtils;
import app.product.data2.ProductRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProductsFilterActivity extends BaseActivity {

    private static final String TAG = ProductsFilterActivity.class.getSimpleName();

    private TextView counterView;

    private CheckBox zeroQtyCheckBox;
    private CheckBox zeroStockCheckBox;
    private AutoCompleteTextView groupSpinner;

    private ArrayList<Mobi_ProductFilter> filters;
    private ArrayList<Mobi_ProductGroup> productGroups;
    private LinearLayout filtersContainer;

    /**
     * Group id sent back as EXTRA_PRODUCT_GROUP. It stays at the int default 0 when neither saved
     * state nor the intent names a group found in productGroups. resetFilters sets it to -1, and
     * spinner clicks set it to the picked group's id.
     */
    private int selectedGroupId;
    private FloatingActionButton applyButton;
    private Map<Integer, Boolean> filterChecked = new HashMap<>();

    /**
     * Read from EXTRA_COM_DIRECTION_ID, defaulting to 0, and passed only to getFilterPage.
     */
    private int directionId; // используется для запроса фильтров по направлению

    private RadioButton allProductsRadio;
    private RadioButton notLoadedRadio;

    // Значение фильтра для погрузочного листа:
    // -1 - общий фильтр продуктов
    // 0 - все продукты
    // 1 - непогруженные продукты
    private int valriVoFilter = -1;


    /**
     * Both flags start true and are not changed in this class, so the visibility checks in
     * onCreate leave the checkboxes shown; only the loading sheet branch hides them.
     */
    private boolean showZeroQty = true;
    private boolean showZeroStock = true;

    /**
     * Clears the form to no group and no ticked filters without reloading the filter list, so the
     * boxes of the last chosen group stay on screen. Unticking each box fires its listener, which
     * lowers checkedCount and refreshes the counter. A loading sheet mode (0 or 1) falls back to 0
     * to match the all products radio, while the general mode -1 is kept.
     */
    private void resetFilters() {
        zeroQtyCheckBox.setChecked(false);
        zeroStockCheckBox.setChecked(false);
        // Passing false as the second argument suppresses filtering, so clearing the text does not
        // pop up the dropdown.
        groupSpinner.setText(null, false);
        selectedGroupId = -1;

        if (valriVoFilter != -1) {
            valriVoFilter = 0;
        }
        allProductsRadio.setChecked(true);
        for (int i = 0; i< filtersContainer.getChildCount(); i++) {
            if (filtersContainer.getChildAt(i) instanceof CheckBox) {
                ((CheckBox) filtersContainer.getChildAt(i)).setChecked(false);
            }
        }
    }


    /**
     * Возвращает данные из формы в вызывающую активити
     */
    private void returnResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("EXTRA_PRODUCT_GROUP", selectedGroupId);
        // Ids of the ticked filter boxes in display order, sent as an Integer list.
        resultIntent.putExtra("EXTRA_PRODUCT_FILTERS", getCheckedFilterIds());
        resultIntent.putExtra("EXTRA_SHOW_ZERO_STOCK", zeroStockCheckBox.isChecked());
        resultIntent.putExtra("EXTRA_SHOW_ZERO_QTY", zeroQtyCheckBox.isChecked());
        // The value is recomputed from the radio state, so it is always 0 or 1 here: 1 when the
        // all products radio is not checked, otherwise 0.
        valriVoFilter = !allProductsRadio.isChecked() ? 1 : 0;
        resultIntent.putExtra("EXTRA_LOADING_SHEET_FILTER", valriVoFilter);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Генерирует список доступных фильтров, соответствующих группе
     *
     * @param filters список доступных фильтров
     */
    private void populateFilters(ArrayList<Mobi_ProductFilter> filters) {
        // удаляем старые фильтры
        filtersContainer.removeAllViews();
        // Reset because every old box has just been removed. New boxes start unticked, and any
        // later setChecked(true) raises the count again through the listener.
        checkedCount = 0;
        for (Mobi_ProductFilter filter : filters) {
            // attachToRoot is false, so inflate returns the CheckBox itself, and it is added to
            // the container explicitly below.
            CheckBox cb = (CheckBox) LayoutInflater.from(this).inflate(R.layout.products_filter_item, filtersContainer, false);
            cb.setChecked(false);
            // The tag lets getCheckedFilterIds and the restore loops map a box back to its
            // ProductFilter_Id.
            cb.setTag(filter);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // CompoundButton calls this only when the state actually flips, so the count
                    // moves by one per tick or untick.
                    if (isChecked) {
                        checkedCount++;
                    }
                    else{
                        checkedCount--;
                    }
                    updateCounter();
                }
            });
            cb.setText(filter.ProductFilter_Name);
            filtersContainer.addView(cb);
        }
        // Shows the starting value straight away, for example "0/5" after five filters load.
        updateCounter();
    }


    /**
     * Возвращает ИД выбранных пользователем фильтров
     */
    private ArrayList<Integer> getCheckedFilterIds() {
        // Walks filtersContainer in display order and collects ProductFilter_Id from each ticked
        // box whose tag is a Mobi_ProductFilter. The result is empty when nothing is ticked or the
        // container has no rows.
        ArrayList<Integer> res = new ArrayList<>();
        for (int i = 0; i < filtersContainer.getChildCount(); i++) {
            if (filtersContainer.getChildAt(i).getTag() != null && filtersContainer.getChildAt(i).getTag() instanceof Mobi_ProductFilter) {
                if (((CheckBox) filtersContainer.getChildAt(i)).isChecked()) {
                    res.add(((Mobi_ProductFilter) filtersContainer.getChildAt(i).getTag()).ProductFilter_Id);
                }
            }
        }
        return res;
    }

    /** Загружает список фильтров группы продуктов с groupId;
     * для общего фильтра продуктов учитывается directionId
     */
    private ArrayList<Mobi_ProductFilter> loadFilters(int groupId) {
        // In the general mode (-1), filters come from getFilterPage by directionId and group. In
        // either loading sheet mode (0 or 1), they come from getFiltersByGroup by group alone.
        ProductRepository pr = ALApp.getInstance().getComponentHolder().getProductRepository();
        ArrayList<Mobi_ProductFilter> filters = new ArrayList<>();
        if (valriVoFilter == -1) {
            filters = pr.getFilterPage(directionId, groupId);
        } else {
            filters = pr.getFiltersByGroup(groupId);
        }
        return filters;
    }

    /**
     * Number of ticked filter boxes. It is changed only by the listeners set in populateFilters,
     * and it is reset to 0 there.
     */
    private int checkedCount = 0;

    private void updateCounter() {
        int totalFiltersCount = 0;
        totalFiltersCount = filtersContainer.getChildCount();
            // Ticked count over the number of rows in filtersContainer, for example 2 ticked of 7
            // boxes gives "2/7".
            String txt = String.format("%d/%d", checkedCount, totalFiltersCount );
            counterView.setText(txt);
    }

    /**
     * Обновляет состояние фильтров, после выбора новой группы продуктов
     */
    private void refreshFilters(int newGroupId) {
        //записываем текущий список выбранных фильтров
        ArrayList<Integer> checkedIds = getCheckedFilterIds();

        // Ticked ids are captured before populateFilters wipes the container, then each id is
        // looked up among the new boxes. Filters that the new group also offers stay ticked, and
        // the rest are dropped. For example, ticked ids 3 and 8 with a new group offering 8 and 9
        // leaves only 8 ticked.
        ArrayList<Mobi_ProductFilter> filters = loadFilters(newGroupId);
        populateFilters(filters);

        // восстанавливаем список отмеченных фильтров
        for (Integer filterId : checkedIds) {
            for (int j = 0; j < filtersContainer.getChildCount(); j++) {
                if (filtersContainer.getChildAt(j).getTag() != null && filtersContainer.getChildAt(j).getTag() instanceof Mobi_ProductFilter) {
                    if (((Mobi_ProductFilter) filtersContainer.getChildAt(j).getTag()).ProductFilter_Id == filterId) {
                        ((CheckBox) filtersContainer.getChildAt(j)).setChecked(true);
                        // Stops at the first box with this id, so a duplicated filter id ticks
                        // only its first box.
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_filter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The home button shows a clear icon, and pressing it cancels the screen in
        // onOptionsItemSelected.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_action_select_clear);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        toolbar.setTitle(R.string.filter);

        applyButton = findViewById(R.id.fab_apply);

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
            }
        });

        counterView = findViewById(R.id.counter);

        final Intent intent = getIntent();
        final GenericFilterAdapter<Mobi_ProductGroup> adapter;

        // 0 when the extra is absent.
        directionId = intent.getIntExtra("EXTRA_COM_DIRECTION_ID", 0);

        ArrayList<Integer> availGroups = intent.getIntegerArrayListExtra("EXTRA_AVAIL_GROUPS");
        ArrayList<Integer> availFilters = intent.getIntegerArrayListExtra("EXTRA_AVAIL_FILTERS");
        // productGroups backs the spinner and the group lookups below; AppUtils builds it from the
        // ids in EXTRA_AVAIL_GROUPS.
        productGroups = AppUtils.getProductGroupsByIds(this, availGroups);
        if (availFilters != null)
            filters = AppUtils.getProductFiltersByIds(this, availFilters);

        zeroQtyCheckBox = findViewById(R.id.cbShowZeroQty);
        if (!showZeroQty) {
            zeroQtyCheckBox.setVisibility(View.GONE);
        }

        zeroStockCheckBox = findViewById(R.id.cbHideZeroStock);
        if (!showZeroStock) {
            zeroStockCheckBox.setVisibility(View.GONE);
        }

        groupSpinner = findViewById(R.id.spinner);

        adapter = new GenericFilterAdapter<Mobi_ProductGroup>(this, android.R.layout.simple_spinner_item, productGroups);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // при выборе новой ГП, обновляем фильтры
        groupSpinner.setAdapter(adapter);
        // Picking a group stores its id, writes its name without triggering filtering, and reloads
        // the filter boxes while keeping ticks that still exist.
        groupSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedGroupId = adapter.getItem(position).ProductGroup_Id;
                groupSpinner.setText(adapter.getItem(position).ProductGroup_Name, false);
                refreshFilters(selectedGroupId);
            }
        });

        // Must be found before refreshFilters runs below, because populateFilters,
        // getCheckedFilterIds and updateCounter all read it.
        filtersContainer = findViewById(R.id.filtersContainer);


        // устанавливаем начальное состояние формы
        //если есть сохранённый инстанс, извлекаем его, иначе берем из переданного интента.
        if (savedInstanceState != null && savedInstanceState.containsKey("EXTRA_PRODUCT_GROUP")) {
            // Saved state takes priority over the intent. The id is accepted only if it matches a
            // group in productGroups; otherwise selectedGroupId keeps 0 and the field stays blank.
            int savedGroupId = savedInstanceState.getInt("EXTRA_PRODUCT_GROUP", -1);
            for (int i = 0; i < productGroups.size(); i++) {
                if (productGroups.get(i).ProductGroup_Id == savedGroupId) {
                    selectedGroupId = productGroups.get(i).ProductGroup_Id;
                    groupSpinner.setText(productGroups.get(i).ProductGroup_Name, false);
                    break;
                }
            }
        } else if (intent.hasExtra("EXTRA_PRODUCT_GROUP")) {
            // Same lookup as above, using the group passed by the caller; -1 when the extra has no
            // int value.
            int intentGroupId = intent.getIntExtra("EXTRA_PRODUCT_GROUP", -1);
            for (int i = 0; i < productGroups.size(); i++) {
                if (productGroups.get(i).ProductGroup_Id == intentGroupId) {
                    selectedGroupId = productGroups.get(i).ProductGroup_Id;
                    groupSpinner.setText(productGroups.get(i).ProductGroup_Name, false);
                    break;
                }
            }
        }

        // valriVoFilter is read from the intent before the filters load, so loadFilters
        // takes the branch that matches the loading sheet value.
        valriVoFilter = intent.getIntExtra("EXTRA_LOADING_SHEET_FILTER", -1);
        // The container is still empty here, so no earlier ticks are carried over, and this is
        // simply the first load for selectedGroupId.
        refreshFilters(selectedGroupId);

        // устанавливаем состояние чекбоксов
        zeroQtyCheckBox.setChecked(intent.getBooleanExtra("EXTRA_SHOW_ZERO_QTY", false));
        zeroStockCheckBox.setChecked(intent.getBooleanExtra("EXTRA_SHOW_ZERO_STOCK", false));

        // Ticks from saved state override the intent's ticks, and ids without a matching box are
        // skipped. Each setChecked(true) fires the row listener, so checkedCount and the counter
        // end up matching the restored ticks.
        if (savedInstanceState != null && savedInstanceState.containsKey("EXTRA_PRODUCT_FILTERS")) {
            ArrayList<Integer> filterIds = savedInstanceState.getIntegerArrayList("EXTRA_PRODUCT_FILTERS");
            for (int i : filterIds) {
                for (int j = 0; j < filtersContainer.getChildCount(); j++) {
                    if (filtersContainer.getChildAt(j).getTag() != null && filtersContainer.getChildAt(j).getTag() instanceof Mobi_ProductFilter) {
                        if (((Mobi_ProductFilter) filtersContainer.getChildAt(j).getTag()).ProductFilter_Id == i) {
                            Log.d(TAG, "i =" + i + ", j = " + j + ",  id=" + ((Mobi_ProductFilter) filtersContainer.getChildAt(j).getTag()).ProductFilter_Id);
                            ((CheckBox) filtersContainer.getChildAt(j)).setChecked(true);
                            break;
                        }
                    }
                }
            }
        } else if (intent.hasExtra("EXTRA_PRODUCT_FILTERS")) {
            // Ids from the launching intent are read as an int array, and ids with no matching box
            // are skipped.
            int[] filterIds = intent.getIntArrayExtra("EXTRA_PRODUCT_FILTERS");
            for (int i : filterIds) {
                for (int j = 0; j < filtersContainer.getChildCount(); j++) {
                    if (filtersContainer.getChildAt(j).getTag() != null && filtersContainer.getChildAt(j).getTag() instanceof Mobi_ProductFilter) {
                        if (((Mobi_ProductFilter) filtersContainer.getChildAt(j).getTag()).ProductFilter_Id == i) {
                            ((CheckBox) filtersContainer.getChildAt(j)).setChecked(true);
                            break;
                        }
                    }
                }
            }
        }

        // The radios are looked up after the filters load; resetFilters and returnResult read
        // them, and both run only after onCreate.
        allProductsRadio = findViewById(R.id.rbAllProducts);
        notLoadedRadio = findViewById(R.id.rbNotLoadedProducts);

        // Without this extra valriVoFilter stays -1 and the layout keeps its XML visibility.
        // With 0 or 1 the radios are shown and both zero checkboxes are hidden.
        if (intent.hasExtra("EXTRA_LOADING_SHEET_FILTER")) {
            valriVoFilter = intent.getIntExtra("EXTRA_LOADING_SHEET_FILTER", -1);
            View loadingFilterLayout = findViewById(R.id.loadingFilterLayout);
            if (valriVoFilter != -1) {
                loadingFilterLayout.setVisibility(View.VISIBLE);
                // Any value other than -1 and 0 selects the not loaded radio.
                if (valriVoFilter == 0) {
                    allProductsRadio.setChecked(true);
                } else {
                    notLoadedRadio.setChecked(true);
                }
                zeroQtyCheckBox.setVisibility(View.GONE);
                zeroStockCheckBox.setVisibility(View.GONE);
            } else {
                loadingFilterLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Clears the form but keeps the screen open.
            case R.id.menu_clear_filter:
                resetFilters();
                return true;
            case android.R.id.home:
                // Cancels with no extras, so the caller gets none of the current selection.
                setResult(Activity.RESULT_CANCELED);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys that onCreate checks first on recreation; the zero checkboxes
        // and the radio state are not written here.
        outState.putInt("EXTRA_PRODUCT_GROUP", selectedGroupId);
        ArrayList<Integer> filters = getCheckedFilterIds();
        outState.putIntegerArrayList("EXTRA_PRODUCT_FILTERS", filters);
    }
}
