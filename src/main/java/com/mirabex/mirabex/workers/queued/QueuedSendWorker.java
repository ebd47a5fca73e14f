/*
 * Sends records from a local queue to a server endpoint from a WorkManager background job, either
 * one record per request or in packets. doWork reads the run's options from input data and checks
 * the stored user and session. It then calls loadPending, sends through sendItem or sendList, and
 * finally calls onSendFinished. Subclasses supply the endpoint, the parameters and how a sent
 * record is marked. A DownloadState record, built fresh by initState on each run, collects counts
 * and the last error, and doWork saves it unless the run ends early for a missing or closed user.
 */
package com.mirabex.mirabex.workers.queued;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.mirabex.al_classes.bases.BaseResponse;
import com.mirabex.al_classes.bases.DTEditRefsRsponse;
import com.mirabex.al_classes.bases.DTErrorResponse;
import com.mirabex.mirabex.AL;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.NameValuePair;

import androidx.work.WorkManager;

import com.google.gson.Gson;

import app.common.AppLogger;

import app.sync.DownloadState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Level;

/*
 * Общий шаблон Worker для отправки записей локальной очереди на сервер.
 * Реализует цикл перебора строк и вызов JsonParser.fromJson().
 * Формирование ".._Edit" параметров и пометка как отправленное выполняет
 * наследник
 *
 * @param <T> - класс записи
 */
public abstract class QueuedSendWorker<T> extends Worker {

	/**
	 * Fewer pending records than minToSend means nothing is sent in the run. doWork overwrites all
	 * three options from input data, defaulting to 1, 50 and false.
	 */
	protected int minToSend = 1;
	protected int maxPacketSize = 1;
	protected boolean sendAsList = false;
	public String logTag;

	public QueuedSendWorker(Context context, WorkerParameters workerParams) {
		super(context, workerParams);
		logTag = getClass().getSimpleName();
	}

	/**
	 *
	 * @return - endpoint, например, Comps_SetCoord
	 */
	protected abstract String getEndpoint();

	protected abstract DownloadState.SyncType getStateType();

	protected abstract List<NameValuePair> buildItemParams(T item);

	protected abstract List<NameValuePair> buildBatchParams(List<T> list);

	protected abstract List<T> loadPending();

	/**
	 * Set by initState, which must run before sendItem is called. sendItem reads this field, while
	 * sendList takes the state as an argument.
	 */
	protected DownloadState state;

	/**
	 * Posts one packet. Only on an OK status does it mark each record sent and add the packet size
	 * to remoteId. A non-OK reply stores its message and state 1, and a null parse result changes
	 * nothing.
	 */
	protected void sendList(List<T> pendingList, DownloadState state) throws IOException {
		List<NameValuePair> nameValuePairs = new ArrayList<>(4);
		nameValuePairs.add(new NameValuePair("Session_Ident", ORM.getSession()));
		nameValuePairs.addAll(buildBatchParams(pendingList));

		final String endPoint = getEndpoint();
		String deviceResponse = AL.post(endPoint, nameValuePairs);
		BaseResponse response = new Gson().fromJson(deviceResponse, DTEditRefsRsponse.class);
		if (response != null) {
			if (response.ErrorResponse.error == DTErrorResponse.ErrorStatus.OK.getValue()) {
				markAllSent(pendingList);
				state.remoteId += pendingList.size();
			}
			else {
				state.label = response.ErrorResponse.msg;
				state.state = 1;
			}
		}
		// Clearing the caller's list is what lets the batching loop in doWork reuse subList for
		// the next packet. With maxPacketSize 50 and 120 records, packets of 50, 50 and 20 go out.
		pendingList.clear();
	}

