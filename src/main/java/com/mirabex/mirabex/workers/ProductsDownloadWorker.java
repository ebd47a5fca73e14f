/*
 * Downloads the product catalogue for the open session, stores its parts in the ProductRepository,
 * and records the outcome as a DownloadState row keyed by the MobiProducts sync type. enqueue
 * chains this worker with ProductsPriceListDownloadWorker under one unique name, gives both steps
 * a network requirement, and returns the second step's id. doWork shows a progress notification,
 * calls MobiAgent_Products_Get, and reports errors or the reply to AL's handler by message code.
 * It then replaces the progress notification, id 800, with a success or failure one and saves the
 * state.
 */
package com.mirabex.mirabex.workers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.mirabex.al_classes.bases.DTErrorResponse;
import com.mirabex.al_classes.ui.Mobi_ProductsUI;
import com.mirabex.mirabex.AL;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.MainActivity;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.NameValuePair;
import com.mirabex.mirabex.workers.paged.ProductsPriceListDownloadWorker;

import com.google.gson.Gson;

import app.sync.DownloadState;

import app.common.AppLogger;
import app.common.ProductMapper;
import app.product.data2.ProductRepository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.apache.log4j.Level;

public class ProductsDownloadWorker extends Worker {
    public static final String TAG = "ProductsDownloadWorker";
    /**
     * showNotification fetches this on first use and keeps it for the rest of the run.
     */
    private NotificationManager notificationManager;
    /**
     * The ordinal of MobiProducts keys this worker's DownloadState record, both when reading it
     * and when saving it.
     */
    int productsType = DownloadState.SyncType.MobiProducts.ordinal();

    public ProductsDownloadWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static UUID enqueue() {
        // With no open session, nothing is scheduled and null is returned, the same as when an
        // earlier run is still unfinished.
        if (ORM.getUser() == null || ORM.getUser().Session_Ident == null || ORM.getUser().Session_Close)  {
            AppLogger.log(TAG, Level.DEBUG, "Session absent, exit");
            return null;
        }

        UUID importId = null;
        AppLogger.log(TAG, Level.DEBUG,"enqueue");
        WorkManager workManager = WorkManager.getInstance(ALApp.getInstance());
        try {
            // This call blocks until WorkManager returns the work under TAG. If that lookup fails,
            // the error is logged and scheduling goes ahead.
            List<WorkInfo> tasks = workManager.getWorkInfosForUniqueWork(TAG).get();
            // Do not enqueue again while a previous run is not finished
            for (WorkInfo task:tasks) {
                if (!task.getState().isFinished())  return null;
            }

        } catch (ExecutionException e) {
            AppLogger.logError(TAG, e);
        } catch (InterruptedException e) {
            AppLogger.logError(TAG, e);
        }

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED).build();
        OneTimeWorkRequest downloadRequest = new OneTimeWorkRequest.Builder(ProductsDownloadWorker.class)
                .setConstraints(constraints).build();

        // Input for the price-list step: a foreground flag, page index 1 and page size 5000.
        Data input = new Data.Builder().putBoolean("KEY_FOREGROUND", true)
                .putInt("KEY_PAGE_INDEX", 1)
                .putInt("KEY_PAGE_SIZE", 5000)
                .build();

        OneTimeWorkRequest importRequest = new OneTimeWorkRequest.Builder(ProductsPriceListDownloadWorker.class)
                .setConstraints(constraints)
                .setInputData(input)
                .build();
        // The id is read before enqueueing, so the caller gets the id of the chain's second step,
        // not the first.
        importId = importRequest.getId();

        // With KEEP, an unfinished chain under TAG would make this one a no-op, and the check
        // above already returns early in that case. The import step starts only after the download
        // step reports success.
        WorkManager.getInstance(ALApp.getInstance())
        .beginUniqueWork(TAG,ExistingWorkPolicy.KEEP, downloadRequest)
        .then(importRequest)
        .enqueue();

