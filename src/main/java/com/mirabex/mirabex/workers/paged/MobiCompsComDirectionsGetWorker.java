/*
 * Downloads comps com directions page by page from MobiAgent_CompsComDirections_Get and passes
 * each page to the comp store, supplying the hooks that PagedGetWorker's paging loop calls.
 * prepareRun calls refresh on the comp store before the first request, cachePage hands over each
 * page that has a directions list, and countRecords reports page sizes for the download state.
 * After a successful run, onFinished stamps the current time into the default shared preferences.
 * Success means the loop reached the last page without being stopped or failing.
 */
package com.mirabex.mirabex.workers.paged;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.mirabex.al_classes.ui.Mobi_CompsComDirectionsUI;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.NameValuePair;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.sync.DownloadState;

public class MobiCompsComDirectionsGetWorker extends PagedGetWorker<Mobi_CompsComDirectionsUI> {
	public final static String TAG = MobiCompsComDirectionsGetWorker.class.getSimpleName();

	public MobiCompsComDirectionsGetWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
		syncType = DownloadState.SyncType.MobiCompsComDirections.ordinal();
	}

	/**
	 * Enqueued without input data, so the run starts at page 1 with notifications on and not in
	 * the foreground; the policy decides how an existing work named TAG is treated.
	 */
	public static void enqueue(ExistingWorkPolicy policy) {
		Constraints constraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build();
		OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(MobiCompsComDirectionsGetWorker.class)
				.setConstraints(constraints)
				.build();
		WorkManager
				.getInstance()
				.beginUniqueWork(
						TAG,
						policy,
						workRequest)
				.enqueue();
	}

	@Override
	protected String getWorkerTag() {
		return TAG;
	}

	@Override
	protected int getNotificationId() {
		// Also the foreground id through getForegroundId; the other workers shown use the same
		// value.
		return 900;
	}

	@Override
	protected String getNotificationTitle() {
		return getApplicationContext().getString(R.string.comps_comdirections_notification_title);
	}

	@Override
	protected List<NameValuePair> buildRequestParams(int currentPage, int pageSize) {
		// The page number starts at 1 and rows is the page size, 1000 by default.
		List<NameValuePair> params = new ArrayList<>(3);
		params.add(new NameValuePair("Session_Ident", ORM.getSession()));
		params.add(new NameValuePair("page", String.valueOf(currentPage)));
		params.add(new NameValuePair("rows", String.valueOf(pageSize)));
		return params;
	}

	@Override
	protected void onFinished(boolean isSuccess) {
		// The base call runs first so the final notification and download state are written before
		// the timestamp; a failed or stopped run keeps the previous timestamp.
		super.onFinished(isSuccess);
		if (isSuccess) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			prefs.edit()
					.putLong(getApplicationContext().getString(R.string.prefs_key_mccdls), Calendar.getInstance().getTimeInMillis())
					.apply();
		}
	}

	@Override
	protected Mobi_CompsComDirectionsUI parseResponse(String strResponse) {
		return new com.google.gson.Gson().fromJson(strResponse, Mobi_CompsComDirectionsUI.class);
	}

	@Override
	protected int countRecords(Mobi_CompsComDirectionsUI response) {
		// Null counts as zero; the result accumulates into the download state's version.
		return response == null
				? 0
				: response.CompsComDirections.size();
	}

	@Override
	protected String getEndpoint() {
		return "MobiAgent_CompsComDirections_Get";
	}

	@Override
	protected void prepareRun() {
		super.prepareRun();
		// This worker calls refresh on the shared comp store before any page arrives, where the
		// comps worker calls clear.
		ALApp.getInstance().getComponentHolder().getCompStore().refresh();
	}

	@Override
	protected void cachePage(int currentPage, Mobi_CompsComDirectionsUI response) {
		// A page with no response or no directions list is skipped, leaving the store unchanged
		// for that page.
		if (response != null && response.CompsComDirections != null) {
			ALApp.getInstance().getComponentHolder().getCompStore().setDirections(response.CompsComDirections);
		}
	}
}
