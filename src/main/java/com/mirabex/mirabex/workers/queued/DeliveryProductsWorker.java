/*
 * Sends edited delivery product quantities through the QueuedSendWorker base to the
 * "ResponseDeliveryProducts_Edit" endpoint. loadPending takes the pending products from the
 * delivery product store, and buildItemParams turns one product into a "merge" parameter list.
 * markSent flags a product in that store by route, comp, position and product. buildBatchParams
 * returns null and onSendFinished does nothing. Work is unique under WORK_NAME and needs a
 * connected network.
 */
package com.mirabex.mirabex.workers.queued;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.NameValuePair;
import com.mirabex.mirabex.deliveryproducts.DeliveryProduct;

import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import app.sync.DownloadState;

import java.util.ArrayList;
import java.util.List;

public class DeliveryProductsWorker extends QueuedSendWorker<DeliveryProduct>
{
    private static final String WORK_NAME = DeliveryProductsWorker.class.getSimpleName();

    /**
     * REPLACE cancels any unfinished work under WORK_NAME and starts this request in its place.
     */
    public static final void enqueueReplace()
    {
        enqueue(ExistingWorkPolicy.REPLACE);
    }

    public static final void enqueue(ExistingWorkPolicy policy)
    {
        androidx.work.Constraints constraints = new androidx.work.Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DeliveryProductsWorker.class)
                .setConstraints(constraints)
                .build();

        WorkManager.getInstance().beginUniqueWork(WORK_NAME, policy, request).enqueue();
    }

    @Override
    protected DownloadState.SyncType getStateType()
    {
        return DownloadState.SyncType.DeliveryProducts;
    }

    @Override
    protected String getEndpoint()
    {
        return "ResponseDeliveryProducts_Edit";
    }

    @Override
    protected List<DeliveryProduct> loadPending()
    {
        return ALApp.getInstance().getComponentHolder().getDeliveryProductStore().getPendingProducts();
    }

    @Override
    protected List<NameValuePair> buildItemParams(DeliveryProduct p)
    {
        List<NameValuePair> requestParams = new ArrayList<>(8);

        requestParams.add(new NameValuePair("oper", "merge"));
        // For each of Qty, QtyV and QtyW, both the old and the new value are sent.
        requestParams.add(new NameValuePair("Route_Id", String.valueOf(p.RouteId)));
        requestParams.add(new NameValuePair("Pos_Ident", String.valueOf(p.PosIdent)));
        requestParams.add(new NameValuePair("Comp_Id", String.valueOf(p.CompId)));
        requestParams.add(new NameValuePair("Product_Id", String.valueOf(p.Product_Id)));
        // Double.toString always uses '.', so 2.5 is sent as "2.5" and 3 as "3.0" in any locale.
        requestParams.add(new NameValuePair("Qty", Double.toString(p.Qty)));
        requestParams.add(new NameValuePair("New_Qty", Double.toString(p.New_Qty)));
        requestParams.add(new NameValuePair("QtyV", Double.toString(p.QtyV)));
        requestParams.add(new NameValuePair("New_QtyV", Double.toString(p.New_QtyV)));
        requestParams.add(new NameValuePair("QtyW", Double.toString(p.QtyW)));
        requestParams.add(new NameValuePair("New_QtyW", Double.toString(p.New_QtyW)));
        // Sent as the text "true" or "false".
        requestParams.add(new NameValuePair("Is_Issued", Boolean.toString(p.Is_Issued)));

        return requestParams;
    }

    @Override
    protected List<NameValuePair> buildBatchParams(List<DeliveryProduct> items)
    {
        // Returns null for batch parameters; this worker builds parameters only per item.
        return null;
    }

    @Override
    protected void markSent(DeliveryProduct p)
    {
        // The four values together pick the row that is marked sent.
        ALApp.getInstance().getComponentHolder().getDeliveryProductStore().markSent(p.RouteId, p.CompId, p.PosIdent, p.Product_Id);
    }

    public DeliveryProductsWorker(Context context, WorkerParameters workerParams)
    {
        super(context, workerParams);
    }

    @Override
    protected void onSendFinished()
    {

    }
}
