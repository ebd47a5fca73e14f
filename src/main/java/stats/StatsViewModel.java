/*
 * Holds shared state for the stats tabs. refresh loads every DownloadState record, sorts them
 * newest minute first and posts the list to one MutableLiveData. filteredStats derives a per-tab
 * view of that data, where filter 0 keeps transaction records and filter 1 keeps reference
 * records. Each view is recomputed whenever a new list is posted. sendByType starts the background
 * job for one sync type and returns a message for the caller to show. statsData starts with no
 * value, so no list appears until refresh has completed once.
 */
package stats;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.services.ALUploader;
import com.mirabex.mirabex.workers.ProductsDownloadWorker;
import com.mirabex.mirabex.workers.SendPhotosWorker;
import com.mirabex.mirabex.workers.paged.GetSaleAnalyticsWorker;
import com.mirabex.mirabex.workers.paged.MobiCompsComDirectionsGetWorker;
import com.mirabex.mirabex.workers.paged.MobiCompsGetWorker;
import com.mirabex.mirabex.workers.paged.MobiDebtsGetWorker;
import com.mirabex.mirabex.workers.paged.MobiPaymentsGetWorker;
import com.mirabex.mirabex.workers.paged.ProductPhotosWorker;
import com.mirabex.mirabex.workers.paged.ProductsPriceListDownloadWorker;
import com.mirabex.mirabex.workers.queued.DeliveryProductsWorker;
import com.mirabex.mirabex.workers.queued.EditCompsWorker;
import com.mirabex.mirabex.workers.queued.ValriVoWorker;
import com.mirabex.mirabex.workers.queued.SendCompCoordsWorker;
import com.mirabex.mirabex.workers.queued.SendGadgetStateWorker;
import com.mirabex.mirabex.workers.queued.SendPaymentsWorker;
import com.mirabex.mirabex.workers.queued.SendTasksWorker;
import com.mirabex.mirabex.workers.queued.SendVisitedWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.common.AppLogger;
import app.common.AppUtils;
import app.sync.DownloadState;
import io.reactivex.SingleObserver;

public class StatsViewModel extends ViewModel {
    /**
     * Holds the full sorted list; refresh writes it through postValue because it runs off the main
     * thread.
     */
    private MutableLiveData<List<DownloadState>> statsData = new MutableLiveData<>();

    public String sendByType(DownloadState.SyncType syncType) {
        // This is the reply for every handled type; only an unmatched type replaces it.
        String message = ALApp.getInstance().getString(R.string.stats_process_started_message);
        switch (syncType) {
            // Tasks and TaskImages fall through to the same worker.
            case Tasks:
            case TaskImages:
                SendTasksWorker.enqueue(ALApp.getInstance());
                break;
            case EditComps:
                // REPLACE is the WorkManager policy that cancels existing unique work of the same
                // name and enqueues the new request.
                EditCompsWorker.enqueueSend(androidx.work.ExistingWorkPolicy.REPLACE);
                break;
            case Photos:
                SendPhotosWorker.enqueueSend(androidx.work.ExistingWorkPolicy.REPLACE);
                break;
            case Visited:
                SendVisitedWorker.enqueue(androidx.work.ExistingWorkPolicy.REPLACE);
                break;
            case Orders:
                // Orders go to ALUploader with an empty Intent instead of a WorkManager policy.
                ALUploader.enqueueWork(ALApp.getInstance().getApplicationContext(), new Intent());
                break;
            case ValriVo_Send:
                ValriVoWorker.enqueue(androidx.work.ExistingWorkPolicy.REPLACE);
                break;
            case CompCoords:
                SendCompCoordsWorker.enqueueWork(androidx.work.ExistingWorkPolicy.REPLACE);
                break;
            case Payments:
                SendPaymentsWorker.enqueueWork(androidx.work.ExistingWorkPolicy.REPLACE);
                break;
            case GadgetState:
                SendGadgetStateWorker.enqueue(androidx.work.ExistingWorkPolicy.REPLACE);
                break;
            case DeliveryProducts:
                DeliveryProductsWorker.enqueue(androidx.work.ExistingWorkPolicy.REPLACE);
                break;
            case SaleAnalytics:
                GetSaleAnalyticsWorker.enqueue(androidx.work.ExistingWorkPolicy.REPLACE);
                break;
            case MobiCompsComDirections:
                MobiCompsComDirectionsGetWorker.enqueue(androidx.work.ExistingWorkPolicy.REPLACE);
                break;
            case MobiComps:
                MobiCompsGetWorker.enqueue(androidx.work.ExistingWorkPolicy.REPLACE);
                break;
            case MobiDebts:
                MobiDebtsGetWorker.enqueue(androidx.work.ExistingWorkPolicy.REPLACE);
                break;
            case MobiProducts:
                // Products and price lists are started without an ExistingWorkPolicy argument,
                // unlike the cases around them.
                ProductsDownloadWorker.enqueue();
                break;
            case MobiPayments:
                MobiPaymentsGetWorker.enqueue(androidx.work.ExistingWorkPolicy.REPLACE);
                break;
            case ProductPrices:
                ProductsPriceListDownloadWorker.enqueueFirstPage();
                break;
            case ProductPhotos:
                ProductPhotosWorker.enqueue(androidx.work.ExistingWorkPolicy.REPLACE);
                break;
            default:
                // Any SyncType without a case gets this fixed, unlocalised text.
                message = "Not implemented";
                break;
        }

        return message;
    }

