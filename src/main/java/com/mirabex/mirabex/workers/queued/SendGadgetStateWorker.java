/*
 * Sends queued device state entries, each held as a JSON string in a ListItem label, to
 * GadgetStateByUser_Edit. One-time runs are enqueued with only a minimum count, so they post one
 * entry per request. The periodic job can instead pack up to 50 entries into one request. Sent
 * entries are marked by index and cleaned up after a send pass.
 */
package com.mirabex.mirabex.workers.queued;

import android.content.Context;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.mirabex.al_classes.others.ALDeviceStatus;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.NameValuePair;

import com.google.gson.reflect.TypeToken;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.Gson;

import app.items.ListItem;

import app.sync.DownloadState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SendGadgetStateWorker extends QueuedSendWorker<ListItem> {
	@Override
	protected DownloadState.SyncType getStateType() {
		return DownloadState.SyncType.GadgetState;
	}

	@Override
	protected String getEndpoint() {
		return "GadgetStateByUser_Edit";
	}

	@Override
	protected List<NameValuePair> buildItemParams(ListItem item) {
		List<NameValuePair> nameValuePairs = new ArrayList<>(2);
		// The label goes out unchanged as the "s" value.
		nameValuePairs.add(new NameValuePair("s", item.label));
		return nameValuePairs;
	}

	@Override
	protected List<NameValuePair> buildBatchParams(List<ListItem> list) {
		// Parses each label into ALDeviceStatus and serializes the whole list as one JSON array
		// under "s", the same name the single-item path uses. A label that is not valid JSON makes
		// Gson throw, and doWork turns that into a retry.
		List<NameValuePair> nameValuePairs = new ArrayList<>(2);
		ArrayList<ALDeviceStatus> statusList = new ArrayList<>(list.size());
		for (ListItem item : list) {
			statusList.add(new Gson().fromJson(item.label, ALDeviceStatus.class));
		}
		String s = new Gson().toJson(statusList, new TypeToken<ArrayList<ALDeviceStatus>>() {}.getType());
		nameValuePairs.add(new NameValuePair("s", s));
		return nameValuePairs;
	}

	@Override
	protected List<ListItem> loadPending() {
		return ALApp.getInstance().getComponentHolder().getGadgetStateDao().getPending();
	}

	@Override
	protected void markSent(ListItem item) {
		ALApp.getInstance().getComponentHolder().getGadgetStateDao().markSent(item.index);
	}

	@Override
	protected void onSendFinished() {
		ALApp.getInstance().getComponentHolder().getGadgetStateDao().cleanUp();
	}

	public SendGadgetStateWorker(Context appContext, WorkerParameters workerParams) {
		super(appContext, workerParams);
	}

	public static void enqueue(ExistingWorkPolicy policy) {
		// Uses DEF_MIN_COUNT, so the run sends nothing until at least 10 entries are pending.
		enqueueWithMinCount(policy, DEF_MIN_COUNT);
	}

	public static void enqueueWithMinCount(ExistingWorkPolicy policy, int minCount) {
		// Only the minimum count is set, so sendAsList stays false and maxPacketSize falls back to
		// 50 in doWork.
		Data data = new Data.Builder().putInt("KEY_MIN_TO_SEND_COUNT", minCount).build();
		Constraints myConstraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build();
		OneTimeWorkRequest sendGadgetStateRequest =
				new OneTimeWorkRequest.Builder(SendGadgetStateWorker.class)
						.setConstraints(myConstraints)
						.setInputData(data)
						.build();
		// The unique name differs from the periodic job's, so the one-time and periodic requests
		// don't replace each other.
		WorkManager.getInstance()
				.enqueueUniqueWork("SendGadgetStateWorkerOneTime",
						policy, // REPLACE/KEEP/APPEND
						sendGadgetStateRequest);
	}

	public static final int DEF_MIN_COUNT = 10;
	public static final int DEF_MAX_PACKET_SIZE = 50;

	public static void schedulePeriodic(boolean sendAsList) {
		// – ExistingPeriodicWorkPolicy.KEEP – если новый период-запрос имеет такое же имя, что и старый, то старый запрос не затирается новым, действует прежнее значение
		// – ExistingPeriodicWorkPolicy.REPLACE – новый период-запрос замещает существующий (можно изменить период)
		Constraints myConstraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build();

		Data.Builder dataBuilder = new Data.Builder();
		// All three options are set here, so the periodic run can take the batch path when
		// sendAsList is true.
		dataBuilder
				.putInt("KEY_MIN_TO_SEND_COUNT", DEF_MIN_COUNT)
				.putBoolean("KEY_SEND_AS_LIST", sendAsList)
				.putInt("KEY_MAX_PACKET_SIZE", DEF_MAX_PACKET_SIZE);
		Data data = dataBuilder.build();

		// 15 minutes is the shortest repeat interval WorkManager allows for periodic work.
		PeriodicWorkRequest sendLocationsRequest =
				new PeriodicWorkRequest.Builder(SendGadgetStateWorker.class, 15, TimeUnit.MINUTES)
						.setConstraints(myConstraints)
						.setInputData(data)
						.build();
		// REPLACE swaps out the existing periodic job on each call, so a changed sendAsList takes
		// effect.
		WorkManager.getInstance(ALApp.getInstance())
				.enqueueUniquePeriodicWork(
						"SendGadgetStateWorker",
						ExistingPeriodicWorkPolicy.REPLACE,
						sendLocationsRequest);
	}

}
