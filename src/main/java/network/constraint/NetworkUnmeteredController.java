/*
 * Decides, for WorkManager constraint tracking, whether work that needs an unmetered network is
 * blocked by the tracked network state.
 */
package network.constraint;

import android.content.Context;
import android.os.Build;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.NetworkType;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.constraints.trackers.Trackers;

/** Tracks whether an unmetered network is available. */
public class NetworkUnmeteredController extends ConstraintController<NetworkState> {

    public NetworkUnmeteredController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean hasConstraint(WorkSpec spec) {
        // TEMPORARILY_UNMETERED specs count only from API 30; on older versions this controller
        // does not handle them.
        return spec.constraints.getRequiredNetworkType() == NetworkType.UNMETERED
                || (Build.VERSION.SDK_INT >= 30 && spec.constraints.getRequiredNetworkType() == NetworkType.TEMPORARILY_UNMETERED);
    }

    @Override
    boolean isConstrained(NetworkState networkState) {
        // There is no version check here. Any disconnected or metered state blocks the work,
        // including specs matched through TEMPORARILY_UNMETERED.
        return !networkState.isConnected() || networkState.isMetered();
    }
}