    /**
     * Each call builds a new mapped LiveData, so each fragment filters on its own; the mapping
     * runs on the main thread for every posted list.
     */
    public LiveData<List<DownloadState>> filteredStats(int filter) {
        return Transformations.map(statsData, new kotlin.jvm.functions.Function1<List<DownloadState>, List<DownloadState>>() {
            @Override
            public List<DownloadState> invoke(List<DownloadState> input) {
                List<DownloadState> result = new ArrayList<>();
                for (DownloadState ds : input) {
                    // A filter other than 0 or 1 adds nothing, so the result is an empty list.
                    switch (filter) {
                        case 0:
                            if (DownloadState.isTransactionRecord(ds)) {
                                result.add(ds);
                            }
                            break;
                        case 1:
                            if (DownloadState.isReferenceRecord(ds)) {
                                result.add(ds);
                            }
                            break;
                        default:
                            break;
                    }
                }
                return result;
            }
        });
    }

    public void refresh(Context context) {
        // The DAO query is subscribed on the RxJava io scheduler with no observeOn, so the
        // callbacks below run off the main thread.
        ALApp.getInstance().getComponentHolder()
                .getDownloadStateDao(ALApp.getInstance())
                .observeRecords().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new SingleObserver<List<DownloadState>>() {
                    @Override
                    public void onSuccess(List<DownloadState> result) {
                        // Newest first; entries of the same minute are ordered by their label
                        Collections.sort(result, new Comparator<DownloadState>() {
                            @Override
                            public int compare(DownloadState ds1, DownloadState ds2) {
                                // Timestamps are compared after truncation to the minute, so
                                // records in the same minute tie; comparing d2 with d1 puts later
                                // minutes first.
                                long d1 = AppUtils.truncateToMinute(ds1.createdAt);
                                long d2 = AppUtils.truncateToMinute(ds2.createdAt);
                                int comp = Long.compare(d2, d1);
                                if (comp == 0) {
                                    // Ties are broken alphabetically by the type labels that
                                    // exchange_stat_labels holds at each record's typeIndex, using
                                    // the Context passed to refresh.
                                    comp = context.getResources()
                                            .getStringArray(R.array.exchange_stat_labels)
                                            [ds1.typeIndex]
                                            .compareTo(context.getResources()
                                                    .getStringArray(R.array.exchange_stat_labels)
                                                    [ds2.typeIndex]);
                                }
                                return comp;
                            }
                        });
                        // Posting triggers both filtered LiveData instances, which each rebuild
                        // their tab's list.
                        statsData.postValue(result);
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged and nothing is posted, so observers get no new
                        // list for this refresh.
                        AppLogger.logError("StatisticsViewModel", e);
                    }
                });
    }
}
