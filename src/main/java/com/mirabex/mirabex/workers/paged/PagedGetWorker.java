/*
 * Runs a paged download in the background, with the endpoint, parameters, parsing and storage
 * supplied by subclasses. doWork first calls prepareRun, which reads the start page, foreground
 * and notification flags from the input data and prepares a DownloadState record. It then fetches
 * pages until the page count reported by the server is reached, calling countRecords and cachePage
 * for each page. Stopping, success and failure all end in onFinished, which posts the final
 * notification, appends a result line to the carried messages and saves the download state. On
 * failure, the failing page and size are kept so the result notification can offer a resume.
 */
package com.mirabex.mirabex.workers.paged;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.mirabex.al_classes.bases.DTErrorResponse;
import com.mirabex.al_classes.bases.GridResponse;
import com.mirabex.mirabex.AL;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.MainActivity;
import com.mirabex.mirabex.NameValuePair;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import app.common.AppLogger;

import org.apache.log4j.Level;

import app.sync.DownloadState;

public abstract class PagedGetWorker<T extends GridResponse> extends Worker {
	private NotificationManager notificationManager;
	protected boolean useNotifications;
	protected boolean isForeground;
	private String[] messages;
	/**
	 * Starts equal to startPage in prepareRun so the loop in doWork runs at least once, then takes
	 * the server's total from each fetched page.
	 */
	private int pagesCount = 1;
	private int recordsCount = 0;
	private int startPage = 1;
	/**
	 * Used when the input data has no KEY_PAGE_SIZE.
	 */
	protected int pageSize = 1000; // default page size
	private DownloadState syncState;
	/**
	 * Subclasses set this in their constructor; -1 means no DownloadState is loaded or saved.
	 */
	protected int syncType = -1;
	/**
	 * Both stay -1 unless a fetch throws; onFinished uses that to choose between a plain progress
	 * notification and the result notification with resume data.
	 */
	private int failedPage = -1;
	private int failedPageSize = -1;

