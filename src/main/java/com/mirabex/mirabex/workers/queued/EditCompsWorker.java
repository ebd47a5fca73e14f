/*
 * Stores new delivery points and route-note edits in CompsQueueDao, then sends every pending
 * record from doWork. Each static entry method writes its record to the DAO first and only then
 * appends a send run, so a run always finds the record. doWork posts each record with the session
 * and buildItemParams and chooses the endpoint by oper. A record is marked sent only on an OK
 * reply, and clearSentComps removes marked records after the loop. Counts, errors and timing go
 * into a DownloadState record that is saved at the end of the run.
 */
package com.mirabex.mirabex.workers.queued;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.mirabex.al_classes.bases.BaseResponse;
import com.mirabex.al_classes.bases.DTEditRefsRsponse;
import com.mirabex.al_classes.bases.DTErrorResponse;
import com.mirabex.mirabex.AL;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.NameValuePair;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.workers.SendPhotosWorker;

import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import localdb.DeliveryPoint;
import localdb.FileRecord;
import app.queue.CompsQueueDao;
import app.common.AppLogger;
import app.files.AppPaths;
import app.queue2.PhotoQueue;
import app.sync.DownloadState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Sends added delivery points and route notes. doWork() runs its own send loop, and after a point is
 * accepted its photos are queued for SendPhotosWorker.
 */
public class EditCompsWorker extends QueuedSendWorker<DeliveryPoint>
{
    public static final String WORK_NAME = EditCompsWorker.class.getSimpleName();

    public EditCompsWorker(Context context, WorkerParameters workerParams)
    {
        super(context, workerParams);
    }

    public static void enqueueAdd(String compName, String address, String workBegin, String workEnd, String unloadTime, String breakTime, String person, String phone, String addInfo, Location location, List<String> filePath)
    {
        CompsQueueDao store = ALApp.getInstance().getComponentHolder().getDeliveryDao();
        store.saveDetailedComp("add", compName, address, workBegin, workEnd, unloadTime, breakTime, person, phone, addInfo, location, filePath);

        // APPEND orders this run after any existing work under WORK_NAME, so a record saved during
        // a send is picked up by the next run.
        enqueueSend(ExistingWorkPolicy.APPEND);
    }

    public static void enqueueRouteEdit(Context context, String routeNote, int routeId, int posIdent)
    {
        ALApp.getInstance().getComponentHolder().getDeliveryDao().addEditComp(routeId, posIdent, routeNote);

        enqueueSend(ExistingWorkPolicy.APPEND);
    }

    /**
     * Deprecated
     **/
    @Deprecated
    public static void enqueueAddLegacy(Context context, String compName, String address, String workBegin, String workEnd, Location location, List<String> filePath)
    {
        CompsQueueDao store = ALApp.getInstance().getComponentHolder().getDeliveryDao();
        // Uses saveComp, which receives none of the unload, break, contact or note fields.
        store.saveComp(compName, address, workBegin, workEnd, location, filePath);

        enqueueSend(ExistingWorkPolicy.APPEND);
    }

    /**
     * All entry points go through here with the NetworkType.CONNECTED constraint under WORK_NAME.
     */
    public static void enqueueSend(ExistingWorkPolicy policy)
    {
        androidx.work.Constraints constraints = new androidx.work.Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(EditCompsWorker.class)
                .setConstraints(constraints)
                .build();

        WorkManager.getInstance().beginUniqueWork(WORK_NAME, policy, request).enqueue();
    }

    @Override
    protected DownloadState.SyncType getStateType()
    {
        return DownloadState.SyncType.EditComps;
    }

    @Override
    protected String getEndpoint()
    {
        return "Comps_Edit";
    }

    @Override
    protected List<NameValuePair> buildBatchParams(List<DeliveryPoint> items)
    {
        return null;
    }

    @Override
    protected List<DeliveryPoint> loadPending()
    {
        return ALApp.getInstance().getComponentHolder().getDeliveryDao().getPendingComps();
    }

    @Override
    protected List<NameValuePair> buildItemParams(DeliveryPoint model)
    {
        List<NameValuePair> requestParams = new ArrayList<>(8);
        requestParams.add(new NameValuePair("oper", model.oper));
        // oper decides which fields follow; any value other than "add" or "edit" sends only oper.
        switch (model.oper)
        {
            case "add":
                requestParams.add(new NameValuePair("Comp_Name", model.compName));
                requestParams.add(new NameValuePair("Address", model.address));
                //add optional fields
                if (!TextUtils.isEmpty(model.workBegin) && !TextUtils.isEmpty(model.workEnd))
                {
                    requestParams.add(new NameValuePair("TimeWork_Beg", model.workBegin));
                    requestParams.add(new NameValuePair("TimeWork_End", model.workEnd));
                }

                if (!TextUtils.isEmpty(model.unloadTime))
                    requestParams.add(new NameValuePair("Unload_Time", model.unloadTime));

                if (!TextUtils.isEmpty(model.breakTime))
                    requestParams.add(new NameValuePair("Time_Break", model.breakTime));

                if (!TextUtils.isEmpty(model.person))
                    requestParams.add(new NameValuePair("Contact_Person", model.person));

                if (!TextUtils.isEmpty(model.phone))
                    requestParams.add(new NameValuePair("Phone", model.phone));

                if (!TextUtils.isEmpty(model.addInfo))
                    requestParams.add(new NameValuePair("Additional_Info", model.addInfo));

                //mandatory fields
                requestParams.add(new NameValuePair("Is_Bound", String.valueOf(model.bound)));
                // Double.toString always writes '.', e.g. 54.7 becomes "54.7".
                requestParams.add(new NameValuePair("lat", Double.toString(model.lat)));
                requestParams.add(new NameValuePair("lng", Double.toString(model.lng)));
                break;
            case "edit":
                requestParams.add(new NameValuePair("Route_Id", Integer.toString(model.routeId)));
                requestParams.add(new NameValuePair("Pos_Ident", Integer.toString(model.posId)));
                requestParams.add(new NameValuePair("Note", model.note));
                break;
        }
        return requestParams;
    }

