/*
 * Decides, for WorkManager constraint tracking, whether work requiring a NOT_ROAMING network is
 * blocked by the tracked network state. isConstrained returns true while the work must wait.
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

/** Tracks whether a not-roaming network is available. */
public class NetworkNotRoamingController extends ConstraintController<NetworkState> {

    private static final String TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr");

    public NetworkNotRoamingController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean hasConstraint(WorkSpec spec) {
        return spec.constraints.getRequiredNetworkType() == NetworkType.NOT_ROAMING;
    }

    @Override
    boolean isConstrained(NetworkState networkState) {
        // Before API 24 roaming is not checked, so a connected roaming network still lets the work
        // run.
        if (Build.VERSION.SDK_INT < 24) {
            Logger.get().debug(TAG, "Not-roaming network constraint is not supported before API 24, only checking for connected state.");
            return !networkState.isConnected();
        }

        // From API 24 both conditions are required, so a connected network that is roaming still
        // blocks the work.
        return !networkState.isConnected() || !networkState.isNotRoaming();
    }
}
