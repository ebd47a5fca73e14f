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

/**
 * Second step of the photo chain. Reports queued company photo additions and deletions to the
 * service and records the outcome in the Photos download state.
 */
public class SendPhotosWorker extends Worker {

    public static final String TAG = SendPhotosWorker.class.getSimpleName();

    /**
     * APPEND queues this chain after any unfinished one under the same name instead of cancelling
     * it.
     */
    public static void enqueueAppend() {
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

        // The service hears about the photos only after the upload worker succeeds. A retry there
        // holds this step back.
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

        DownloadStateDao instance = ALApp.getInstance().getComponentHolder().getDownloadStateDao(getApplicationContext());

        DownloadState dsOutDb = instance.getByType(DownloadState.SyncType.Photos.ordinal());

        // Only lastSyncTime is carried over from the stored row. The counts and the error start at
        // zero.
        if (dsOutDb == null)
            sendPhotosState = new DownloadState(DownloadState.SyncType.Photos.ordinal(), Calendar.getInstance().getTimeInMillis(), 0, 0, 0, 0, 0, 0, null);
        else
            sendPhotosState = new DownloadState(DownloadState.SyncType.Photos.ordinal(), Calendar.getInstance().getTimeInMillis(), dsOutDb.lastSyncTime, 0, 0, 0, 0, 0, null);

        PhotoDao photoQueue = ALApp.getInstance().getComponentHolder().getPhotoDao(getApplicationContext());

        try {
            List<CompPhoto> files2Add = photoQueue.getCompPhotos("add");

            AppLogger.log(TAG, Level.DEBUG, "Files to send: " + files2Add.size());

            sendPhotosState.totalCount = files2Add.size();
            // lastSyncTime moves forward whenever there is something to send, even if every send
            // below fails.
            if (sendPhotosState.totalCount > 0)
                sendPhotosState.lastSyncTime = sendPhotosState.syncTime;

            for (CompPhoto rec: files2Add) {
                AppLogger.log(TAG, Level.DEBUG, "Send file: " + rec.toString());

                BaseResponse answer = AL.MobiAgent_CompPhoto_Edit(rec.compId, rec.photoName, "add");

                // On success the queue entry is removed. On failure it stays, so the retry sends
                // it again.
                if (answer.ErrorResponse.error == DTErrorResponse.ErrorStatus.OK.getValue()) {
                    photoQueue.removeCompPhoto(rec.id);
                    sendPhotosState.sentCount++;
                } else {
                    AppLogger.log(TAG, Level.ERROR, "Send Photo to service fail:" + answer.ErrorResponse.msg);

                    sendPhotosState.errorState = 1;
                    sendPhotosState.errorMessage = answer.ErrorResponse.msg;

                    // The loop carries on after a failure. errorMessage ends up holding the last
                    // failure's message.
                    result = Result.retry();
                }
            }

            List<CompPhoto> files2Del = photoQueue.getCompPhotos("del");

            AppLogger.log(TAG, Level.DEBUG, "Files to delete: " + files2Del.size());

            for (CompPhoto rec: files2Del) {
                AppLogger.log(TAG, Level.DEBUG, "Delete file: " + rec.toString());

                BaseResponse answer = AL.MobiAgent_CompPhoto_Edit(rec.compId, rec.photoName, "del");

                if (answer.ErrorResponse.error == DTErrorResponse.ErrorStatus.OK.getValue()) {
                    photoQueue.removeCompPhoto(rec.id);
                } else {
                    AppLogger.log(TAG, Level.ERROR, answer.ErrorResponse.msg);
                    // Failed deletions request a retry but leave errorState and errorMessage
                    // unchanged.
                    result = Result.retry();
                }
            }
        } catch (Throwable e) {
            // sentCount keeps the number sent before the exception.
            result = Result.retry();

            sendPhotosState.errorState = 1;
            sendPhotosState.errorMessage = e.getMessage();
            AppLogger.logWithThrowable(TAG, Level.ERROR, e);
        }

        // Outside the try, so the state is saved on every path, including after an exception.
        ALApp.getInstance().getComponentHolder().getDownloadStateDao(getApplicationContext()).save(sendPhotosState);

        return result;
    }
}
