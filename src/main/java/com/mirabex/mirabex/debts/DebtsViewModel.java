/*
 * Holds the filter, loaded lists and derived totals behind the debts and payments screens as
 * LiveData. After init supplies the repositories, reload and search start asynchronous loads that
 * post into debts and payments, and recalculateTotals sums whatever those two lists hold at call
 * time into the totals, summary and selectedPayment. applyFilter replaces the filter fields and
 * reloads. refreshOrderData runs a background refresh worker, toggles isLoading around it, reloads
 * on success and publishes any worker messages.
 */
package com.mirabex.mirabex.debts;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.mirabex.al_classes.types.Mobi_Comps;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.workers.RefreshOrderDataWorker;
import com.mirabex.mirabex.workers.queued.SendPaymentsWorker;

import app.debts.api.DebtsApi;
import app.common.AppLogger;
import app.common.AppUtils;
import app.payment.data.PaymentRepository;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import app.payments.PaymentParcel;

import java.util.List;
import java.util.UUID;

public class DebtsViewModel extends ViewModel {
	public static final String TAG = "d";
	/**
	 * Filter fields; -1 or an empty string means unset, which is how applyFilter computes
	 * isFilterSet.
	 */
	public int compId = -1;
	public int docId = -1;
	public String dateFrom = "";
	public String dateTo = "";
	public int currencyId = -1;


	public MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
	public MutableLiveData<String> messageText = new MutableLiveData<>();
	public MutableLiveData<String[]> messages = new MutableLiveData<>();
	public MutableLiveData<List<DebtsPayments>> debts = new MutableLiveData<>();
	public MutableLiveData<List<Payment>> payments = new MutableLiveData<>();
	public MutableLiveData<Double> totalSaldo = new MutableLiveData<>();
	public MutableLiveData<Double> totalSaldo1 = new MutableLiveData<>();
	public MutableLiveData<Double> totalAmount = new MutableLiveData<>();
	public MutableLiveData<Double> totalBalance = new MutableLiveData<>();
	public MutableLiveData<Boolean> isFilterSet = new MutableLiveData<>();

	public MutableLiveData<DebtsPayments> summary = new MutableLiveData<>();
	public MutableLiveData<Payment> selectedPayment = new MutableLiveData<>();

	/**
	 * Despite the names, paymentsRepository (a DebtsApi) feeds debts and debtsRepository (a
	 * PaymentRepository) feeds payments; both are null until init runs.
	 */
	private DebtsApi paymentsRepository;
	private PaymentRepository debtsRepository;
	private String loadCompletedMessage;
	private String loadFailMessage;
	private MutableLiveData<String> compName = new MutableLiveData<>();
	private boolean initialized;

	public DebtsViewModel() {
		isLoading.setValue(false);
		messageText.setValue(null);
		messages.setValue(null);
		totalSaldo.setValue(0.0);
		totalSaldo1.setValue(0.0);
		totalAmount.setValue(0.0);
		totalBalance.setValue(0.0);
		isFilterSet.setValue(false);
		initialized = false;
	}

	/**
	 * Each load posts its result with postValue, so the new list reaches observers later on the
	 * main thread, not during this call.
	 */
	private void loadDebtsFiltered(String filter) {
		paymentsRepository.getDebtPaymentsFiltered(compId, docId, dateFrom, dateTo, currencyId, filter)
											.subscribe(debts::postValue, DebtsViewModel::logDebtsError);
	}

	private void loadPayments() {
		debtsRepository.observePaymentsPage(compId, docId, dateFrom, dateTo, currencyId)
									 .subscribe(payments::postValue, DebtsViewModel::logPaymentsError);
	}

	private void loadPaymentsFiltered(String filter) {
		debtsRepository.observePaymentsByPeriod(compId, docId, dateFrom, dateTo, currencyId, filter)
									 .subscribe(payments::postValue, DebtsViewModel::logFilteredPaymentsError);
	}

	private void setFilter(int compId, int docId, String dateFrom, String dateTo, int currencyId) {
		this.compId = compId;
		this.docId = docId;
		this.dateFrom = dateFrom;
		this.dateTo = dateTo;
		this.currencyId = currencyId;
		reload();
		recalculateTotals();
	}

	/**
	 * Uses the current filter fields plus the search text; the totals are summed from the lists as
	 * they stand when this runs.
	 */
	private void loadFiltered(String filter) {
		loadPaymentsFiltered(filter);
		loadDebtsFiltered(filter);
		recalculateTotals();
	}

	private void loadDebts() {
		paymentsRepository.getDebtPayments(compId, docId, dateFrom, dateTo, currencyId)
											.subscribe(debts::postValue, AppUtils::logException);
	}

