package app.maps.wrapper;

import a8.p_2;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.RuntimeRemoteException;

public final class CameraUpdateFactory {
    /**
     * Static and shared by all calls. It must be supplied through initialize before
     * newLatLngBounds or newLatLngZoom is used.
     */
    private static t8.a_2 remoteFactory;

    public CameraUpdateFactory() { }

    /**
     * RemoteException is rethrown as the unchecked RuntimeRemoteException, so callers need no
     * throws clause. The same holds for newLatLngZoom.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        p_2.k(bounds, "bounds must not be null");

        CameraUpdate result;
        try {
            t8.a_2 factory = getRemoteFactory();
            result = new CameraUpdate(factory.G(bounds, padding));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        return result;
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        p_2.k(latLng, "latLng must not be null");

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
        remoteFactory = p_2.j(factory);
    }

    private static t8.a_2 getRemoteFactory() {
        return p_2.k(remoteFactory, "CameraUpdateFactory is not initialized");
    }
}