        return importId;
    }

    private Notification buildResultNotification(DownloadState downloadState) {
        Intent notifyIntent = new Intent(getApplicationContext(), MainActivity.class);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the notification opens MainActivity with CLEAR_TOP. FLAG_ONE_SHOT lets the
        // pending intent be sent only once.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(getApplicationContext(),  0, notifyIntent,
                        PendingIntent.FLAG_IMMUTABLE
                                | PendingIntent.FLAG_ONE_SHOT);

         // The title is fixed text and only the content text depends on the download state.
         return new NotificationCompat.Builder(getApplicationContext(), ALApp.getInstance(). NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_ant_2)
                .setLargeIcon( BitmapFactory.decodeResource(getApplicationContext().getResources(),  R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContentTitle(getNotificationTitle(downloadState))
                .setContentText(getResultMessage(downloadState))
                .build();
    }
    private CharSequence getResultMessage(DownloadState state) {
        // State 0 means success; any other value, such as the 1 set on every error path, gives the
        // failure text.
        if (state.state == 0) return getApplicationContext().getString(R.string.downloads_success_message);
         return getApplicationContext().getString(R.string.downloads_fail_message);
    }

    private Notification buildProgressNotification() {
        Intent notifyIntent = new Intent(getApplicationContext(), MainActivity.class);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(getApplicationContext(),  0, notifyIntent,
                        PendingIntent.FLAG_IMMUTABLE
                                | PendingIntent.FLAG_ONE_SHOT);

        return new NotificationCompat.Builder(getApplicationContext(), ALApp.getInstance(). NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_ant_2)
                .setLargeIcon( BitmapFactory.decodeResource(getApplicationContext().getResources(),  R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContentTitle( getApplicationContext().getString(R.string.products_notification_title))
                .setContentText(getApplicationContext().getString(R.string.downloads_in_progress_message))
                .build();
    }
    /**
     * A null notification is ignored. The progress and result notifications share id 800, so the
     * result one replaces the progress one.
     */
    private void showNotification(Notification notification) {
        if (notification != null)   {
            if (notificationManager == null)  {
                notificationManager =(NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            }
            notificationManager.notify(800, notification);
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        showNotification(buildProgressNotification());

        AppLogger.log(TAG, Level.DEBUG, "OnStart");

        // The previous record for this sync type, if any, supplies updatedAt (0 when there is
        // none). A failed run therefore keeps the time of the last successful download.
        DownloadState oldDownloadState = ALApp.getInstance()
                .getComponentHolder()
                .getDownloadStateDao(getApplicationContext())
                .getRecord(productsType);
        DownloadState downloadStateResult;
        if (oldDownloadState == null)   {
            downloadStateResult = new DownloadState(productsType, Calendar.getInstance().getTimeInMillis(),
                    0L, 0, 0,0, 0, 0 , null);
        }
        else {
            downloadStateResult = new DownloadState(productsType,
                    Calendar.getInstance().getTimeInMillis(), oldDownloadState.updatedAt, 0, 0,0, 0, 0 , null);
        }

        // The result starts as failure; only a parsed OK reply or a missing session changes it to
        // success.
        Result result = Result.failure();
        if (!TextUtils.isEmpty(ORM.getSession())) {
            List<NameValuePair> items = new ArrayList<>();
            items.add(new NameValuePair("Session_Ident", ORM.getSession()));
            Handler mHandler = AL.getHandler();
            try {
                AppLogger.info(TAG, "Calling MobiAgent_Products_Get");
                String res = AL.get("MobiAgent_Products_Get", items);

                Gson gson = new Gson();
                Mobi_ProductsUI response = gson.fromJson(res, Mobi_ProductsUI.class);

                // For any non-OK code, the handler, when present, gets one of three messages. It
                // gets 38 with the no-auth text for a closed session, 51 with the server message
                // for a mobile error, or 0 with the server message otherwise. The state becomes a
                // failure labelled with the server message.
                if (response.ErrorResponse.error != DTErrorResponse.ErrorStatus.OK.getValue()) {
                    if (mHandler != null)   {
                        if (response.ErrorResponse.error == DTErrorResponse.ErrorStatus.ERR_SESSION_CLOSE.getValue()) {
                            AppLogger.log("AUTH_ERROR", Level.DEBUG, "MobiAgent_Products_Get: " + items.toString());
                            AppLogger.log("AUTH_ERROR", Level.DEBUG, res);
                            mHandler.obtainMessage(38, AL.ERROR_NO_AUTH).sendToTarget();
                        } else {
                            if (response.ErrorResponse.error != DTErrorResponse.ErrorStatus.OK.getValue()) {
                                if (response.ErrorResponse.error == DTErrorResponse.ErrorStatus.ERR_MOBILE.getValue()) {
                                    mHandler.obtainMessage(51, response.ErrorResponse.msg).sendToTarget();
                                } else {
                                    mHandler.obtainMessage(0, response.ErrorResponse.msg).sendToTarget();
                                }
                            }
                        }
                    }
                    downloadStateResult.state = 1;
                    downloadStateResult.label = response.ErrorResponse.msg;

                } else {
                    if (mHandler != null)   {
                        // Message 42 hands the parsed reply to the handler before anything is
                        // stored.
                        mHandler.obtainMessage(42, response).sendToTarget();
                    }

                    ProductRepository repository = ALApp.getInstance().getComponentHolder().getProductRepository();

                    // The sections of the reply are written one by one. A throw partway through
                    // leaves the earlier sections stored and lands in the Throwable catch with a
                    // failure state.
                    repository.setRestStocks(response.reststock);
                    repository.setProductGroups(response.prodgroups);
                    repository.setFilters(response.prodfilters);
                    repository.setDirections(response.comdirections);
                    repository.setProducts(ProductMapper.toProducts(response));


                    downloadStateResult.state = 0;
                    // The row count is stored as both parentId and version. updatedAt moves to
                    // this run's start time only when at least one row came back; for example, a
                    // reply with 0 rows keeps the previous value.
                    int count = response.rows.size();
                    downloadStateResult.parentId = count;
                    downloadStateResult.version = count;
                    if (count > 0) {
                        downloadStateResult.updatedAt = downloadStateResult.createdAt;
                    }
                    result = Result.success();

                }

            } catch (IllegalStateException e) {
                try {
                    // An IllegalStateException is handled as lost authorisation. Every enqueued
                    // work request of the app is cancelled, including the chained import step, and
                    // the handler gets message 0 with the no-auth text.
                    WorkManager.getInstance().cancelAllWork();
                    if (mHandler != null) {
                        AppLogger.log("AUTH_ERROR", Level.DEBUG, "MobiAgent_Products_Get: " + items.toString());
                        AppLogger.logWithThrowable("AUTH_ERROR", Level.DEBUG, e);
                        mHandler.obtainMessage(0, AL.ERROR_NO_AUTH).sendToTarget();
                    }

                    downloadStateResult.state = 1 ;
                    downloadStateResult.label = e.getMessage();
                } catch (Exception ex) {
                    AppLogger.logError(TAG, ex);
                }
            } catch (IOException e) {
                try {
                    // A network failure marks the state as failed and sends message 22 with the
                    // request-error prefix and the exception message.
                    downloadStateResult.state = 1 ;
                    downloadStateResult.label = e.getMessage();

                    if (mHandler != null) mHandler.obtainMessage(22, String.format("%s - %s", AL.ERROR_REQ, e.getMessage())).sendToTarget();
                } catch (Exception ex) {
                    AppLogger.logError(TAG, ex);
                }
            } catch (Throwable ee) {
                try {
                    // Any other throwable is handled the same way as a network failure, and it is
                    // also written to the error log.
                    downloadStateResult.state = 1 ;
                    downloadStateResult.label = ee.getMessage();

                    AppLogger.logError(TAG, ee);
                    if (mHandler != null) mHandler.obtainMessage(22, String.format("%s - %s", AL.ERROR_REQ, ee.getMessage())).sendToTarget();
                } catch (Exception ex) {
                    AppLogger.logError(TAG, ex);
                }

            }
        } else {
            AppLogger.info(TAG, "Session not found, exit");
            // A missing session counts as success, so the chained import step still runs and the
            // saved record keeps its initial values.
            result = Result.success();
        }

        // This runs on every path, so each run leaves a result notification in place of the
        // progress one and a saved state record.
        showNotification(buildResultNotification(downloadStateResult));
        ALApp.getInstance()
                .getComponentHolder()
                .getDownloadStateDao(getApplicationContext())
                .saveRecord(downloadStateResult);

        AppLogger.log(TAG, Level.DEBUG,  "OnFinished:" + result.toString());
        return result;
    }

    private CharSequence getNotificationTitle(DownloadState downloadState) {
        String title = getApplicationContext().getString(R.string.products_notification_title);
        return title;
    }

    @Override
    public void onStopped() {
        super.onStopped();

    }
}
