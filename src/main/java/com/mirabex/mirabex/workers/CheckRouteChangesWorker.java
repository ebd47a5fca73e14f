/*
 * A background job that runs only while the user's session is open and asks the server twice for
 * last-change data. The first request covers table 10101 and uses the first route's LastGetData.
 * The second covers table 10001 and uses a value kept in preferences. The first reply is compared
 * with the locally held routes: if the server reports fewer routes, or flags a route change, a
 * status-bar notification with id 100 is posted unless one is already shown. The parsed replies go
 * to AL's handler as messages 58, 29 and 56. enqueue schedules one run at a time and requires a
 * network connection.
 */
package com.mirabex.mirabex.workers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.mirabex.al_classes.bases.BaseResponse;
import com.mirabex.al_classes.types.ResponseDeliveryLastChangeData;
import com.mirabex.al_classes.types.ResponseDeliveryRoutes;
import com.mirabex.mirabex.AL;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.NameValuePair;

import com.google.gson.Gson;

import notifications.NotificationHelper;

import app.common.AppConfig;
import app.common.AppLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

public class CheckRouteChangesWorker extends Worker {
    private org.apache.log4j.Logger logger = AppLogger.getLogger("CheckRouteChangesWorker");

    public CheckRouteChangesWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * The fixed id 100 is the same id isNotificationAbsent looks for, so a repeated notify
     * replaces the old notification instead of stacking. Date_Data carries ORM.DocDate in the
     * notification's data map.
     */
    private void showRouteChangedNotification(String message) {
        Map<String, String> data = new HashMap<>();
        data.put("Date_Data", ORM.DocDate);
        Notification mNotification = NotificationHelper.createNotification(
                getApplicationContext(),data,
                100, message, null, NotificationHelper.DEFAULT_TYPE);
        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(100, mNotification);
    }

    public static void enqueue() {
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(CheckRouteChangesWorker.class)
                .setConstraints(constraints)
                .build();

        // With KEEP, a call is ignored while a run under this unique name is still pending or
        // running.
        WorkManager.getInstance().enqueueUniqueWork("CheckRouteChangesWorker", ExistingWorkPolicy.KEEP, request);
    }

