/*
 * Downloads sale analytics page by page from the MobiAgent_SaleAnalytics_Get endpoint and stores
 * them in the sale analytics repository, supplying the hooks that PagedGetWorker's paging loop
 * calls. prepareRun clears the repository before the first request, so a run replaces the stored
 * analytics rather than adding to them. cachePage then saves each page as it arrives, and
 * countRecords feeds each page's size into the download state.
 */
package com.mirabex.mirabex.workers.paged;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.mirabex.al_classes.ui.Mobi_SaleAnalyticsUI;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.NameValuePair;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;

import java.util.ArrayList;
import java.util.List;

import app.sync.DownloadState;

public class GetSaleAnalyticsWorker extends PagedGetWorker<Mobi_SaleAnalyticsUI> {
    /**
     * Serves as the unique work name in enqueue and as the worker tag for notifications and error
     * logs, so repeated enqueues share one work slot.
     */
    public static final String TAG = GetSaleAnalyticsWorker.class.getSimpleName();

    public GetSaleAnalyticsWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        // Selects which DownloadState record prepareRun loads and onFinished saves; left at -1, no
        // download state would be kept.
        syncType = DownloadState.SyncType.SaleAnalytics.ordinal();
    }

    /**
     * No input data is set, so runs use the PagedGetWorker defaults: start at page 1,
     * notifications on, not foreground. The policy decides what happens when work named TAG
     * already exists; for example, KEEP leaves it and REPLACE cancels it.
     */
    public static void enqueue(ExistingWorkPolicy policy) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(GetSaleAnalyticsWorker.class)
                .setConstraints(constraints)
                .build();
        WorkManager
                .getInstance()
                .beginUniqueWork(
                        TAG,
                        policy,
                        workRequest)
                .enqueue();
    }

    @Override
    protected String getWorkerTag() {
        return TAG;
    }

    @Override
    protected int getNotificationId() {
        // Used for progress and result notifications, and for the foreground notification through
        // getForegroundId; the sibling workers shown return the same id.
        return 900;
    }

    @Override
    protected String getNotificationTitle() {
        return getApplicationContext().getString(R.string.sale_analytics_notification_title);
    }

    @Override
    protected List<NameValuePair> buildRequestParams(int currentPage, int pageSize) {
        // page counts from 1 as doWork advances it, and rows carries the page size, 1000 unless
        // KEY_PAGE_SIZE overrides it.
        List<NameValuePair> params = new ArrayList<>(8);
        params.add(new NameValuePair("Session_Ident", ORM.getSession()));
        params.add(new NameValuePair("page", String.valueOf(currentPage)));
        params.add(new NameValuePair("rows", String.valueOf(pageSize)));
        return params;
    }

    @Override
    protected void prepareRun() {
        super.prepareRun();
        // Runs once before the first fetch, so after a failed run the repository holds only the
        // pages cached before the failure.
        ALApp.getInstance().getComponentHolder().getSaleAnalyticsRepository().clear();
    }

    @Override
    protected int countRecords(Mobi_SaleAnalyticsUI response) {
        // A null response counts as zero; the value is added to the download state's version for
        // every page.
        return response == null
                ? 0
                : response.SaleAnalytics.size();
    }

    @Override
    protected void cachePage(int currentPage, Mobi_SaleAnalyticsUI response) {
        ALApp.getInstance().getComponentHolder().getSaleAnalyticsRepository().saveAnalytics(response.SaleAnalytics);
    }

    @Override
    protected Mobi_SaleAnalyticsUI parseResponse(String strResponse) {
        return new com.google.gson.Gson().fromJson(strResponse, Mobi_SaleAnalyticsUI.class);
    }

    @Override
    protected String getEndpoint() {
        return "MobiAgent_SaleAnalytics_Get";
    }
}
