/*
 * Backs product screens with a single ProductDao, passing writes such as products, groups,
 * filters, price lists and stock straight through as replace calls. The paged product list is
 * built with the dao as its data source. Filter and field state set on the dao drives that list.
 * Pages load on one shared background thread and are delivered on the Android main thread.
 * Route-point and full product loads are wrapped in RxJava Single objects that do their work when
 * subscribed.
 */
package app.product.data;

import android.os.Handler;
import android.os.Looper;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.al_classes.types.Mobi_ComDirection;
import com.mirabex.al_classes.types.Mobi_ProductFilter;
import com.mirabex.al_classes.types.Mobi_ProductGroup;
import com.mirabex.al_classes.types.Mobi_ProductPriceLists;
import com.mirabex.al_classes.types.Mobi_ProductRestStock;
import com.mirabex.al_classes.types.Product;

import app.common.AppLogger;
import app.product.ProductDao;
import app.product.viewmodel.ProductSearchParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.log4j.Level;

import androidx.paging.PagedList;

import io.reactivex.Single;

public class ProductRepository implements app.product.data2.ProductRepository
{
    /**
     * The log tag takes the dao's simple class name, so messages from this repository appear under
     * ProductDao.
     */
    public final static String TAG = ProductDao.class.getSimpleName();
    private final ProductDao dao;
    /**
     * The executor is static, so every instance and every PagedList shares one thread, and page
     * fetches from all of them run one at a time.
     */
    private static final Executor FETCH_EXECUTOR = Executors.newSingleThreadExecutor();

    public ProductRepository(ProductDao dao)
    {
        this.dao = dao;
    }


    @Override
    public PagedList<Product> loadProductWithFields(ProductSearchParams params, ArrayList<MetaField> metaFields)
    {
        // The filter and fields are stored on the shared dao rather than passed to the list, so
        // they must be set before build(). Each later call overwrites them on the same dao.
        dao.setFilter(params);
        dao.setMetaFields(metaFields);
        PagedList<Product> p = null;
        try
        {
            // Pages of 20 with placeholders enabled, and the next page is fetched once access
            // comes within 10 items of the loaded edge.
            PagedList.Config config = new PagedList.Config.Builder()
                    .setEnablePlaceholders(true)
                    .setPrefetchDistance(10)
                    .setPageSize(20).build();
            // Every call reuses one shared single-thread executor. Results are handed to
            // MainThreadExecutor.
            p = new PagedList.Builder<Integer, Product>(dao, config)
                    .setFetchExecutor(FETCH_EXECUTOR)
                    .setNotifyExecutor(new MainThreadExecutor()).build();
        } catch (Exception ex)
        {
            // After a failure the exception is only logged and p stays null, so callers receive
            // null and must handle it.
            AppLogger.logWithThrowable(TAG, Level.ERROR, ex);
        }
        return p;
    }

    private List<Product> loadRoutePointProducts(int compId, int posIdent)
    {
        return dao.getProductsForRoutePoint(compId, posIdent);
    }


    @Override
    public ArrayList<Mobi_ProductFilter> getFiltersByGroup(int groupId)
    {
        return dao.getFiltersByGroup(groupId);
    }


    @Override
    public ArrayList<Integer> getFilterIds()
    {
        return dao.getGroupIds();
    }

    @Override
    public void setFilters(Collection<Mobi_ProductFilter> filters)
    {
        dao.replaceFilters(filters);
    }


    @Override
    public void setPriceLists(ArrayList<Mobi_ProductPriceLists> ppls)
    {
        dao.replacePriceLists(ppls);
    }

    @Override
    public Single<List<Product>> loadProducts(final int compId, final int posIdent)
    {
        // RxJava 2 fromCallable signals an error when the callable returns null. A null from the
        // dao is therefore turned into an empty list, so subscribers get a value instead of an
        // error.
        return Single.fromCallable(new Callable<List<Product>>() {
            @Override
            public List<Product> call()
            {
                List<Product> list = loadRoutePointProducts(compId, posIdent);
                if (list == null)
                {
                    list = new ArrayList<Product>();
                }
                return list;
            }
        });
    }

    @Override
    public List<Mobi_ProductGroup> getProductGroups()
    {
        return dao.getAllGroups();
    }

    @Override
    public void clearCache()
    {
        // Clears only the product_price_lists table. Products, groups, filters and stock rows are
        // left in place.
        dao.clearTable("product_price_lists");
    }

    @Override
    public void setProducts(Collection<Product> products)
    {
        dao.replaceProducts(products);
    }

    @Override
    public void setDirections(Collection<Mobi_ComDirection> directions)
    {
        dao.replaceComDirections(directions);
    }

    @Override
    public Product getProduct(int productId)
    {
        return dao.getProductById(productId);
    }

    @Override
    public List<Mobi_ProductFilter> getFilters()
    {
        return dao.getAllFilters();
    }

    @Override
    public Single<List<Product>> loadAllProducts()
    {
        // The dao query is deferred until subscription. No scheduler is applied here, so it runs
        // on whichever thread subscribes.
        return Single.fromCallable(this::getAllProducts);
    }

    @Override
    public void setProductGroups(Collection<Mobi_ProductGroup> groups)
    {
        dao.replaceGroups(groups);
    }

    @Override
    public ArrayList<Mobi_ProductFilter> getFilterPage(int dirId, int groupId)
    {
        return dao.getFiltersByDirectionAndGroup(dirId, groupId);
    }

    @Override
    public void setRestStocks(ArrayList<Mobi_ProductRestStock> list)
    {
        dao.replaceRestStock(list);
    }


    public List<Product> getAllProducts()
    {
        return dao.getAllProducts();
    }

    /**
     * Posts each Runnable to a Handler on the main Looper, so PagedList load callbacks reach
     * observers on the UI thread. A fresh instance is created for every list that is built.
     */
    class MainThreadExecutor implements Executor
    {
        private final Handler mainHandler;

        MainThreadExecutor()
        {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void execute(Runnable command)
        {
            mainHandler.post(command);
        }
    }
}