	/**
	 * Writes with setValue, so it must run on the main thread. Only rows up to the first one whose
	 * currency differs from the first row are summed. For Saldo 10, 20, 5 in currencies 1, 1, 2,
	 * saldoTotal is 30 and summary is published as null.
	 */
	public void recalculateTotals() {
		double saldoTotal = 0;
		double saldo1Total = 0;
		DebtsPayments summary = new DebtsPayments();
		double amountTotal = 0;
		double balanceTotal = 0;
		Payment selected = new Payment();
		// A Currency_Id of -1 marks rows in more than one currency; summing stops there
		if (debts.getValue() != null) {
			boolean firstRow = true;
			for (DebtsPayments debtsPayment : debts.getValue()) {
				if (firstRow) {
					summary.Currency_Id = debtsPayment.Currency_Id;
					firstRow = false;
				} else if (debtsPayment.Currency_Id != summary.Currency_Id) {
					summary.Currency_Id = -1;
					break;
				}
				saldoTotal += debtsPayment.Saldo;
				saldo1Total += debtsPayment.Saldo1;
				summary.Saldo += debtsPayment.Saldo;
				summary.Saldo1 += debtsPayment.Saldo1;
				summary.Paid += debtsPayment.Paid;
				summary.Debt += debtsPayment.Debt;
			}
		}

		if (payments.getValue() != null) {
			boolean firstRow = true;
			for (Payment payment : payments.getValue()) {
				if (firstRow) {
					selected.Currency_Id = payment.Currency_Id;
					firstRow = false;
				} else if (payment.Currency_Id != selected.Currency_Id) {
					selected.Currency_Id = -1;
					break;
				}
				selected.Amount += payment.Amount;
				amountTotal += payment.Amount;
			}
		}

		// For example, Saldo 30, Saldo1 5 and payment Amount 12 give a balance of 23.
		balanceTotal = saldoTotal + saldo1Total - amountTotal;
		totalSaldo.setValue(saldoTotal);
		totalSaldo1.setValue(saldo1Total);
		totalAmount.setValue(amountTotal);
		totalBalance.setValue(balanceTotal);
		// A mixed-currency list publishes null so that no single-currency summary is shown.
		if (summary.Currency_Id != -1) {
			this.summary.setValue(summary);
		} else {
			this.summary.setValue(null);
		}
		if (selected.Currency_Id != -1) {
			selectedPayment.setValue(selected);
		} else {
			selectedPayment.setValue(null);
		}
	}

	/**
	 * The parcel fields are reused: comDirectionId becomes docId, name becomes dateFrom, dateDoc
	 * becomes dateTo and paymentTypeId becomes currencyId.
	 */
	public void applyFilter(PaymentParcel paymentParcel) {
		int compId = paymentParcel.compId;
		int docId = paymentParcel.comDirectionId;
		String dateFrom = paymentParcel.name;
		String dateTo = paymentParcel.dateDoc;
		int currencyId = paymentParcel.paymentTypeId;
		setFilter(compId, docId, dateFrom, dateTo, currencyId);
		// True as soon as any field differs from its unset value.
		isFilterSet.setValue(compId != -1 || docId != -1 || !TextUtils.isEmpty(dateFrom) || !TextUtils.isEmpty(dateTo) || currencyId != -1);
	}

	/**
	 * Must run before refresh, search or applyFilter, because every load dereferences the
	 * repositories assigned here; isInitialized reports whether it has run.
	 */
	public void init(Context context) {
		loadCompletedMessage = context.getString(R.string.load_completed);
		loadFailMessage = context.getString(R.string.load_fail);
		paymentsRepository = ALApp.getInstance().getComponentHolder().getDebtsApi(context);
		debtsRepository = ALApp.getInstance().getComponentHolder().getPaymentRepository(context);
		initialized = true;
	}

	/**
	 * The owner is also cast to Context, so the caller must pass an object that is both, such as
	 * an activity.
	 */
	public void refreshOrderData(LifecycleOwner context) {
		isLoading.setValue(true);
		UUID workId = RefreshOrderDataWorker.enqueueRefresh(true);
		final LiveData<WorkInfo> status = WorkManager.getInstance((Context) context).getWorkInfoByIdLiveData(workId);
		status.observe(context, new Observer<WorkInfo>() {
			@Override
			public void onChanged(WorkInfo workInfo) {
				// The isLoading check makes the observer act only once per refresh; it removes
				// itself before the UI updates.
				if (workInfo != null && workInfo.getState().isFinished() && isLoading.getValue()) {
					status.removeObserver(this);
					isLoading.setValue(false);
					String message = loadCompletedMessage;
					if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
						reload();
					} else {
						message = loadFailMessage;
					}
					// Messages are shown only when the worker output holds a non-empty
					// "KEY_MESSAGES" array; the headline is the completed or the failed text.
					try {
						String[] messages = workInfo.getOutputData().getStringArray("KEY_MESSAGES");
						if (messages != null && messages.length > 0) {
							messageText.setValue(message);
							DebtsViewModel.this.messages.setValue(messages);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	void reload() {
		loadPayments();
		loadDebts();
		recalculateTotals();
		// The company name is only looked up for a concrete company. It is posted from the io
		// thread, hence postValue.
		if (compId != -1) {
			// Look up the company name off the main thread
			io.reactivex.Completable.fromAction(new io.reactivex.functions.Action() {
				@Override
				public void run() {
					Mobi_Comps comp = ALApp.getInstance().getComponentHolder().getCompStore().get(compId);
					if (comp != null) {
						compName.postValue(comp.Comp_Name);
					}
				}
			}).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
		}
	}


	private static void logDebtsError(Throwable e) {
		AppLogger.logError(TAG, e);
	}

	private static void logPaymentsError(Throwable e) {
		AppLogger.logError(TAG, e);
	}


	private static void logFilteredPaymentsError(Throwable e) {
		AppLogger.logError(TAG, e);
	}

	/**
	 * Only queues the send worker; the lists here are not updated by this call.
	 */
	public void sendPayments() {
		SendPaymentsWorker.enqueueAppend();
	}

	public void search(String filter) {
		loadFiltered(filter);
	}

	public void refresh() {
		reload();
	}

	public LiveData<String> getCompName() {
		return compName;
	}

	public boolean isInitialized() {
		return initialized;
	}
}
