/*
 * Sends route stop visit records to ResponseDeliveryVisited_Edit, one request per record, from a
 * one-time job that needs a network connection. A record is deleted by its route, position and
 * Comp_Id once the server answers OK. onSendFinished does nothing.
 */
package com.mirabex.mirabex.workers.queued;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.NameValuePair;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.routestops.RouteStopRecord;

import app.sync.DownloadState;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SendVisitedWorker extends QueuedSendWorker<RouteStopRecord> {
	public static final String workName;

	public static void enqueue(ExistingWorkPolicy policy) {
		Constraints myConstraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build();

		// No input data is set, so doWork uses its defaults: minToSend 1 and single-record sends.
		OneTimeWorkRequest sendVisitedRequest =
				new OneTimeWorkRequest.Builder(SendVisitedWorker.class)
						.setConstraints(myConstraints)
						.build();
		WorkManager.getInstance()
				.beginUniqueWork(workName,
						policy, // REPLACE/KEEP/APPEND
						sendVisitedRequest).enqueue();
	}

	@Override
	protected DownloadState.SyncType getStateType() {
		return DownloadState.SyncType.Visited;
	}

	@Override
	protected String getEndpoint() {
		return "ResponseDeliveryVisited_Edit";
	}

	@Override
	protected List<NameValuePair> buildBatchParams(List<RouteStopRecord> list){
		return null;
	}

	@Override
	protected List<NameValuePair> buildItemParams(RouteStopRecord item) {
		List<NameValuePair> nameValuePairs = new ArrayList<>(8);
		nameValuePairs.add(new NameValuePair("Route_Id", Integer.toString(item.routeId)));
		nameValuePairs.add(new NameValuePair("Pos_Ident", Integer.toString(item.posId)));
		nameValuePairs.add(new NameValuePair("Comp_Id", Integer.toString(item.compId)));
		nameValuePairs.add(new NameValuePair("Is_Visited", String.valueOf(item.visited)));
		// LogTime is formatted in GMT, so a logTime of 0 gives "01.01.1970 00:00:00" whatever the
		// device's time zone is.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		String passTime = dateFormat.format(new Date(item.logTime));
		nameValuePairs.add(new NameValuePair("LogTime", passTime));
		// Coordinates are sent only as a pair. If either one is null, both are left out.
		if (item.lat != null && item.lng != null) {
			nameValuePairs.add(new NameValuePair("lat", Double.toString(item.lat)));
			nameValuePairs.add(new NameValuePair("lng", Double.toString(item.lng)));
		}
		if (item.time != null) {
			// time uses the app's shared date-time format, not the GMT pattern used for LogTime.
			DateFormat format = ALApp.getDateTimeFormat();
			nameValuePairs.add(new NameValuePair("time", format.format(new Date(item.time))));
		}
		// acc is added only when an accuracy is stored.
		if (item.accuracy != null) {
			nameValuePairs.add(new NameValuePair("acc", Double.toString(item.accuracy)));
		}
		return nameValuePairs;
	}

	@Override
	protected List<RouteStopRecord> loadPending() {
		return ALApp.getInstance().getComponentHolder().getVisitedDao().getUnsent();
	}

	@Override
	protected void markSent(RouteStopRecord item) {
		// Deletion uses the same three ids that were sent, so only the accepted record is removed.
		ALApp.getInstance().getComponentHolder().getVisitedDao().deleteVisited(item.routeId, item.posId, item.compId);
	}

	@Override
	protected void onSendFinished() {
	}

	static {
		// workName is the simple class name, shared by every enqueue call so the unique-work
		// policy applies across all of them.
		workName = SendVisitedWorker.class.getSimpleName();
	}

	public SendVisitedWorker(Context context, WorkerParameters workerParams) {
		super(context, workerParams);
	}
}
