package app.maps.wrapper;

import a8.p_2;

import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.HashMap;

/**
 * Wraps the remote map object. Every remote call turns RemoteException into the unchecked
 * RuntimeRemoteException.
 */
public class GoogleMap {

    private final HashMap cache = new HashMap();
    private final t8.b_2 remoteMap;
    private UiSettings uiSettings;

    public GoogleMap(t8.b_2 map) {
        this.remoteMap = p_2.j(map);
    }

    /**
     * Returns null when the remote map gives back no marker, so callers must check the result.
     */
    public final u8.f_2 addMarker(u8.g_2 options) {
        u8.f_2 result;
        try {
            p_2.k(options, "MarkerOptions must not be null.");
            o8.b_2 o8MakrerImpl = this.remoteMap.c0(options);
            if (o8MakrerImpl != null) {
                result = new u8.f_2(o8MakrerImpl);
            } else {
                result = null;
            }

        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        return result;
    }

    /**
     * Unlike addMarker, the result is always wrapped, with no null check on the remote value.
     */
    public final u8.i_2 addPolyline(u8.j_2 options) {
        u8.i_2 result;
        try {
            p_2.k(options, "PolylineOptions must not be null");
            result = new u8.i_2(this.remoteMap.R0(options));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        return result;
    }

    public final void moveCamera(CameraUpdate cameraUpdate) {
        try {
            p_2.k(cameraUpdate, "CameraUpdate must not be null.");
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

    /**
     * Created once per map on first call and reused afterwards. Only the first call reaches the
     * remote map.
     */
    public final UiSettings getUiSettings() {

        try {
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
            p_2.k(cameraUpdate, "CameraUpdate must not be null.");
            this.remoteMap.I0(cameraUpdate.getRemoteCameraUpdate());
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(u8.f_2 marker);

        View getInfoContents(u8.f_2 marker);
    }

    /**
     * Null clears the adapter on the remote map. Otherwise the adapter is wrapped so that remote
     * callbacks reach it.
     */
    public final void setInfoWindowAdapter(InfoWindowAdapter infoWindowAdapter) {
        try {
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

    /**
     * Null removes the listener. Otherwise it is wrapped, as with the other setters here.
     */
    public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        try {
            if (listener == null) {
                this.remoteMap.e0(null);
            } else {

                this.remoteMap.e0(new CameraMoveStartedWrapper(this, listener));
            }

        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(u8.f_2 marker);
    }

    /**
     * The listener's boolean result is passed back to the remote map unchanged.
     */
    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        try {
            if (listener == null) {
                this.remoteMap.g0(null);
            } else {

                this.remoteMap.g0(new MarkerClickAdapter(this, listener));
            }

        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

}
