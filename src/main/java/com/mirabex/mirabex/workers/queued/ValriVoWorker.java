/*
 * Sends loading quantities for each item to "ResponseDeliveryLoading_Edit" through
 * QueuedSendWorker. The ValriVoDao in dao supplies the unsent items and marks each one sent. Items
 * that report isLoaded are sent as "merge" with three quantities, and all others as "del" with
 * only their keys. Scheduling goes through enqueue as unique work under WORK_NAME with a network
 * constraint.
 */
package com.mirabex.mirabex.workers.queued;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.NameValuePair;
import com.mirabex.mirabex.loading_sheet.ValriVoItem;

import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import app.valrivo.ValriVoDao;
import app.sync.DownloadState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ValriVoWorker extends QueuedSendWorker<ValriVoItem>
{
    private static final String WORK_NAME = ValriVoWorker.class.getSimpleName();

    /**
     * Looked up when the worker is constructed, and shared by loadPending and markSent.
     */
    ValriVoDao dao = ALApp.getInstance().getComponentHolder().getValriVoDao();

    public static void enqueue(ExistingWorkPolicy policy)
    {
        androidx.work.Constraints constraints = new androidx.work.Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ValriVoWorker.class)
                .setConstraints(constraints)
                .build();

        WorkManager.getInstance().beginUniqueWork(WORK_NAME, policy, request).enqueue();
    }

    @Override
    protected DownloadState.SyncType getStateType()
    {
        return DownloadState.SyncType.ValriVo_Send;
    }

    @Override
    protected String getEndpoint()
    {
        return "ResponseDeliveryLoading_Edit";
    }

    @Override
    protected List<ValriVoItem> loadPending()
    {
        return dao.getUnsentItems();
    }

    @Override
    protected List<NameValuePair> buildItemParams(ValriVoItem item)
    {
        List<NameValuePair> requestParams = new ArrayList<>(4);

        requestParams.add(new NameValuePair("Product_Id", String.valueOf(item.Product_Id)));
        requestParams.add(new NameValuePair("Route_Id", String.valueOf(item.Route_Id)));
        requestParams.add(new NameValuePair("Comp_Id", String.valueOf(item.Comp_Id)));
        requestParams.add(new NameValuePair("Pos_Ident", String.valueOf(item.Pos_Ident)));

        // isLoaded chooses between an update that carries quantities and a delete that carries
        // only the key fields.
        if (item.isLoaded())
        {
            // String.format is given Locale.US, so 1.5 always becomes "1.500".
            requestParams.add(new NameValuePair("Load_Qty", String.format(Locale.US, "%.3f", item.Load_Qty)));
            // Always three decimals, e.g. 2.0 is sent as "2.000".
            requestParams.add(new NameValuePair("Load_QtyV", String.format(Locale.US, "%.3f", item.Load_QtyV)));
            requestParams.add(new NameValuePair("Load_QtyW", String.format(Locale.US, "%.3f", item.Load_QtyW)));
            requestParams.add(new NameValuePair("oper", "merge"));
        } else
        {
            // The delete sends only Product_Id, Route_Id, Comp_Id and Pos_Ident.
            requestParams.add(new NameValuePair("oper", "del"));
        }

        return requestParams;
    }

    @Override
    protected List<NameValuePair> buildBatchParams(List<ValriVoItem> items)
    {
        return null;
    }

    @Override
    protected void markSent(ValriVoItem item)
    {
        // Marking goes through the same dao that loadPending reads, so a marked item is left out
        // of later getUnsentItems results.
        dao.markSent(item);
    }

    @Override
    protected void onSendFinished()
    {

    }

    public ValriVoWorker(Context context, WorkerParameters params)
    {
        super(context, params);
    }
}
