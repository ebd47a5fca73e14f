package network.constraint;

import android.content.Context;
import android.os.Build;

import executor.TaskExecutor;
import jobs.Logger;
import jobs.NetworkType;
import model.JobSpec;
import state.NetworkState;
import trackers.ConstraintTrackers;

/** Tracks whether a metered network is available. */
public class NetworkMeteredController extends ConstraintController<NetworkState> {

    private static final String TAG = Logger.createTag("NetworkMeteredCtrlr");

    public NetworkMeteredController(Context context, TaskExecutor taskExecutor) {
        super(ConstraintTrackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean matchesNetworkType(JobSpec spec) {
        return spec.constraints.getRequiredNetworkType() == NetworkType.METERED;
    }

    @Override
    boolean isNetworkConstraintMet(NetworkState networkState) {
        // Before API 26 the metered state is not consulted, so any connected network counts as
        // meeting the requirement.
        if (Build.VERSION.SDK_INT < 26) {
            Logger.get().log(TAG, "Metered network constraint is not supported before API 26, only checking for connected state.");
            return !networkState.isConnected();
        }

        // Returns true when the requirement is unmet: either no connection or the current network
        // is not metered.
        return !networkState.isConnected() || !networkState.isMetered();
    }
}
