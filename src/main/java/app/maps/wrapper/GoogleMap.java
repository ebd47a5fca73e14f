/*
 * Wraps a remote map object so callers work with typed markers, polylines, camera updates and
 * listeners, with every remote call's RemoteException rethrown as the unchecked
 * RuntimeRemoteException. Listener setters wrap app interfaces in adapter classes
 * (CameraMoveStartedWrapper, MarkerClickAdapter, InfoWindowAdapterWrapper) whose remote callbacks
 * call back into the app listener. CameraUpdate objects from CameraUpdateFactory are unwrapped
 * here and passed to the remote map. UI settings are fetched once and cached.
 */
package app.maps.wrapper;

import com.google.android.gms.common.internal.Preconditions;

import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.HashMap;

public class GoogleMap {

    private final HashMap cache = new HashMap();
    private final t8.b_2 remoteMap;
    /**
     * Created on the first getUiSettings call and reused afterwards.
     */
    private UiSettings uiSettings;

    public GoogleMap(t8.b_2 map) {
        this.remoteMap = Preconditions.checkNotNull(map);
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker result;
        try {
            Preconditions.checkNotNull(options, "MarkerOptions must not be null.");
            // The remote side may return null, in which case no Marker is wrapped and addMarker
            // returns null; addPolyline has no such check.
            o8.b_2 o8MakrerImpl = this.remoteMap.c0(options);
            if (o8MakrerImpl != null) {
                result = new Marker(o8MakrerImpl);
            } else {
                result = null;
            }

        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        return result;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline result;
        try {
            Preconditions.checkNotNull(options, "PolylineOptions must not be null");
            result = new Polyline(this.remoteMap.R0(options));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        return result;
    }

    public final void moveCamera(CameraUpdate cameraUpdate) {
        try {
            Preconditions.checkNotNull(cameraUpdate, "CameraUpdate must not be null.");
            // Only the wrapped remote object crosses to the remote map; the CameraUpdate itself is
            // not kept.
            this.remoteMap.P0(cameraUpdate.getRemoteCameraUpdate());
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void clear() {
        try {
            this.remoteMap.clear();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final CameraPosition getCameraPosition() {
        CameraPosition result;
        try {
            result = this.remoteMap.J0();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        return result;
    }

    public final UiSettings getUiSettings() {

        try {
            // Lazy creation means only the first call reaches the remote W method; if it throws,
            // the field stays null and the next call tries again.
            if (this.uiSettings == null) {
                this.uiSettings = new UiSettings(this.remoteMap.W());
            }

        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        return this.uiSettings;
    }

    public final void animateCamera(CameraUpdate cameraUpdate) {
        try {
            Preconditions.checkNotNull(cameraUpdate, "CameraUpdate must not be null.");
            // Same unwrapping as moveCamera, but sent to the remote animate method I0 instead of
            // P0.
            this.remoteMap.I0(cameraUpdate.getRemoteCameraUpdate());
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter infoWindowAdapter) {
        try {
            // A null adapter is forwarded as null rather than wrapped, since the wrapper would
            // dereference it on each callback.
            if(infoWindowAdapter == null){
                remoteMap.f1(null);
            }else{
                remoteMap.f1(new InfoWindowAdapterWrapper(this, infoWindowAdapter));
            }

        }catch (RemoteException e){
            throw new RuntimeRemoteException(e);
        }
    }

    public final void setBuildingsEnabled(boolean buildingEnabled) {
        try {
            this.remoteMap.Q0(buildingEnabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }

    public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        try {
            if (listener == null) {
                this.remoteMap.e0(null);
            } else {

                // A new wrapper is built on every call, so setting the same listener twice hands
                // the remote map a distinct wrapper object each time.
                this.remoteMap.e0(new CameraMoveStartedWrapper(this, listener));
            }

        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        try {
            if (listener == null) {
                this.remoteMap.g0(null);
            } else {

                // Whether a click is consumed comes from the listener's boolean, returned through
                // MarkerClickAdapter to the remote side.
                this.remoteMap.g0(new MarkerClickAdapter(this, listener));
            }

        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

}
