/*
 * Decides, for WorkManager constraint tracking, whether work requiring a METERED network may run
 * in the tracked network state. A true result from isConstrained means the work waits.
 */
package network.constraint;

import android.content.Context;
import android.os.Build;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.Logger;
import androidx.work.NetworkType;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.constraints.trackers.Trackers;

/** Tracks whether a metered network is available. */
public class NetworkMeteredController extends ConstraintController<NetworkState> {

    private static final String TAG = Logger.tagWithPrefix("NetworkMeteredCtrlr");

    public NetworkMeteredController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean hasConstraint(WorkSpec spec) {
        return spec.constraints.getRequiredNetworkType() == NetworkType.METERED;
    }

    @Override
    boolean isConstrained(NetworkState networkState) {
        // Below API 26 the metered flag is ignored, so any connected network satisfies the
        // constraint, metered or not.
        if (Build.VERSION.SDK_INT < 26) {
            Logger.get().debug(TAG, "Metered network constraint is not supported before API 26, only checking for connected state.");
            return !networkState.isConnected();
        }

        // For example, a connected unmetered network on API 28 gives isMetered false, so the work
        // stays blocked.
        return !networkState.isConnected() || !networkState.isMetered();
    }
}
