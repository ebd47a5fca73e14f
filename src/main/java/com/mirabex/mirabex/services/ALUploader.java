package com.mirabex.mirabex.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.google.gson.Gson;
import com.mirabex.al_classes.bases.BaseResponse;
import com.mirabex.al_classes.bases.DTEditRefsRsponse;
import com.mirabex.al_classes.bases.DTErrorResponse;
import com.mirabex.mirabex.AL;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.NameValuePair;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.orders.OrderData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Level;

import app.common.AppLogger;
import app.orders.service.SqliteOrderStore;
import app.sync.DownloadState;
import app.sync.RefsStore;

/**
 * Sends the confirmed orders of the local store to the server, one request per order. Order
 * status: 0 new, 1 confirmed (waiting to be sent), 3 being sent, 2 sent. Every status change is
 * broadcast as ORDER_STATUS_ACTION with the order in EXTRA_ORDER_ID, so open order lists refresh
 * that row. The outcome of a run is recorded as the Orders download state.
 */
public class ALUploader extends JobIntentService {
    public static final String ORDER_STATUS_ACTION = "com.mirabex.mirabex.ORDER_STATUS_CHANGED";
    private static final String TAG = ALUploader.class.getSimpleName();
    private static final int JOB_ID = 1001;
    private static final String ENDPOINT = "MobiAgent_Orders_Edit";

    private static final int STATUS_READY = 1;
    private static final int STATUS_SENT = 2;
    private static final int STATUS_SENDING = 3;

    /**
     * The intent carries nothing: every run sends all the orders waiting at that time.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, ALUploader.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Nothing is sent, and no state is written, without a signed-in user with an open session.
        if (ORM.getUser() == null
                || ORM.getUser().Session_Ident == null
                || ORM.getUser().Session_Close) {
            return;
        }

        SqliteOrderStore store = ALApp.getInstance().getComponentHolder().getOrderRepository();
        RefsStore states = ALApp.getInstance().getComponentHolder().getDownloadStateDao(getApplicationContext());
        DownloadState state = initState(states);

        // Orders left in "being sent" by a run that was cut off wait again for sending.
        store.resetSentOrders();
        state.localId = store.countPendingOrders();
        if (state.localId > 0) {
            state.updatedAt = state.createdAt;
        }

        OrderData order;
        while ((order = store.getPendingOrder()) != null) {
            String orderId = order.getNumber();
            if (!store.updateOrderStatus(orderId, STATUS_SENDING)) break;
            notifyStatus(orderId);

            boolean sent = false;
            try {
                String reply = AL.post(ENDPOINT, buildParams(order));
                BaseResponse response = new Gson().fromJson(reply, DTEditRefsRsponse.class);
                if (response != null) {
                    if (response.ErrorResponse.error == DTErrorResponse.ErrorStatus.OK.getValue()) {
                        sent = true;
                    } else {
                        state.label = response.ErrorResponse.msg;
                        state.state = 1;
                    }
                }
            } catch (Exception e) {
                state.label = e.getMessage();
                state.state = 1;
                if (!(e instanceof IOException)) {
                    AppLogger.logError(TAG, e);
                } else {
                    AppLogger.logWithThrowable(TAG, Level.DEBUG, e);
                }
            }

            // A refused or failed order goes back to waiting; the rest wait for the next run, so
            // the same order is not tried again and again.
            store.updateOrderStatus(orderId, sent ? STATUS_SENT : STATUS_READY);
            notifyStatus(orderId);
            if (!sent) break;
            state.remoteId++;
        }

        states.saveRecord(state);
    }

    private DownloadState initState(RefsStore states) {
        // Only the time of the last send carries over from the stored state.
        DownloadState previous = states.getRecord(DownloadState.SyncType.Orders.ordinal());
        return new DownloadState(DownloadState.SyncType.Orders.ordinal(), Calendar.getInstance().getTimeInMillis(),
                previous != null ? previous.updatedAt : 0L, 0, 0, 0, 0, 0, null);
    }

    /**
     * The fields of the stored order under the names of its columns. Products is the JSON array
     * of the order lines that getPendingOrder builds. Unset properties (-1) and an empty note are
     * left out.
     */
    private List<NameValuePair> buildParams(OrderData order) {
        List<NameValuePair> pairs = new ArrayList<>(20);
        pairs.add(new NameValuePair("Session_Ident", ORM.getSession()));
        pairs.add(new NameValuePair("Order_Ident", order.getNumber()));
        pairs.add(new NameValuePair("OrderDate", order.getDate()));
        pairs.add(new NameValuePair("OrderType_Id", Integer.toString(order.getTypeId())));
        pairs.add(new NameValuePair("Comp_Id", Integer.toString(order.getPriority())));
        pairs.add(new NameValuePair("ComDirection_Id", Integer.toString(order.getDirectionId())));
        pairs.add(new NameValuePair("PriceList_Id", Integer.toString(order.getStatus())));
        if (order.getReadyCount() != -1) {
            pairs.add(new NameValuePair("Property1", Integer.toString(order.getReadyCount())));
        }
        if (order.getSentCount() != -1) {
            pairs.add(new NameValuePair("Property2", Integer.toString(order.getSentCount())));
        }
        if (order.getDeliveredCount() != -1) {
            pairs.add(new NameValuePair("Property3", Integer.toString(order.getDeliveredCount())));
        }
        if (!TextUtils.isEmpty(order.getNote())) {
            pairs.add(new NameValuePair("Notes", order.getNote()));
        }
        pairs.add(new NameValuePair("Debt1", Double.toString(order.getTotalAmount())));
        pairs.add(new NameValuePair("Debt2", Double.toString(order.getTaxAmount())));
        pairs.add(new NameValuePair("Payment", Double.toString(order.getDiscount())));
        pairs.add(new NameValuePair("Created_datetime", Long.toString(order.getTimestamp())));
        pairs.add(new NameValuePair("Created_latitude", Double.toString(order.getLatitude())));
        pairs.add(new NameValuePair("Created_longitude", Double.toString(order.getLongitude())));
        pairs.add(new NameValuePair("Products", order.getComment()));
        return pairs;
    }

    private void notifyStatus(String orderId) {
        Intent status = new Intent(ORDER_STATUS_ACTION);
        status.setPackage(getPackageName());
        status.putExtra("EXTRA_ORDER_ID", orderId);
        sendBroadcast(status);
    }
}