    @Override
    protected void markSent(DeliveryPoint model)
    {
        // Deletes the record's stored photos by its id; doWork calls markCompSent and deletePhotos
        // directly.
        ALApp.getInstance().getComponentHolder().getDeliveryDao().deletePhotos(model.id);
    }

    @Override
    protected void onSendFinished()
    {

    }

    @Override
    public ListenableWorker.Result doWork()
    {
        Context context = getApplicationContext();
        ListenableWorker.Result ret = ListenableWorker.Result.success();
        DownloadState state;
        // updatedAt from the previous record is carried over, so a run with nothing pending keeps
        // the last update time.
        DownloadState prevState = ALApp.getInstance().getComponentHolder().getDownloadStateDao(context).getRecord(getStateType().ordinal());
        if (prevState != null)
        {
            // createdAt is the start time of this run, and all counters start at zero.
            state = new DownloadState(getStateType().ordinal(), Calendar.getInstance().getTimeInMillis(), prevState.updatedAt, 0, 0, 0, 0, 0, null);
        } else
        {
            state = new DownloadState(getStateType().ordinal(), Calendar.getInstance().getTimeInMillis(), 0, 0, 0, 0, 0, 0, null);
        }

        // With no session nothing is sent; the state is saved with status 1 and Result.failure() is returned.
        if (ORM.getSession() == null)
        {
            //not logged in
            state.state = 1;
            state.label = "Login requered";
            ret = ListenableWorker.Result.failure();
            // cancelAllWork cancels every WorkManager job of the app, not only this worker.
            WorkManager.getInstance().cancelAllWork();
        } else
        {
            //do work
            try
            {
                CompsQueueDao store = ALApp.getInstance().getComponentHolder().getDeliveryDao();
                List<DeliveryPoint> list = store.getPendingComps();

                // updatedAt moves to this run's start only when something is pending.
                state.pendingCount = list.size();
                if (state.pendingCount > 0)
                {
                    state.updatedAt = state.createdAt;
                }
                for (DeliveryPoint model : list)
                {
                    List<NameValuePair> requestParams = new ArrayList<>(8);
                    requestParams.add(new NameValuePair("Session_Ident", ORM.getSession()));
                    requestParams.addAll(buildItemParams(model));

                    String req = getEndpoint();
                    // Edits go to "ResponseDeliveryComps_Edit"; adds use getEndpoint's
                    // "Comps_Edit".
                    if (model.oper.equals("edit"))
                        req = "ResponseDeliveryComps_Edit";
                    String response = AL.post(req, requestParams);
                    // The reply is parsed as DTEditRefsRsponse so that its Value can be read for
                    // the photos below.
                    BaseResponse commonResponse = new com.google.gson.Gson().fromJson(response, DTEditRefsRsponse.class);

                    if (commonResponse != null)
                    {
                        if (commonResponse.ErrorResponse.error == DTErrorResponse.ErrorStatus.OK.getValue())
                        {
                            Log.d(WORK_NAME, commonResponse.toString());
                            // Photos are read before deletePhotos removes them; in the reverse
                            // order nothing would be queued.
                            queuePhotos(((DTEditRefsRsponse) commonResponse).Value, store.getPhotos(model.id));
                            store.markCompSent(model.id);
                            //cleanup
                            store.deletePhotos(model.id);
                            // remoteId counts records accepted in this run, e.g. 3 after three OK
                            // replies.
                            state.remoteId += 1;
                        } else
                        {
                            // A rejected record stays pending and the loop goes on, so the label
                            // shows the last error.
                            state.label = commonResponse.ErrorResponse.msg;
                            state.state = 1;
                        }
                    } else
                    {
                        state.label = "NULL response";
                        state.state = 1;
                    }
                }
                // Runs only when the loop completes, removing the records marked sent.
                store.clearSentComps();
            } catch (Throwable e)
            {
                // Any throwable stops the remaining records and skips clearSentComps; WorkManager
                // retries the whole run, and records already marked stay marked.
                ret = ListenableWorker.Result.retry();
                state.state = 1;
                state.label = e.getMessage();

                // IOExceptions are recorded only in the state label; other throwables are also
                // sent to AppLogger.
                if (!(e instanceof IOException))
                    AppLogger.logError(WORK_NAME, e);
            }
        }

        // Saved on every path, including the missing-session case and the retry case.
        ALApp.getInstance().getComponentHolder().getDownloadStateDao(context).saveRecord(state);

        return ret;
    }

    /**
     * Each file becomes an "add" entry linked to parentId, with posId numbered from 1 in list
     * order, e.g. two files get posId 1 and 2; SendPhotosWorker is enqueued only when at least one
     * entry was added.
     */
    private void queuePhotos(int parentId, List<FileRecord> files)
    {
        PhotoQueue photosStore = ALApp.getInstance().getComponentHolder().getPhotoDao(getApplicationContext());

        int sequence = 0;
        for (FileRecord file : files)
        {
            ++sequence;
            AppPaths photo = new AppPaths();
            photo.oper = "add";
            photo.compId = parentId;
            // Reads the user's DataArea_Id from ORM for each file.
            photo.dataAreaId = ORM.getUser().DataArea_Id;
            photo.filename = file.fileName;
            photo.posId = sequence;

            photosStore.enqueue(photo, "add");
        }

        if (sequence > 0)
        {
            //start queue sending
            SendPhotosWorker.enqueueAppend();
        }
    }
}
