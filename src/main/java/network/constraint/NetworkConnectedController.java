package network.constraint;

import android.content.Context;
import android.os.Build;

import executor.TaskExecutor;
import jobs.NetworkType;
import model.JobSpec;
import state.NetworkState;
import trackers.ConstraintTrackers;

/** Tracks whether a connected network is available. */
public class NetworkConnectedController extends ConstraintController<NetworkState> {

    public NetworkConnectedController(Context context, TaskExecutor taskExecutor) {
        super(ConstraintTrackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean matchesNetworkType(JobSpec spec) {
        return spec.constraints.getRequiredNetworkType() == NetworkType.CONNECTED;
    }

    @Override
    boolean isNetworkConstraintMet(NetworkState networkState) {
        // Returns true when the requirement is unmet. From API 26 a connected network must also be
        // validated; earlier, being connected is enough.
        return Build.VERSION.SDK_INT >= 26
                ? !networkState.isConnected() || !networkState.isValidated()
                : !networkState.isConnected();
    }
}
