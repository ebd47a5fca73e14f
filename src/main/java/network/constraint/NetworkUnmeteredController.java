package network.constraint;

import android.content.Context;
import android.os.Build;

import executor.TaskExecutor;
import jobs.NetworkType;
import model.JobSpec;
import state.NetworkState;
import trackers.ConstraintTrackers;

/** Tracks whether an unmetered network is available. */
public class NetworkUnmeteredController extends ConstraintController<NetworkState> {

    public NetworkUnmeteredController(Context context, TaskExecutor taskExecutor) {
        super(ConstraintTrackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean matchesNetworkType(JobSpec spec) {
        // TEMPORARILY_UNMETERED jobs are handled here only from API 30; on older levels they are
        // not matched by this controller.
        return spec.constraints.getRequiredNetworkType() == NetworkType.UNMETERED
                || (Build.VERSION.SDK_INT >= 30 && spec.constraints.getRequiredNetworkType() == NetworkType.TEMPORARILY_UNMETERED);
    }

    @Override
    boolean isNetworkConstraintMet(NetworkState networkState) {
        // Returns true when the requirement is unmet: either no connection or a metered network.
        return !networkState.isConnected() || networkState.isMetered();
    }
}
