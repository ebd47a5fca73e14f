/*
 * Reports photo changes to the mobile service after SendPhotosAzureWorker has uploaded or deleted
 * the files, and records the run in a Photos download state. enqueueSend chains the two workers
 * under one unique work name, and this worker starts only after the upload step succeeds. doWork
 * sends the pending "add" groups and then the "del" groups, one MobiAgent_CompPhoto_Edit call per
 * group, and marks a group's ids sent only when the service answers OK.
 */
package com.mirabex.mirabex.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.mirabex.al_classes.bases.BaseResponse;
import com.mirabex.al_classes.bases.DTErrorResponse;
import com.mirabex.mirabex.AL;
import com.mirabex.mirabex.ALApp;

import app.common.AppLogger;

import app.photos.PendingPhoto;
import app.queue2.PhotoQueue;

import app.sync.DownloadState;
import app.sync.RefsStore;

import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Level;

public class SendPhotosWorker extends Worker {

    public static final String TAG = SendPhotosWorker.class.getSimpleName();

    public static void enqueueAppend() {
        // APPEND queues the new pair behind any unfinished chain under TAG instead of cancelling
        // that chain.
        enqueueSend(ExistingWorkPolicy.APPEND);
    }

    // Uploads the files first, then reports the photo changes to the service
    public static void enqueueSend(ExistingWorkPolicy policy) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest syncPhotosAzureWorker =
                new OneTimeWorkRequest.Builder(SendPhotosAzureWorker.class)
                        .setConstraints(constraints)
                        .build();

        OneTimeWorkRequest syncPhotosWorker =
                new OneTimeWorkRequest.Builder(SendPhotosWorker.class)
                        .setConstraints(constraints)
                        .build();

        // While the upload step is retrying, this worker waits, and if that step fails, this
        // worker fails with it.
        WorkManager.getInstance()
                .beginUniqueWork(TAG, policy, syncPhotosAzureWorker)
                .then(syncPhotosWorker)
                .enqueue();
    }

    public SendPhotosWorker(
            @NonNull Context appContext,
            @NonNull WorkerParameters params) {
        super(appContext, params);
    }

    @NonNull
    @Override
    public Result doWork() {

        Result result = Result.success();

        
        DownloadState sendPhotosState = null;

        RefsStore instance = ALApp.getInstance().getComponentHolder().getDownloadStateDao(getApplicationContext());

        // Uses the same lookup as RefreshOrderDataWorker.loadSyncState, keyed by the Photos
        // ordinal, and keeps only the stored updatedAt.
        DownloadState dsOutDb = instance.getRecord(DownloadState.SyncType.Photos.ordinal());

        if (dsOutDb == null)
            sendPhotosState = new DownloadState(DownloadState.SyncType.Photos.ordinal(), Calendar.getInstance().getTimeInMillis(), 0, 0, 0, 0, 0, 0, null);
        else
            sendPhotosState = new DownloadState(DownloadState.SyncType.Photos.ordinal(), Calendar.getInstance().getTimeInMillis(), dsOutDb.updatedAt, 0, 0, 0, 0, 0, null);

        PhotoQueue photoQueue = ALApp.getInstance().getComponentHolder().getPhotoDao(getApplicationContext());

        try {
            List<PendingPhoto> files2Add = photoQueue.loadPendingGroups("add");

            AppLogger.log(TAG, Level.DEBUG, "Files to send: " + files2Add.size());

            // localId holds the number of add groups. updatedAt moves to this run's creation time
            // only when there is at least one group, so a run with nothing to send keeps the value
            // carried over from the stored record.
            sendPhotosState.localId = files2Add.size();
            if (sendPhotosState.localId > 0)
                sendPhotosState.updatedAt = sendPhotosState.createdAt;

            for (PendingPhoto rec: files2Add) {
                AppLogger.log(TAG, Level.DEBUG, "Send file: " + rec.toString());

                // A refused group does not stop the loop. The other groups are still sent, and the
                // refused group stays unmarked for the retry.
                BaseResponse answer = AL.MobiAgent_CompPhoto_Edit(rec.compId, rec.files, "add");

                if (answer.ErrorResponse.error == DTErrorResponse.ErrorStatus.OK.getValue()) {
                    photoQueue.markSent(rec.ids);
                    // Rises by one for each accepted add group. For example, with 3 groups of
                    // which 2 are accepted, localId is 3, remoteId has been raised twice, and the
                    // state is 1 with the refusal's text.
                    sendPhotosState.remoteId++;
                } else {
                    AppLogger.log(TAG, Level.ERROR, "Send Photo to service fail:" + answer.ErrorResponse.msg);

                    sendPhotosState.state = 1;
                    sendPhotosState.label = answer.ErrorResponse.msg;

                    result = Result.retry();
                }
            }

            List<PendingPhoto> files2Del = photoQueue.loadPendingGroups("del");

            AppLogger.log(TAG, Level.DEBUG, "Files to delete: " + files2Del.size());

            for (PendingPhoto rec: files2Del) {
                AppLogger.log(TAG, Level.DEBUG, "Delete file: " + rec.toString());

                BaseResponse answer = AL.MobiAgent_CompPhoto_Edit(rec.compId, rec.files, "del");

                // Delete groups change neither the counters nor the state, and a refusal only logs
                // and asks for a retry.
                if (answer.ErrorResponse.error == DTErrorResponse.ErrorStatus.OK.getValue()) {
                    photoQueue.markSent(rec.ids);
                } else {
                    AppLogger.log(TAG, Level.ERROR, answer.ErrorResponse.msg);
                    result = Result.retry();
                }
            }
        } catch (Throwable e) {
            // An exception ends both loops, and groups marked before it stay sent.
            result = Result.retry();

            sendPhotosState.state = 1;
            sendPhotosState.label = e.getMessage();
            AppLogger.logWithThrowable(TAG, Level.ERROR, e);
        }

        // Saved outside the try block, so the state is written after a success, after refusals and
        // after exceptions alike.
        ALApp.getInstance().getComponentHolder().getDownloadStateDao(getApplicationContext()).saveRecord(sendPhotosState);

        return result;
    }
}
