/*
 * Downloads product price lists in pages into the ProductRepository held in priceListCache.
 * enqueueDownload schedules nothing while earlier work under logTag is still unfinished; otherwise
 * it passes the page index and size as input data under the KEEP policy. doWork clears the
 * repository when the page index is 1 and then hands over to PagedGetWorker.doWork. cachePage
 * passes each parsed page's rows to the repository. Parse failures are logged together with the
 * raw response and rethrown.
 */
package com.mirabex.mirabex.workers.paged;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.mirabex.al_classes.ui.Mobi_ProductPriceListUI;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.NameValuePair;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;

import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import app.common.AppLogger;
import app.product.data2.ProductRepository;
import app.sync.DownloadState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.apache.log4j.Level;

public class ProductsPriceListDownloadWorker extends PagedGetWorker<Mobi_ProductPriceListUI>
{
    public static final String logTag = ProductsPriceListDownloadWorker.class.getSimpleName();
    /**
     * Looked up once in the constructor and shared by doWork, which clears it, and cachePage,
     * which fills it.
     */
    private ProductRepository priceListCache;

    public static UUID enqueueFirstPage()
    {
        // Page 1 with 5000 rows; because the page index is 1, doWork clears the cache before
        // downloading.
        return enqueueDownload(1, 5000);
    }

    /**
     * Returns null and enqueues nothing while any work under logTag fails the isFinished() check. Otherwise
     * returns the id of the new request.
     */
    public static UUID enqueueDownload(int page, int rows)
    {
        WorkManager manager = WorkManager.getInstance(ALApp.getInstance());

        //skip if a previous request is not finished yet
        try
        {
            // get() blocks the calling thread until WorkManager returns the WorkInfo list for this
            // unique name.
            for (WorkInfo work : manager.getWorkInfosForUniqueWork(logTag).get())
            {
                // Finished means SUCCEEDED, FAILED or CANCELLED, so ENQUEUED, RUNNING or BLOCKED
                // work makes the method return null.
                if (!work.getState().isFinished())
                {
                    return null;
                }
            }
        } catch (ExecutionException | InterruptedException e)
        {
            // A failed or interrupted lookup is only logged, and the request is still built and
            // enqueued.
            AppLogger.logError(logTag, e);
        }


        // KEY_PAGE_INDEX and KEY_PAGE_SIZE carry the caller's page and rows. doWork() compares the page
        // index with 1 to decide whether to clear the cache.
        androidx.work.Data data = new androidx.work.Data.Builder()
                .putBoolean("KEY_FOREGROUND", true)
                .putInt("KEY_PAGE_INDEX", page)
                .putInt("KEY_PAGE_SIZE", rows)
                .build();

        androidx.work.Constraints constraints = new androidx.work.Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ProductsPriceListDownloadWorker.class)
                .setConstraints(constraints)
                .setInputData(data)
                .build();

        // The id is read before enqueueing so the caller can follow this request's WorkInfo.
        UUID uuid = request.getId();
        // KEEP leaves existing unfinished work under logTag in place and drops this request.
        manager.beginUniqueWork(logTag, ExistingWorkPolicy.KEEP, request).enqueue();
        return uuid;
    }

    public ProductsPriceListDownloadWorker(Context context, WorkerParameters workerParams)
    {
        super(context, workerParams);

        syncType = DownloadState.SyncType.ProductPrices.ordinal();
        // The repository comes from the shared component holder, so clearing it here affects every
        // reader of that repository.
        priceListCache = ALApp.getInstance().getComponentHolder().getProductRepository();
    }

    @Override
    protected List<NameValuePair> buildRequestParams(int page, int rows)
    {
        List<NameValuePair> requestParams = new ArrayList<>(8);
        requestParams.add(new NameValuePair("Session_Ident", ORM.getSession()));
        requestParams.add(new NameValuePair("page", String.valueOf(page)));

        requestParams.add(new NameValuePair("rows", String.valueOf(rows)));

        return requestParams;
    }

    @Override
    protected void onFinished(boolean isSuccess)
    {
        super.onFinished(isSuccess);

        AppLogger.log(logTag, Level.DEBUG, "OnFinished");
    }

    @Override
    protected Mobi_ProductPriceListUI parseResponse(String response)
    {
        try
        {
            return new com.google.gson.Gson().fromJson(response, Mobi_ProductPriceListUI.class);
        } catch (Exception ex)
        {
            // The wrapper carries the full response text in its message for the log only; the
            // original exception is the one rethrown.
            Exception e = new Exception("ProductsPriceListDownloadWorker.fromJSON() error, data:: " + response, ex);
            AppLogger.logError(logTag, e);
            throw ex;
        }
    }

    @Override
    public ListenableWorker.Result doWork()
    {
        AppLogger.log(logTag, Level.DEBUG, "doWork");

        // The default of 1 means a run without input data also clears the cache; only a different
        // page index keeps rows that are already stored.
        if (getInputData().getInt("KEY_PAGE_INDEX", 1) == 1)
        {
            priceListCache.clearCache();
        }

        // Clearing before super.doWork means a first-page run fills an empty repository.
        return super.doWork();
    }

    @Override
    protected int countRecords(Mobi_ProductPriceListUI priceLists)
    {
        // A null parse result counts as zero records.
        return priceLists == null ? 0 : priceLists.rows.size();
    }

    @Override
    protected void cachePage(int page, Mobi_ProductPriceListUI priceLists)
    {
        // The raw ArrayList cast needs rows to be an ArrayList at runtime; any other List type
        // throws ClassCastException.
        priceListCache.setPriceLists((ArrayList) priceLists.rows);
    }

    @Override
    protected String getWorkerTag()
    {
        return logTag;
    }

    @Override
    protected String getNotificationTitle()
    {
        return getApplicationContext().getString(R.string.product_prices_notification_title);
    }

    @Override
    protected int getNotificationId()
    {
        return 0x384;
    }

    @Override
    protected int getForegroundId()
    {
        // The foreground id differs from the notification id, so the two notifications keep
        // separate ids.
        return 0x385;
    }

    @Override
    protected String getEndpoint()
    {
        return "MobiAgent_ProductPriceLists_Get";
    }
}
