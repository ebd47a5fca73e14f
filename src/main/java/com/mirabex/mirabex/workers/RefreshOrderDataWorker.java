/*
 * Refreshes the order parameters and currencies from the mobile service in a background job and
 * records how each sync went. enqueueRefresh schedules this worker alone, or as the head of a
 * chain of six more download workers, under one unique work name. In doWork, initSyncStates must
 * run first, because markFailed, updateCounts and saveSyncStates all work on the eight
 * DownloadState fields it builds. A refused or failed request marks all eight failed, while two
 * good responses fill in the counts and store the data, and whichever way the try block ends, the
 * finally block saves the eight states.
 */
package com.mirabex.mirabex.workers;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.mirabex.al_classes.bases.DTErrorResponse;
import com.mirabex.al_classes.ui.Mobi_OrderParamsUI;
import com.mirabex.al_classes.ui.URefsCurrencyUI;
import com.mirabex.mirabex.AL;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.NameValuePair;
import com.mirabex.mirabex.workers.paged.GetSaleAnalyticsWorker;
import com.mirabex.mirabex.workers.paged.MobiCompsComDirectionsGetWorker;
import com.mirabex.mirabex.workers.paged.MobiCompsGetWorker;
import com.mirabex.mirabex.workers.paged.MobiDebtsGetWorker;
import com.mirabex.mirabex.workers.paged.MobiPaymentsGetWorker;
import com.mirabex.mirabex.workers.paged.ProductPhotosWorker;

import app.common.AppLogger;

import com.google.gson.Gson;

import app.sync.DownloadState;
import app.sync.RefsStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Loads all order parameters in one request and records a download state for each of the seven
 * order-parameter sync types. Only com directions and price lists are written to the DAO.
 * The currencies come in a second request and are stored with a download state of their own.
 */
public class RefreshOrderDataWorker extends Worker {

    // Returns the id of the last request in the chain
    public static UUID enqueueRefresh(boolean isUpdateFullDirectories) {

        UUID id = null;

        // Every request in the chain gets this constraint, so none of them starts until the device
        // has a network connection.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // This request runs RefreshOrderDataWorker itself and is the first step in both branches.
        OneTimeWorkRequest syncRegionsWorker =
                new OneTimeWorkRequest.Builder(RefreshOrderDataWorker.class)
                        .setConstraints(constraints)
                        .build();

        // With a full update, the order refresh is followed by six more downloads. WorkManager
        // starts each one only after the one before it succeeds, so a Result.failure from doWork
        // stops the rest of the chain.
        if (isUpdateFullDirectories) {
            OneTimeWorkRequest syncSaleAnalytics =
                    new OneTimeWorkRequest.Builder(GetSaleAnalyticsWorker.class)
                            .setConstraints(constraints)
                            .build();

            OneTimeWorkRequest syncMobiDebts =
                    new OneTimeWorkRequest.Builder(MobiDebtsGetWorker.class)
                            .setConstraints(constraints)
                            .build();

            OneTimeWorkRequest syncMobiPayments =
                    new OneTimeWorkRequest.Builder(MobiPaymentsGetWorker.class)
                            .setConstraints(constraints)
                            .build();

            OneTimeWorkRequest syncMobiComps =
                    new OneTimeWorkRequest.Builder(MobiCompsGetWorker.class)
                            .setConstraints(constraints)
                            .build();

            OneTimeWorkRequest syncComDirections =
                    new OneTimeWorkRequest.Builder(MobiCompsComDirectionsGetWorker.class)
                            .setConstraints(constraints)
                            .build();

            OneTimeWorkRequest syncPhotosProducts =
                    new OneTimeWorkRequest.Builder(ProductPhotosWorker.class)
                            .setConstraints(constraints)
                            .build();

            // This request can only finish after every step before it has finished or failed, so
            // watching its id follows the whole refresh.
            id = syncPhotosProducts.getId();

            // REPLACE cancels any unfinished chain already queued under TAG, so a new refresh
            // takes the place of one that is still pending or running.
            WorkManager.getInstance()
                    .beginUniqueWork(TAG, ExistingWorkPolicy.REPLACE, syncRegionsWorker)
                    .then(syncSaleAnalytics)
                    .then(syncMobiDebts)
                    .then(syncMobiPayments)
                    .then(syncMobiComps)
                    .then(syncComDirections)
                    .then(syncPhotosProducts)
                    .enqueue();
        } else {
            WorkManager.getInstance()
                    .beginUniqueWork(TAG, ExistingWorkPolicy.REPLACE, syncRegionsWorker)
                    .enqueue();

            // Without the extra downloads, the single order refresh is both the first and the last
            // step, so its own id is returned.
            id = syncRegionsWorker.getId();
        }

        return id;
    }