	/**
	 * Works like sendList for one record and counts remoteId up by one. An IOException from the
	 * post propagates to doWork, which stops the loop and asks for a retry.
	 */
	protected void sendItem(T item) throws IOException {
		List<NameValuePair> nameValuePairs = new ArrayList<>(4);
		nameValuePairs.add(new NameValuePair("Session_Ident", ORM.getSession()));
		nameValuePairs.addAll(buildItemParams(item));
		String deviceResponse = AL.post(getEndpoint(), nameValuePairs);
		BaseResponse response = new Gson().fromJson(deviceResponse, DTEditRefsRsponse.class);
		if (response != null) {
			if (response.ErrorResponse.error == DTErrorResponse.ErrorStatus.OK.getValue()) {
				markSent(item);
				state.remoteId++;
			}
			else {
				state.label = response.ErrorResponse.msg;
				state.state = 1;
			}
		}
	}

	protected abstract void markSent(T item);

	protected abstract void onSendFinished();

	protected void markAllSent(List<T> list) {
		for (T item : list) {
			markSent(item);
		}
	}

	@Override
	public Result doWork() {
		Result result = Result.success();
		minToSend = getInputData().getInt("KEY_MIN_TO_SEND_COUNT", 1);
		maxPacketSize = getInputData().getInt("KEY_MAX_PACKET_SIZE", 50);
		sendAsList = getInputData().getBoolean("KEY_SEND_AS_LIST", false);
		// With no user, no session ident or a closed session, the run ends as success without
		// building or saving any state.
		if (ORM.getUser() == null
				|| ORM.getUser().Session_Ident == null
				|| ORM.getUser().Session_Close /* Вышли из приложения */
				) {
			return result;
		}
		initState();
		if (ORM.getSession() == null) {
			state.state = 1;
			state.label = "Login required";
			result = Result.failure();
			// cancelAllWork cancels every unfinished WorkManager request of the app, not only this
			// worker's.
			WorkManager.getInstance(getApplicationContext()).cancelAllWork();
		}
		else {
			try {
				List<T> pendingList = loadPending();
				// localId records how many records were pending, even when there are too few to
				// send.
				state.localId = pendingList.size();
				// Send only when enough records are pending
				if (pendingList.size() >= minToSend) {
					// updatedAt takes this run's start time only when a send is attempted.
					state.updatedAt = state.createdAt;
					if (!sendAsList) {
						for (T item : pendingList) {
							sendItem(item);
						} // for each item
					}
					else {
						Iterator iterator =  pendingList.listIterator();
						List<T> subList = new ArrayList<>();
						while (iterator.hasNext()) {
							subList.add((T) iterator.next());
							if (subList.size() >= maxPacketSize) {
								sendList(subList, state);
							}
						}
						if (subList.size() > 0) {
							sendList(subList, state);
						}

					}
					// Called once every record or packet has gone through without a thrown
					// exception, even if the server rejected some of them.
					onSendFinished();
				}

			} catch (Throwable e) {
				// retry lets WorkManager run the worker again later. The state carrying the
				// message is still saved below.
				result = Result.retry();
				state.state = 1;
				state.label = e.getMessage();
// When overriding, note that, in most circumstances, a Worker must not catch the exception and swallow it,
// which can prevent failures or retries from being recorded.
				if (!(e instanceof IOException)) {
					AppLogger.logError(logTag, e);
				}
				else {
					AppLogger.logWithThrowable(logTag, Level.DEBUG, e);
				}
			}
		}
		ALApp.getInstance().getComponentHolder().getDownloadStateDao(getApplicationContext()).saveRecord(state);
		return result;
	}

	protected void initState() {
		// The stored record is read only for its updatedAt. Every run otherwise starts its
		// counters at zero, with createdAt set to now.
		state = ALApp.getInstance().getComponentHolder().getDownloadStateDao(getApplicationContext()).getRecord(getStateType().ordinal());
		if (state != null) {
			state = new DownloadState(getStateType().ordinal(), Calendar.getInstance().getTimeInMillis(), state.updatedAt, 0, 0, 0, 0, 0, null);
		}
		else {
			state = new DownloadState(getStateType().ordinal(), Calendar.getInstance().getTimeInMillis(), 0L, 0, 0, 0, 0, 0, null);
		}

	}
}