    // True when no route change notification is shown in the status bar yet
    private boolean isNotificationAbsent() {

        // Active notifications can only be listed from API 23. Below that the method always
        // reports absent, so the notification is posted again each time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService (Context.NOTIFICATION_SERVICE);
            StatusBarNotification[] ns = notificationManager.getActiveNotifications();
            // A null or empty list means nothing of this app is shown, so posting is allowed.
            if (ns == null || ns.length == 0) return true;

         for(StatusBarNotification sbNotification: ns)  {
                if (sbNotification.getId() == 100)  return false;
            }
        }
        return true;
    }


    private void notifyRouteCountMismatch(int local,  int server) {
        // Both counts are logged in either case; the notification is posted only when none with id
        // 100 is already up.
        if (isNotificationAbsent()) {
            logInfo(String.format("Notification sent. Routes count: local=%d, server=%d", local, server));
            showRouteChangedNotification(getApplicationContext().getString(R.string.fcm_route_changed, ORM.DocDate));
        } else {
            logInfo(String.format("Prev. notification already at statusBar.Routes count> local=%d, server=%d", local, server));
        }
    }

    private void notifyRouteChanged(ResponseDeliveryLastChangeData data) {
        // Unlike the count mismatch path, this path posts without logging.
        if (isNotificationAbsent()) {
            showRouteChangedNotification(getApplicationContext().getString(R.string.fcm_route_changed, ORM.DocDate));
        }
    }


    @NonNull
    @Override
    public Result doWork() {
        Result result = Result.success();
        // Without a user or a session ident, or with a closed session, the worker ends at once
        // with success, so WorkManager does not retry it.
        if (ORM.getUser() == null || ORM.getUser().Session_Ident == null || ORM.getUser().Session_Close) return result;

        logInfo("doWork started...");

        ResponseDeliveryRoutes route = ORM.getFirstRoute();
        List<NameValuePair> items = new ArrayList<>(2);
        items.add(new NameValuePair("Session_Ident", ORM.getSession()));
        items.add(new NameValuePair("Table_Id", String.valueOf(10101)));
        items.add(new NameValuePair("Date_Data", ORM.DocDate));
        // LastGetData is sent only when a local route exists; otherwise the request carries three
        // parameters.
        if (route!= null) items.add(new NameValuePair("LastGetData", route.LastGetData));

        for (NameValuePair item : items) {
            // The session ident is logged as *** and every other value is logged as sent.
            logInfo(item.getName() + " = " + ("Session_Ident".equals(item.getName()) ? "***" : item.getValue()));
        }

        try {
            String res = AL.get("ResponseDeliveryLastChangeData_Get", items);
            logInfo(res);
            Gson gson = new Gson();
            // The JSON is parsed directly as ResponseDeliveryLastChangeData, so the cast below
            // holds. Any error code other than 0 skips all handling of this reply.
            BaseResponse response = gson.fromJson(res, ResponseDeliveryLastChangeData.class);
            if (response.ErrorResponse.error == 0) {
                ResponseDeliveryLastChangeData dataResponse = (ResponseDeliveryLastChangeData)response;
                // The local count is 0 when routes or its rows are null. For example, 12 local
                // rows against a Route_Count of 10 take the mismatch branch, while 10 against 10
                // or 12 go to the change check.
                int localServerRoutesSize = ORM.routes != null && ORM.routes.rows != null ? ORM.routes.rows.size(): 0;
                if (localServerRoutesSize > dataResponse.Route_Count) {
                    notifyRouteCountMismatch(localServerRoutesSize, dataResponse.Route_Count);
                    // Message 58 carries the document date and is sent only if a handler exists.
                    if (AL.getHandler() != null) AL.getHandler().obtainMessage(58, ORM.DocDate).sendToTarget();
                }  else {
                    // In strict mode, neither the change notification nor the cancel below runs.
                    if (!AppConfig.isStrictMode())   {
                        if (dataResponse.Is_ChangeRoute) {
                            // The user preference notifications_route_changed, which defaults to
                            // on, gates the notification.
                            if (ALApp.getPrefs().getBoolean("notifications_route_changed", true)) {
                                notifyRouteChanged(dataResponse);
                            }
                        } else {
                            // When no change is reported, notification 5 is cancelled through the
                            // app.
                            ALApp.getInstance().notify_cancel(5);
                        }
                    }
                }

                // Message 29 carries the whole parsed reply after either branch.
                if (AL.getHandler() != null) AL.getHandler().obtainMessage(29, response).sendToTarget();
            }
        }
        catch (IOException | IllegalStateException e)  {
            // I/O and IllegalStateException failures are only logged at debug level, and any other
            // throwable goes to the error log. In both cases the second request still runs.
            AppLogger.log("CheckRouteChangesWorker",Level.DEBUG, e.getMessage());
        }
        catch (Throwable e)  {
            logError(e);
        }

        List<NameValuePair> items2 = new ArrayList<>(2);
        items2.add(new NameValuePair("Session_Ident", ORM.getSession()));
        items2.add(new NameValuePair("Table_Id", String.valueOf(10001)));
        items2.add(new NameValuePair("Date_Data", ORM.DocDate));
        // The second request takes LastGetData from the preference PREFS_RDC_LAST_GET_DATA and
        // falls back to the document date when it is unset.
        String _LastGetData = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("PREFS_RDC_LAST_GET_DATA", ORM.DocDate);
        items2.add(new NameValuePair("LastGetData",  _LastGetData));

        for (NameValuePair item : items2) {
            logInfo(item.getName() + " = " + ("Session_Ident".equals(item.getName()) ? "***" : item.getValue()));
        }

        try {
            String res = AL.get("ResponseDeliveryLastChangeData_Get", items2);

            logInfo(res);
            Gson gson = new Gson();
            BaseResponse response = gson.fromJson(res, ResponseDeliveryLastChangeData.class);
            if (response.ErrorResponse.error == 0) {
                // Message 56 forwards this reply; nothing in this part compares counts or
                // notifies.
                if (AL.getHandler() != null) AL.getHandler().obtainMessage(56,
                        response).sendToTarget();
            }
        }
        catch (IOException | IllegalStateException e)  {
            AppLogger.log("CheckRouteChangesWorker", Level.DEBUG, e.getMessage());
        }
        catch (Throwable e)  {
            logError(e);
        }

        logInfo("doWork ended...");
        // Success is returned whatever happened in the requests, so a failed request never
        // triggers a WorkManager retry.
        return result;
    }


    private void logInfo(String message) {
        AppLogger.debug("CheckRouteChangesWorker", message);
    }

    private void logError(Throwable e ) {
        AppLogger.logError("CheckRouteChangesWorker", e);
    }

}
