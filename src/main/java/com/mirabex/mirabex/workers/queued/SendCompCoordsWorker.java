/*
 * Sends saved coordinates for Comp_Id entries to the Comps_SetCoord endpoint, one record per
 * request, from a one-time job that waits for a network connection. saveAndEnqueue stores the
 * coordinates through the delivery DAO before enqueueing, so the run finds them in loadPending.
 * After a send pass, onSendFinished clears the records that were marked sent.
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

import localdb.DeliveryPoint;

import app.sync.DownloadState;

import java.util.ArrayList;
import java.util.List;

public class SendCompCoordsWorker extends QueuedSendWorker<DeliveryPoint> {
	public static final String workName;

	public static void saveAndEnqueue(Context context, int Comp_Id, double lat, double lng) {
		ALApp.getInstance().getComponentHolder().getDeliveryDao()
				.saveCoords(Comp_Id, lat, lng);
		// REPLACE cancels an existing unique run of the same name and enqueues a new one, so
		// repeated saves leave a single pending send.
		enqueueWork(ExistingWorkPolicy.REPLACE);
	}

	public static void enqueueWork(ExistingWorkPolicy policy) {
		Constraints myConstraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build();

		// No input data is set, so doWork uses its defaults: minToSend 1 and one request per
		// record.
		OneTimeWorkRequest sendLocationsRequest =
				new OneTimeWorkRequest.Builder(SendCompCoordsWorker.class)
						.setConstraints(myConstraints)
						.build();
		WorkManager.getInstance()
				.beginUniqueWork(workName,
						policy, /* REPLACE/KEEP/APPEND */
						sendLocationsRequest).enqueue();
	}

	@Override
	protected DownloadState.SyncType getStateType() {
		return DownloadState.SyncType.CompCoords;
	}

	@Override
	protected String getEndpoint() {
		return "Comps_SetCoord";
	}

	@Override
	protected List<NameValuePair> buildItemParams(DeliveryPoint item) {
		List<NameValuePair> nameValuePairs = new ArrayList<>(4);
		nameValuePairs.add(new NameValuePair("Comp_Id", String.valueOf(item.compId)));
		nameValuePairs.add(new NameValuePair("lat", Double.toString(item.lat)));
		nameValuePairs.add(new NameValuePair("lng", Double.toString(item.lng)));
		return nameValuePairs;
	}

	@Override
	protected List<NameValuePair> buildBatchParams(List<DeliveryPoint> list){
		return null;
	}

	@Override
	protected List<DeliveryPoint> loadPending() {
		return ALApp.getInstance().getComponentHolder().getDeliveryDao().getPendingCoords();
	}

	@Override
	protected void markSent(DeliveryPoint item) {
		// Only marks the record by its id. Removal waits for clearSentCoords in onSendFinished.
		ALApp.getInstance().getComponentHolder().getDeliveryDao().markCoordSent(item.id);
	}

	@Override
	protected void onSendFinished() {
		ALApp.getInstance().getComponentHolder().getDeliveryDao().clearSentCoords();
	}

	static {
		// workName is the simple class name, shared by every enqueueWork call so the unique-work
		// policy applies across all of them.
		workName = SendCompCoordsWorker.class.getSimpleName();
	}

	public SendCompCoordsWorker(Context context, WorkerParameters workerParams) {
		super(context, workerParams);
	}
}