    /**
     * Serves as the unique work name as well as the log tag. enqueueRefresh can read it even
     * though it is declared further down, because static fields are set when the class is
     * initialised.
     */
    private static final String TAG = RefreshOrderDataWorker.class.getSimpleName();

    /**
     * There is one state per order-parameter list. All of them are rebuilt at the start of each
     * doWork run and are null before that.
     */
    private DownloadState comDirectionsSync, orderProperty1Sync, orderProperty2Sync, orderProperty3Sync,
            orderTypesSync, orderTypeValuesSync, priceListsSync;
    /**
     * Kept apart from the others because it is filled from the second request, and it gets counts
     * only when that response has rows.
     */
    private DownloadState currenciesSync;


    public RefreshOrderDataWorker(
            @NonNull Context appContext,
            @NonNull WorkerParameters params) {
        super(appContext, params);
    }

    /**
     * Marks every state, currencies included, as failed (state 1) with the error text as the label
     * and zero counts. A failure in either request, or while storing the data after updateCounts,
     * therefore leaves no partial counts behind.
     */
    private void markFailed(String errorMsg) {
        comDirectionsSync.state = 1;
        orderProperty1Sync.state = 1;
        orderProperty2Sync.state = 1;
        orderProperty3Sync.state = 1;
        orderTypesSync.state = 1;
        orderTypeValuesSync.state = 1;
        priceListsSync.state = 1;

        comDirectionsSync.label = orderProperty1Sync.label = orderProperty2Sync.label = orderProperty3Sync.label =
        orderTypesSync.label = orderTypeValuesSync.label = priceListsSync.label = errorMsg;

        comDirectionsSync.version = orderProperty1Sync.version = orderProperty2Sync.version = orderProperty3Sync.version =
        orderTypesSync.version = orderTypeValuesSync.version = priceListsSync.version = 0;

        comDirectionsSync.parentId = orderProperty1Sync.parentId = orderProperty2Sync.parentId = orderProperty3Sync.parentId =
        orderTypesSync.parentId = orderTypeValuesSync.parentId = priceListsSync.parentId = 0;

        currenciesSync.state = 1;
        currenciesSync.label = errorMsg;
        currenciesSync.version = currenciesSync.parentId = 0;
    }

    /**
     * Sets the seven order-parameter states to 0 and stores each list's size in both parentId and
     * version, counting a null list as 0. For example, 12 price lists and a null OrderTypes give
     * priceListsSync 12/12 and orderTypesSync 0/0.
     */
    private void updateCounts(Mobi_OrderParamsUI mobiOrderParamsUI) {
        comDirectionsSync.state = orderProperty1Sync.state = orderProperty2Sync.state = orderProperty3Sync.state =
                orderTypesSync.state = orderTypeValuesSync.state = priceListsSync.state = 0;

        priceListsSync.parentId = priceListsSync.version = mobiOrderParamsUI.PriceLists == null ? 0 : mobiOrderParamsUI.PriceLists.size();
        orderTypeValuesSync.parentId = orderTypeValuesSync.version = mobiOrderParamsUI.OrderTypes_Values == null ? 0 : mobiOrderParamsUI.OrderTypes_Values.size();
        orderTypesSync.parentId = orderTypesSync.version = mobiOrderParamsUI.OrderTypes == null ? 0 : mobiOrderParamsUI.OrderTypes.size();

        orderProperty1Sync.parentId = orderProperty1Sync.version = mobiOrderParamsUI.OrderProperty1 == null ? 0 : mobiOrderParamsUI.OrderProperty1.size();
        orderProperty2Sync.parentId = orderProperty2Sync.version = mobiOrderParamsUI.OrderProperty2 == null ? 0 : mobiOrderParamsUI.OrderProperty2.size();
        orderProperty3Sync.parentId = orderProperty3Sync.version = mobiOrderParamsUI.OrderProperty3 == null ? 0 : mobiOrderParamsUI.OrderProperty3.size();

        comDirectionsSync.parentId = comDirectionsSync.version = mobiOrderParamsUI.ComDirections == null ? 0 : mobiOrderParamsUI.ComDirections.size();
    }

