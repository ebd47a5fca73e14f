/*
 * Holds one remote camera update, rejecting null at construction, so GoogleMap can pass it
 * straight to the remote move or animate call.
 */
package app.maps.wrapper;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.IObjectWrapper;

public final class CameraUpdate {
    private final IObjectWrapper remoteCameraUpdate;

    CameraUpdate(IObjectWrapper update) {
        this.remoteCameraUpdate = Preconditions.checkNotNull(update);
    }

    public final IObjectWrapper getRemoteCameraUpdate() {return this.remoteCameraUpdate;}
}
