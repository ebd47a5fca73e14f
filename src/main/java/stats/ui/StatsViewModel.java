/*
 * Keeps the exchange statistics screen's list of DownloadState records live and starts sync jobs
 * on request. The constructor subscribes to the DAO's observable on the IO scheduler and posts
 * each emitted list into LiveData that the screen reads through getSessions. startSync maps a
 * SyncType to the jobs it enqueues and returns the message to show.
 */
package stats.ui;

import android.content.Intent;

import androidx.lifecycle.LiveData;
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
import com.mirabex.mirabex.workers.queued.SendVisitedWorker;

import app.common.AppUtils;

import java.util.List;

import app.sync.DownloadState;
import androidx.work.ExistingWorkPolicy;

public class StatsViewModel extends ViewModel {
    /**
     * Written only through postValue, since emissions arrive on an IO thread, not the main thread.
     */
    private MutableLiveData<List<DownloadState>> sessionsData = new MutableLiveData<>();

    public StatsViewModel() {
        super();
        // Subscribes as soon as the view model is created, so getSessions starts receiving data
        // without any further call.
        observeComponents();
    }

    public void observeComponents() {
        ALApp.getInstance().getComponentHolder().getDownloadStateDao(ALApp.getInstance())
                .observeRecords().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(this.sessionsData::postValue, e1 -> logError(e1));
    }

    /**
     * Returns the started message for every handled type, or "Not implemented" for a type with no
     * case.
     */
    public String startSync(DownloadState.SyncType type) {
        String message = ALApp.getInstance().getString(R.string.stats_process_started_message);
        switch (type) {
            case Orders:
            case Tasks:
            case TaskImages:
                // Orders, Tasks and TaskImages all start ALUploader with an empty Intent and then
                // fall through, so they also enqueue EditCompsWorker.
                ALUploader.enqueueWork(ALApp.getInstance().getApplicationContext(), new Intent());
                // falls through
            case EditComps:
                // Most cases pass ExistingWorkPolicy.REPLACE to their worker's enqueue method.
                EditCompsWorker.enqueueSend(ExistingWorkPolicy.REPLACE);
                break;
            case GadgetState:
                SendGadgetStateWorker.enqueue(ExistingWorkPolicy.REPLACE);
                break;
            case Payments:
                SendPaymentsWorker.enqueueWork(ExistingWorkPolicy.REPLACE);
                break;
            case Photos:
                SendPhotosWorker.enqueueSend(ExistingWorkPolicy.REPLACE);
                break;
            case Visited:
                SendVisitedWorker.enqueue(ExistingWorkPolicy.REPLACE);
                break;
            case DeliveryProducts:
                DeliveryProductsWorker.enqueue(ExistingWorkPolicy.REPLACE);
                break;
            case SaleAnalytics:
                GetSaleAnalyticsWorker.enqueue(ExistingWorkPolicy.REPLACE);
                break;
            case MobiCompsComDirections:
                MobiCompsComDirectionsGetWorker.enqueue(ExistingWorkPolicy.REPLACE);
                break;
            case MobiComps:
                MobiCompsGetWorker.enqueue(ExistingWorkPolicy.REPLACE);
                break;
            case MobiProducts:
                // No policy is passed here; the worker's own enqueue decides.
                ProductsDownloadWorker.enqueue();
                break;
            case MobiDebts:
                MobiDebtsGetWorker.enqueue(ExistingWorkPolicy.REPLACE);
                break;
            case MobiPayments:
                MobiPaymentsGetWorker.enqueue(ExistingWorkPolicy.REPLACE);
                break;
            case CompCoords:
                SendCompCoordsWorker.enqueueWork(ExistingWorkPolicy.REPLACE);
                break;
            case ValriVo_Send:
                ValriVoWorker.enqueue(ExistingWorkPolicy.REPLACE);
                break;
            case ProductPrices:
                // ProductPrices queues the first price-list page and then falls through, so it
                // also queues ProductPhotosWorker; choosing ProductPhotos alone queues only the
                // photos.
                ProductsPriceListDownloadWorker.enqueueFirstPage();
                // falls through
            case ProductPhotos:
                ProductPhotosWorker.enqueue(ExistingWorkPolicy.REPLACE);
                break;
            default:
                // Nothing is enqueued for an unlisted type; only the returned message differs.
                message = "Not implemented";
        }
        return message;
    }

    private static void logError(Throwable e) {
        // Errors from the records stream are logged here.
        AppUtils.logException(e);
    }

    public LiveData<List<DownloadState>> getSessions() {
        return sessionsData;
    }
}