    // Starts a new state for the sync type, keeping the last sync time from the stored one
    private DownloadState loadSyncState(DownloadState.SyncType syncType) {
        // The stored record is looked up by the enum constant's ordinal, so reordering SyncType
        // would point each type at a different stored record.
        final RefsStore instance = ALApp.getInstance().getComponentHolder().getDownloadStateDao(getApplicationContext());

        DownloadState dsOutDb = instance.getRecord(syncType.ordinal());

        // With no stored record, the carried-over time starts at 0. Otherwise only the stored
        // updatedAt is kept, and the remaining numeric arguments start at 0 and the label at null,
        // with the current time as the first timestamp.
        if (dsOutDb == null)
            return new DownloadState(syncType.ordinal(), java.util.Calendar.getInstance().getTimeInMillis(), 0, 0, 0, 0, 0, 0, null);
        else
            return new DownloadState(syncType.ordinal(), java.util.Calendar.getInstance().getTimeInMillis(), dsOutDb.updatedAt, 0, 0, 0, 0, 0, null);
    }

    /**
     * Must run before any other use of the state fields, which is why doWork calls it before its
     * try block.
     */
    private void initSyncStates() {
        comDirectionsSync = loadSyncState(DownloadState.SyncType.OrderParams_ComDirections);
        orderProperty1Sync = loadSyncState(DownloadState.SyncType.OrderParams_OrderProperty1);
        orderProperty2Sync = loadSyncState(DownloadState.SyncType.OrderParams_OrderProperty2);
        orderProperty3Sync = loadSyncState(DownloadState.SyncType.OrderParams_OrderProperty3);
        orderTypesSync = loadSyncState(DownloadState.SyncType.OrderParams_OrderTypes);
        orderTypeValuesSync = loadSyncState(DownloadState.SyncType.OrderParams_OrderTypes_Values);
        priceListsSync = loadSyncState(DownloadState.SyncType.OrderParams_PriceLists);
        currenciesSync = loadSyncState(DownloadState.SyncType.Currencies);
    }

    /**
     * Writes all eight states in one call, so the order and currency states are always stored
     * together.
     */
    private void saveSyncStates() {
        final RefsStore instance = ALApp.getInstance().getComponentHolder().getDownloadStateDao(getApplicationContext());

        instance.saveRecords(new DownloadState[]{comDirectionsSync, orderProperty1Sync,
                orderProperty2Sync, orderProperty3Sync, orderTypesSync, orderTypeValuesSync, priceListsSync, currenciesSync});
    }

