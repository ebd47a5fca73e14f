/*
 * Downloads comps page by page from MobiAgent_Comps_Get into the comp store, supplying the hooks
 * that PagedGetWorker's paging loop calls. prepareRun clears the comp store before the first
 * request, so the stored comps are rebuilt from the pages of this run. Each page's rows list is
 * handed to setComps in cachePage and counted for the download state. When every page was fetched,
 * onFinished records the current time in the default shared preferences.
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

import com.mirabex.al_classes.ui.Mobi_CompsUI;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.NameValuePair;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.sync.DownloadState;

public class MobiCompsGetWorker extends PagedGetWorker<Mobi_CompsUI> {
	public final static String TAG = MobiCompsGetWorker.class.getSimpleName();

	public MobiCompsGetWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
		syncType = DownloadState.SyncType.MobiComps.ordinal();
	}

	/**
	 * No input data is passed, so defaults apply: first page 1, notifications shown, not
	 * foreground. The policy sets how work already registered under TAG is treated.
	 */
	public static void enqueue(ExistingWorkPolicy policy) {
		Constraints constraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build();
		OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(MobiCompsGetWorker.class)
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
		// Doubles as the foreground notification id through getForegroundId; the other workers
		// shown return 900 as well.
		return 900;
	}

	@Override
	protected String getNotificationTitle() {
		return getApplicationContext().getString(R.string.comps_notification_title);
	}

	@Override
	protected List<NameValuePair> buildRequestParams(int currentPage, int pageSize) {
		// Session, 1-based page number and page size are the only parameters this endpoint gets.
		List<NameValuePair> params = new ArrayList<>(5);
		params.add(new NameValuePair("Session_Ident", ORM.getSession()));
		params.add(new NameValuePair("page", String.valueOf(currentPage)));
		params.add(new NameValuePair("rows", String.valueOf(pageSize)));
		return params;
	}

	@Override
	protected void onFinished(boolean isSuccess) {
		// Runs after the base handler, which posts the final notification and saves the download
		// state; the timestamp is written only on success.
		super.onFinished(isSuccess);
		if (isSuccess) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			prefs.edit()
					.putLong(getApplicationContext().getString(R.string.prefs_key_mcls), Calendar.getInstance().getTimeInMillis())
					.apply();
		}
	}

	@Override
	protected Mobi_CompsUI parseResponse(String strResponse) {
		return new com.google.gson.Gson().fromJson(strResponse, Mobi_CompsUI.class);
	}

	@Override
	protected int countRecords(Mobi_CompsUI response) {
		// Reads the rows list; a null response counts as zero records for this page.
		return response == null
				? 0
				: response.rows.size();
	}

	@Override
	protected String getEndpoint() {
		return "MobiAgent_Comps_Get";
	}

	@Override
	protected void prepareRun() {
		super.prepareRun();
		// Clearing before the first fetch means a run that fails midway leaves only the pages
		// cached so far.
		ALApp.getInstance().getComponentHolder().getCompStore().clear();
	}

	@Override
	protected void cachePage(int currentPage, Mobi_CompsUI response) {
		// Pages without rows are skipped rather than passed to the store.
		if (response != null && response.rows != null) {
			ALApp.getInstance().getComponentHolder().getCompStore().setComps(response.rows);
		}
	}
}