	public PagedGetWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
	}

	/**
	 * Builds a notification that opens MainActivity with the worker tag, the failed page index,
	 * the page count and the page size as extras, the same tag, page and size that
	 * resumeWorkerByTag accepts. The title is the failure message and the text is the
	 * incomplete-download message. The foreground id is used while isForeground is set, otherwise
	 * getNotificationId.
	 */
	private void showResultNotification(String message, int keyMax, int keyProgress, boolean isIndeterminate, int page, int pageSize) {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		}

		Intent i = new Intent(getApplicationContext(), MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("KEY_WORKER_TAG", getWorkerTag());
		i.putExtra("KEY_PAGE_INDEX", page);
		i.putExtra("KEY_PAGES_COUNT", pagesCount);
		i.putExtra("KEY_PAGE_SIZE", pageSize);
		i.putExtra("KEY_RESTART_MESSAGE", getNotificationTitle() + ":" + message);
		// FLAG_ONE_SHOT lets the intent fire only once, and FLAG_UPDATE_CURRENT replaces the
		// extras of an existing intent with request code 0.
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, i,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getChannelId())
				.setSmallIcon(R.drawable.ic_notification_ant_2)
				.setContentTitle(getFinishMessage(false))
				.setContentText(getIncompleteMessage())
				.setAutoCancel(true)
				.setContentIntent(pi);

		if (isForeground) {
			notificationManager.notify(getForegroundId(), builder.build());
		} else {
			notificationManager.notify(getNotificationId(), builder.build());
		}
	}

	/**
	 * Only the ProductsPriceListDownloadWorker tag is acted on, re-enqueueing it from the given
	 * page and size; any other tag does nothing.
	 */
	public static void resumeWorkerByTag(String tag, int pageIndex, int pageSize) {
		if (tag.equals(ProductsPriceListDownloadWorker.logTag)) {
			ProductsPriceListDownloadWorker.enqueueDownload(pageIndex, pageSize);
		}
	}

	/**
	 * ROW_COUNT is the record total reported by the last successful page, and KEY_MESSAGES carries
	 * the accumulated result lines to any worker that receives this output as input.
	 */
	protected Data buildOutputData(String[] messages) {
		return new Data.Builder()
				.putInt("ROW_COUNT", recordsCount)
				.putLong("TIMESTAMP", System.currentTimeMillis())
				.putStringArray("KEY_MESSAGES", messages)
				.build();
	}

	/**
	 * Does nothing when notifications are off; the manager is fetched lazily because this can run
	 * before showResultNotification has created it.
	 */
	protected void notifyProgress(String message, int total, int progress, boolean noProgress) {
		if (useNotifications) {
			if(notificationManager == null){
				notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			}
			if(isForeground){
				notificationManager.notify(getForegroundId(), buildProgressNotification(message, total, progress, noProgress));
			}else{
				notificationManager.notify(getNotificationId(), buildProgressNotification(message, total, progress, noProgress));
			}
		}
	}

	/**
	 * isForeground is cleared first so the final notification goes to getNotificationId rather
	 * than the foreground id.
	 */
	protected void onFinished(boolean successful) {
		AppLogger.log(getId().toString(), Level.DEBUG,"OnFinished " + String.valueOf(successful));
		isForeground = false;
		if (useNotifications) {
			String message = getFinishMessage(successful);
			if(failedPage == -1 && failedPageSize == -1) {
				notifyProgress(message, 0, 0, false);
			} else{
				showResultNotification(message, 0, 0, false, failedPage, failedPageSize);
			}
			// Copies the previous messages into an array one longer and appends a line formatted
			// as title, colon, message; with no previous messages, the array holds just that line.
			// For example, two incoming lines give three lines out.
			final String[] newMessages = new String[messages==null? 1: messages.length + 1];
			if(messages!=null)
				for (int i=0;i<=messages.length-1;i++) {
					newMessages[i] = messages[i];
				}
			newMessages[newMessages.length-1] = String.format("%s: %s", getNotificationTitle(), message);
			this.messages = newMessages;
		}
		if (syncState != null) {
			// State 0 marks success and 1 failure; the record is saved whenever one was prepared,
			// whatever the outcome.
			syncState.state = successful ? 0 : 1;
			ALApp.getInstance().getComponentHolder().getDownloadStateDao(getApplicationContext()).saveRecord(syncState);
		}
	}

	/**
	 * Must run before the paging loop, because it sets startPage, pagesCount, useNotifications and
	 * syncState, which doWork reads.
	 */
	protected void prepareRun() {
		isForeground = getInputData().getBoolean("KEY_FOREGROUND", false);
		if (isForeground) {
			// When KEY_FOREGROUND is set, the worker is promoted with a start notification under
			// getForegroundId.
			setForegroundAsync(new ForegroundInfo(getForegroundId(), buildProgressNotification(getStartMessage(), 0, 0, false)));
		}
		startPage = getInputData().getInt("KEY_PAGE_INDEX", 1);
		// Resuming at page 4 sets pagesCount to 4, so doWork's loop begins with page 3 < 4 and
		// fetches page 4 first.
		pagesCount = startPage;
		useNotifications = getInputData().getBoolean("KEY_USE_NOTIFICATIONS", true);
		if (useNotifications) {
			messages = getInputData().getStringArray("KEY_MESSAGES");
			notifyProgress(getStartMessage(), 0, 0, false);
		}
		if (syncType != -1) {
			syncState = ALApp.getInstance().getComponentHolder().getDownloadStateDao(getApplicationContext()).getRecord(syncType);
			if (syncState == null) {
				// A fresh record is built on every run with the current time; when a stored record
				// exists, only its updatedAt value is carried over.
				syncState = new DownloadState(syncType, Calendar.getInstance().getTimeInMillis(), 0, 0, 0, 0, 0, 0, null);
			} else {
				syncState = new DownloadState(syncType, Calendar.getInstance().getTimeInMillis(), syncState.updatedAt, 0, 0, 0, 0, 0, null);
			}
		}
	}

	@NonNull
	@Override
	public ListenableWorker.Result doWork() {
		ListenableWorker.Result wres = ListenableWorker.Result.success();
		if (ORM.getUser() == null || ORM.getUser().Session_Ident == null || ORM.getUser().Session_Close) {
			return wres;
		}
		prepareRun();
		boolean terminate = false;
		boolean success = false;
		boolean completed = false;
		// page starts one below startPage because the loop increments it before fetching. From
		// page 1: page 0 → fetch 1, the total becomes for example 3, then pages 2 and 3 are
		// fetched and the loop stops at 3 < 3.
		int page = startPage - 1;
		int size = getInputData().getInt("KEY_PAGE_SIZE", pageSize);
		// An empty session ends the run as successful without fetching and cancels all WorkManager
		// work.
		if (TextUtils.isEmpty(ORM.getSession())) {
			syncState.state = 0;
			success = true;
			wres = ListenableWorker.Result.success();
			WorkManager.getInstance(getApplicationContext()).cancelAllWork();
		} else {
			try {
				// When isStopped() ends the loop early, terminate stays true and the run is not reported
				// as successful.
				while (page < pagesCount && !(terminate = isStopped())) {
					page++;
					T response = fetchPage(page, size);
					// Only the first page of this run sets parentId and, when there are records,
					// moves updatedAt to this run's start time.
					if (page == startPage) {
						pagesCount = response.total;
						recordsCount = response.records;
						if (syncState != null) {
							syncState.parentId = recordsCount;
							if (recordsCount > 0) {
								syncState.updatedAt = syncState.createdAt;
							}
						}
					}
					if (syncState != null) {
						syncState.version += countRecords(response);
					}
					cachePage(page, response);
					if (useNotifications)
						notifyProgress(getProgressMessage(), pagesCount, page, false);
				}
				success = !terminate;
				completed = true;
			} catch (Throwable e) {
				if(!(e instanceof IOException)) {
					AppLogger.logError(getWorkerTag(), e);
				}
				// This failure result stands because completed stays false; IOExceptions are not
				// logged as errors.
				wres = ListenableWorker.Result.failure(new Data.Builder().putString("ERROR_MESSAGE", e.getMessage()).putLong("TIMESTAMP", System.currentTimeMillis()).build());
				if (syncState != null) {
					syncState.state = 1;
					syncState.label = e.getMessage();
				}
				// page was already advanced for the failing request, so failedPage is the page
				// that failed, the first not cached. A failure on page 4 gives 4.
				failedPage = page;
				failedPageSize = size;
			}
		}
		onFinished(success);
		// For a loop that ran to its end or was stopped, the result is rebuilt with output data:
		// success when not stopped, failure otherwise.
		if (completed) {
			Data output = buildOutputData(messages);
			wres = success
					? ListenableWorker.Result.success(output)
					: ListenableWorker.Result.failure(output);
		}
		return wres;
	}

	/**
	 * Every OK response updates pagesCount and recordsCount, so the page total from the latest
	 * page governs the loop. An error status in ErrorResponse throws with the server's message.
	 */
	protected T fetchPage(int page, int size) throws Exception {
		AppLogger.log(getId().toString(), Level.DEBUG,"pageIndex: " + page + ", pageSize: " + size);
		List<NameValuePair> params = buildRequestParams(page, size);
		// Stays "?" in the debug log if the failure happens before the response text is assigned.
		String response = "?";
		try {
			response = AL.get(getEndpoint(), params);
			T resp = parseResponse(response);
			if (resp.ErrorResponse.error == DTErrorResponse.ErrorStatus.OK.getValue()) {
				pagesCount = resp.total;
				recordsCount = resp.records;
			} else {
				throw new Exception(resp.ErrorResponse.msg);
			}
			return resp;
		} catch(IOException e){
			throw e;
		} catch (Throwable e) {
			AppLogger.debug(getWorkerTag(), "getData() response: " + response);
			throw e;
		}
	}

	protected String getFinishMessage(boolean successful) {
		return successful
				? getApplicationContext().getString(R.string.downloads_success_message)
				: getApplicationContext().getString(R.string.downloads_fail_message);
	}

	protected Notification buildProgressNotification(String body, int max, int progress, boolean isIndeterminate) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getChannelId());
		builder.setContentTitle(getNotificationTitle())
				.setContentText(body)
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.ic_notification_ant_2)
				.setOngoing(false)
				.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
				.setProgress(max, progress, isIndeterminate);
		return builder.build();
	}

	protected String getChannelId() {
		return ALApp.getInstance().NOTIFICATION_CHANNEL_ID;
	}

	/**
	 * Subclasses can give the foreground notification its own id; by default it shares
	 * getNotificationId.
	 */
	protected int getForegroundId() {
		return getNotificationId();
	}

	protected String getProgressMessage() {
		return getApplicationContext().getString(R.string.downloads_in_progress_message);
	}

	protected String getIncompleteMessage() {
		return getApplicationContext().getString(R.string.message_incompleted_download);
	}

	protected String getStartMessage() {
		return getApplicationContext().getString(R.string.downloads_start_message);
	}


	abstract protected String getWorkerTag();

	abstract protected int getNotificationId();

	abstract protected String getNotificationTitle();

	abstract protected List<NameValuePair> buildRequestParams(int currentPage, int pageSize);

	abstract protected T parseResponse(String strResponse);

	abstract protected int countRecords(T response);

	abstract protected String getEndpoint();

	abstract protected void cachePage(int currentPage, T response);
}