    @NonNull
    @Override
    public Result doWork() {

        // Starts as failure and changes only at the success line below, which is reached after
        // both responses report OK.
        Result result = Result.failure();

        initSyncStates();

        IOException iox = null;

        Handler msgHandler = AL.getHandler();

        List<NameValuePair> nvps = new ArrayList<NameValuePair>(2);
        // The session id is the only parameter, and the same list is sent with both requests.
        nvps.add(new NameValuePair("Session_Ident", ORM.getSession()));

        try {
            AL.MideRex_Get();

            String data = AL.get("MobiAgent_OrderParams_Get", nvps);

            Gson parser = new Gson();
            Mobi_OrderParamsUI outMessage = parser.fromJson(data, Mobi_OrderParamsUI.class);

            // The service reports errors inside the JSON body, so a transport success can still
            // end here. This early return still passes through the finally block, which saves the
            // states marked failed.
            if (outMessage.ErrorResponse.error != DTErrorResponse.ErrorStatus.OK.getValue()) {
                markFailed(outMessage.ErrorResponse.msg);

                // Without a handler, the failure is only recorded in the states and is not sent as
                // a message.
                if (msgHandler != null) {
                    // A closed session logs the request parameters and the raw response and then
                    // sends message 38 with AL.ERROR_NO_AUTH. ERR_MOBILE sends 51 with the
                    // service's text, and any other error sends 0 with that text.
                    if (outMessage.ErrorResponse.error == DTErrorResponse.ErrorStatus.ERR_SESSION_CLOSE.getValue()) {
                        AppLogger.log("AUTH_ERROR", org.apache.log4j.Level.DEBUG, "MobiAgent_OrderParams_Get: " + nvps.toString());
                        AppLogger.log("AUTH_ERROR", org.apache.log4j.Level.DEBUG, data);
                        msgHandler.obtainMessage(38, AL.ERROR_NO_AUTH).sendToTarget();
                    } else // Ошибка выполнения метода Моб. сервиса
                        if (outMessage.ErrorResponse.error != DTErrorResponse.ErrorStatus.OK.getValue()) {
                            if (outMessage.ErrorResponse.error == DTErrorResponse.ErrorStatus.ERR_MOBILE.getValue()) {
                                msgHandler.obtainMessage(51, outMessage.ErrorResponse.msg).sendToTarget();
                            } else {
                                msgHandler.obtainMessage(0, outMessage.ErrorResponse.msg).sendToTarget();
                            }
                        }
                }

                return result;
            }

            // The currencies come with the order references; a refusal fails them all.
            URefsCurrencyUI currencies = parser.fromJson(AL.get("Currencies_Get", nvps), URefsCurrencyUI.class);
            if (currencies.ErrorResponse.error != DTErrorResponse.ErrorStatus.OK.getValue()) {
                // The refusal goes to the IOException handler below, so it is reported the same
                // way as a failed request, as message 22.
                throw new IOException(currencies.ErrorResponse.msg);
            }

            result = Result.success();

            // The counts are taken from the response before any list is stored.
            updateCounts(outMessage);

            // Replaces the copy held in ORM, which the two save calls below then read.
            ORM.mobi_OrderParams = outMessage;

            ALApp.getInstance().getComponentHolder().getOrderRepository().saveComDirections(ORM.mobi_OrderParams.ComDirections);

            ALApp.getInstance().getComponentHolder().getOrderRepository().savePriceLists(ORM.mobi_OrderParams.PriceLists);

            // When there are no rows, the stored currencies are left unchanged and the currency
            // state keeps its zero counts.
            if (currencies.rows != null) {
                ALApp.getInstance().getComponentHolder().getCurrencyRepository().replaceAll(currencies.rows);
                // Both fields get the row count (for example, 5 currencies gives 5/5), the same
                // way updateCounts records the order lists.
                currenciesSync.parentId = currenciesSync.version = currencies.rows.size();
            }

            // Records the time of the last successful refresh under prefs_key_mopls. apply()
            // writes it asynchronously.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .edit()
                    .putLong(getApplicationContext().getString(R.string.prefs_key_mopls), Calendar.getInstance().getTimeInMillis())
                    .apply();
        }
        catch (IllegalStateException stateError) {
            try {
                // Treated as an authorization failure. Every job known to WorkManager is
                // cancelled, not just this chain, and message 0 carries AL.ERROR_NO_AUTH.
                WorkManager.getInstance().cancelAllWork();

                if (msgHandler != null) {
                    AppLogger.log("AUTH_ERROR", org.apache.log4j.Level.DEBUG, "MobiAgent_Products_Get: " + nvps.toString());
                    AppLogger.logWithThrowable("AUTH_ERROR", org.apache.log4j.Level.DEBUG, stateError);
                    msgHandler.obtainMessage(0, AL.ERROR_NO_AUTH).sendToTarget();
                }

                markFailed(stateError.getMessage());
            } catch (Exception e) {
                AppLogger.logError(TAG, e);
            }
        }
        catch (IOException e) {
            try {
                // Covers network errors from either request as well as the currency refusal thrown
                // above.
                iox = e;
                markFailed(iox.getMessage());

                if (msgHandler != null) {
                    msgHandler.obtainMessage(22, String.format("%s - %s", AL.ERROR_REQ, iox.getMessage())).sendToTarget();
                }
            } catch (Exception e2) {
                AppLogger.logError(TAG, e2);
            }
        }
        catch (Throwable error) {
            try {
                // Any other error, such as a response without an ErrorResponse, is logged and
                // reported in the same way as an I/O error.
                markFailed(error.getMessage());
                AppLogger.logError(TAG, error);

                if (msgHandler != null) {
                    msgHandler.obtainMessage(22, String.format("%s - %s", AL.ERROR_REQ, error.getMessage())).sendToTarget();
                }
            } catch (Exception e3) {
                AppLogger.logError(TAG, e3);
            }
        }
        finally {
            // Runs after the early return and after every handler, so the states of this run are
            // always written.
            saveSyncStates();
        }

        return result;
    }
}
