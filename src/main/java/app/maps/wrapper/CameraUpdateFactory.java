/*
 * Builds CameraUpdate objects by asking a static remote factory, which initialize must set before
 * either builder is called.
 */
package app.maps.wrapper;

import com.google.android.gms.common.internal.Preconditions;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.RuntimeRemoteException;

public final class CameraUpdateFactory {
    /**
     * Shared by all callers; it stays null until initialize runs, and a later initialize call
     * overwrites it.
     */
    private static t8.a_2 remoteFactory;

    public CameraUpdateFactory() { }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        Preconditions.checkNotNull(bounds, "bounds must not be null");

        CameraUpdate result;
        try {
            t8.a_2 factory = getRemoteFactory();
            result = new CameraUpdate(factory.G(bounds, padding));
        } catch (RemoteException e) {
            // RemoteException is checked, so it is rethrown as the unchecked
            // RuntimeRemoteException, the pattern every remote call in these wrappers follows.
            throw new RuntimeRemoteException(e);
        }

        return result;
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        Preconditions.checkNotNull(latLng, "latLng must not be null");

        CameraUpdate result;
        try {
            t8.a_2 factory = getRemoteFactory();
            result = new CameraUpdate(factory.T0(latLng, zoom));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        return result;
    }

    public static void initialize(t8.a_2 factory) {
        remoteFactory = Preconditions.checkNotNull(factory);
    }

    private static t8.a_2 getRemoteFactory() {
        // Calling a builder before initialize fails here with a NullPointerException carrying this
        // message, rather than later inside the remote call.
        return Preconditions.checkNotNull(remoteFactory, "CameraUpdateFactory is not initialized");
    }
}
