package network.constraint;

import android.content.Context;
import android.os.Build;

import executor.TaskExecutor;
import jobs.Logger;
import jobs.NetworkType;
import model.JobSpec;
import state.NetworkState;
import trackers.ConstraintTrackers;

/** Tracks whether a not-roaming network is available. */
public class NetworkNotRoamingController extends ConstraintController<NetworkState> {

    private static final String TAG = Logger.createTag("NetworkNotRoamingCtrlr");

    public NetworkNotRoamingController(Context context, TaskExecutor taskExecutor) {
        super(ConstraintTrackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean matchesNetworkType(JobSpec spec) {
        return spec.constraints.getRequiredNetworkType() == NetworkType.NOT_ROAMING;
    }

    @Override
    boolean isNetworkConstraintMet(NetworkState networkState) {
        // Below API 24 roaming is not consulted, so any connected network counts as meeting the
        // requirement.
        if (Build.VERSION.SDK_INT < 24) {
            Logger.get().log(TAG, "Not-roaming network constraint is not supported before API 24, only checking for connected state.");
            return !networkState.isConnected();
        }

        // Returns true when the requirement is unmet: either no connection or the network is
        // roaming.
        return !networkState.isConnected() || !networkState.isNotRoaming();
    }
}
