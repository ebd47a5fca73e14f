/*
 * Sends queued payments, one per request, to MobiAgent_Payments_Edit from a one-time job that
 * needs a network connection. A payment is deleted from the repository only when the server
 * answers OK for it, so a rejected payment stays in the repository. onSendFinished does nothing
 * here.
 */
package com.mirabex.mirabex.workers.queued;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.WorkerParameters;

import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.debts.Payment;
import com.mirabex.mirabex.NameValuePair;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.sync.DownloadState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SendPaymentsWorker extends QueuedSendWorker<Payment> {
	@Override
	protected DownloadState.SyncType getStateType() {
		return DownloadState.SyncType.Payments;
	}

	@Override
	protected String getEndpoint() {
		return "MobiAgent_Payments_Edit";
	}

	@Override
	protected List<NameValuePair> buildItemParams(Payment item) {
		List<NameValuePair> nameValuePairs = new ArrayList<>(8);
		nameValuePairs.add(new NameValuePair("Payment_Ident", item.Payment_Ident));
		nameValuePairs.add(new NameValuePair("Comp_Id", Integer.toString(item.Comp_Id)));
		nameValuePairs.add(new NameValuePair("ComDirection_Id", Integer.toString(item.ComDirection_Id)));
		// Optional text fields are left out entirely when null or empty, rather than sent as empty
		// values.
		if (!TextUtils.isEmpty(item.Date_Doc)) {
			nameValuePairs.add(new NameValuePair("Date_Doc", item.Date_Doc));
		}
		if (!TextUtils.isEmpty(item.DocNumber)) {
			nameValuePairs.add(new NameValuePair("DocNumber", item.DocNumber));
		}
		// String.format is given Locale.US, so the decimal separator is always a point. An
		// amount of 12.5 gives "12.50".
		nameValuePairs.add(new NameValuePair("Amount", String.format(Locale.US, "%.2f", item.Amount)));
		// The payment type goes out as its enum ordinal, so reordering the enum constants changes
		// the ids sent.
		nameValuePairs.add(new NameValuePair("PaymentType_Id", Integer.toString(item.PaymentType_Id.ordinal())));
		if (!TextUtils.isEmpty(item.Payment_Info)) {
			nameValuePairs.add(new NameValuePair("Payment_Info", item.Payment_Info));
		}
		nameValuePairs.add(new NameValuePair("Currency_Id", Integer.toString(item.Currency_Id)));
		return nameValuePairs;
	}

	@Override
	protected List<NameValuePair> buildBatchParams(List<Payment> list){
		return null;
	}

	@Override
	protected List<Payment> loadPending() {
		return ALApp.getInstance().getComponentHolder().getPaymentRepository(getApplicationContext()).getAllPayments();
	}

	@Override
	protected void markSent(Payment item) {
		// Marking a payment sent means deleting it by Payment_Ident from the repository.
		ALApp.getInstance().getComponentHolder().getPaymentRepository(getApplicationContext()).deletePayments(item.Payment_Ident);
	}

	@Override
	protected void onSendFinished() {
		// нет
	}

	public SendPaymentsWorker(Context appContext, WorkerParameters workerParams) {
		super(appContext, workerParams);
	}

	/**
	 * No input data is set, so each run uses doWork's defaults: one request per payment, sent
	 * whenever at least one is pending.
	 */
	public static void enqueueWork(ExistingWorkPolicy policy) {
		Constraints myConstraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build();

		OneTimeWorkRequest sendPaymentsRequest =
				new OneTimeWorkRequest.Builder(SendPaymentsWorker.class)
						.setConstraints(myConstraints)
						.build();
		// Unlike the other workers, the unique name here is the full class name from getName.
		WorkManager.getInstance()
				.beginUniqueWork(SendPaymentsWorker.class.getName(), policy, sendPaymentsRequest).enqueue();
	}

	public static void enqueueAppend() {
		// APPEND chains a new run after any existing unique run, so payments saved while a send is
		// running are still picked up.
		enqueueWork(ExistingWorkPolicy.APPEND);
	}

}
