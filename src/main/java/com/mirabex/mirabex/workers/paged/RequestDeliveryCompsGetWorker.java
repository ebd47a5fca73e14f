/*
 * Downloads delivery components for one route and request date, 100 rows per page, into the
 * DeliveryStore. enqueue packs the route and the optional date into input data, and prepareRun
 * reads them back into routeId and docDate and empties the store before paging. buildRequestParams
 * sends both with page, rows and a fixed sort. parseResponse stamps each row with docDate, and
 * cachePage saves the rows and keeps the reply's LastGetData. A successful finish writes that
 * value to shared preferences and resets the stored time stamp to 0.
 */
package com.mirabex.mirabex.workers.paged;

import android.content.Context;

import androidx.preference.PreferenceManager;
import androidx.work.WorkerParameters;

import com.mirabex.al_classes.types.RequestDeliveryComps;
import com.mirabex.al_classes.ui.RequestDeliveryCompsUI;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.NameValuePair;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;

import delivery.api.DeliveryStore;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import app.sync.DownloadState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RequestDeliveryCompsGetWorker extends PagedGetWorker<RequestDeliveryCompsUI>
{
    public static final String logTag = RequestDeliveryCompsGetWorker.class.getSimpleName();

    /**
     * Preference key under which the last LastGetData is saved after a successful run.
     */
    private static final String PREFS_RDC_LAST_GET_DATA = "PREFS_RDC_LAST_GET_DATA";
    private static final String PREFS_RDC_LAST_TIME_STAMP = "PREFS_RDC_LAST_TIME_STAMP";
    /**
     * Input-data keys written by enqueue and read back by prepareRun, so both sides must use these
     * constants.
     */
    private static final String URLIER_REQUEST_DATE = "REQUEST_DATE";
    private static final String URLIER_ROUTE_ID = "ROUTE_ID";

    /**
     * Kept as the saved value when no page reaches cachePage during the run.
     */
    private String lastGetData = "01.01.2000 00:00:00";
    /**
     * Null when enqueue got no requestDate, because getString returns null for a missing key.
     */
    private String docDate;
    /**
     * Falls back to 0 when the input data has no route id.
     */
    private int routeId;
    private DeliveryStore compsStore;


    public static UUID enqueue(ExistingWorkPolicy policy, String requestDate, int route)
    {
        androidx.work.Constraints constraints = new androidx.work.Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        androidx.work.Data.Builder dataBuilder = new androidx.work.Data.Builder();
        dataBuilder.putInt(URLIER_ROUTE_ID, route);
        // A null date is left out of the input data, so prepareRun later reads null for it.
        if (requestDate != null)
            dataBuilder.putString(URLIER_REQUEST_DATE, requestDate);

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RequestDeliveryCompsGetWorker.class)
                .setConstraints(constraints)
                .setInputData(dataBuilder.build())
                .build();

        UUID uuid = request.getId();
        WorkManager.getInstance().beginUniqueWork(logTag, policy, request).enqueue();
        return uuid;
    }

    public RequestDeliveryCompsGetWorker(Context context, WorkerParameters workerParams)
    {
        super(context, workerParams);

        syncType = DownloadState.SyncType.RequestDeliveryComps.ordinal();
        // Overrides the inherited pageSize, so this worker asks for 100 rows per page.
        pageSize = 100;
    }

    @Override
    protected List<NameValuePair> buildRequestParams(int page, int rows)
    {
        List<NameValuePair> requestParams = new ArrayList<>(5);
        requestParams.add(new NameValuePair("Session_Ident", ORM.getSession()));

        requestParams.add(new NameValuePair("Route_Id", String.valueOf(routeId)));
        // Sent exactly as given to enqueue, which may be null.
        requestParams.add(new NameValuePair("Date_Data", docDate));

        requestParams.add(new NameValuePair("page", String.valueOf(page)));
        requestParams.add(new NameValuePair("rows", String.valueOf(rows)));
        // Every page request asks for the same ascending order by Pos_Id.
        requestParams.add(new NameValuePair("sidx", "Pos_Id"));
        requestParams.add(new NameValuePair("sord", "asc"));

        return requestParams;
    }

    @Override
    protected void onFinished(boolean isSuccess)
    {
        super.onFinished(isSuccess);

        // Only on success are lastGetData and a zero time stamp written; lastGetData holds the
        // value from the last cached page.
        if (isSuccess)
        {
            //store last get data
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .edit()
                    .putLong(PREFS_RDC_LAST_TIME_STAMP, 0)
                    .putString(PREFS_RDC_LAST_GET_DATA, lastGetData)
                    .apply();
        }
    }

    @Override
    protected void prepareRun()
    {
        super.prepareRun();

        //read input data
        docDate = getInputData().getString(URLIER_REQUEST_DATE);
        // Route 0 is used when no route was enqueued.
        routeId = getInputData().getInt(URLIER_ROUTE_ID, 0);

        // A failure to get or clear the store is only printed and does not stop the run.
        try
        {
            compsStore = ALApp.getInstance().getComponentHolder().getDeliveryStore(getApplicationContext());
            compsStore.clear();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected RequestDeliveryCompsUI parseResponse(String response)
    {
        RequestDeliveryCompsUI deliveryComps = new com.google.gson.Gson().fromJson(response, RequestDeliveryCompsUI.class);

        if (deliveryComps != null)
            for (RequestDeliveryComps comps : deliveryComps.rows)
            {
                // Each row is tagged with the date it was requested for; with no date enqueued
                // this writes null.
                comps.DocDate = docDate;
            }

        return deliveryComps;
    }

    @Override
    protected int countRecords(RequestDeliveryCompsUI comps)
    {
        // A null parse result counts as zero records.
        return comps == null ? 0 : comps.rows.size();
    }

    @Override
    protected void cachePage(int page, RequestDeliveryCompsUI deliveryComps)
    {
        compsStore.saveDeliveries(deliveryComps.rows);
        // Overwritten on every page, so after several pages the value from the last cached page
        // remains.
        lastGetData = deliveryComps.LastGetData;
    }

    @Override
    protected String getWorkerTag()
    {
        return logTag;
    }

    @Override
    protected String getNotificationTitle()
    {
        return getApplicationContext().getString(R.string.request_delivery_comps_notification_title);
    }

    @Override
    protected int getNotificationId()
    {
        return 0x384;
    }

    @Override
    protected String getEndpoint()
    {
        return "RequestDeliveryComps_Get";
    }
}
