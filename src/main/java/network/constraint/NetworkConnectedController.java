/*
 * Tells WorkManager's constraint tracking which work needs a CONNECTED network (hasConstraint) and
 * whether the current network state makes that work wait (isConstrained returns true).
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

/** Tracks whether a connected network is available. */
public class NetworkConnectedController extends ConstraintController<NetworkState> {

    public NetworkConnectedController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean hasConstraint(WorkSpec spec) {
        return spec.constraints.getRequiredNetworkType() == NetworkType.CONNECTED;
    }

    @Override
    boolean isConstrained(NetworkState networkState) {
        // From API 26 the connection must also be validated, so a connected network without
        // verified internet access still blocks the work. Older versions check only the connected
        // flag.
        return Build.VERSION.SDK_INT >= 26
                ? !networkState.isConnected() || !networkState.isValidated()
                : !networkState.isConnected();
    }
}
