package com.mirabex.mirabex.productCard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.mirabex.al_classes.md.MetaField;
import com.mirabex.al_classes.types.Product;
import com.mirabex.al_classes.types.URefsProductPhotos;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.baseActivity.BaseActivity;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

/**
 * Card of one product (EXTRA_PRODUCT_ID): name, codes, group and unit from the local products,
 * its first photo, and the prices (EXTRA_PRODUCT_PRICE..EXTRA_PRODUCT_PRICE5) and stock
 * (EXTRA_PRODUCT_STOCK_QTY) of the order it was opened from.
 */
public class ProductCardActivity extends BaseActivity {

    private static final String[] PRICE_FIELDS = {"Price_Sale", "Price_Sale2", "Price_Sale3", "Price_Sale4", "Price_Sale5"};
    private static final String[] PRICE_EXTRAS = {"EXTRA_PRODUCT_PRICE", "EXTRA_PRODUCT_PRICE2", "EXTRA_PRODUCT_PRICE3",
            "EXTRA_PRODUCT_PRICE4", "EXTRA_PRODUCT_PRICE5"};

    DecimalFormat priceFormat = new DecimalFormat("0.00");
    DecimalFormat qtyFormat = new DecimalFormat("0.###");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_card);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ord_product_card);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_arrow_home));

        int productId = getIntent().getIntExtra("EXTRA_PRODUCT_ID", -1);
        Product product = ALApp.getInstance().getComponentHolder().getProductRepository().getProduct(productId);

        TextView nameView = findViewById(R.id.tvProductName);
        TextView codeView = findViewById(R.id.tvProductCode);
        TextView groupView = findViewById(R.id.tvProductGroup);
        TextView stockView = findViewById(R.id.tvProductStock);

        String unit = "";
        if (product != null) {
            nameView.setText(product.Product_Name);
            String code = TextUtils.isEmpty(product.ExtStr_Code)
                    ? String.valueOf(product.Ext_Code)
                    : product.Ext_Code + " / " + product.ExtStr_Code;
            codeView.setText(getString(R.string.ord_card_code, code));
            groupView.setText(product.ProductGroup_Name);
            unit = product.UM == null ? "" : product.UM;
        }

        double stock = getIntent().getDoubleExtra("EXTRA_PRODUCT_STOCK_QTY", 0d);
        stockView.setText(getString(R.string.ord_card_stock, qtyFormat.format(stock), unit));

        bindPrices((LinearLayout) findViewById(R.id.pricesLayout));
        bindPhoto((ImageView) findViewById(R.id.ivProductPhoto), productId);
    }

    /**
     * One line per price column of the order lines that the metadata shows, under its caption.
     * Without such metadata the first price is shown.
     */
    private void bindPrices(LinearLayout pricesLayout) {
        HashMap<String, MetaField> fields = ORM.getMDMap("10802");
        int shown = 0;
        for (int i = 0; i < PRICE_FIELDS.length; i++) {
            MetaField field = fields.get(PRICE_FIELDS[i]);
            if (field == null || (field.hide & 4) == 4) continue;
            addPriceLine(pricesLayout, field.caption, getIntent().getDoubleExtra(PRICE_EXTRAS[i], 0d));
            shown++;
        }
        if (shown == 0) {
            addPriceLine(pricesLayout, getString(R.string.ord_card_price), getIntent().getDoubleExtra(PRICE_EXTRAS[0], 0d));
        }
    }

    private void addPriceLine(LinearLayout pricesLayout, String caption, double price) {
        TextView line = new TextView(this);
        line.setText(getString(R.string.ord_card_price_line, caption, priceFormat.format(price)));
        line.setTextSize(16);
        pricesLayout.addView(line);
    }

    /**
     * The photo first in order, loaded like the photo column of the products list.
     */
    private void bindPhoto(ImageView photoView, int productId) {
        List<URefsProductPhotos> photos = ALApp.getInstance().getComponentHolder().getProductPhotosStore().loadByProduct(productId);
        URefsProductPhotos first = null;
        for (URefsProductPhotos photo : photos) {
            if (first == null || photo.Pos_Order < first.Pos_Order) first = photo;
        }
        Glide.with(this)
                .load(first == null || first.Photo == null ? "" : first.Photo)
                .fitCenter()
                .placeholder(R.drawable.ic_stub)
                .fallback(R.drawable.no_images)
                .error(R.drawable.no_images)
                .into(photoView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
