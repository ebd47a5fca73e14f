/*
 * Downloads product photos page by page by overriding the PagedGetWorker hooks. prepareRun empties
 * the photo store, and buildRequestParams supplies the session, page and rows for the
 * "ProductsPhotos_Get" endpoint. parseResponse turns each reply into URefsProductPhotosUI with
 * Gson, countRecords reports its row count and cachePage saves the rows into the same store. A
 * successful finish writes the current time to shared preferences. Runs are scheduled through
 * enqueue as unique work named by logTag.
 */
package com.mirabex.mirabex.workers.paged;

import android.content.Context;

import androidx.preference.PreferenceManager;
import androidx.work.WorkerParameters;

import com.mirabex.al_classes.ui.URefsProductPhotosUI;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.NameValuePair;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;

import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import app.sync.DownloadState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProductPhotosWorker extends PagedGetWorker<URefsProductPhotosUI>
{
    public static final String logTag = ProductPhotosWorker.class.getSimpleName();

    /**
     * Enqueued under logTag with the caller's policy and the NetworkType.CONNECTED constraint; no input
     * data is attached.
     */
    public static void enqueue(ExistingWorkPolicy policy)
    {
        androidx.work.Constraints constraints = new androidx.work.Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ProductPhotosWorker.class)
                .setConstraints(constraints)
                .build();

        WorkManager.getInstance().beginUniqueWork(logTag, policy, request).enqueue();
    }

    public ProductPhotosWorker(Context context, WorkerParameters workerParams)
    {
        super(context, workerParams);

        // syncType holds the DownloadState sync type as its ordinal() int, so reordering the
        // SyncType enum changes the value this worker records.
        syncType = DownloadState.SyncType.ProductPhotos.ordinal();
    }

    @Override
    protected List<NameValuePair> buildRequestParams(int page, int rows)
    {
        // Only three pairs are added: the session plus the page number and page size the base
        // passes in.
        List<NameValuePair> requestParams = new ArrayList<>(5);
        requestParams.add(new NameValuePair("Session_Ident", ORM.getSession()));
        requestParams.add(new NameValuePair("page", String.valueOf(page)));

        requestParams.add(new NameValuePair("rows", String.valueOf(rows)));

        return requestParams;
    }

    @Override
    protected void onFinished(boolean isSuccess)
    {
        super.onFinished(isSuccess);

        // Only a successful run stamps the download time, so a failed run keeps the previous
        // timestamp under prefs_key_mppls.
        if (isSuccess)
        {
            //store download time
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit()
                .putLong(getApplicationContext().getString(R.string.prefs_key_mppls), Calendar.getInstance().getTimeInMillis())
                .apply();
        }
    }

    @Override
    protected void prepareRun()
    {
        super.prepareRun();

        super.prepareRun();

        //clear old data
        ALApp.getInstance().getComponentHolder().getProductPhotosStore().clear();
    }

    @Override
    protected URefsProductPhotosUI parseResponse(String response)
    {
        // A reply that Gson parses as JSON null gives a null result, which countRecords and
        // cachePage both accept.
        return new com.google.gson.Gson().fromJson(response, URefsProductPhotosUI.class);
    }

    @Override
    protected int countRecords(URefsProductPhotosUI urefs)
    {
        // A null parse result counts as zero records.
        return urefs == null ? 0 : urefs.rows.size();
    }

    @Override
    protected void cachePage(int page, URefsProductPhotosUI urefs)
    {
        // Both checks turn a null reply or a reply without rows into a no-op instead of an
        // exception.
        if (urefs != null && urefs.rows != null)
        {
            ALApp.getInstance().getComponentHolder().getProductPhotosStore().saveAll(urefs.rows);
        }
    }

    @Override
    protected String getWorkerTag()
    {
        // The same logTag names the unique work in enqueue.
        return logTag;
    }

    @Override
    protected String getNotificationTitle()
    {
        return getApplicationContext().getString(R.string.product_photos_notification_title);
    }

    @Override
    protected int getNotificationId()
    {
        return 0x384;
    }

    @Override
    protected String getEndpoint()
    {
        return "ProductsPhotos_Get";
    }
}
